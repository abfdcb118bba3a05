/*
 * Holds the state of the language picker: a fixed list of selectable languages, a flag for whether
 * a choice was confirmed, and a slot for a native ad. It has no logic of its own, so callers read
 * the list and set the two mutable fields.
 */
package com.pelreno.lemuroid.app.mobile.feature.language

import com.google.android.gms.ads.nativead.NativeAd
import com.pelreno.lemuroid.R
import com.pelreno.lemuroid.app.mobile.base.BaseViewModel

import javax.inject.Inject

class LanguageViewModel @Inject constructor() : BaseViewModel() {

    /**
     * Each entry pairs a display-name string resource, a language code and a flag drawable. The
     * order is fixed here, with English ninth rather than first.
     */
    val listLanguage =
        listOf(
            LanguageModel(R.string.hindi, "hi", R.drawable.ic_india),
            LanguageModel(R.string.mandarin_chinese, "zh", R.drawable.ic_chinese),
            LanguageModel(R.string.spanish, "es", R.drawable.ic_spanish),
            LanguageModel(R.string.arabic, "ar", R.drawable.ic_arabic),
            LanguageModel(R.string.french, "fr", R.drawable.ic_french),
            LanguageModel(R.string.bengali, "bn", R.drawable.ic_bengali),
            LanguageModel(R.string.portuguese, "pt", R.drawable.ic_portuguese),
            LanguageModel(R.string.swahili, "sw", R.drawable.ic_swahili),
            LanguageModel(R.string.english, "en", R.drawable.ic_english),
            LanguageModel(R.string.indonesian, "id", R.drawable.ic_indonesian),
            LanguageModel(R.string.japanese, "ja", R.drawable.ic_japan),
            LanguageModel(R.string.german, "de", R.drawable.ic_german),
            LanguageModel(R.string.punjabi, "pa", R.drawable.ic_punjabi),
            LanguageModel(R.string.farsi, "fa", R.drawable.ic_farsi),
            LanguageModel(R.string.italian, "it", R.drawable.ic_italian),
            LanguageModel(R.string.russia, "ru", R.drawable.ic_russian),
            LanguageModel(R.string.turkish, "tr", R.drawable.ic_turkish),
        )

    var isConfirmSelectLanguage = false

    /**
     * This is null until an ad is loaded and assigned from outside this class.
     */
    var nativeAd: NativeAd? = null
}
