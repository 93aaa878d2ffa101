/*
 * Tests the path from a push to the background worker: IncidentSyncJob records the message id and
 * enqueues work through WorkScheduler, and the worker stamps the push time on incident i1 and
 * prunes old rows. Tests drive the network constraint by hand: connect swaps the shadow's active
 * network and sends the connectivity broadcast. receivers counts the trackers that listen for that
 * broadcast, which shows whether work is waiting on the network. col reads one column through raw
 * SQL and stamp reads i1's push time. Checks poll with until, which fails after 10 seconds.
 */
package unnamed

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.os.SystemClock
import com.jcctvpro.jroadsignal.core.storage.AppDatabase
import com.jcctvpro.jroadsignal.feature.incidents.IncidentSyncWorker
import com.jcctvpro.jroadsignal.service.JRoadSignalMessagingService
import java.io.File
import java.io.IOException
import java.time.Instant
import java.time.temporal.ChronoUnit.HOURS
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit.SECONDS
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class WorkSchedulerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val service = Robolectric.setupService(JRoadSignalMessagingService::class.java)
    /**
     * The shadow of the connectivity manager, through which tests set or clear the active network.
     */
    private val cm = shadowOf(context.getSystemService(ConnectivityManager::class.java))
    private val db = AppDatabase.getDatabase(context)
    private val dao = db.getDao()

    @After
    fun reset() {
        until { receivers() == 0 } // works end (and release their trackers) before the app is torn down
        WorkScheduler.instance = null
        db.close()
        AppDatabase.instance = null
    }

    /**
     * Runs the job to completion on the test thread; the tests expect true for a message id that
     * has not been seen before.
     */
    private fun push(message: String, receivedAt: Long) = runBlocking { IncidentSyncJob(service, message, "i1", receivedAt).run() }

    /**
     * Only endedAt varies between rows; null leaves the incident open.
     */
    private fun add(id: String, endedAt: Instant?) =
        dao.upsert(listOf(IncidentEntity(id, "사고", "t", "2024-01-01T00:00:00Z", endedAt = endedAt?.toString())))

    private fun stamp() = runBlocking { dao.load("i1")?.pushReceivedAtMillis }

    /**
     * Reads the first column of every row into a list, in cursor order.
     */
    private fun col(sql: String) = db.writableDatabase.query(sql).use { c -> List(c.count) { c.moveToNext(); c.getString(0) } }

    private fun until(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!check()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(10)
        }
    }

    @Test
    fun pushRecordsOnceSchedulesAndWorkerStampsAndPrunes() {
        add("i1", null)
        // Ended 48 hours ago, well past the cutoff that the prune test puts between 23 and 25
        // hours, so the worker deletes it.
        add("old", Instant.now().minus(48, HOURS))
        assertTrue(push("m1", 42L))
        // The message id is written during the push itself, before any work runs.
        assertEquals(listOf("m1"), col("SELECT messageId FROM received_messages"))
        until { col("SELECT id FROM incidents") == listOf("i1") }
        assertEquals(42L, stamp())
        until { receivers() == 0 }
    }

    /** Connectivity receivers registered by the scheduler's constraint trackers. */
    @Suppress("DEPRECATION")
    private fun receivers() = shadowOf(context).registeredReceivers.count { it.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION) }

    /** Changes connectivity and sends the broadcast the tracker hears. */
    @Suppress("DEPRECATION")
    private fun connect(on: Boolean) {
        // Connected and available when on; null removes the active network altogether.
        cm.setActiveNetworkInfo(if (on) ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 1, 0, true, true) else null)
        context.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // Idling the main looper delivers the broadcast to the registered receivers before the
        // caller goes on.
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun workWaitsForNetworkAndRunsOnceConnected() {
        add("i1", null)
        // With no network at push time, the work waits on its constraint instead of running.
        cm.setActiveNetworkInfo(null)
        assertTrue(push("m1", 5L))
        // A single receiver appears once the tracker starts watching, and only then does the
        // missing stamp show the work is held back.
        until { receivers() == 1 }
        assertNull(stamp())
        connect(true)
        until { stamp() == 5L }
    }

    @Test
    fun losingTheNetworkStopsTheRunUntilItReturns() {
        add("i1", null)
        cm.setActiveNetworkInfo(null)
        assertTrue(push("m1", 3L))
        until { receivers() == 1 }
        db.beginTransaction() // holds the worker at its first write
        connect(true)
        // Queues a task that opens the latch on the scheduler's task executor and waits for it, so
        // the executor has caught up with the connect before the network is dropped.
        CountDownLatch(1).apply { WorkScheduler.getInstance(context).taskExecutor.execute(::countDown) }.await()
        // Dropping the network while the worker is blocked, then ending the transaction, makes the
        // run stop partway.
        connect(false)
        db.endTransaction()
        // Waits for the worker wrapper's log line with reason 7.
        until { ShadowLog.getLogsForTag(WorkerWrapperLog.TAG).any { "reason 7" in it.msg } }
        // The tracker stays registered because the stopped work is still pending.
        assertEquals(1, receivers())
        connect(true)
        until { receivers() == 0 }
        // After reconnecting, the work runs to the end and writes push time 3.
        assertEquals(3L, stamp())
    }

    @Test
    fun workerPrunesOnlyRecordsOlderThanItsCutoffs() = runBlocking {
        val now = Instant.now()
        // Incidents that ended 25 and 23 hours ago bracket the incident cutoff; c has no end and
        // stays.
        add("a", now.minus(25, HOURS))
        add("b", now.minus(23, HOURS))
        add("c", null)
        // Milliseconds per day; received messages 31 days old are pruned and 29 days old are kept,
        // so that cutoff lies between the two.
        val day = 86400000L
        dao.insertReceivedMessage("old", "a", System.currentTimeMillis() - 31 * day)
        dao.insertReceivedMessage("new", "a", System.currentTimeMillis() - 29 * day)
        assertEquals(1, incidentSyncTaskWorker(IncidentSyncWorker(context, WorkData(emptyMap())), dao))
        assertEquals(listOf("b", "c"), col("SELECT id FROM incidents ORDER BY id"))
        assertEquals(listOf("new"), col("SELECT messageId FROM received_messages"))
    }

    private fun nextRetryIn(): Long {
        val looper = shadowOf(Looper.getMainLooper())
        // Polls until the looper holds a task scheduled in the future, the pending retry, and
        // returns how far away it is.
        until { looper.nextScheduledTaskTime.toMillis() > SystemClock.uptimeMillis() }
        return looper.nextScheduledTaskTime.toMillis() - SystemClock.uptimeMillis()
    }

    @Test
    fun failingWorkerIsRetriedWithExponentialBackoff() {
        add("i1", null)
        // With the table renamed, the worker's database access fails, so every run fails until the
        // name is restored.
        db.writableDatabase.execSQL("ALTER TABLE incidents RENAME TO hidden")
        assertTrue(push("m1", 7L))
        // The first retry comes after 30 s and the next after 60 s: the delay doubles with each
        // attempt.
        assertEquals(30000L, nextRetryIn())
        // Advances the looper clock by the delay so the retry runs.
        ShadowLooper.idleMainLooper(30, SECONDS)
        assertEquals(60000L, nextRetryIn())
        db.writableDatabase.execSQL("ALTER TABLE hidden RENAME TO incidents")
        // With the table back, the retry after 60 s succeeds and writes push time 7.
        ShadowLooper.idleMainLooper(60, SECONDS)
        until { stamp() == 7L }
    }

    @Test
    fun savedRowsKeepStoredPushTimes() = runBlocking {
        add("i1", null)
        dao.markPushReceived("i1", 9L)
        // Saving rows replaces i1's title but keeps its stored push time 9; the new i2 row gets no
        // push time.
        incidentSyncTaskRows(dao, listOf(IncidentEntity("i1", "사고", "new", "x"), IncidentEntity("i2", "공사", "t", "x")))
        assertEquals("new", dao.load("i1")!!.title)
        assertEquals(9L, stamp())
        assertNull(dao.load("i2")!!.pushReceivedAtMillis)
    }

    @Test
    fun failedStoreRefreshGivesFailureOutcome() = runBlocking {
        // A loader that always throws makes the store refresh fail; the pair is expected to carry
        // a SyncFailure with that error, and true.
        val store = IncidentStore(File(context.filesDir, "s"), "v") { _, _ -> throw IOException("down") }
        val pair = incidentSyncTaskStore(store) as ResultPair
        assertEquals("down", (pair.first as SyncFailure).error!!.message)
        assertEquals(true, pair.second)
    }
}
