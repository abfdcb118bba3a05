/*
 * Robolectric tests of the paywall, the sale offers, the gift box, premium behavior and ad slots.
 * main() starts MainActivity; with the sale flag on, the subscription screen comes first, and
 * closing it leads to offer(), which checks and closes the sale offer for today's date.
 * Remote-config flags pick which products and offers appear; OwnedPurchaseStore decides whether
 * the user is premium, and StandInAdNetwork.answer decides each ad request. tearDown() restores
 * all three after every test.
 */
package com.pelreno.lemuroid

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.OwnedPurchaseStore
import com.android.billingclient.api.Purchase
import com.google.android.gms.ads.AdActivity
import com.google.android.gms.ads.StandInAdNetwork
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.pelreno.lemuroid.app.mobile.feature.guide.GuideActivity
import com.pelreno.lemuroid.app.mobile.feature.main.MainActivity
import com.pelreno.lemuroid.app.mobile.feature.saleoff.HolidayType
import com.pelreno.lemuroid.app.mobile.feature.saleoff.HolidayUtils
import com.pelreno.lemuroid.app.mobile.feature.saleoff.SaleOffHolidayActivity
import com.pelreno.lemuroid.app.mobile.feature.search.SearchGameActivity
import com.pelreno.lemuroid.app.mobile.feature.started.StartedActivity
import com.pelreno.lemuroid.app.mobile.feature.subscription.SubscriptionActivity
import com.pelreno.lemuroid.app.shared.game.GameActivity
import com.pelreno.lemuroid.app.utils.NativeAdConfig
import com.pelreno.lemuroid.app.utils.dialog.DialogSaleOff
import com.pelreno.lemuroid.app.utils.dialog.GiftBoxView
import com.pelreno.lemuroid.lib.library.db.entity.Game
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PaywallAdsTest {
    private val d = AppDriver()
    private fun flags(vararg f: Pair<String, Any>) = FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf(*f))
    /**
     * paywall defaults to the sale flag, so a sale-on start expects the subscription screen first.
     */
    private fun main(sale: Boolean = true, paywall: Boolean = sale): MainActivity {
        flags(SALE to sale)
        d.start(Intent(d.app, MainActivity::class.java)).step(500)
        // Closing the paywall brings up the sale offer, which offer() checks and closes.
        if (paywall) d.waitFor(SubscriptionActivity::class.java).findViewById<View>(R.id.ivClose).performClick().also { offer() }
        return d.waitFor(MainActivity::class.java)
    }

    // The sale offer of today's date (holiday screen or 24-hour dialog), checked then closed.
    private fun offer() {
        // The upcoming holiday decides the screen: NONE gives the dialog, anything else the
        // holiday activity with that holiday in its extra.
        val h = HolidayUtils.getUpcomingHoliday()
        d.step(1500)
        val root = if (h == HolidayType.NONE) ShadowDialog.getLatestDialog().window!!.decorView
        else d.waitFor(SaleOffHolidayActivity::class.java).apply { assertEquals(h, intent.getSerializableExtra("holiday_type")) }.window.decorView
        // 1500 ms into a 24-hour countdown the clock reads 23:59:58, so the hour field is "23".
        assertEquals("23", root.findViewById<TextView>(R.id.tvHour).text)
        assertEquals("$29.99", root.findViewById<TextView>(R.id.tvRealPrice).text.toString())
        // Only the dialog has this card, and it is tapped before the dialog is cancelled.
        if (h == HolidayType.NONE) root.findViewById<View>(R.id.cvDialog).performClick()
        root.findViewById<View>(if (h == HolidayType.NONE) R.id.tvCancel else R.id.tvCloseDialog).performClick()
        d.step(500)
    }

    /**
     * Launches the app and keeps stepping, closing any ad in front, until StartedActivity is in
     * front; the loop has no round limit.
     */
    private fun started() = d.launch().apply { while (front !is StartedActivity) if (front is AdActivity) click("Close") else step(200) }

    @After
    fun tearDown() {
        OwnedPurchaseStore.clear()
        StandInAdNetwork.answer = { null }
        // Puts the sale and both product flags back on.
        flags(SALE to true, MINI to true, WEEK to true)
    }

    @Test
    @Config(qualifiers = "h1500dp")
    fun subscriptionListsFlaggedProductsSelectsBuysAndCancels() {
        // With both flags off, two products are listed: $9.99 and $29.99.
        flags(MINI to false, WEEK to false)
        val s = d.start(Intent(d.app, SubscriptionActivity::class.java)).step(1000).waitFor(SubscriptionActivity::class.java)
        val rv = s.findViewById<RecyclerView>(R.id.rvProduct)
        // The price is the text before the first space.
        assertEquals(listOf("$9.99", "$29.99"), (0..1).map { rv.getChildAt(it).findViewById<TextView>(R.id.tvPrice).text.split(" ")[0] })
        rv.getChildAt(1).performClick()
        d.step(500)
        // Tapping row 1 selects it and clears row 0.
        assertTrue(rv.getChildAt(1).isSelected && !rv.getChildAt(0).isSelected)
        assertFalse(s.findViewById<View>(R.id.llNoPayment).isShown)
        s.findViewById<View>(R.id.tvContinue).performClick()
        d.step(500)
        // Continue starts a purchase but does not finish the screen.
        assertFalse(s.isFinishing)
        s.findViewById<View>(R.id.tvPrivacyPolicy).performClick()
        // The privacy link opens the privacy URL; the terms link then opens the terms URL.
        assertEquals(s.getString(R.string.privacy_policy_url), shadowOf(d.app).peekNextStartedActivity().dataString)
        s.findViewById<View>(R.id.tvTermOfUse).performClick()
        assertEquals(s.getString(R.string.term_of_use_url), shadowOf(d.app).nextStartedActivity.dataString)
        ((s.findViewById<ViewGroup>(R.id.diInformation).getChildAt(0) as ViewGroup).getChildAt(1)).performClick()
        d.step(500)
        // Tapping the second information tab moves the pager to page 1.
        assertEquals(1, s.findViewById<ViewPager2>(R.id.vpInfo).currentItem)
        s.findViewById<View>(R.id.ivClose).performClick()
        // Close finishes the screen with RESULT_CANCELED.
        assertTrue(s.isFinishing && shadowOf(s).resultCode == Activity.RESULT_CANCELED)
    }

    @Test
    fun cancelledPaywallOffersTheSale() {
        // All checks run inside main() and offer(): paywall, close, then the sale offer.
        main()
    }

    @Test
    fun saleDialogCountsDownBuysAndCancels() {
        // With the sale flag off, no paywall or offer appears, so the dialog is opened by hand.
        val dialog = DialogSaleOff(main(sale = false)).apply { showDialog() }
        d.step(1500)
        assertEquals("23", dialog.findViewById<TextView>(R.id.tvHour).text)
        assertEquals("$29.99", dialog.findViewById<TextView>(R.id.tvRealPrice).text.toString())
        dialog.findViewById<View>(R.id.cvDialog).performClick()
        d.step(500)
        // Tapping the card keeps the dialog open and raises no no-product toast, so a product is
        // already chosen.
        assertTrue(dialog.isShowing && ShadowToast.getTextOfLatestToast() != d.app.getString(R.string.no_product_selected))
        dialog.findViewById<View>(R.id.tvCancel).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun giftBoxClosesOffersAndGoesOnPurchase() {
        val m = main()
        // Exactly one GiftBoxView is a direct child of the root.
        val gift = (m.binding.root as ViewGroup).children.filterIsInstance<GiftBoxView>().single()
        // The second child closes the gift box.
        gift.getChildAt(1).performClick()
        assertFalse(gift.isShown)
        d.start(Intent(d.app, GuideActivity::class.java)).front!!.finish()
        d.step(500)
        // After a return from another screen, tapping the gift opens the sale offer.
        gift.performClick()
        offer()
        // After the offer is closed, the gift is shown again.
        assertTrue(gift.isShown)
        OwnedPurchaseStore.add(ProductType.SUBS, Purchase(listOf("weekly_premium"), "t"))
        d.step(500)
        // A subscription added while main is open hides the gift within 500 ms.
        assertFalse(gift.isShown)
    }

    @Test
    fun premiumHidesPaywallGiftAndAdsAndPlays() {
        OwnedPurchaseStore.add(ProductType.SUBS, Purchase(listOf("weekly_premium"), "t"))
        // Premium: no paywall at start, so main() does not wait for one.
        val m = main(paywall = false)
        assertFalse(m.binding.ivPremium.isShown)
        assertTrue((m.binding.root as ViewGroup).children.none { it is GiftBoxView && it.isShown })
        // Playing a game opens GameActivity directly.
        m.gameInteractor.onGamePlay(Game(fileName = "a.nes", fileUri = "file:///a.nes", title = "A", systemId = "nes", developer = null, coverFrontUrl = null, lastIndexedAt = 0))
        d.waitFor(GameActivity::class.java)
        val g = d.start(Intent(d.app, GuideActivity::class.java)).step(1000).waitFor(GuideActivity::class.java)
        // For a premium user neither native slot on the guide screen is shown.
        assertFalse(g.binding.cvNativeTop.isShown || g.binding.cvNativeBottom.isShown)
    }

    @Test
    fun nativeSlotShowsAdAndRefreshesWhileResumed() {
        var requests = 0
        val unit = d.app.getString(NativeAdConfig.nativeGuideConfig.second)
        // Counts requests for the guide's native ad unit; each is answered with no error.
        StandInAdNetwork.answer = { if (it == unit) requests++; null }
        val g = d.start(Intent(d.app, GuideActivity::class.java)).step(1000).waitFor(GuideActivity::class.java)
        // The guide uses its bottom native slot, not the top.
        assertTrue(g.binding.cvNativeBottom.isShown && !g.binding.cvNativeTop.isShown)
        assertTrue("Test ad" in AppDriver.texts(g))
        val first = requests
        Thread.sleep(15_000) // the refresh throttle reads the wall clock
        // 15.1 s of stepping after 15 s of real time lets the refresh run.
        d.step(15_100)
        // At least one more request for the unit was made while the guide stayed resumed.
        assertTrue(requests > first)
    }

    @Test
    fun interstitialsSkipFirstTapThenShowPacedAndOnBack() {
        // Runs the splash first so its ads are loaded before main starts.
        started()
        flags(SALE to false)
        // 31 s pass with main in front before the first tap.
        val m = d.start(Intent(d.app, MainActivity::class.java)).step(31_000).waitFor(MainActivity::class.java)
        m.binding.ivSearch.performClick()
        // The first tap opens search with no ad; back from search shows an interstitial.
        d.step(500).waitFor(SearchGameActivity::class.java).onBackPressedDispatcher.onBackPressed()
        d.step(500).waitFor(AdActivity::class.java)
        d.click("Close").waitFor(MainActivity::class.java)
        m.binding.ivSearch.performClick()
        d.step(500).waitFor(SearchGameActivity::class.java).onBackPressedDispatcher.onBackPressed()
        // The second tap opens search without an ad and back shows none; then 31 s pass.
        d.step(31_000).waitFor(MainActivity::class.java)
        m.binding.ivSearch.performClick()
        d.step(500).waitFor(AdActivity::class.java)
        // The third tap shows an ad first, and closing it leads into search.
        d.click("Close").waitFor(SearchGameActivity::class.java)
    }

    /**
     * Remote-config keys, used only as written.
     */
    private companion object {
        const val SALE = "a298_is_show_dialog_sale_off"
        const val MINI = "a298_is_show_mini_package"
        const val WEEK = "a298_is_show_week"
    }
}
