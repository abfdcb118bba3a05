package com.pelreno.lemuroid.app.mobile.extensions

import android.os.SystemClock
import android.view.View

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

/**
 * Taps within 500 ms of the last accepted tap on the same view are dropped.
 */
fun View.safeClickListener(action: () -> Unit) {
    var lastClickTime = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime != 0L && now - lastClickTime < 500) return@setOnClickListener
        lastClickTime = now
        action()
    }
}
