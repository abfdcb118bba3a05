/*
 * Robolectric tests of the main screen: bottom-navigation tabs and titles, the exit dialog on
 * back, the round trip from settings to language, the guide dialog, the reinstall dialog, the
 * review flag, the save-sync icon with its progress, and how the home ads react to losing and
 * regaining the network. Each test reaches MainActivity through main(), which first sets the
 * sale-off remote-config default to false so no sale screen takes the front. The tests share
 * process-wide state: remote-config defaults, PrefManager values, StandInAdNetwork.answer and the
 * application locales. reset() puts the flags, the ad answer and the locales back after every
 * test.
 */
package com.pelreno.lemuroid

import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.StandInAdNetwork
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.pelreno.lemuroid.app.LemuroidApplication
import com.pelreno.lemuroid.app.mobile.feature.guide.GuideActivity
import com.pelreno.lemuroid.app.mobile.feature.home_new.HomeNewFragment
import com.pelreno.lemuroid.app.mobile.feature.language.LanguageActivity
import com.pelreno.lemuroid.app.mobile.feature.main.MainActivity
import com.pelreno.lemuroid.app.utils.PrefManager
import com.pelreno.lemuroid.app.utils.dialog.ExitAppDialog
import com.pelreno.lemuroid.lib.savesync.SaveSyncManager
import fxc.dev.common.Fox
import fxc.dev.fox_ads.ads
import fxc.dev.fox_ads.nativeAd.native2FAd.Native2FType
import java.io.File
import java.util.concurrent.CountDownLatch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.util.ReflectionHelpers.getField
import org.robolectric.util.ReflectionHelpers.setStaticField

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /**
     * Every test steps and queries this one driver; app comes from it so strings and intents use
     * the same application.
     */
    private val d = AppDriver()
    private val app = d.app
    private fun s(id: Int) = app.getString(id)
    /**
     * Values go in as remote-config defaults; the map takes Any because the reinstall key holds a
     * package name, not a boolean.
     */
    private fun flags(vararg f: Pair<String, Any>) = FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf(*f))
    private fun main(): MainActivity {
        // Turned off before the start, because with it on a sale screen would come up in front of
        // MainActivity.
        flags(SALE to false)
        // Steps 500 ms after the start, then waits until MainActivity is the front activity and
        // returns it.
        return d.start(Intent(app, MainActivity::class.java)).step(500).waitFor(MainActivity::class.java)
    }
    /**
     * Returns null when no fragment has the tag, which lets tests assert that a dialog was not
     * shown.
     */
    private fun MainActivity.dialog(tag: String) = supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

    @After
    fun reset() {
        // The sale flag goes back to true and the reinstall key is reset, so the next test sees
        // the same defaults.
        flags(SALE to true, REINSTALL to "")
        // A null answer means no load error, so ads load again in later tests.
        StandInAdNetwork.answer = { null }
        // Clears any language a test picked so it does not carry over.
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList())
    }

    @Test
    fun tabsSwitchPagesAndTitleAndBackOffersExit() {
        val m = main()
        // With the reinstall key at its default, no reinstall dialog appears.
        assertNull(m.dialog("DialogReInstall"))
        // Each pair is a navigation item and the title it must show; settings comes last, so the
        // pager ends on settings.
        listOf(R.id.navigation_favorites to R.string.favorites, R.id.navigation_systems to R.string.title_systems,
            R.id.navigation_home to R.string.title_home, R.id.navigation_settings to R.string.title_settings,
        ).forEach { (id, title) ->
            m.binding.bnvMain.selectedItemId = id
            // Gives the page switch and title update time to run before the title is read.
            d.step(300)
            assertEquals(s(title), m.binding.tvTitle.text.toString())
        }
        // Settings is the fourth page, index 3.
        assertEquals(3, m.binding.vpMain.currentItem)
        // Opening and finishing another activity checks that main keeps its page and title when it
        // comes back to the front.
        d.start(Intent(app, GuideActivity::class.java)).front!!.finish()
        assertSame(m, d.step(300).front)
        assertEquals(s(R.string.title_settings), m.binding.tvTitle.text.toString())
        // The first back press opens ExitAppDialog instead of closing the screen; cancel must hide
        // it and leave main running.
        m.onBackPressedDispatcher.onBackPressed()
        (ShadowDialog.getLatestDialog() as ExitAppDialog).apply { findViewById<View>(R.id.btnCancel).performClick() }
        assertFalse(ShadowDialog.getLatestDialog().isShowing || m.isFinishing)
        d.step(1100)
        m.onBackPressedDispatcher.onBackPressed()
        (ShadowDialog.getLatestDialog() as ExitAppDialog).findViewById<View>(R.id.btnExit).performClick()
        // The exit button finishes main, and after 100 ms no activity is left in front.
        assertTrue(m.isFinishing)
        assertNull(d.step(100).front)
    }

    @Test
    fun settingsLanguageOpensLanguageFromSettingsAndDoneReturns() {
        val m = main()
        m.binding.bnvMain.selectedItemId = R.id.navigation_settings
        // The settings row is found by its visible label.
        d.step(300).click(s(R.string.library_settings_language))
        val lang = d.waitFor(LanguageActivity::class.java)
        // The extra is how LanguageActivity knows it was opened from settings.
        assertTrue(lang.intent.getBooleanExtra("isFromSetting", false))
        lang.findViewById<RecyclerView>(R.id.rvLanguage).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // 600 ms pass after the pick before Done is tapped.
        d.step(600).click(s(R.string.label_done))
        // Done returns to the same main instance rather than starting a new one.
        assertSame(m, d.step(300).front)
    }

    @Test
    fun guideDialogShowsOnceAndGuideOpensFromItAndFromHelp() {
        // Both preferences are set before the first start so the guide dialog can appear.
        PrefManager.canShowGuideDialog = true
        PrefManager.isFirstContainAdClick = true
        // The dialog's exit button opens GuideActivity, which the next line waits for.
        main().dialog("GuideAppDialog")!!.requireView().findViewById<View>(R.id.btnExit).performClick()
        d.step(300).waitFor(GuideActivity::class.java)
        // A second start of main must not show the guide dialog again.
        val m = main()
        assertNull(m.dialog("GuideAppDialog"))
        m.binding.ivHelp.performClick()
        d.step(300).waitFor(GuideActivity::class.java)
        // After the guide has been opened, both the guide label and its vector are gone.
        assertTrue(m.binding.tvGuide.visibility == View.GONE && m.binding.ivVector.visibility == View.GONE)
    }

    @Test
    fun reinstallDialogOpensStorePageOfConfiguredPackage() {
        // A sample package name for the reinstall dialog to point at.
        flags(REINSTALL to "com.example.game")
        val m = main()
        (m.dialog("DialogReInstall")!!.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling the main looper runs the work posted by the click so the started activity is
        // recorded.
        shadowOf(Looper.getMainLooper()).idle()
        // The store link ends with the details query of the configured package.
        assertTrue(shadowOf(m).nextStartedActivity.dataString!!.endsWith("details?id=com.example.game"))
    }

    @Test
    fun reviewIsAskedUntilReviewed() {
        // Launching main once is enough to set hadReviewed.
        PrefManager.hadReviewed = false
        main()
        assertTrue(PrefManager.hadReviewed)
    }

    @Test
    fun syncIconShowsWhenConfiguredAndRunsSyncWithProgress() {
        // Clearing the static instance and delegate lets WorkManager.initialize run again in this
        // process, which otherwise refuses a second initialization.
        setStaticField(WorkManagerImpl::class.java, "sDefaultInstance", null)
        WorkManagerImpl.setDelegate(null)
        // The app's own worker factory; each worker waits for the gate, so a sync is still running when its progress is looked for.
        val gate = CountDownLatch(1)
        // Uses the application's worker factory; the executor starts each task on a new thread
        // that first waits on the gate.
        WorkManager.initialize(app, Configuration.Builder().setWorkerFactory((app as LemuroidApplication).workerFactory)
            .setExecutor { r -> Thread { gate.await(); r.run() }.start() }.build())
        // cloud-saves exists as a plain file here, and with it in place the first main start shows
        // no sync icon.
        val store = File(app.filesDir, "cloud-saves").apply { writeText("") }
        val m1 = main()
        assertFalse(m1.binding.ivSync.isShown)
        // The first instance is finished and the file deleted, so the sync can later create
        // cloud-saves as a directory.
        m1.finish()
        d.step(100)
        store.delete()
        // Three save files, 0.sav, 1.sav and 2.sav, which the sync must copy; the final assertion
        // counts 3 entries.
        SaveSyncManager.savesDir(app).apply { mkdirs(); repeat(3) { resolve("$it.sav").writeText("x") } }
        val m = main()
        m.binding.ivSync.performClick()
        // While the gate is still closed the worker cannot finish, so progress has to be visible.
        d.stepUntil(failure = { "no progress while the sync runs" }) { m.binding.progress.isShown }
        // Opening the gate lets the held worker run to its end.
        gate.countDown()
        d.stepUntil(failure = { "progress stays after the sync" }) { !m.binding.progress.isShown }
        // After the sync, cloud-saves is a directory holding the three copied saves.
        assertEquals(3, store.list()!!.size)
    }

    @Test
    fun offlineShowsDialogAndStopsRefreshOnlineRetriesAndRestarts() {
        val m = main()
        // The private job field is read by reflection; it is set while the device is online.
        val home = m.supportFragmentManager.fragments.first { it is HomeNewFragment }
        assertNotNull(getField(home, "nativeAutoRefreshJob"))
        val cm = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // Sets the ad answer and the default network together, then tells every registered
        // callback; toList copies the list first so callbacks may change it during the loop.
        fun net(on: Boolean) {
            StandInAdNetwork.answer = { if (on) null else LoadAdError(AdRequest.ERROR_CODE_NETWORK_ERROR, "offline", "") }
            cm.setDefaultNetworkActive(on)
            cm.networkCallbacks.toList().forEach { if (on) it.onAvailable(ShadowNetwork.newInstance(1)) else it.onLost(ShadowNetwork.newInstance(1)) }
            d.step(300)
        }
        // Going offline must show an alert dialog and cancel the refresh job.
        net(false)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertNull(getField(home, "nativeAutoRefreshJob"))
        // A native load while offline gets the network error from every request, so no ad becomes
        // available.
        Fox.ads.singleNativePreloadAdUtils.loadAd(m.createNative2FAd(Native2FType.NATIVE_2F, R.string.ads_native_language_2f_id, true))
        assertFalse(d.step(300).let { Fox.ads.singleNativePreloadAdUtils.isAdAvailable("ads_native_language_2f_id") })
        // Coming back online hides the dialog and starts a new refresh job.
        net(true)
        assertFalse(dialog.isShowing)
        assertNotNull(getField(home, "nativeAutoRefreshJob"))
        // 3500 ms after reconnecting, the earlier failed native ad has been loaded.
        d.step(3500)
        assertTrue(Fox.ads.singleNativePreloadAdUtils.isAdAvailable("ads_native_language_2f_id"))
    }

    /**
     * Remote-config keys, used only as written.
     */
    private companion object {
        const val SALE = "a298_is_show_dialog_sale_off"
        const val REINSTALL = "a298_navigate_reinstalling_id"
    }
}
