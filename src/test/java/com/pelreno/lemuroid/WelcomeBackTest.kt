/*
 * Takes the app from its main screen to the background and back, and checks that the welcome-back
 * screen opens just before the ad screen. It then repeats the trip from SubscriptionActivity and
 * checks that the app comes back there with no welcome-back screen. The activity classes are
 * checked through the order in which the driver's callback reports them.
 */
package com.pelreno.lemuroid

import android.content.Intent
import com.google.android.gms.ads.AdActivity
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.pelreno.lemuroid.app.mobile.feature.main.MainActivity
import com.pelreno.lemuroid.app.mobile.feature.subscription.SubscriptionActivity
import fxc.dev.fox_ads.appOpenAd.WelcomeBackActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A class of its own: the ads library counts started activities for the whole process, as on a device. */
@RunWith(RobolectricTestRunner::class)
class WelcomeBackTest {
    @Test
    fun returnFromBackgroundShowsWelcomeBackAndItsAdExceptOnExcludedScreens() {
        // Filled by the driver's callback in the order activities are reported, so the asserts
        // below read its tail.
        val seen = mutableListOf<Class<*>>()
        val d = AppDriver { seen += it.javaClass }
        // Sets the default before the first activity starts, so this run reads false for that key
        // without a fetched value.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("a298_is_show_dialog_sale_off" to false))
        d.start(Intent(d.app, MainActivity::class.java)).step(500).background().waitFor(AdActivity::class.java)
        // Once the ad screen has been reached, the entry just before the last one must be
        // WelcomeBackActivity, so that screen came right before the ad.
        assertEquals(WelcomeBackActivity::class.java, seen[seen.size - 2])
        d.click("Close").waitFor(MainActivity::class.java)
        d.start(Intent(d.app, SubscriptionActivity::class.java)).step(500).background().step(1000)
        // Only the last two entries are checked, because the WelcomeBackActivity from the first
        // round is still earlier in seen.
        assertTrue(d.front is SubscriptionActivity && WelcomeBackActivity::class.java !in seen.takeLast(2))
    }
}
