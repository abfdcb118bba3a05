package com.pelreno.lemuroid.app.mobile.extensions

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Process
import android.widget.Toast
import androidx.fragment.app.Fragment

fun Context.showShortToast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

/**
 * Does nothing while the fragment is not attached.
 */
fun Fragment.showShortToast(message: String) {
    context?.showShortToast(message)
}

fun Context.showLongToast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_LONG).show()
}

/**
 * Closes every activity of the task, then ends the process.
 */
fun Activity.killApp() {
    finishAffinity()
    Process.killProcess(Process.myPid())
}

/**
 * Opens the Play Store page of packageName, or its web page when no store app is installed.
 */
fun linkToChPlay(context: Context, packageName: String) {
    try {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
    } catch (e: ActivityNotFoundException) {
        context.openWebPage("https://play.google.com/store/apps/details?id=$packageName") {}
    }
}

/**
 * onError runs when no installed app can open the url.
 */
fun Context.openWebPage(url: String, onError: () -> Unit) {
    try {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    } catch (e: ActivityNotFoundException) {
        onError()
    }
}
