package com.pelreno.lemuroid

import com.google.android.gms.ads.AdActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.StandInAdNetwork
import com.pelreno.lemuroid.app.mobile.feature.started.StartedActivity
import fxc.dev.common.Fox
import fxc.dev.fox_ads.ads
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A class of its own: the splash's open ads load once per process, when it gathers consent. */
@RunWith(RobolectricTestRunner::class)
class SplashBackupAdTest {
    @After fun tearDown() { StandInAdNetwork.answer = { null } }

    @Test
    fun splashGoesOnAfterTheFirstOpenAdWhenOnlyTheBackupIsLeft() {
        val d = AppDriver()
        val unit = d.app.getString(R.string.ads_interstitial_open_app_2F_id)
        var interstitials = 0
        // The 2F open ad, the second interstitial asked for, fails offline, so the MF backup loads.
        StandInAdNetwork.answer = {
            if (it == unit && ++interstitials == 2) LoadAdError(AdRequest.ERROR_CODE_NETWORK_ERROR, "offline", "test") else null
        }
        d.launch().stepUntil { Fox.ads.openInterstitialHighDupAdUtils.isAdAvailable() }
        // The network is back, as the app's network watch reports: the 2F ad loads, shows and is closed.
        Fox.ads.openInterstitialHighAdUtils.retryOnNetworkAvailable()
        d.waitFor(AdActivity::class.java)
        d.click("Close").waitFor(StartedActivity::class.java)
    }
}
