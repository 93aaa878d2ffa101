/*
 * Checks the app database and a range of helpers reached through Processor. Database tests open it
 * through AppDatabase.getDatabase or DatabaseFactory, and the @After hook closes and clears the
 * shared AppDatabase.instance so the next test starts without it. Covered here are the schema
 * version and DAO queries, migration from version 1 and a broken migration chain, per-table change
 * tracking, a writing transaction, cursor paging, byte copying, scheduler settings and executors,
 * span deletion, font style distance, diagnostic logging, and notification parsing.
 */
package unnamed

import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.graphics.fonts.FontStyle
import android.os.Bundle
import android.text.Selection
import android.text.SpannableStringBuilder
import android.text.Spanned
import org.robolectric.RuntimeEnvironment
import com.jcctvpro.jroadsignal.core.storage.AppDatabase
import java.io.IOException
import java.util.concurrent.Executor
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class DatabaseProcessorTest {
    private val context = RuntimeEnvironment.getApplication()
    private val p = Processor(0)

    @After
    fun closeDatabase() {
        // Clearing the shared instance field between tests stops a database built in one test from
        // staying open into the next.
        AppDatabase.instance?.close()
        AppDatabase.instance = null
    }

    private fun columns(db: SupportSQLiteDatabase, table: String) =
        db.query("PRAGMA table_info($table)").use { c -> generateSequence { if (c.moveToNext()) c.getString(1) else null }.toSet() }

    @Test
    fun getDatabaseOpensVersion8AndStores() = runBlocking {
        val db = AppDatabase.getDatabase(context)
        // Processor.getDatabase returns the very instance that AppDatabase.getDatabase gave.
        assertSame(db, p.getDatabase(context))
        assertEquals(8, db.writableDatabase.version)
        val dao = db.getDao()
        // An ended incident is stored, read back by id and through the observed flow, stamped with
        // a push time, then removed as the one row older than the cutoff.
        dao.upsert(listOf(IncidentEntity("a", "사고", "t", "2024-01-01T00:00:00Z", endedAt = "2024-01-02T00:00:00Z", ended = true)))
        assertEquals(true, dao.load("a")!!.ended)
        assertEquals(listOf("a"), db.incidentDao().observeIncidents().first().map { it.id })
        assertEquals(1, dao.markPushReceived("a", 5L))
        assertEquals(5L, dao.load("a")!!.pushReceivedAtMillis)
        assertEquals(1, dao.deleteOlderThan("2024-02-01T00:00:00Z"))
        assertNull(dao.load("a"))
        assertNotEquals(-1L, dao.insertReceivedMessage("m1", "a", 10L))
        // A second message with the same messageId is ignored and reported as -1, so
        // deleteMessagesBefore(11) removes only the first row.
        assertEquals(-1L, dao.insertReceivedMessage("m1", "a", 11L))
        assertEquals(1, dao.deleteMessagesBefore(11L))
    }

    @Test
    fun migratesFromVersion1KeepingRows() = runBlocking {
        // A raw version-1 table is written under the app's database file name before getDatabase
        // opens it, so opening has to migrate up to 8.
        val file = context.getDatabasePath("jroad_signal.db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).apply {
            execSQL("CREATE TABLE incidents (id TEXT NOT NULL PRIMARY KEY, type TEXT NOT NULL, title TEXT NOT NULL, road TEXT, address TEXT, startedAt TEXT NOT NULL, endedAt TEXT)")
            execSQL("INSERT INTO incidents (id, type, title, startedAt) VALUES ('old', '공사', 'x', '2024')")
            version = 1
            close()
        }
        val db = AppDatabase.getDatabase(context)
        assertEquals(8, db.writableDatabase.version)
        val old = db.getDao().load("old")!!
        // The migration fills in columns added after version 1: the old row gets source "List" and
        // no push time.
        assertEquals("List", old.source)
        assertNull(old.pushReceivedAtMillis)
        // The column sets are compared with a newly created database, so the migrated incidents
        // table must end with the same columns a new install gets.
        val fresh = DatabaseFactory.databaseBuilder(context, AppDatabase::class.java, "fresh.db").build()
        assertEquals(columns(fresh.writableDatabase, "incidents"), columns(db.writableDatabase, "incidents"))
        assertTrue(columns(db.writableDatabase, "received_messages").contains("messageId"))
        fresh.close()
    }

    @Test
    fun migrationErrors() {
        val file = context.getDatabasePath("gap.db").apply { parentFile!!.mkdirs() }
        // A file at version 2 with only MIGRATION_2_3 registered leaves no path from 3 to 8, so
        // opening fails with the message checked below.
        SQLiteDatabase.openOrCreateDatabase(file, null).apply { version = 2; close() }
        val db = DatabaseFactory.databaseBuilder(context, AppDatabase::class.java, "gap.db")
            .addMigration(AppDatabase.MIGRATION_2_3).build()
        val e = assertThrows(IllegalStateException::class.java) { db.writableDatabase }
        assertEquals("A migration from 3 to 8 was required but not found.", e.message)
        // A Migration that does not override migrate throws NotImplementedError when it is run.
        val plain = object : Migration(1, 2) {}
        assertThrows(NotImplementedError::class.java) { plain.migrate(DatabaseConnection(fresh())) }
    }

    private fun fresh() = DatabaseFactory.databaseBuilder(context, AppDatabase::class.java, "t.db").build()
        .also { AppDatabase.instance = it }.writableDatabase

    @Test
    fun changeTrackingStepsAndReadSet() = runBlocking {
        val connection = DatabaseConnection(fresh())
        val tracker = LocationDao(AppDatabase.instance!!, "incidents", "received_messages")
        // One step is given per table, in the tracker's table order, so this adds tracking for
        // received_messages (index 1) and leaves incidents unchanged.
        runSteps(arrayOf(StepKind.NO_OP, StepKind.ADD), tracker, connection)
        AppDatabase.instance!!.getDao().insertReceivedMessage("m", "i", 1L)
        // A write to the tracked table is reported once as index 1, and the next read finds
        // nothing new.
        assertEquals(setOf(1), readSetCoroutineTransaction(connection, tracker))
        assertEquals(emptySet<Int>(), readSetCoroutineTransaction(connection, tracker))
        // REMOVE stops tracking index 1, so the insert that follows is not reported.
        runSteps(arrayOf(StepKind.NO_OP, StepKind.REMOVE), tracker, connection)
        AppDatabase.instance!!.getDao().insertReceivedMessage("n", "i", 1L)
        assertEquals(emptySet<Int>(), readSetCoroutineTransaction(connection, tracker))
        // Inside an open transaction no check runs.
        connection.database.beginTransaction(ExecPolicy.IMMEDIATE)
        // While the transaction is open, the read returns the Fallback value instead of a set.
        assertSame(Fallback.value, readSetCoroutineTransaction(connection, tracker))
        connection.database.endTransaction()
    }

    @Test
    fun writingTransactionOnFreshDatabaseReturnsBlockResult() = runBlocking {
        // No table is observed yet: the change tracker's log table still exists after the commit.
        val db = AppDatabase.getDatabase(context)
        // The block gets the database as its connection and inserts one message row, returning its
        // row id.
        val insert = object : SuspendBlock {
            override suspend fun run(connection: Any?): Any? = (connection as SupportSQLiteDatabase)
                .insert("INSERT INTO received_messages (messageId, incidentId, receivedAt) VALUES (?, ?, ?)", "m1", "a", 10L)
        }
        // With these flags the block runs in a writing transaction and its row id 1 is returned;
        // the committed row then makes the duplicate insert return -1.
        assertEquals(1L, databaseSyncCoroutineVariant(db, false, true, insert))
        assertEquals(-1L, db.getDao().insertReceivedMessage("m1", "a", 11L))
    }

    /**
     * A page holds its items and the cursor for the next request, and a null cursor marks the last
     * page.
     */
    private fun page(next: String?, vararg items: String) = SyncPage().apply { this.items = arrayListOf(*items); nextCursor = next }

    @Test
    fun syncPagesFollowsCursorAndRejectsStuckCursor() = runBlocking {
        // Pages are keyed by the cursor that requests them, starting from null: syncPages follows
        // c1, stops at the page whose cursor is null, and saves a, b, c in order.
        val pages = mapOf(null to page("c1", "a", "b"), "c1" to page(null, "c"))
        val saved = ArrayList<Any?>()
        p.syncPages({ pages.getValue(it) }, { saved.addAll(it) })
        assertEquals(listOf("a", "b", "c"), saved)
        // A page that always returns the cursor "same" is rejected with an IOException carrying
        // the expected message.
        val e = assertThrows(IOException::class.java) { runBlocking { p.syncPages({ page("same", "x") }, {}) } }
        assertEquals("목록 동기화를 계속할 수 없습니다.", e.message)
    }

    @Test
    fun copyRangeCopiesFromOffset() {
        // Three bytes are taken starting at offset 4, giving {4, 5, 6}.
        assertArrayEquals(byteArrayOf(4, 5, 6), p.copyRange(byteArrayOf(0, 1, 2, 3, 4, 5, 6, 7), 4, 3))
    }

    @Test
    fun schedulerConfigAndExecutors() {
        // The configuration has three priorities: HIGHEST has delay 1000 and VERY_LOW requires the
        // device to be idle.
        val config = p.get() as SchedulerConfig
        assertEquals(3, config.values.size)
        assertEquals(1000L, config.values[Priority.HIGHEST]!!.delay)
        assertEquals(setOf(SchedulerFlag.DEVICE_IDLE), config.values[Priority.VERY_LOW]!!.flags)
        val asked = ArrayList<Class<*>>()
        val ran = ArrayList<String>()
        // The container records each qualifier it is asked for and returns an executor that logs
        // the task and runs it inline.
        val container = DependencyContainer { key -> asked.add(key.qualifier); Executor { ran.add("run"); it.run() } }
        val dispatcher = Processor.KIND_2.provideExecutor(container) as kotlinx.coroutines.CoroutineDispatcher
        Processor.KIND_3.provideExecutor(container)
        // KIND_2 asks for BackgroundExecutor and KIND_3 for LightweightExecutor, in that order.
        assertEquals(listOf(BackgroundExecutor::class.java, LightweightExecutor::class.java), asked)
        // Running an empty block on the returned dispatcher goes through the container's executor
        // exactly once.
        runBlocking(dispatcher) { }
        assertEquals(listOf("run"), ran)
    }

    @Test
    fun textFontsAndDiagnostics() {
        val text = SpannableStringBuilder("ab:)cd")
        // An atomic span covers ":)" from offset 2 to 4, and the cursor sits at its end.
        text.setSpan(AtomicSpan(), 2, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        Selection.setSelection(text, 4)
        var batches = 0
        val target = object : BatchEditTarget {
            override fun beginBatchEdit() { batches++ }
            override fun endBatchEdit() { batches++ }
        }
        // With the caret at the span's end, the whole span is deleted, leaving abcd, inside one
        // batch edit; begin and end make the count 2.
        assertTrue(Processor.deleteSpanRange(target, text, 1, 0, false))
        assertEquals("abcd", text.toString())
        assertEquals(2, batches)
        Selection.setSelection(text, 1, 2)
        // With a non-empty selection from 1 to 2, nothing is deleted and false is returned.
        assertFalse(Processor.deleteSpanRange(target, text, 1, 0, false))
        // Weights 700 and 400 with italic against upright give a distance of 5.
        assertEquals(5, Processor.styleDistance(FontStyle(700, FontStyle.FONT_SLANT_ITALIC), FontStyle(400, FontStyle.FONT_SLANT_UPRIGHT)))
        assertNull(p.createFallbackTypeface(context, emptyList<Any>(), 0))
        // Result code 7 and the compressed-profile callback are logged under the ProfileInstaller
        // tag with the names checked below.
        p.onResult(7, IOException("disk"))
        p.onProfileCompressed()
        val logs = ShadowLog.getLogsForTag("ProfileInstaller").map { it.msg }
        assertEquals(listOf("RESULT_IO_EXCEPTION", "DIAGNOSTIC_PROFILE_IS_COMPRESSED"), logs)
        // Processor(15) prints as a CreationExtras key with a hex hash and the StateOwner type.
        assertTrue(Processor(15).toString().matches(Regex("CreationExtras\\.Key@[0-9a-f]+<StateOwner>")))
        // An Intent stored under notification_data is parsed into NotificationData, and a bundle
        // without that key gives null.
        val bundle = Bundle().apply { putParcelable("notification_data", Intent("open")) }
        assertEquals("open", (p.parseNotificationData(RemoteNotification(bundle)) as NotificationData).intent.action)
        assertNull(p.parseNotificationData(RemoteNotification(Bundle())))
    }
}
