package com.pelreno.lemuroid.ext.feature.context

import android.content.Context

/** Receives the application's base context for the app's optional feature modules. */
object ContextHandler {
    /** This build ships no feature module, so there is nothing to install into the context. */
    fun attachBaseContext(context: Context) {}
}
