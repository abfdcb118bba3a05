/*
 * Tests AdsManager's interstitial interval and its return-from-background screens in Robolectric,
 * with the unit ids from Units and FoxInitializer run before each test. An ad shows up as an
 * AdActivity start recorded on the shadow of the activity that launched it. closeAd runs that
 * screen from setup to destroy, so the manager sees the ad close. Time passes only through idle,
 * which moves the main looper clock forward.
 */
package fxc.dev.fox_ads

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.ads.AdActivity
import fxc.dev.common.FoxInitializer
import fxc.dev.fox_ads.constants.AbstractAdsConstants
import java.util.concurrent.TimeUnit
import kotlin.time.Duration.Companion.seconds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdsManagerTest {
    class ExcludedActivity : Activity()

    private object Units : AbstractAdsConstants() {
        override val ADMOB_NATIVE_ID = "native"
        override val ADMOB_INTERSTITIAL_ID = "inter"
        override val ADMOB_INTERSTITIAL_BACKWARD_ID = "backward"
        override val ADMOB_INTERSTITIAL_OPEN_FIRST_ID = "open"
        override val ADMOB_INTERSTITIAL_BACKGROUND_ID = "background"
        override val ADMOB_INTERSTITIAL_OPEN_FIRST_HIGH_ID = "open-2f"
        override val ADMOB_INTERSTITIAL_OPEN_FIRST_HIGH_DUP_ID = "open-mf"
        override val ADMOB_REWARDED_ID = ""
        override val ADMOB_NATIVE_FULL_SCREEN_ID = "native-full"
    }

    @Before
    fun setUp() {
        FoxInitializer().create(ApplicationProvider.getApplicationContext<Application>())
    }

    /**
     * Moves the main looper clock forward by the given number of seconds and runs the tasks that
     * become due.
     */
    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS)

    /** The next activity started from [from], or null. */
    private fun nextStarted(from: Activity): Intent? = shadowOf(from).nextStartedActivity

    /** Starts the stand-in ad screen of [intent] and closes it. */
    private fun closeAd(intent: Intent?) {
        // Fails the test if no AdActivity start was recorded.
        assertEquals(AdActivity::class.java.name, intent?.component?.className)
        val ad = Robolectric.buildActivity(AdActivity::class.java, intent).setup()
        // The ad is finished before its lifecycle is torn down, as it is when a user closes it.
        ad.get().finish()
        ad.pause().stop().destroy()
    }

    @Test
    fun secondInterstitialWithinTheIntervalShowsNoAd() {
        val ads = AdsManager().apply {
            // Passes an empty exclusion list, because this test only checks the interval.
            configure(Units, emptyList())
            updateTimeIntervalShowInterstitialAd(30.seconds)
        }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        ads.gatherConsent(activity, object : AdsManager.OnGatherConsentListener {
            override fun onCompletion(error: String?) {}
        }, false)
        // Runs the posted consent work before the first ad is requested.
        idle()
        var closed = 0

        ads.showInterAd(activity) { closed++ }
        closeAd(nextStarted(activity))
        assertEquals(1, closed)
        idle()

        // The second call comes within the 30-second interval: it starts no ad, but it still runs
        // the callback at once, so closed reaches 2.
        ads.showInterAd(activity) { closed++ }
        assertEquals(2, closed)
        assertNull(nextStarted(activity))

        // After 31 seconds, more than the 30-second interval has passed, so the third call shows
        // an ad again.
        idle(31)
        ads.showInterAd(activity) { closed++ }
        closeAd(nextStarted(activity))
        assertEquals(3, closed)
    }

    @Test
    fun returnFromBackgroundShowsWelcomeBackAndTheBackgroundAdExceptOnExcludedActivities() {
        val ads = AdsManager().apply { configure(Units, listOf(ExcludedActivity::class.java)) }
        val plain = Robolectric.buildActivity(Activity::class.java).setup()
        val excluded = Robolectric.buildActivity(ExcludedActivity::class.java).setup()
        // Stopping plain first, and then excluded, leaves every activity stopped, so the next
        // restart counts as a return from the background.
        plain.pause().stop()

        // A return through the excluded activity starts nothing.
        excluded.pause().stop()
        excluded.restart().resume()
        assertNull(nextStarted(excluded.get()))

        excluded.pause().stop()
        plain.restart().resume()
        val welcomeBackIntent = nextStarted(plain.get())
        // The check is made on the class name string, and the class is loaded from that name
        // below.
        assertEquals("fxc.dev.fox_ads.appOpenAd.WelcomeBackActivity", welcomeBackIntent?.component?.className)

        // WelcomeBackActivity loads and shows the background ad, and closes with it.
        @Suppress("UNCHECKED_CAST")
        val welcomeBackClass = Class.forName(welcomeBackIntent!!.component!!.className) as Class<Activity>
        // Builds the welcome-back screen from the recorded intent, so it gets the same extras the
        // manager sent.
        val welcomeBack = Robolectric.buildActivity(welcomeBackClass, welcomeBackIntent).setup()
        // Lets the welcome-back screen load its ad and start AdActivity.
        idle()
        closeAd(nextStarted(welcomeBack.get()))
        // Closing the background ad also finishes the welcome-back screen.
        assertTrue(welcomeBack.get().isFinishing)
        welcomeBack.pause().stop().destroy()

        // Nothing while a sale-off offer is pending.
        ads.pendingShowAd = true
        // With pendingShowAd set, the same stop and restart of plain starts no activity.
        plain.pause().stop()
        plain.restart()
        assertNull(nextStarted(plain.get()))
    }
}
