/*
 * Drives MainActivity's library screens end to end through AppDriver. Each test seeds games
 * through the DAO, acts on real views, then waits with until for the screen or database to catch
 * up, closing any ad in front. DocPicker.uris, owned purchases and the sale default outlive a
 * test; tearDown resets the last two.
 */
package com.pelreno.lemuroid

import android.app.Activity
import android.content.ClipData
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.work.impl.WorkManagerImpl
import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.OwnedPurchaseStore
import com.android.billingclient.api.Purchase
import com.android.internal.view.menu.ContextMenuBuilder
import com.google.android.gms.ads.AdActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.pelreno.lemuroid.app.mobile.feature.favorites.FavoritesFragment
import com.pelreno.lemuroid.app.mobile.feature.home_new.HomeNewFragment
import com.pelreno.lemuroid.app.mobile.feature.home_new.allgame.AllGameActivity
import com.pelreno.lemuroid.app.mobile.feature.importgame.ImportGameActivity
import com.pelreno.lemuroid.app.mobile.feature.main.MainActivity
import com.pelreno.lemuroid.app.mobile.feature.search.SearchGameActivity
import com.pelreno.lemuroid.app.mobile.feature.subscription.SubscriptionActivity
import com.pelreno.lemuroid.app.mobile.feature.systems.SystemsFragment
import com.pelreno.lemuroid.app.mobile.feature.systems.games.GameBySystemActivity
import com.pelreno.lemuroid.app.shared.game.GameActivity
import com.pelreno.lemuroid.lib.library.db.entity.Game
import fxc.dev.common.Fox
import fxc.dev.fox_ads.AdsManager
import fxc.dev.fox_ads.ads
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

/** The system document picker: answers with the files the test picks. */
class DocPicker : Activity() {
    /**
     * Answers RESULT_OK and finishes at once. AppDriver then closes it and hands the result to the
     * activity that started it.
     */
    override fun onCreate(b: Bundle?) {
        super.onCreate(b)
        // The first URI seeds the ClipData and the rest become extra items, so uris must hold at
        // least one entry.
        setResult(RESULT_OK, Intent().apply { clipData = ClipData.newRawUri(null, uris[0]).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } } })
        finish()
    }

    companion object { var uris = listOf<Uri>() }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp") // a tall screen, so that every row of a list is laid out
class LibraryTest {
    private val d = AppDriver()
    private lateinit var m: MainActivity
    /**
     * The database is reached through FavoritesFragment's field, so that fragment must be
     * attached; frag takes the first fragment of the type and throws when there is none.
     */
    private val dao get() = frag<FavoritesFragment>().retrogradeDb.gameDao()
    private inline fun <reified F : Fragment> frag() = m.supportFragmentManager.fragments.filterIsInstance<F>()[0]
    private inline fun <reified F : Fragment> v(id: Int): View = frag<F>().requireView().findViewById(id)
    private inline fun <reified F : Fragment> r(id: Int) = v<F>(id) as RecyclerView
    /**
     * An id of 0 means the row itself. A view holder exists only for rows that are laid out, which
     * is why the screen is tall and callers wait with ready first.
     */
    private fun RecyclerView.at(i: Int, id: Int = 0): View = findViewHolderForAdapterPosition(i)!!.itemView.let { if (id == 0) it else it.findViewById(id) }
    /**
     * Waits until the adapter holds n items and, for n above zero, the last one is laid out;
     * ready(0) checks only the count.
     */
    private fun RecyclerView.ready(n: Int) = until {  adapter!!.itemCount == n && (n == 0 || findViewHolderForAdapterPosition(n - 1) != null) }
    private fun s(id: Int, vararg a: Any) = d.app.getString(id, *a)
    private fun game(t: String, sys: String = "nes") =
        Game(fileName = "$t.$sys", fileUri = "file:///$t.$sys", title = t, systemId = sys, developer = null, coverFrontUrl = null, lastIndexedAt = 0)
    private fun seed(vararg g: Game) = runBlocking { dao.insert(g.toList()) }
    private fun stored(t: String) = runBlocking { dao.selectByFileUri("file:///$t.nes")!! }
    private fun tab(id: Int) { m.findViewById<BottomNavigationView>(R.id.bnvMain).selectedItemId = id; d.step(500) }
    /**
     * Polls up to 150 times in 300 ms steps, about 45 seconds of looper time.
     */
    private fun until(ok: () -> Boolean) {
        var n = 0
        while (!ok()) { check(n++ < 150) { "timed out; front ${d.front}" }; if (d.front is AdActivity) d.click("Close"); d.step(300) }
    }
    private fun <T : Activity> to(t: Class<T>): T { until { t.isInstance(d.front) }; return t.cast(d.front)!! }
    /**
     * Sets only the default for this remote-config key; setUp turns it off and tearDown turns it
     * back on.
     */
    private fun sale(on: Boolean) = FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("a298_is_show_dialog_sale_off" to on))

    @Before
    fun setUp() {
        // A fresh process's WorkManager, bound to this test's app.
        ReflectionHelpers.setStaticField(WorkManagerImpl::class.java, "sDefaultInstance", null)
        WorkManagerImpl.setDelegate(null)
        sale(false)
        m = d.start(Intent(d.app, MainActivity::class.java)).waitFor(MainActivity::class.java)
    }

    @After
    fun tearDown() { OwnedPurchaseStore.clear(); sale(true) }

    @Test
    fun importIndexesPickedFilesAndToastsCounts() {
        // Writes each named file into filesDir and hands their file URIs to DocPicker.
        fun pick(vararg n: String) { DocPicker.uris = n.map { Uri.fromFile(File(d.app.filesDir, it).apply { writeText("rom") }) } }
        val c = ComponentName(d.app, DocPicker::class.java)
        // Registers DocPicker for ACTION_OPEN_DOCUMENT with any MIME type, so the app's picker
        // intent resolves to it.
        shadowOf(d.app.packageManager).apply { addActivityIfNotPresent(c); addIntentFilterForActivity(c, IntentFilter(Intent.ACTION_OPEN_DOCUMENT, "*/*")) }
        // Only two of these three become games: the final count of 5 is 2 from this pick, 2 from
        // the next and 1 from the last.
        pick("Mario.nes", "Zelda.gba", "notes.txt")
        // Consent, as the splash screen gathers it, lets the interstitials load.
        Fox.ads.gatherConsent(m, object : AdsManager.OnGatherConsentListener { override fun onCompletion(error: String?) {} }, false)
        // Holding the game database's write connection keeps the indexing running until its progress is seen.
        val gate = frag<FavoritesFragment>().retrogradeDb.openHelper.writableDatabase.apply { beginTransaction() }
        m.findViewById<View>(R.id.viewBtnAdd).performClick()
        to(ImportGameActivity::class.java).findViewById<View>(R.id.btnImport).performClick()
        // The progress view stays up while the held transaction blocks the indexing's writes.
        until { m.findViewById<View>(R.id.progress).isShown }
        gate.endTransaction()
        until { ShadowToast.getTextOfLatestToast() == s(R.string.import_partial_success, 2, 1) }
        pick("Metroid.gba", "Kirby.gb")
        // The home screen's select action reaches the same picker and imports both files in full.
        v<HomeNewFragment>(R.id.tvSelect).performClick()
        until { ShadowToast.getTextOfLatestToast() == s(R.string.import_success, 2) }
        // A later add goes through the interstitial; its import still reaches the picker and the library. The wait passes
        // the interstitials' 30-second pacing (an earlier test of this process may have shown one).
        pick("Tetris.gb")
        // 31 seconds of looper time in one-second steps, just past the 30-second pacing.
        d.step(31_000, 1_000)
        m.findViewById<View>(R.id.viewBtnAdd).performClick()
        to(AdActivity::class.java)
        d.click("Close")
        to(ImportGameActivity::class.java).findViewById<View>(R.id.btnImport).performClick()
        until { ShadowToast.getTextOfLatestToast() == s(R.string.import_success, 1) }
        assertEquals(5, runBlocking { dao.countGames().first() })
    }


    @Test
    fun homeShowsNineDiscoverGamesAndMoreOpensFullLists() {
        assertTrue(v<HomeNewFragment>(R.id.cslGameDemo).isShown)
        seed(*(1..12).map { game("G$it") }.toTypedArray())
        // Twelve games are seeded but the list holds nine, starting at G9, so a change to its
        // limit or order breaks these checks.
        val home = r<HomeNewFragment>(R.id.rvDiscover).apply { ready(9) }
        assertEquals("G9", (home.at(0, R.id.tvGameName) as TextView).text)
        assertFalse(v<HomeNewFragment>(R.id.cslGameDemo).isShown)
        // Marking G3 as played makes it the only recent game, so the recent list below has exactly
        // one row.
        runBlocking { dao.update(stored("G3").copy(lastPlayedAt = 1)) }
        v<HomeNewFragment>(R.id.tvMoreDiscover).performClick()
        val all = to(AllGameActivity::class.java)
        assertEquals(s(R.string.discover_games), all.findViewById<TextView>(R.id.tvHeader).text)
        all.findViewById<RecyclerView>(R.id.rvAllGame).ready(12)
        all.findViewById<View>(R.id.btnBack).performClick()
        to(MainActivity::class.java)
        v<HomeNewFragment>(R.id.tvMoreRecent).performClick()
        val recent = to(AllGameActivity::class.java).findViewById<RecyclerView>(R.id.rvAllGame).apply { ready(1) }
        assertEquals("G3", (recent.at(0, R.id.tvGameName) as TextView).text)
    }

    @Test
    fun searchListsMatchingTitlesAndItsButtonsAct() {
        // Typing "ario" matches Mario and Wario but not Zelda; "Zel" later matches only Zelda.
        seed(game("Mario"), game("Wario"), game("Zelda"))
        m.findViewById<View>(R.id.ivSearch).performClick()
        val a = to(SearchGameActivity::class.java)
        val list = a.findViewById<RecyclerView>(R.id.rvSearch)
        // Sets the query and idles half a second so the list can refresh.
        fun type(t: String) { a.findViewById<EditText>(R.id.etSearch).setText(t); d.step(500) }
        type("ario")
        list.ready(2)
        assertEquals("Mario", (list.at(0, R.id.tvGameName) as TextView).text)
        list.at(1, R.id.tbFavorite).performClick()
        until { stored("Wario").isFavorite }
        type("xyz")
        list.ready(0)
        type("Zel")
        list.ready(1)
        // With no owned subscription, play leads to the subscription screen.
        list.at(0, R.id.tvPlayGame).performClick()
        to(SubscriptionActivity::class.java)
    }

    @Test
    fun favouriteHeartIsStoredListedAndRemoved() {
        seed(game("A"), game("B"))
        // With A and B seeded, B comes first, so the heart on row 0 must mark B.
        val home = r<HomeNewFragment>(R.id.rvDiscover).apply { ready(2) }
        home.at(0, R.id.tbFavorite).performClick()
        until { stored("B").isFavorite }
        tab(R.id.navigation_favorites)
        val fav = r<FavoritesFragment>(R.id.rvFavorite).apply { ready(1) }
        assertEquals("B", (fav.at(0, R.id.tvGameName) as TextView).text)
        // A non-empty favourites list hides the demo layout; removing the last favourite shows it
        // again.
        assertFalse(v<FavoritesFragment>(R.id.layoutGameDemo).isShown)
        fav.at(0, R.id.tbFavorite).performClick()
        fav.ready(0)
        until { v<FavoritesFragment>(R.id.layoutGameDemo).isShown }
    }

    @Test
    fun systemsTabListsSystemsWithGamesAndOpensTheirGames() {
        // Two NES games and one GBA game give two system rows, GBA first; row 1 is NES.
        seed(game("A"), game("B"), game("C", "gba"))
        tab(R.id.navigation_systems)
        val list = r<SystemsFragment>(R.id.rvSystems).apply { ready(2) }
        assertEquals(s(R.string.game_system_title_gba), (list.at(0, R.id.tvSystemName) as TextView).text)
        list.at(1).performClick()
        val a = to(GameBySystemActivity::class.java)
        assertEquals(s(R.string.game_system_title_nes), a.findViewById<TextView>(R.id.tvHeader).text)
        a.findViewById<RecyclerView>(R.id.rvGameBySystem).ready(2)
    }


    @Test
    fun contextMenuOffersPlayAndFavouriteAndEachActs() {
        seed(game("A"))
        val home = r<HomeNewFragment>(R.id.rvDiscover).apply { ready(1) }
        // Builds the menu straight from the option view on each call, so a fresh menu shows the
        // item titles as they are now.
        fun menu() = ContextMenuBuilder(m).also { home.at(0, R.id.ivOption).createContextMenu(it) }
        val first = menu()
        assertEquals(listOf(s(R.string.game_context_menu_play), s(R.string.game_context_menu_add_to_favorites)),
            (0 until first.size()).map { first.getItem(it).title.toString() })
        // Item 1 adds A to favourites, after which a new menu names it remove-from-favourites.
        first.performItemAction(first.getItem(1), 0)
        until { stored("A").isFavorite && menu().getItem(1).title == s(R.string.game_context_menu_remove_from_favorites) }
        first.performItemAction(first.getItem(0), 0)
        to(SubscriptionActivity::class.java)
    }

    @Test
    fun playNeedsPremiumAndItsResultMarksPlayed() {
        seed(game("A"))
        val home = r<HomeNewFragment>(R.id.rvDiscover).apply { ready(1) }
        home.at(0).performClick()
        to(SubscriptionActivity::class.java).finish()
        to(MainActivity::class.java)
        // Owning a subscription with the weekly product id lets the next tap start the game.
        OwnedPurchaseStore.add(ProductType.SUBS, Purchase(listOf(s(R.string.billing_sub_weekly)), "t"))
        home.at(0).performClick()
        val g = to(GameActivity::class.java)
        assertEquals(s(R.string.game_running, "A.nes"), g.findViewById<TextView>(R.id.tvGameFile).text)
        // Starting the game sets lastPlayedAt. Clearing it means the recent list checked after
        // closing can hold A only if the game's result marks it played again.
        until { stored("A").lastPlayedAt != null }
        runBlocking { dao.update(stored("A").copy(lastPlayedAt = null)) }
        g.findViewById<View>(R.id.btnCloseGame).performClick()
        to(MainActivity::class.java)
        until { runBlocking { dao.selectRecentGames(10).first() }.map { it.title } == listOf("A") }
    }
}
