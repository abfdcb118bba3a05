/*
 * Runs the game library on an in-memory Room database: the DAO's count, favourite and recent
 * queries, GameInteractor's favourite toggle, GameLaunchTaskHandler after the game screen closes,
 * and the library scan that WorkManager runs. JUnit builds a new instance for each test, so each
 * test gets its own empty database from the field initializers, and closeDb closes it afterwards.
 * Writes that finish on other threads are awaited with waitFor, which polls a condition and idles
 * the main looper between polls.
 */
package com.pelreno.lemuroid.app.shared

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Looper
import android.view.View
import androidx.paging.PagingSource
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.CoroutineWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.pelreno.lemuroid.R
import com.pelreno.lemuroid.app.shared.game.GameActivity
import com.pelreno.lemuroid.app.shared.library.LibraryIndexScheduler
import com.pelreno.lemuroid.app.shared.library.LibraryIndexWork
import com.pelreno.lemuroid.app.shared.library.PendingOperationsMonitor
import com.pelreno.lemuroid.app.shared.library.PickedDocuments
import com.pelreno.lemuroid.app.shared.main.GameLaunchTaskHandler
import com.pelreno.lemuroid.lib.library.db.RetrogradeDatabase
import com.pelreno.lemuroid.lib.library.db.entity.Game
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GameLibraryTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * The database exists only in memory, so no rows are kept between tests.
     */
    private val db = Room.inMemoryDatabaseBuilder(context, RetrogradeDatabase::class.java).build()
    private val dao = db.gameDao()

    @After
    fun closeDb() = db.close()

    /**
     * Builds a game whose URI and title come from the file name: "b.nes" gives the title "b",
     * which the asserts compare against.
     */
    private fun game(fileName: String) =
        Game(
            fileName = fileName, fileUri = "file:///roms/$fileName", title = fileName.substringBeforeLast('.'),
            systemId = "nes", developer = null, coverFrontUrl = null, lastIndexedAt = 0,
        )

    /** Runs the main looper until condition holds (background work and LiveData posts need both). */
    private fun waitFor(condition: () -> Boolean) {
        // The deadline is 10 seconds. When it passes, check throws IllegalStateException with
        // "timed out" and fails the test.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Idling runs the tasks posted to the main looper, and the sleep gives the background
            // threads time to write.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * Loads the first page of the favourites PagingSource with room for 20 rows. The cast fails
     * the test if the load does not return a page.
     */
    private fun favoriteTitles() = runBlocking {
        (dao.selectFavorites().load(PagingSource.LoadParams.Refresh(null, 20, false)) as PagingSource.LoadResult.Page)
            .data.map { it.title }
    }

    @Test
    fun gamesCountFollowsInsertsAndAFileIsStoredOnce() = runBlocking {
        // countGames is a flow, and each call to first() reads the count at that moment.
        val counts = dao.countGames()
        assertEquals(0, counts.first())
        dao.insert(listOf(game("a.nes"), game("b.nes")))
        // Inserting "a.nes" again leaves the count at 2, so one file gives one row.
        dao.insert(listOf(game("a.nes")))
        assertEquals(2, counts.first())
    }

    @Test
    fun favoriteToggleIsStoredAndPagedAndUntoggled() {
        val b = runBlocking {
            dao.insert(listOf(game("a.nes"), game("b.nes")))
            // The !! fails the test if no row has this URI.
            dao.selectByFileUri("file:///roms/b.nes")!!
        }
        val interactor = GameInteractor(db)
        // The toggle returns before its write is stored, so the result is awaited with waitFor
        // rather than checked at once.
        interactor.onFavoriteToggle(b, true)
        waitFor { favoriteTitles() == listOf("b") }
        interactor.onFavoriteToggle(b, false)
        waitFor { favoriteTitles().isEmpty() }
    }

    @Test
    fun finishingAGameMarksItPlayed() = runBlocking {
        dao.insert(listOf(game("a.nes"), game("b.nes")))
        val played = dao.selectByFileUri("file:///roms/b.nes")!!
        val activity = Robolectric.buildActivity(GameActivity::class.java, GameActivity.newIntent(context, played, false))
            .setup().get()
        // Clicking the close button sets the activity's result, which the shadow exposes below.
        activity.findViewById<View>(R.id.btnCloseGame).performClick()
        val result = shadowOf(activity)
        val handler = GameLaunchTaskHandler(db)
        // A RESULT_CANCELED result records nothing, so the list of recent games stays empty.
        handler.handleGameFinish(true, activity, Activity.RESULT_CANCELED, result.resultIntent)
        assertEquals(emptyList<Game>(), dao.selectRecentGames(10).first())
        // With the result code that the close button set, game "b" becomes the only recent game.
        handler.handleGameFinish(true, activity, result.resultCode, result.resultIntent)
        assertEquals(listOf("b"), dao.selectRecentGames(10).first().map { it.title })
    }

    @Test
    fun scanStoresKnownSystemsSkipsTheRestAndIsReportedUntilItEnds() {
        // Holds the worker back until the test has seen the scan reported as in progress.
        val release = CompletableDeferred<Unit>()
        // The real index work, held until the test has seen the scan in progress.
        val factory = object : WorkerFactory() {
            override fun createWorker(appContext: Context, workerClassName: String, workerParameters: WorkerParameters) =
                object : CoroutineWorker(appContext, workerParameters) {
                    override suspend fun doWork(): Result {
                        release.await()
                        return LibraryIndexWork(appContext, workerParameters, db).doWork()
                    }
                }
        }
        // A WorkManager of this test only (in-memory), put back after it so that other tests get their own.
        val config = Configuration.Builder().setWorkerFactory(factory).build()
        // Makes WorkManager use this instance, built with the factory above, until the finally
        // block clears it.
        WorkManagerImpl.setDelegate(WorkManagerImpl(context, config, WorkManagerTaskExecutor(config.taskExecutor), true))
        try {
            val scanning = mutableListOf<Boolean>()
            // Records every value the monitor reports, in order.
            PendingOperationsMonitor(context).isDirectoryScanInProgress().observeForever { scanning += it }
            // Of the three URIs, the .nes and .GBA files are stored with the systems "nes" and
            // "gba". The .txt file is skipped.
            PickedDocuments.add(context, listOf("file:///roms/Mario.nes", "file:///roms/Zelda.GBA", "file:///docs/notes.txt"))
            LibraryIndexScheduler.scheduleLibrarySync(context)
            // lastOrNull covers the case where no value has arrived yet.
            waitFor { scanning.lastOrNull() == true }
            release.complete(Unit)
            // last() cannot fail here, because the wait above already saw a value.
            waitFor { scanning.last() == false }
        } finally {
            // Clears the delegate even if a wait times out, so other tests do not get this
            // instance.
            WorkManagerImpl.setDelegate(null)
        }

        val games = runBlocking { dao.selectDiscoverGames(10).first() }
        // The rows are sorted by title before comparing, so the order the query returns them in
        // does not matter.
        assertEquals(listOf("Mario" to "nes", "Zelda" to "gba"), games.map { it.title to it.systemId }.sortedBy { it.first })
    }
}
