/*
 * Robolectric tests of the onboarding path from the splash through get-started, language, time
 * zone, the two selection screens, play demo, intro and notification to MainActivity, and of a
 * subscribed user going straight to main. Most tests begin at one screen with a fresh AppDriver
 * from go() and use until() to step forward, closing any ad activity that comes to the front.
 * setUp() turns the sale offer off before each test, and reset() afterwards clears owned
 * purchases, restores the flags and empties the app locales. The language test also changes the
 * app locale, which is why the Done label is read at each use.
 */
package com.pelreno.lemuroid

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.provider.Settings
import android.view.View
import android.widget.*
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import androidx.recyclerview.widget.*
import androidx.recyclerview.widget.ListAdapter
import androidx.viewpager2.widget.ViewPager2
import com.android.billingclient.api.*
import com.google.android.gms.ads.AdActivity
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.pelreno.lemuroid.app.mobile.feature.intro.IntroActivity
import com.pelreno.lemuroid.app.mobile.feature.language.LanguageActivity
import com.pelreno.lemuroid.app.mobile.feature.launcher.LauncherActivity
import com.pelreno.lemuroid.app.mobile.feature.main.MainActivity
import com.pelreno.lemuroid.app.mobile.feature.notification.NotificationActivity
import com.pelreno.lemuroid.app.mobile.feature.play_demo.PlayDemoActivity
import com.pelreno.lemuroid.app.mobile.feature.selection.SelectionActivity
import com.pelreno.lemuroid.app.mobile.feature.started.StartedActivity
import com.pelreno.lemuroid.app.mobile.feature.subscription.SubscriptionActivity
import com.pelreno.lemuroid.app.mobile.feature.time_zone.TimeZoneActivity
import fxc.dev.common.Fox
import fxc.dev.fox_ads.ads
import fxc.dev.fox_ads.nativeAd.native2FAd.NativeAdStatus
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

private const val INTRO = "a298_is_show_inapp_intro"
private const val SALE = "a298_is_show_dialog_sale_off"

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    /**
     * The driver built here only provides the application; each test builds its own driver to run
     * screens.
     */
    private val app = AppDriver().app
    /**
     * A getter, so the label is read again at every use rather than once.
     */
    private val done get() = s(R.string.label_done)
    /**
     * Each call starts a new driver at the given activity.
     */
    private fun go(c: Class<*>) = AppDriver().start(Intent(app, c))
    private fun s(id: Int) = app.getString(id)
    /**
     * Only boolean flags are set in this file.
     */
    private fun flags(vararg f: Pair<String, Boolean>) = FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf(*f))
    /**
     * Reads the adapter's current list of Pairs and returns the indices whose second value is
     * true; for [(a, false), (b, true)] it returns [1].
     */
    private fun checked(rv: RecyclerView) = (rv.adapter as ListAdapter<*, *>).currentList.withIndex().filter { (it.value as Pair<*, *>).second == true }.map { it.index }

    /**
     * Up to 150 rounds: returns the front as soon as ok accepts it, closes an ad activity when one
     * is in front, otherwise steps 200 ms; without ads that is at most 30 s before it fails naming
     * the front activity.
     */
    private fun AppDriver.until(ok: (Activity?) -> Boolean): Activity? {
        repeat(150) { if (ok(front)) return front; if (front is AdActivity) click("Close") else step(200) }
        error("$front")
    }
    /**
     * Presses back on the front activity, steps 100 ms and returns the driver for chaining.
     */
    private fun AppDriver.back() = apply { front!!.onBackPressed(); step(100) }

    @Before fun setUp() { flags(SALE to false) }

    /**
     * Runs after every test so purchases, flags and locale do not leak into the next one.
     */
    @After fun reset() {
        OwnedPurchaseStore.clear()
        flags(INTRO to false, SALE to true)
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList())
    }

    @Test fun splashRestartsOnNetworkReturn() {
        val d = AppDriver().launch()
        val splash = d.until { it is LauncherActivity }!!
        val cm = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // Copies the callbacks registered at this moment; net() then reaches only these.
        val cbs = cm.networkCallbacks.toList()
        val n1 = ShadowNetwork.newInstance(1)
        val net = { up: Boolean -> cbs.forEach { if (up) it.onAvailable(n1) else it.onLost(n1) } }
        net(false)
        // After 3000 ms offline the same splash is still in front: it waits for the network
        // instead of going on.
        assertSame(splash, d.step(3000).until { it is LauncherActivity })
        net(true)
        val again = d.step(300).front!!
        // Coming back online finishes the old splash and starts a new LauncherActivity instance.
        assertTrue(splash.isFinishing && again is LauncherActivity && again !== splash)
        // The new splash is already loading, shown by progress above 0.
        assertTrue(again.findViewById<ProgressBar>(R.id.progressBar).progress > 0)
        // Wi-Fi drops while cellular stays up: the splash goes on.
        val n2 = ShadowNetwork.newInstance(2)
        // n1 comes up, n2 comes up, then n1 is lost; with n2 still up the splash must continue to
        // StartedActivity.
        cm.networkCallbacks.forEach { it.onAvailable(n1); it.onAvailable(n2); it.onLost(n1) }
        d.until { it is StartedActivity }
    }

    @Test fun subscribedSplashToMain() {
        // An owned subscription with the weekly product id; with it the launch must reach
        // MainActivity directly.
        OwnedPurchaseStore.add(BillingClient.ProductType.SUBS, Purchase(listOf(s(R.string.billing_sub_weekly)), "t"))
        AppDriver().launch().waitFor(MainActivity::class.java)
    }

    @Test fun getStarted() {
        // A tag not yet tracked reads as a fresh NativeAdStatus, so counts start from its
        // defaults.
        val status = { tag: String -> Fox.ads.singleNativePreloadAdUtils.getAllAdLoadStatus()[tag] ?: NativeAdStatus() }
        val before = status("ads_native_language_2f_id").loaded
        val d = go(StartedActivity::class.java).click(s(R.string.label_get_started))
        val started = d.front!!
        // Right after the tap, the get-started button is hidden and the progress bar shown.
        assertEquals(listOf(false, true), listOf(R.id.btnGetStart, R.id.progressBar).map { started.findViewById<View>(it).isShown })
        // Within 1500 ms the language 2F native ad has been loaded at least once more than before
        // the tap.
        assertTrue(d.step(1500).let { status("ads_native_language_2f_id").loaded > before })
        d.until { it is LanguageActivity }
        d.start(Intent(app, IntroActivity::class.java)).step(1000)
        // Only the 2F ads of language and intro were shown, once each; the MF ads were never
        // shown.
        assertEquals(listOf(1, 0, 1, 0), listOf("ads_native_language_2f_id", "ads_native_language_MF_id",
            "ads_native_intro_first_2F_id", "ads_native_intro_first_MF_id").map { status(it).showed })
    }

    @Test fun getStartedShowsOneOpenAdWhenBothAreReady() {
        val fronts = mutableListOf<Activity>()
        // Every activity the driver reports is collected, so shown ads and screens can be counted.
        val d = AppDriver { fronts += it }.start(Intent(app, StartedActivity::class.java))
        val started = d.front!!
        // A 2F ad still held from an earlier splash is shown and closed first; the low ad loads.
        Fox.ads.openInterstitialHighAdUtils.showAd(started, {}, {})
        Fox.ads.openInterstitialFirstUtils.loadAd()
        // until() closes the ad, and the loop ends when the started screen is in front again.
        d.step(100).until { it === started }
        // Only activities that come up after the tap are counted.
        fronts.clear()
        // The 2F ad arrives just before the first tick with under 5 s left, where the low ad may show too.
        d.click(s(R.string.label_get_started)).step(6000)
        Fox.ads.openInterstitialHighAdUtils.loadAd()
        d.until { it is LanguageActivity }
        d.step(1000)
        // Exactly one ad activity and one LanguageActivity after the tap: a single open ad was
        // shown though two were ready.
        assertEquals(listOf(1, 1), listOf(AdActivity::class.java, LanguageActivity::class.java).map { c -> fronts.count { c.isInstance(it) } })
    }

    @Test fun language() {
        // With English as the app locale, the list must mark its English entry.
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags("en"))
        val d = go(LanguageActivity::class.java).step(100)
        val lang = d.front!!
        val rv = lang.findViewById<RecyclerView>(R.id.rvLanguage)
        // The list has 17 languages, and with English set only index 8 is marked.
        assertEquals(17, rv.adapter!!.itemCount)
        assertEquals(listOf(8), checked(rv))
        assertTrue(rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ImageView>(R.id.ivFlag).drawable != null)
        // Done before any tap shows the please-choose toast, even with index 8 marked.
        d.click(done)
        assertEquals(s(R.string.please_choose_language), ShadowToast.getTextOfLatestToast())
        // Back shows the exit dialog, which carries a native ad with the headline "Test ad".
        val exit = d.back().step(300).let { ShadowDialog.getLatestDialog() }
        assertEquals("Test ad", exit.findViewById<TextView>(R.id.ad_headline).text)
        // Cancel closes the dialog and leaves the same language screen in front.
        exit.findViewById<View>(R.id.btnCancel).performClick()
        assertSame(lang, d.front)
        // Scrolled first so position 2 has a bound view holder to click.
        rv.scrollToPosition(2)
        d.step(100).let { rv.findViewHolderForAdapterPosition(2)!!.itemView.performClick() }
        d.step(600).click(done).until { it is TimeZoneActivity }
        // Picking index 2 and pressing Done leads to time zone and sets the app locale to "es".
        assertEquals("es", AppCompatDelegate.getApplicationLocales().toLanguageTags())
        // Back from time zone returns to the language screen.
        val back = d.back().until { it is LanguageActivity }!!
        d.step(1000).back()
        // A back press then the dialog's exit button finishes the language screen.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnExit).performClick()
        assertTrue(back.isFinishing)
        val fromSet = Intent(app, lang.javaClass).putExtra("isFromSetting", true)
        val set = d.start(fromSet).step(100).front!!
        set.findViewById<RecyclerView>(R.id.rvLanguage).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The label is read through the activity, whose resources follow the locale chosen earlier
        // in this test.
        d.step(600).click(set.getString(R.string.label_done))
        // Opened from settings, Done finishes the screen rather than going on to time zone.
        assertTrue(set.isFinishing)
        val set2 = d.start(fromSet).front!!
        // Opened from settings, back finishes the screen without the exit dialog path used above.
        d.back().until { set2.isFinishing }
    }

    @Test fun timeZone() {
        val d = go(TimeZoneActivity::class.java).step(100)
        val rv = d.front!!.findViewById<RecyclerView>(R.id.rvTimeZone)
        rv.scrollToPosition(0)
        // Clicks the first child after scrolling to the top, which is index 0.
        d.step(100).let { rv.getChildAt(0).performClick() }
        // After a second only index 0 is marked.
        assertEquals(listOf(0), d.step(1000).let { checked(rv) })
        d.click(done).until { it is SelectionActivity }
    }

    @Test fun selection() {
        val d = go(SelectionActivity::class.java)
        val roms = d.front!!
        // Both steps are SelectionActivity; the title text tells the ROM step from the emulator
        // step.
        assertTrue(s(R.string.select_rooms) in AppDriver.texts(roms))
        assertTrue(roms.findViewById<RecyclerView>(R.id.rvTimeZone).adapter!!.itemCount > 0)
        // Done opens a second SelectionActivity instance, which must differ from the first.
        val emu = d.click(done).until { it is SelectionActivity && it !== roms }!!
        assertTrue(s(R.string.select_emulator) in AppDriver.texts(emu))
        d.click(done).until { it is PlayDemoActivity }
    }

    @Test fun playDemo() {
        go(PlayDemoActivity::class.java).click(s(R.string.onboarding_next)).until { it is IntroActivity }
    }

    @Test fun intro() {
        // Turns on the in-app step inside the intro.
        flags(INTRO to true)
        val d = go(IntroActivity::class.java)
        val intro = d.front as IntroActivity
        // Presses back on the front screen and steps until the intro is in front again.
        val toIntro = { d.back().until { it === intro } }
        val vp = intro.findViewById<ViewPager2>(R.id.vpOnboarding)
        fun next() {
            // ViewPager2's fragment adapter tags each page fragment "f" plus its item id, here the
            // current position.
            val page = intro.supportFragmentManager.findFragmentByTag("f${vp.currentItem}")!!.requireView()
            // Clicks whichever of the two next buttons is visible on the current page.
            listOf(R.id.btnNextTop, R.id.btnNextBottom).map { page.findViewById<View>(it) }.first { it.isShown }.performClick()
            d.step(1000)
        }
        next()
        assertEquals(1, vp.currentItem)
        next()
        // The second next opens SubscriptionActivity, with the pager already on page 2.
        assertTrue(d.front is SubscriptionActivity && vp.currentItem == 2)
        toIntro()
        // Back from the intro at this point opens the subscription screen again.
        assertTrue(d.back().front is SubscriptionActivity)
        d.step(1000).let { toIntro() }
        // After returning from that subscription screen, the pager is on page 1.
        assertEquals(1, vp.currentItem)
        next()
        toIntro()
        next()
        // With the permission not granted, the last next leads to NotificationActivity.
        d.until { it is NotificationActivity }
        toIntro()
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS)
        // Once the permission is granted, next goes straight to MainActivity.
        next()
        d.until { it is MainActivity }
    }

    @Test fun notification() {
        val d = go(NotificationActivity::class.java)
        // Taps allow, checks that only POST_NOTIFICATIONS was requested, grants it when result is
        // 0 (granted; -1 is denied) and delivers the result to the activity.
        fun allow(result: Int) = d.click(s(R.string.label_allow)).front!!.also { n ->
            val req = shadowOf(n).lastRequestedPermission
            assertEquals(POST_NOTIFICATIONS, req.requestedPermissions.single())
            if (result == 0) shadowOf(app).grantPermissions(POST_NOTIFICATIONS)
            n.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, intArrayOf(result))
            d.step(100)
        }
        val n = allow(-1)
        // After a denial, a dialog appears; its positive button opens the app's details page in
        // system settings.
        ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.button1).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(n).peekNextStartedActivity().action)
        // Maybe later then leads on to MainActivity.
        d.step(100).click(s(R.string.label_maybe_later)).until { it is MainActivity }
        d.start(Intent(app, NotificationActivity::class.java))
        allow(0)
        // After a grant, continue leads to MainActivity.
        d.click(s(R.string.label_continue_text)).until { it is MainActivity }
    }
}
