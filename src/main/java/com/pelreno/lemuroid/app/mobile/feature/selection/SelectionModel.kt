package com.pelreno.lemuroid.app.mobile.feature.selection

import androidx.annotation.StringRes

/**
 * One row of the ROM or emulator step: a name and an optional detail line.
 */
data class SelectionModel(
    @StringRes val nameRes: Int,
    val detail: String = "",
)
