/*
 * Runs SuspendLambdaTask bodies, chosen by the constructor's last argument, together with the
 * constraint, channel, flow, preference-store and database-transaction helpers they rely on. The
 * first block overload casts a task to a suspend CoroutineScope block so it can be passed to
 * launch; the second wraps a plain function as a SuspendBlock whose run receives the connection or
 * data. Database tests share AppDatabase.instance, which the @After hook closes and clears.
 */
package unnamed

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.net.ConnectivityManager
import com.jcctvpro.jroadsignal.core.storage.AppDatabase
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.Continuation
import kotlinx.coroutines.*
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ClosedReceiveChannelException
import kotlinx.coroutines.channels.produce
import kotlinx.coroutines.flow.*
import org.junit.Assert.*
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LambdaTaskTest {
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun closeDatabase() {
        AppDatabase.instance?.close()
        AppDatabase.instance = null
    }

    @Suppress("UNCHECKED_CAST")
    private fun block(task: SuspendLambdaTask) = task as suspend CoroutineScope.() -> Unit

    private fun block(action: (Any?) -> Any?) = object : SuspendBlock {
        override suspend fun run(connection: Any?): Any? = action(connection)
    }

    @Test
    fun networkConstraintFollowsConnectivity() = runBlocking {
        // Body 0: the first listener gets the state at once (connected: met).
        assertSame(ConstraintsMetState.INSTANCE, ConstraintController(context).track().first())
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, a new controller reports not met with reason 7.
        shadowOf(manager).setActiveNetworkInfo(null)
        val notMet = ConstraintController(context).track().first() as ConstraintsNotMetState
        assertEquals(7, notMet.reason)
    }

    @Test
    fun constraintTimeoutSendsNotMet() = runBlocking {
        // Body 11: no callback within 1000 ms sends ConstraintsNotMet(7).
        val states = produce<Any?> { launch(block = block(SuspendLambdaTask(null, this, null, 11))) }
        assertEquals(7, (states.receive() as ConstraintsNotMetState).reason)
    }

    @Test
    fun delegatingBodiesRunTheirBlocks() = runBlocking {
        // Body 3 runs every listed block in the scope and waits for all; 4 and 12 hand a value on.
        val seen = java.util.Collections.synchronizedList(ArrayList<Any?>())
        // The first block delays, so the two may finish in either order; that is why the result is
        // compared as a set.
        val blocks = listOf<suspend () -> Unit>({ delay(10); seen.add("a") }, { seen.add("b") })
        launch(block = block(SuspendLambdaTask(null, blocks, null, 3))).join()
        assertEquals(setOf("a", "b"), seen.toSet())
        val record: suspend (Any?) -> Any? = { seen.add(it) }
        // Body 4 reads its value from the ObjectRef and body 12 takes it as given, and both pass
        // it to record, so held is added before direct.
        val holder = kotlin.jvm.internal.Ref.ObjectRef<Any?>().apply { element = "held" }
        launch(block = block(SuspendLambdaTask(record, holder, null, 4))).join()
        launch(block = block(SuspendLambdaTask(record, "direct", null, 12))).join()
        assertEquals(listOf("held", "direct"), seen.drop(2))
    }

    @Test
    fun channelConsumerDeliversUntilCounterRunsOut() = runBlocking {
        // Body 14 receives (parking on empty cells) and hands each element to a body-16 emitter.
        val channel = ChannelBuffer()
        val seen = ArrayList<Any?>()
        val emitter = SuspendLambdaTask(null, FlowCollector<Any?> { seen.add(it) }, null, 16)
        // The counter starts at 3, so three elements are delivered and the fourth, d, is never
        // read.
        val consumer = ChannelConsumer(CounterHolder(AtomicInteger(3)), this, emitter, channel)
        val job = launch(block = block(SuspendLambdaTask(null, consumer, null, 14)))
        // Yielding lets the consumer start and park on the empty channel before anything is sent.
        yield()
        channel.trySend("a")
        // A null element is passed through like any other.
        channel.trySend(null)
        channel.trySend("c")
        channel.trySend("d")
        job.join()
        assertEquals(listOf("a", null, "c"), seen)
    }

    @Test
    fun channelConsumerFailsOnClosedChannel() = runBlocking {
        val channel = ChannelBuffer()
        // One element is buffered before the close, and sends made after the close fail.
        channel.trySend(1)
        channel.close()
        assertFalse(channel.trySend(2))
        val seen = ArrayList<Any?>()
        val emitter = SuspendLambdaTask(null, FlowCollector<Any?> { seen.add(it) }, null, 16)
        val consumer = ChannelConsumer(CounterHolder(AtomicInteger(2)), this, emitter, channel)
        // The consumer delivers the buffered 1; with the counter still at 2, its next receive
        // fails on the closed channel, and coroutineScope rethrows the
        // ClosedReceiveChannelException.
        val failure = runCatching {
            coroutineScope { launch(block = block(SuspendLambdaTask(null, consumer, null, 14))) }
        }.exceptionOrNull()
        assertEquals(listOf<Any?>(1), seen)
        assertTrue(failure is ClosedReceiveChannelException)
    }

    @Test
    fun flowBodiesPassValuesOn() = runBlocking {
        // Bodies 2 and 5 (with 16 emitting) and 1.
        assertEquals(listOf<Any?>(1, 2), ForwardingFlow(flowOf(1, 2)).toList())
        // Each wrapper re-emits its source's values in order.
        assertEquals(listOf<Any?>(3, 4), ChannelFlowSource(flowOf(3, 4)).asFlow().toList())
        assertEquals(listOf<Any?>(5), ProducerSource { it.send(5) }.asFlow().toList())
    }

    @Test
    fun preferenceEditSavesAndRejectsNestedEdit() = runBlocking {
        // Body 6 edits through the store; body 15 loads it and releases once.
        val file = File(context.filesDir, "prefs.bin").apply { delete() }
        // The lambda passed as the store's last argument returns an empty list.
        val store = IncidentStore(file, null) { _, _ -> emptyList() }
        val prefs = PreferenceStoreWrapper(store)
        // The edit block changes the map it is given; edit returns the saved map, and a new store
        // over the same file reads the same map back.
        val saved = prefs.edit(block { (it as MutableMap<String, Any?>)["radius"] = 5 })
        assertEquals(mapOf("radius" to 5), saved)
        assertEquals(mapOf("radius" to 5), IncidentStore(file, null) { _, _ -> emptyList() }.readData())
        // Starting an edit inside another edit fails with IllegalStateException, and
        // editInProgress is reset afterwards.
        val nested = runCatching { prefs.edit(block { runBlocking { prefs.edit(block { }) } }) }.exceptionOrNull()
        assertTrue(nested is IllegalStateException)
        assertFalse(prefs.editInProgress.get())
        val released = AtomicInteger()
        launch(block = block(SuspendLambdaTask(PreferenceLoader(store), ResourceRelease { released.incrementAndGet() }, null, 15))).join()
        assertEquals(1, released.get())
    }

    @Test
    fun migrationsRunOnlyWhenKeysRemain() = runBlocking {
        val shared = context.getSharedPreferences("old", 0)
        shared.edit().putString("radius", "3").putString("other", "x").commit()
        // The view passed to the migration exposes only the listed key radius, so other is not
        // copied into the data.
        val migration = PrefsMigration<Map<String, Any?>>(shared, setOf("radius")) { view, data -> data + view.getAll() }
        val cleanUps = ArrayList<suspend () -> Unit>()
        val migrated = IncidentDetailContinuation.applyMigrations(listOf(migration), cleanUps, emptyMap())
        assertEquals(mapOf("radius" to "3"), migrated)
        // Running the cleanups removes only the migrated key.
        cleanUps.forEach { it() }
        assertFalse(shared.contains("radius"))
        assertTrue(shared.contains("other"))
        // With radius gone, the migration is skipped and the data comes back unchanged.
        assertEquals(migrated, IncidentDetailContinuation.applyMigrations(listOf(migration), ArrayList(), migrated))
    }

    @Test
    fun transactionsWriteAndTellObservers() = runBlocking {
        val db = AppDatabase.getDatabase(context)
        val dao = db.changeTracker().implementation
        val changed = Channel<Any?>(10)
        // Observing the incidents table installs its triggers; a committed write is reported.
        val observer = launch(Dispatchers.IO) { notifyLocations(dao, intArrayOf(0), arrayOf("incidents"), FlowCollector { changed.send(it) }) }
        // The first value arrives as soon as observation starts, before any write.
        assertEquals(setOf("incidents"), changed.receive())
        val insert = block { (it as SupportSQLiteDatabase).insert("INSERT INTO incidents (id, type, title, startedAt) VALUES (?, 'A', 'T', '2024-01-01T00:00:00Z')", "x1") }
        // changes is read before the write so that its increase can be checked afterwards.
        val before = db.changes.value
        // Variant 1 with a writing transaction: syncs the triggers, commits, refreshes.
        assertTrue(databaseSyncCoroutineVariant(db, false, true, insert) as Long > 0)
        assertEquals(setOf("incidents"), withTimeout(5000) { changed.receive() })
        assertTrue(db.changes.value > before)
        observer.cancelAndJoin()
        // Variant 0 (no transaction) runs once per value of the flow.
        val count = block { (it as SupportSQLiteDatabase).query("SELECT COUNT(*) FROM incidents").use { c -> c.moveToFirst(); c.getInt(0) } }
        var runs = 0
        roomTransactionCoroutine(flowOf(1, 2), db, false, false, block { runs++ })
        assertEquals(2, runs)
        // With no transaction, the count block runs directly and sees the one row, x1, inserted
        // above.
        assertEquals(1, databaseSyncCoroutine(db, false, false, count))
    }

    @Test
    fun transactionBlockNeedsTransactionElement() = runBlocking {
        // Body 13 run by observeResult, which puts the transaction element into the context.
        val db = AppDatabase.getDatabase(context)
        val result = CompletableDeferred<Any?>()
        val holder = object : Continuation<Any?> {
            override val context = kotlin.coroutines.EmptyCoroutineContext
            override fun resumeWith(r: Result<Any?>) { result.complete(r.getOrThrow()) }
        }
        // observeResult resumes holder with the block's result, "done".
        withContext(Dispatchers.IO) { observeResult(this, db, holder, block(SuspendLambdaTask(null, block { "done" }, null, 13)) as suspend CoroutineScope.() -> Any?) }
        assertEquals("done", result.await())
        // Launched without observeResult, body 13 finds no transaction element in its context and
        // fails with IllegalStateException.
        val outside = runCatching { coroutineScope { launch(block = block(SuspendLambdaTask(null, block { 1 }, null, 13))) } }
        assertTrue(outside.exceptionOrNull() is IllegalStateException)
    }
}
