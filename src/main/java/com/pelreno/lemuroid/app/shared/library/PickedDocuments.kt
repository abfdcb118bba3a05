package com.pelreno.lemuroid.app.shared.library

import android.content.Context

/** The documents picked for import that the index work has not taken yet (kept in preferences). */
object PickedDocuments {
    private const val KEY_URIS = "uris"

    @Synchronized
    fun add(context: Context, uris: List<String>) {
        val prefs = prefs(context)
        prefs.edit().putStringSet(KEY_URIS, prefs.getStringSet(KEY_URIS, emptySet()).orEmpty() + uris).commit()
    }

    @Synchronized
    fun take(context: Context): Set<String> {
        val prefs = prefs(context)
        val uris = prefs.getStringSet(KEY_URIS, emptySet()).orEmpty().toSet()
        prefs.edit().remove(KEY_URIS).commit()
        return uris
    }

    private fun prefs(context: Context) = context.getSharedPreferences("picked_documents", Context.MODE_PRIVATE)
}
