package com.pelreno.lemuroid.app.utils.dialog

import android.content.Context
import androidx.appcompat.app.AlertDialog

/**
 * Two-button confirmation. Either button closes it; only the positive one calls the listener.
 */
class ConfirmDialog(
    context: Context,
    title: String,
    message: String,
    positiveText: String,
    negativeText: String,
) : AlertDialog(context) {

    private var onClickExit: (() -> Unit)? = null

    init {
        setTitle(title)
        setMessage(message)
        setButton(BUTTON_POSITIVE, positiveText) { _, _ -> onClickExit?.invoke() }
        setButton(BUTTON_NEGATIVE, negativeText) { _, _ -> }
    }

    fun setOnClickExitListener(onClickExit: () -> Unit) {
        this.onClickExit = onClickExit
    }
}
