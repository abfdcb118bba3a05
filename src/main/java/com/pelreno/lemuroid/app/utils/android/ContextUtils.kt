/*
 * Checks whether this is the app's main process by comparing the process name with the package
 * name. It also picks a GLSL major version from the device's OpenGL ES requirement.
 */
package com.pelreno.lemuroid.app.utils.android

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process

fun Context.isMainProcess(): Boolean {
    // If the process name can't be found, the process counts as the main one.
    val processName = retrieveProcessName(this) ?: return true
    return processName == packageName
}

private fun retrieveProcessName(context: Context): String? {
    return try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                Application.getProcessName()
            } catch (e: Exception) {
                null
            }
        } else {
            // Before API 28, this looks up the current pid among the running app processes; no
            // match gives null.
            val pid = Process.myPid()
            val manager = context.applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
                ?: return null
            val processInfos = manager.runningAppProcesses ?: return null
            processInfos.find { processInfo -> processInfo.pid == pid }?.processName
        }
    } catch (e: Exception) {
        null
    }
}

fun Context.getGLSLVersion(): Int {
    val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    // The upper 16 bits hold the major version, so 0x30002 gives 3 and 0x20000 gives 2.
    return if (am.deviceConfigurationInfo.reqGlEsVersion >= 0x30000) {
        3
    } else {
        2
    }
}
