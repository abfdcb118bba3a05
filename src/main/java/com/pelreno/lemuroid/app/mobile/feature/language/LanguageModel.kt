/*
 * A selectable language: name and flag resources plus its code.
 */
package com.pelreno.lemuroid.app.mobile.feature.language

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class LanguageModel(
    @StringRes val nameRes: Int,
    val code: String,
    @DrawableRes val flagRes: Int,
)
