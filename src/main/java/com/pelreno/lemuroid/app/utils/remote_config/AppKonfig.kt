package com.pelreno.lemuroid.app.utils.remote_config

import com.chibatching.remotekonfig.KonfigModel
import com.chibatching.remotekonfig.konfig

/**
 * Read before and without any fetch, so each default is the value the app runs with offline.
 */
object AppKonfig : KonfigModel {
    /**
     * Milliseconds.
     */
    val delayShowInternalInterstitial by konfig("a298_delay_show_internal_interstitial", 30000L)
    val delayShowInternalInterstitialAfterOpen by konfig("a298_delay_show_internal_interstitial_after_open", 30000L)
    val isShowInterstitialAd by konfig("a298_is_show_interstitial_ad", true)
    val isShowLaunchInterstitialAd by konfig("a298_is_show_launch_interstitial_ad", true)
    val isShowAdLanguage by konfig("a298_is_show_ad_language", true)
    /**
     * Package id the reinstall dialog sends the user to. Empty means no dialog.
     */
    val navigateReinstallingId by konfig("a298_navigate_reinstalling_id", "")
    val isShowMonth by konfig("a298_is_show_month", true)
    val isShowWeek by konfig("a298_is_show_week", true)
    val isShowYear by konfig("a298_is_show_year", true)
}
