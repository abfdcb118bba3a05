package com.pelreno.lemuroid

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.OwnedPurchaseStore
import com.android.billingclient.api.Purchase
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
import com.pelreno.lemuroid.app.utils.dialog.ExitAppDialog
import fxc.dev.common.Fox
import fxc.dev.fox_ads.ads
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    private fun intent(c: Class<*>) = Intent(app, c)
    private fun s(id: Int) = app.getString(id)

    /** Steps like a user who closes every full-screen ad, until [ok]. */
    private fun AppDriver.until(ok: (Activity?) -> Boolean): Activity? {
        repeat(150) { if (ok(front)) return front; if (front is AdActivity) click("Close") else step(200) }
        error("stuck on ${front?.javaClass?.simpleName}")
    }
    private fun AppDriver.back() = apply { (front as androidx.activity.ComponentActivity).onBackPressedDispatcher.onBackPressed(); step(100) }

    @Before
    fun noPaywallOnMain() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf(SALE to false))
    }

    @After
    fun reset() {
        OwnedPurchaseStore.clear()
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf(INTRO to false, SALE to true))
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList())
    }

    @Test
    fun splashRunsStartsOverWhenNetworkReturnsAndGoesOn() {
        val d = AppDriver().launch()
        val splash = d.until { it is LauncherActivity }!!
        val cm = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        cm.networkCallbacks.toList().forEach { it.onLost(ShadowNetwork.newInstance(1)) }
        assertSame(splash, d.step(3000).until { it is LauncherActivity })
        cm.networkCallbacks.toList().forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        val again = d.step(300).front
        assertTrue(splash.isFinishing && again is LauncherActivity && again !== splash)
        assertTrue(again!!.findViewById<ProgressBar>(R.id.progressBar).progress > 0)
        d.until { it is StartedActivity }
    }

    @Test
    fun subscribedUserGoesFromSplashStraightToMain() {
        OwnedPurchaseStore.add(ProductType.SUBS, Purchase(listOf(s(R.string.billing_sub_weekly)), "t"))
        AppDriver().launch().waitFor(MainActivity::class.java)
    }

    @Test
    fun getStartedPreloadsNativesAndOpensLanguage() {
        val loaded = { Fox.ads.singleNativePreloadAdUtils.getAllAdLoadStatus()["ads_native_language_2f_id"]?.loaded ?: 0 }
        val before = loaded()
        val d = AppDriver().start(intent(StartedActivity::class.java)).click(s(R.string.label_get_started))
        val started = d.front!!
        assertFalse(started.findViewById<View>(R.id.btnGetStart).isShown)
        assertTrue(started.findViewById<View>(R.id.progressBar).isShown)
        d.step(1500)
        assertTrue(loaded() > before)
        d.until { it is LanguageActivity }
        assertTrue(started.isFinishing)
    }

    @Test
    fun languageListsMarksPicksAndExits() {
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags("en"))
        val d = AppDriver().start(intent(LanguageActivity::class.java)).step(100)
        val lang = d.front!!
        val rv = lang.findViewById<RecyclerView>(R.id.rvLanguage)
        val rows = (rv.adapter as ListAdapter<*, *>).currentList.map { it as Pair<*, *> }
        assertEquals(17, rows.size)
        assertEquals(listOf(8), rows.indices.filter { rows[it].second == true })
        assertNotNull(rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ImageView>(R.id.ivFlag).drawable)
        d.click(s(R.string.label_done))
        assertEquals(s(R.string.please_choose_language), ShadowToast.getTextOfLatestToast())
        assertSame(lang, d.front)
        d.back()
        val exit = ShadowDialog.getLatestDialog() as ExitAppDialog
        exit.findViewById<View>(R.id.btnCancel).performClick()
        assertFalse(exit.isShowing || lang.isFinishing)
        rv.scrollToPosition(2)
        d.step(100)
        rv.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        d.step(600).click(s(R.string.label_done))
        assertEquals("es", AppCompatDelegate.getApplicationLocales().toLanguageTags())
        d.until { it is TimeZoneActivity }
        val back = d.back().until { it is LanguageActivity }!!
        d.step(1000).back()
        (ShadowDialog.getLatestDialog() as ExitAppDialog).findViewById<View>(R.id.btnExit).performClick()
        assertTrue(back.isFinishing)
        val fromSettings = intent(LanguageActivity::class.java).putExtra("isFromSetting", true)
        val set = d.start(fromSettings).step(100).front!!
        set.findViewById<RecyclerView>(R.id.rvLanguage).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        d.step(600).click(set.getString(R.string.label_done))
        assertTrue(set.isFinishing)
        val set2 = d.start(fromSettings).front!!
        d.back().until { set2.isFinishing }
    }

    @Test
    fun timeZonePickAndDoneOpensRomSelection() {
        val d = AppDriver().start(intent(TimeZoneActivity::class.java)).step(100)
        val rv = d.front!!.findViewById<RecyclerView>(R.id.rvTimeZone)
        rv.scrollToPosition(0)
        d.step(100).let { rv.getChildAt(0).performClick() }
        d.step(1000)
        val rows = (rv.adapter as ListAdapter<*, *>).currentList.map { it as Pair<*, *> }
        assertEquals(listOf(0), rows.indices.filter { rows[it].second == true })
        d.click(s(R.string.label_done)).until { it is SelectionActivity }
    }

    @Test
    fun selectionRomsThenEmulatorThenPlayDemo() {
        val d = AppDriver().start(intent(SelectionActivity::class.java))
        val roms = d.front!!
        assertTrue(AppDriver.texts(roms).contains(s(R.string.select_rooms)))
        assertTrue(roms.findViewById<RecyclerView>(R.id.rvTimeZone).adapter!!.itemCount > 0)
        d.click(s(R.string.label_done))
        val emu = d.until { it is SelectionActivity && it !== roms }!!
        assertTrue(AppDriver.texts(emu).contains(s(R.string.select_emulator)))
        d.click(s(R.string.label_done)).until { it is PlayDemoActivity }
    }

    @Test
    fun playDemoOpensIntro() {
        AppDriver().start(intent(PlayDemoActivity::class.java)).click(s(R.string.onboarding_next)).until { it is IntroActivity }
    }

    @Test
    fun introWalksPagesWithSubscriptionBetweenThenNotificationOrMain() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf(INTRO to true))
        val d = AppDriver().start(intent(IntroActivity::class.java))
        val intro = d.front as IntroActivity
        val vp = intro.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.vpOnboarding)
        fun next() {
            val page = intro.supportFragmentManager.findFragmentByTag("f${vp.currentItem}")!!.requireView()
            listOf(R.id.btnNextTop, R.id.btnNextBottom).map { page.findViewById<View>(it) }.first { it.isShown }.performClick()
            d.step(1000)
        }
        next()
        assertEquals(1, vp.currentItem)
        next()
        assertTrue(d.front is SubscriptionActivity)
        assertEquals(2, vp.currentItem)
        d.back().until { it === intro }
        d.back()
        assertTrue(d.front is SubscriptionActivity)
        d.step(1000).back().until { it === intro }
        assertEquals(1, vp.currentItem)
        next()
        d.back().until { it === intro }
        next()
        d.until { it is NotificationActivity }
        d.back().until { it === intro }
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS)
        next()
        d.until { it is MainActivity }
    }

    @Test
    fun notificationAllowDeniedSettingsMaybeLaterAndGrantedContinue() {
        val d = AppDriver().start(intent(NotificationActivity::class.java))
        fun allow(result: Int): Activity {
            val n = d.click(s(R.string.label_allow)).front!!
            val req = shadowOf(n).lastRequestedPermission
            assertEquals(listOf(POST_NOTIFICATIONS), req.requestedPermissions.toList())
            if (result == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(POST_NOTIFICATIONS)
            n.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, intArrayOf(result))
            d.step(100)
            return n
        }
        val n = allow(PackageManager.PERMISSION_DENIED)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(n).peekNextStartedActivity().action)
        d.step(100).click(s(R.string.label_maybe_later)).until { it is MainActivity }
        d.start(intent(NotificationActivity::class.java))
        allow(PackageManager.PERMISSION_GRANTED)
        d.click(s(R.string.label_continue_text)).until { it is MainActivity }
    }

    private companion object {
        const val INTRO = "a298_is_show_inapp_intro"
        const val SALE = "a298_is_show_dialog_sale_off"
    }
}
