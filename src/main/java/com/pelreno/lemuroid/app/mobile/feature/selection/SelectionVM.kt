package com.pelreno.lemuroid.app.mobile.feature.selection

import com.pelreno.lemuroid.app.mobile.base.BaseViewModel
import com.pelreno.lemuroid.lib.library.GameSystem
import javax.inject.Inject

class SelectionVM @Inject constructor() : BaseViewModel() {

    /**
     * The ROM kinds the app reads: each system's short name with its file extensions.
     */
    fun getRomsList(): List<SelectionModel> = GameSystem.all().map { system ->
        SelectionModel(system.shortTitleResId, system.uniqueExtensions.joinToString { ".$it" })
    }

    /**
     * The systems the app emulates.
     */
    fun getEmulatorsList(): List<SelectionModel> = GameSystem.all().map { system ->
        SelectionModel(system.titleResId)
    }
}
