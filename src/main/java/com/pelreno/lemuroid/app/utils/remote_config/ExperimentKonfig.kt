/*
 * Declares a single object whose read-only properties each come from a konfig delegate bound to a
 * string key, so callers read flags and IDs as plain properties. Every key shares the a298_
 * prefix, and each second argument is a literal of the property's type: Boolean for the show
 * flags, String for the two product IDs. Most flags switch a native ad at the top of a named
 * screen, and the rest cover splash, intro, setup, sale dialog and package options.
 */
package com.pelreno.lemuroid.app.utils.remote_config

import com.chibatching.remotekonfig.KonfigModel
import com.chibatching.remotekonfig.konfig

/**
 * As a Kotlin object, it gives every reader one shared instance of these delegated properties.
 */
object ExperimentKonfig : KonfigModel {
    val isShowInAppSplash by konfig("a298_is_show_inapp_splash", false)
    val isShowInAppIntro by konfig("a298_is_show_inapp_intro", false)
    /**
     * The key string does not follow the property name, so match it by this exact literal.
     */
    val miniPackageId by konfig("a298_mini_package_mini", "")
    val yearProductId by konfig("a298_year_product_id", "")
    val isShowDialogSaleOff by konfig("a298_is_show_dialog_sale_off", true)
    val isShowMiniPackage by konfig("a298_is_show_mini_package", true)
    /**
     * Unlike the per-screen NativeTop flags below, this key names no screen and concerns a
     * full-screen native ad.
     */
    val isShowFullScreenNativeAd by konfig("a298_is_show_full_native_ad", false)
    val isShowSetupScreen by konfig("a298_is_show_setup_screen", false)
    val isShowButtonNextTop by konfig("a298_is_show_button_next_top", true)
    val isShowLanguageNativeTop by konfig("a298_is_show_language_native_top", false)
    val isShowHomeNativeTop by konfig("a298_is_show_home_native_top", true)
    val isShowFavoriteNativeTop by konfig("a298_is_show_favorite_native_top", true)
    val isShowSystemsNativeTop by konfig("a298_is_show_systems_native_top", true)
    val isShowSystemsDevicesNativeTop by konfig("a298_is_show_systems_devices_native_top", false)
    val isShowGuideNativeTop by konfig("a298_is_show_guide_native_top", false)
    val isShowDownloadNativeTop by konfig("a298_is_show_download_native_top", false)
    val isShowPlayDemoNativeTop by konfig("a298_is_show_play_demo_native_top", true)
    val isShowImportGameNativeTop by konfig("a298_is_show_import_game_native_top", false)
    val isShowSearchNativeTop by konfig("a298_is_show_search_native_top", false)
    val isShowExitNativeTop by konfig("a298_is_show_exit_native_top", false)
    val isShowDiscoverNativeTop by konfig("a298_is_show_discover_native_top", false)
    val isShowAdvancedSettingNativeTop by konfig("a298_is_show_advanced_setting_top", false)
    val isShowBIOSNativeTop by konfig("a298_is_show_bios_top", false)
    val isShowChangeCoresNativeTop by konfig("a298_is_show_change_cores_top", false)
    val isShowTimeZoneNativeTop by konfig("a298_is_show_time_zone_top", false)
    val isShowSelectRoomsNativeTop by konfig("a298_is_show_select_rooms_top", false)
    val isShowSelectEmulatorsNativeTop by konfig("a298_is_show_select_emulators_top", false)
    /**
     * The last three flags all default to true and carry "high" in their keys, covering the launch
     * interstitial, language native ad and intro.
     */
    val isShowLaunchInterstitialHighAd by konfig("a298_is_show_launch_interstitial_high_ad", true)
    val isShowLanguageHigh by konfig("a298_is_show_native_language_high_ad", true)
    val isShowIntroHigh by konfig("a298_is_show_intro_high", true)


}
