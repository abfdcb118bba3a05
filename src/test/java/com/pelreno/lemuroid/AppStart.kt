package com.pelreno.lemuroid

import com.google.android.gms.ads.AdActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start: runs the app from its launcher entry for a while, printing each screen that comes to the front (its
 * activity and visible texts) and saving a PNG of it under app/target/screens. Not part of the test run (its name
 * matches no test pattern); README gives the command.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        var count = 0
        val driver = AppDriver { activity ->
            val name = activity.javaClass.simpleName
            println("== Screen ${++count}: $name")
            AppDriver.texts(activity).forEach { println("   $it") }
            AppDriver.savePng(activity, File("target/screens/%02d-%s.png".format(count, name)))
        }.launch()
        // Like a user, closes a full-screen ad after looking at it for two seconds.
        repeat(System.getProperty("start.seconds", "20").toInt()) {
            driver.step(1000)
            if (driver.front is AdActivity && it % 2 == 1) driver.click("Close")
        }
    }
}
