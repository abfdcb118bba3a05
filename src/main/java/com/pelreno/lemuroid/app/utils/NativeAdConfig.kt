package com.pelreno.lemuroid.app.utils

import com.pelreno.lemuroid.R

/**
 * Pairs are (layout resource, ad unit string resource). Most screens share ads_native_id; exit,
 * language and time zone use their own.
 */
object NativeAdConfig {
    /**
     * Returns only a layout; the intro unit ids come from the separate intro getters below.
     */
    fun getNativeIntroConfig() = R.layout.layout_large_native_ad_a
    fun getNativeExitConfig(): Pair<Int, Int> =
        R.layout.layout_medium_native_ad_exit to R.string.ads_native_exit_id

    fun getNativeLanguageConfig(): Pair<Int, Int> =
        R.layout.layout_large_native_ad_a to R.string.ads_native_language_id

    fun getNativeHomeConfig(): Pair<Int, Int> =
        R.layout.layout_medium_native_ad_b to R.string.ads_native_id

    fun getNativeFavoriteConfig(): Pair<Int, Int> =
        R.layout.layout_medium_native_ad_b to R.string.ads_native_id

    fun getNativeSystemsConfig(): Pair<Int, Int> =
        R.layout.layout_medium_native_ad_b to R.string.ads_native_id

    fun getNativeSettingConfig(): Pair<Int, Int> =
        R.layout.layout_medium_native_ad_b to R.string.ads_native_id

    fun getNativeDiscoverConfig(): Pair<Int, Int> =
        R.layout.layout_medium_native_ad_b to R.string.ads_native_id

    fun getNativeSystemsDevicesConfig(): Pair<Int, Int> =
        R.layout.layout_medium_native_ad_b to R.string.ads_native_id

    fun getNativeSearchConfig(): Pair<Int, Int> =
        R.layout.layout_large_native_ad_a to R.string.ads_native_id

    fun getNativeDownloadConfig(): Pair<Int, Int> =
        R.layout.layout_medium_native_ad_a to R.string.ads_native_id

    fun getNativeGuideConfig(): Pair<Int, Int> =
        R.layout.layout_large_native_ad_a to R.string.ads_native_id

    fun getNativePlayDemoConfig(): Pair<Int, Int> =
        R.layout.layout_large_native_ad_b to R.string.ads_native_id

    fun getNativeImportGameConfig(): Pair<Int, Int> =
        R.layout.layout_large_native_ad_a to R.string.ads_native_id

    fun getNativeAdvancedSettingConfig(): Pair<Int, Int> =
        R.layout.layout_large_native_ad_a to R.string.ads_native_id

    fun getNativeBIOSConfig(): Pair<Int, Int> =
        R.layout.layout_large_native_ad_a to R.string.ads_native_id

    fun getNativeChangeCoresConfig(): Pair<Int, Int> =
        R.layout.layout_large_native_ad_a to R.string.ads_native_id

    fun getNativeTimeZoneConfig(): Pair<Int, Int> =
        R.layout.layout_large_native_ad_a to R.string.ads_native_time_zone_id

    fun getNativeSelectRoomsConfig(): Pair<Int, Int> =
        R.layout.layout_large_native_ad_a to R.string.ads_native_id

    fun getNativeSelectEmulatorConfig(): Pair<Int, Int> =
        R.layout.layout_large_native_ad_a to R.string.ads_native_id

    /**
     * These return string ids only, so the caller chooses the layout. Language has two ids and
     * each intro slot (first, second, fullscreen) has three.
     */
    fun getLanguageHighId(): Int {
        return R.string.ads_native_language_2f_id
    }

    fun getLanguageHighDupId(): Int {
        return R.string.ads_native_language_MF_id
    }

    fun getFirstIntroHighId(): Int {
        return R.string.ads_native_intro_first_2F_id
    }

    fun getFirstIntroId(): Int {
        return R.string.ads_native_intro_first_id
    }

    fun getFirstIntroMidId(): Int {
        return R.string.ads_native_intro_first_MF_id
    }

    fun getSecondIntroHighId(): Int {
        return R.string.ads_native_intro_second_2F_id
    }

    fun getSecondIntroId(): Int {
        return R.string.ads_native_intro_second_id
    }

    fun getSecondIntroMidId(): Int {
        return R.string.ads_native_intro_second_MF_id
    }

    fun getFullscreenIntroHighId(): Int {
        return R.string.ads_native_intro_full_screen_2F_id
    }

    fun getFullscreenIntroId(): Int {
        return R.string.ads_native_intro_full_screen_id
    }

    fun getFullscreenIntroMidId(): Int {
        return R.string.ads_native_intro_full_screen_MF_id
    }
}
