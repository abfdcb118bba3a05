package com.pelreno.lemuroid.app.shared.main

import android.app.Activity

/** A screen that can start games: GameInteractor starts them from it unless it is busy. */
interface BusyActivity {
    fun activity(): Activity

    fun isBusy(): Boolean
}
