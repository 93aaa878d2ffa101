/*
 * Exercises IncidentStore, a file-backed store whose loader lambda turns the stored value and a
 * flag into an item list, through the free functions and StateRefreshContinuation variants that
 * read, update and refresh it. JUnit builds a new instance for each test, so each test gets its
 * own temp file and a loads counter that goes up on every loader call. A stored "broken" makes the
 * loader throw IOException. Some tests open a second store on the same file to see what reached
 * disk.
 */
package unnamed

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import java.io.File
import kotlin.coroutines.EmptyCoroutineContext

class PreferenceStoreTest {
    /**
     * createTempFile reserves a unique name, and deleting it at once means a test starts with no
     * stored data unless it writes the file itself.
     */
    private val file = File.createTempFile("prefs", ".bin").apply { delete(); deleteOnExit() }
    private var loads = 0

    /**
     * default is the value a test seeds the store with before anything is written; every loader
     * call bumps loads and yields one item, "value-flag", e.g. "token-false".
     */
    private fun store(default: Any? = null) = IncidentStore(file, default) { stored, push ->
        loads++
        if (stored == "broken") throw java.io.IOException("offline")
        listOf("$stored-$push")
    }

    @Test
    fun readWithRecoveryWritesKeptValueOverCorruptFile() = runBlocking {
        // Text that is not serialized data makes the first read fail, so the recovery path is
        // expected to overwrite the file with the value already held in data.
        file.writeText("not serialized")
        val s = store()
        val data = Ref.ObjectRef<Any?>().apply { element = "kept" }
        val version = Ref.IntRef()
        readDataWithRecovery(s, data, version)
        assertEquals("kept", data.element)
        // The version holder starts at 0 and is expected to read 1 after the single recovery
        // write.
        assertEquals(1, version.element)
        assertEquals("kept", s.readData())
    }

    @Test
    fun updateWritesChangedValueAndSkipsEqualOne() = runBlocking {
        val s = store(listOf("a"))
        val result = updateDataStore(s, EmptyCoroutineContext) { (it as List<*>) + "b" }
        assertEquals(listOf("a", "b"), result)
        // A second store on the same file, with no default, shows the change was written to disk
        // and not only kept in memory.
        assertEquals(listOf("a", "b"), store().readData())
        // An update that returns an equal list must not write, so the version stays at the 1 from
        // the first update.
        updateDataStore(s, EmptyCoroutineContext) { listOf("a", "b") }
        assertEquals(1, s.versionCounter().currentVersion())
    }

    @Test
    fun updateRejectsInPlaceMutation() = runBlocking {
        val s = store(arrayListOf("a"))
        try {
            // Adding to the list in place and returning the same instance leaves the old and new
            // values equal, which the update is expected to reject with IllegalStateException.
            updateDataStore(s, EmptyCoroutineContext) { (it as MutableList<Any?>).add("b"); it }
            fail()
        } catch (e: IllegalStateException) {
            assertTrue(e.message!!.contains("only compatible with Immutable types"))
        }
    }

    @Test
    fun variant0RefreshesForStoredValue() = runBlocking {
        val s = store("token")
        // Variant 0 is expected to run the loader once with the stored value and flag false,
        // giving "token-false".
        StateRefreshContinuation(s, 0)()
        assertEquals(listOf("token-false"), (s.state.value as IncidentListState.Loaded).items)
    }

    @Test
    fun variant1LoadsOnceThenAppliesSourceUpdates() = runBlocking {
        val s = store("token")
        (s.startup.value as StartupTask).await()
        // The startup task has been awaited, so its single load is the one loads counts. The
        // pushed list and the closed channel then let variant 1 apply the update and return.
        s.source().updates.send(listOf("pushed"))
        s.source().updates.close()
        StateRefreshContinuation(s, 1)()
        assertEquals(1, loads)
        assertEquals(listOf("pushed"), s.incidentCounter())
    }

    @Test
    fun guardedLoadKeepsRunningLoadAndReportsInvalidStore() = runBlocking {
        val s = store()
        s.state.value = IncidentListState.Loading
        // While state is Loading, variant 2 must hand back that same Loading object and not start
        // a second load.
        assertSame(IncidentListState.Loading, StateRefreshContinuation(s, 2)())
        s.state.value = IncidentListState.Loaded(emptyList())
        // With nothing stored, the loaded store counts as invalid: count -1 and an
        // IllegalStateException in the outcome.
        val invalid = StateRefreshContinuation(s, 2)() as SyncOutcome
        assertEquals(-1, invalid.count)
        assertTrue(invalid.error is IllegalStateException)
        s.writeData("token", true)
        assertEquals(1, (StateRefreshContinuation(s, 2)() as SyncOutcome).count)
        assertEquals(listOf("token-false"), s.incidentCounter())
    }

    @Test
    fun failedLoadRestoresListAndThrows() = runBlocking {
        val s = store("token")
        // The first refresh stores "token-true"; once the value is "broken", the next refresh must
        // throw and leave that earlier list in place.
        s.refresh(true)
        s.writeData("broken", true)
        try {
            s.refresh(true)
            fail()
        } catch (e: java.io.IOException) {
            assertEquals(listOf("token-true"), s.incidentCounter())
        }
    }
}
