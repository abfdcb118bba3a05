// Stand-in for Google Mobile Ads' full-screen ad screen (com.google.android.gms.ads.AdActivity): the ad
// service cannot be reached here. A plain screen with the test ad's text and a close button; it reports
// being shown and, when it finishes (close button or back), the dismissal of its InterstitialAd.
package com.google.android.gms.ads

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.gms.ads.interstitial.InterstitialAd

class AdActivity : Activity() {
    private var adId = -1
    private var dismissed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adId = intent.getIntExtra(EXTRA_AD_ID, -1)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setBackgroundColor(Color.WHITE)
            addView(TextView(context).apply {
                text = "Test ad"
                textSize = 24f
                setTextColor(Color.BLACK)
            })
            addView(Button(context).apply {
                text = "Close"
                setOnClickListener { finish() }
            })
        })
        if (savedInstanceState == null) InterstitialAd.onShowed(adId)
    }

    override fun finish() {
        if (!dismissed) {
            dismissed = true
            InterstitialAd.onDismissed(adId)
        }
        super.finish()
    }

    companion object {
        internal const val EXTRA_AD_ID = "stand_in_ad_id"
    }
}
