/*
 * Supplies the ad unit IDs that AbstractAdsConstants requires, reading each one from the app's
 * string resources so the values can differ per build without code changes.
 */
package com.pelreno.lemuroid.app.utils

import android.content.res.Resources
import com.pelreno.lemuroid.R
import com.pelreno.lemuroid.app.LemuroidApplication
import fxc.dev.fox_ads.constants.AbstractAdsConstants

object AdsConstants: AbstractAdsConstants() {
    /**
     * Resources are looked up on every access, but the fields below are all initialized once, when
     * AdsConstants is first touched, so LemuroidApplication.instance must be available by then.
     */
    private val resources: Resources get() = LemuroidApplication.instance.resources

    override val ADMOB_NATIVE_ID: String = resources.getString(R.string.ads_native_id)
    override val ADMOB_INTERSTITIAL_ID: String = resources.getString(R.string.ads_interstitial_id)
    override val ADMOB_INTERSTITIAL_BACKWARD_ID: String = resources.getString(R.string.ads_interstitial_backward_id)
    override val ADMOB_INTERSTITIAL_OPEN_FIRST_ID: String = resources.getString(R.string.ads_interstitial_open_app_id)
    override val ADMOB_INTERSTITIAL_BACKGROUND_ID: String = resources.getString(R.string.ads_interstitial_background_id)
    override val ADMOB_INTERSTITIAL_OPEN_FIRST_HIGH_ID: String = resources.getString(R.string.ads_interstitial_open_app_2F_id)
    override val ADMOB_INTERSTITIAL_OPEN_FIRST_HIGH_DUP_ID: String = resources.getString(R.string.ads_interstitial_open_app_MF_id)
    /**
     * Unlike the other IDs, this one is fixed in code rather than read from resources.
     */
    override val ADMOB_REWARDED_ID: String = ""
    override val ADMOB_NATIVE_FULL_SCREEN_ID: String = resources.getString(R.string.ads_native_full_screen_id)
}
