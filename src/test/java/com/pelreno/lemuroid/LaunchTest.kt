/*
 * Starts the app from its launcher entry under Robolectric and expects a full-screen ad first.
 * After tapping Close, it expects the get-started screen with its start button showing.
 */
package com.pelreno.lemuroid

import android.view.View
import com.google.android.gms.ads.AdActivity
import com.pelreno.lemuroid.app.mobile.feature.started.StartedActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test
    fun launcherEntryLeadsToGetStartedScreen() {
        val driver = AppDriver().launch()
        driver.waitFor(AdActivity::class.java)
        val started = driver.click("Close").waitFor(StartedActivity::class.java)
        assertTrue(started.findViewById<View>(R.id.btnGetStart).isShown)
    }
}
