package com.pelreno.lemuroid.app.shared.startup

import android.content.Context
import androidx.startup.Initializer
import fxc.dev.common.FoxInitializer
import timber.log.Timber

/** Started by LemuroidApplication in any other process (not registered in the manifest). */
class GameProcessInitializer : Initializer<Unit> {
    override fun create(context: Context) {
        Timber.plant(Timber.DebugTree())
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = listOf(FoxInitializer::class.java)
}
