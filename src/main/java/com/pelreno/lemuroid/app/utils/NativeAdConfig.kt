/*
 * Maps each screen's native ad to a layout resource and, in most cases, an ad-unit string
 * resource. The getters return resource IDs, not resolved text, so callers must resolve them. Most
 * screens share ads_native_id and differ only in layout.
 */
package com.pelreno.lemuroid.app.utils

import com.pelreno.lemuroid.R

object NativeAdConfig {
    /**
     * Unlike the entries below, this returns only a layout ID; the intro ad-unit IDs are separate
     * Int getters further down.
     */
    val nativeIntroConfig get() = R.layout.layout_large_native_ad_a
    /**
     * In every pair, first is the layout resource and second is the ad-unit string resource; the
     * exit screen uses its own ad-unit ID.
     */
    val nativeExitConfig: Pair<Int, Int> get() =
        R.layout.layout_medium_native_ad_exit to R.string.ads_native_exit_id

    /**
     * Language uses its own ad-unit ID, apart from the languageHighId and languageHighDupId
     * getters below.
     */
    val nativeLanguageConfig: Pair<Int, Int> get() =
        R.layout.layout_large_native_ad_a to R.string.ads_native_language_id

    /**
     * Home through systems-devices share the medium B layout and ads_native_id.
     */
    val nativeHomeConfig: Pair<Int, Int> get() =
        R.layout.layout_medium_native_ad_b to R.string.ads_native_id

    val nativeFavoriteConfig: Pair<Int, Int> get() =
        R.layout.layout_medium_native_ad_b to R.string.ads_native_id

    val nativeSystemsConfig: Pair<Int, Int> get() =
        R.layout.layout_medium_native_ad_b to R.string.ads_native_id

    val nativeSettingConfig: Pair<Int, Int> get() =
        R.layout.layout_medium_native_ad_b to R.string.ads_native_id

    val nativeDiscoverConfig: Pair<Int, Int> get() =
        R.layout.layout_medium_native_ad_b to R.string.ads_native_id

    val nativeSystemsDevicesConfig: Pair<Int, Int> get() =
        R.layout.layout_medium_native_ad_b to R.string.ads_native_id

    val nativeSearchConfig: Pair<Int, Int> get() =
        R.layout.layout_large_native_ad_a to R.string.ads_native_id

    /**
     * Download is the only screen using the medium A layout.
     */
    val nativeDownloadConfig: Pair<Int, Int> get() =
        R.layout.layout_medium_native_ad_a to R.string.ads_native_id

    val nativeGuideConfig: Pair<Int, Int> get() =
        R.layout.layout_large_native_ad_a to R.string.ads_native_id

    /**
     * Play demo is the only screen using the large B layout.
     */
    val nativePlayDemoConfig: Pair<Int, Int> get() =
        R.layout.layout_large_native_ad_b to R.string.ads_native_id

    val nativeImportGameConfig: Pair<Int, Int> get() =
        R.layout.layout_large_native_ad_a to R.string.ads_native_id

    val nativeAdvancedSettingConfig: Pair<Int, Int> get() =
        R.layout.layout_large_native_ad_a to R.string.ads_native_id

    val nativeBIOSConfig: Pair<Int, Int> get() =
        R.layout.layout_large_native_ad_a to R.string.ads_native_id

    val nativeChangeCoresConfig: Pair<Int, Int> get() =
        R.layout.layout_large_native_ad_a to R.string.ads_native_id

    /**
     * Time zone is the only large-A screen with its own ad-unit ID rather than ads_native_id.
     */
    val nativeTimeZoneConfig: Pair<Int, Int> get() =
        R.layout.layout_large_native_ad_a to R.string.ads_native_time_zone_id

    val nativeSelectRoomsConfig: Pair<Int, Int> get() =
        R.layout.layout_large_native_ad_a to R.string.ads_native_id

    val nativeSelectEmulatorConfig: Pair<Int, Int> get() =
        R.layout.layout_large_native_ad_a to R.string.ads_native_id

    /**
     * Plain ad-unit string resource IDs for the language screen, one with a 2F suffix and one with
     * MF.
     */
    val languageHighId: Int get() {
        return R.string.ads_native_language_2f_id
    }

    val languageHighDupId: Int get() {
        return R.string.ads_native_language_MF_id
    }

    /**
     * Each intro stage (first, second, fullscreen) has three IDs: High maps to the 2F resource,
     * the plain one to the unsuffixed resource, Mid to the MF resource.
     */
    val firstIntroHighId: Int get() {
        return R.string.ads_native_intro_first_2F_id
    }

    val firstIntroId: Int get() {
        return R.string.ads_native_intro_first_id
    }

    val firstIntroMidId: Int get() {
        return R.string.ads_native_intro_first_MF_id
    }

    val secondIntroHighId: Int get() {
        return R.string.ads_native_intro_second_2F_id
    }

    val secondIntroId: Int get() {
        return R.string.ads_native_intro_second_id
    }

    val secondIntroMidId: Int get() {
        return R.string.ads_native_intro_second_MF_id
    }

    val fullscreenIntroHighId: Int get() {
        return R.string.ads_native_intro_full_screen_2F_id
    }

    val fullscreenIntroId: Int get() {
        return R.string.ads_native_intro_full_screen_id
    }

    val fullscreenIntroMidId: Int get() {
        return R.string.ads_native_intro_full_screen_MF_id
    }
}
