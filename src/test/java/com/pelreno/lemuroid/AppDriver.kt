package com.pelreno.lemuroid

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * Runs the app as a device would under Robolectric: starts the launcher entry of the merged manifest, idles the main
 * looper in steps, opens each activity the app starts (with its flags and request code), closes the finished ones,
 * hands their results back and resumes the one below.
 */
class AppDriver(private val onFront: (Activity) -> Unit = {}) {
    val app: Application = ApplicationProvider.getApplicationContext()

    private class Entry(val controller: ActivityController<out Activity>, val caller: Activity?, val requestCode: Int)

    private val stack = mutableListOf<Entry>()
    private var lastFront: Activity? = null

    val front: Activity? get() = stack.lastOrNull()?.controller?.get()

    fun launch(): AppDriver {
        open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!, null, -1)
        reportFront()
        return step(0)
    }

    /** Opens the activity of [intent] on top, as if the app had started it. */
    fun start(intent: Intent): AppDriver {
        open(intent, front, -1)
        reportFront()
        return step(0)
    }

    /** Idles the main looper for [millis] in steps of [stepMillis], handling the activities started meanwhile. */
    fun step(millis: Long, stepMillis: Long = 100): AppDriver {
        var left = millis
        do {
            val slice = minOf(left, stepMillis)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(slice))
            if (slice > 0) Thread.sleep(5)
            left -= slice
            while (settle()) { reportFront(); shadowOf(Looper.getMainLooper()).idle() }
            reportFront()
        } while (left > 0)
        return this
    }

    private fun reportFront() {
        front?.takeIf { it !== lastFront }?.let {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            lastFront = it
            onFront(it)
        }
    }

    /** Steps until the front activity is of [type], failing after [timeoutMillis]. */
    fun <T : Activity> waitFor(type: Class<T>, timeoutMillis: Long = 20_000): T {
        stepUntil(timeoutMillis, { "${type.simpleName} did not come to the front; front is ${front?.javaClass?.simpleName}" }) { type.isInstance(front) }
        return type.cast(front)!!
    }

    /** Steps until [ok] holds, failing with [failure] after [timeoutMillis]. */
    fun stepUntil(timeoutMillis: Long = 20_000, failure: () -> String = { "timed out" }, ok: () -> Boolean): AppDriver {
        var waited = 0L
        while (!ok()) {
            check(waited < timeoutMillis, failure)
            step(200)
            waited += 200
        }
        return this
    }

    /** Taps the shown view whose text is [text], as a user would. */
    fun click(text: String): AppDriver {
        fun find(view: View): View? {
            if (!view.isShown) return null
            if (view is TextView && view.text.toString() == text) return view
            if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i))?.let { return it }
            return null
        }
        checkNotNull(find(front!!.window.decorView)) { "no \"$text\" on ${front?.javaClass?.simpleName}" }.performClick()
        return step(100)
    }

    private fun settle(): Boolean {
        var changed = false
        // Both lists are kept for the whole app: each start is recorded in each.
        val started = front?.let { shadowOf(it).nextStartedActivityForResult }
        if (started != null) {
            shadowOf(app).nextStartedActivity
            // The caller is the activity that started the screen: a closing one (an ad) above it is not.
            open(started.intent, stack.lastOrNull { !it.controller.get().isFinishing }?.controller?.get() ?: front, started.requestCode)
            changed = true
        }
        // As on a device: the finished activities pause, the one below them comes back, then the finished ones stop.
        val closed = stack.toList().asReversed().filter { it.controller.get().let { a -> a.isFinishing || a.isDestroyed } }
        closed.forEach { close(it) }
        closed.forEach { if (!it.controller.get().isDestroyed) it.controller.stop().destroy() }
        return changed || closed.isNotEmpty()
    }

    @Suppress("UNCHECKED_CAST")
    private fun open(intent: Intent, caller: Activity?, requestCode: Int) {
        val name = intent.component?.className ?: app.packageManager.resolveActivity(intent, 0)?.activityInfo?.name ?: return
        val type = Class.forName(name) as Class<out Activity>
        val top = stack.lastOrNull()
        if (top != null && type.isInstance(top.controller.get()) && isSingleTop(type, intent)) {
            top.controller.pause().newIntent(intent).resume()
            return
        }
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) stack.toList().forEach { it.controller.get().finish() }
        top?.controller?.pause()
        stack += Entry(Robolectric.buildActivity(type, intent).setup(), caller, requestCode)
        if (top != null && !top.controller.get().isFinishing) top.controller.stop()
    }

    private fun isSingleTop(type: Class<*>, intent: Intent): Boolean =
        intent.flags and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0 ||
            app.packageManager.getActivityInfo(android.content.ComponentName(app, type), 0).launchMode ==
            android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP

    private fun close(entry: Entry) {
        val wasFront = stack.lastOrNull() === entry
        stack.remove(entry)
        val activity = entry.controller.get()
        if (!activity.isDestroyed) entry.controller.pause()
        val below = stack.lastOrNull()?.controller ?: return
        if (entry.requestCode >= 0 && entry.caller != null && !entry.caller.isDestroyed) {
            val shadow = shadowOf(activity)
            ReflectionHelpers.callInstanceMethod<Unit>(
                Activity::class.java, entry.caller, "dispatchActivityResult",
                ClassParameter.from(String::class.java, null),
                ClassParameter.from(Int::class.javaPrimitiveType, entry.requestCode),
                ClassParameter.from(Int::class.javaPrimitiveType, shadow.resultCode),
                ClassParameter.from(Intent::class.java, shadow.resultIntent),
                ClassParameter.from(String::class.java, "ACTIVITY_RESULT")
            )
        }
        if (wasFront && !below.get().isFinishing) below.restart().resume()
    }

    /** Sends the app to the background, as the home key does, and brings it back to the front. */
    fun background(): AppDriver {
        stack.last().controller.pause().stop().restart().resume()
        return step(0)
    }

    companion object {
        /** The texts shown on [activity]'s screen, top to bottom. */
        fun texts(activity: Activity): List<String> {
            val out = mutableListOf<String>()
            fun walk(view: View) {
                if (!view.isShown) return
                if (view is TextView && view.text.isNotBlank()) out += view.text.toString()
                if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
            }
            walk(activity.window.decorView)
            return out
        }

        /** Draws [activity]'s window into a PNG file (needs Robolectric's native graphics). */
        fun savePng(activity: Activity, file: File) {
            val root = activity.window.decorView
            val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            file.parentFile?.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
