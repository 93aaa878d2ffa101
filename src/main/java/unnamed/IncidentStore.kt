package unnamed

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.io.EOFException
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.ObjectStreamException
import java.util.concurrent.atomic.AtomicInteger

/**
 * The app's preference store and the incident list that is loaded with it.
 *
 * Preferences: one serializable value kept in [file] ([defaultValue] while the file is absent or
 * corrupt), written through a temporary file, with a version that every write increments.
 * Incidents: [loader] fetches them for the stored value; the list is published in [state].
 */
class IncidentStore(
    private val file: File,
    private val defaultValue: Any?,
    private val loader: suspend (stored: Any?, restartPush: Boolean) -> List<Any?>,
) {
    /**
     * Incremented on every successful write. A cached read is reused only while its version still
     * matches.
     */
    private val version = VersionCounter()
    private var cached: StoredData? = null
    private val source = Source()

    /** Held by each update from its read to its write, so no update is lost. */
    val writeLock = Mutex()

    /**
     * Starts as an empty Loaded list rather than Loading, so the list shows nothing before the
     * first load.
     */
    val state = MutableStateFlow<IncidentListState>(IncidentListState.Loaded(emptyList()))

    /** The first incident load; awaiting it again after it succeeded returns at once. */
    val startup: Lazy<StartupTask> = lazy {
        object : StartupTask {
            private val once = Mutex()
            private var done = false

            /**
             * Concurrent callers wait on the mutex. If refresh throws, done stays false and the
             * next await retries.
             */
            override suspend fun await() = once.withLock {
                if (!done) {
                    refresh()
                    done = true
                }
            }
        }
    }

    class VersionCounter {
        private val value = AtomicInteger()

        fun currentVersion(): Int = value.get()

        fun incrementAndGet(): Int = value.incrementAndGet()
    }

    /** Incident lists handed to the store from outside (for example after a push sync); only the latest counts. */
    class Source {
        /**
         * CONFLATED means an unread list is replaced by a newer one, so senders never suspend.
         */
        val updates = Channel<List<Any?>>(Channel.CONFLATED)
    }

    fun versionCounter(): VersionCounter = version

    fun source(): Source = source

    /** The stored value, or [defaultValue] when nothing was stored yet. */
    suspend fun readData(): Any? = withContext(Dispatchers.IO) {
        // A missing file is not an error; defaultValue is returned.
        if (!file.exists()) {
            return@withContext defaultValue
        }
        try {
            // Only stream-format failures count as corruption; any other IOException propagates
            // unchanged.
            ObjectInputStream(file.inputStream().buffered()).use { it.readObject() }
        } catch (e: ObjectStreamException) {
            throw DataCorruptionException("Unable to read ${file.name}", e)
        } catch (e: EOFException) {
            throw DataCorruptionException("Unable to read ${file.name}", e)
        } catch (e: ClassNotFoundException) {
            throw DataCorruptionException("Unable to read ${file.name}", e)
        }
    }

    /** Replaces the stored value and returns the new version. */
    suspend fun writeData(value: Any?, updateCache: Boolean): Int {
        withContext(Dispatchers.IO) {
            file.absoluteFile.parentFile?.mkdirs()
            // The value is written to a sibling .tmp file and then renamed, so file never holds a
            // partly written value.
            val scratch = File(file.path + ".tmp")
            ObjectOutputStream(scratch.outputStream().buffered()).use { it.writeObject(value) }
            // renameTo reports failure by returning false, not by throwing.
            if (!scratch.renameTo(file)) {
                throw java.io.IOException("Unable to rename $scratch to $file")
            }
        }
        // Incremented only after the rename succeeded, so a failed write leaves the version
        // unchanged.
        val newVersion = version.incrementAndGet()
        // Without updateCache, the cache keeps an older version, so the next read goes to the
        // file. A null value hashes to 0.
        if (updateCache) {
            cached = StoredData(value, value?.hashCode() ?: 0, newVersion)
        }
        return newVersion
    }

    /** Throws when there is no stored value to load incidents for. */
    suspend fun validate() {
        // Reads without the write lock, so a cached value may be used.
        checkNotNull(readState(this, false).value) { "No stored value to load incidents for" }
    }

    /** Loads the incidents for the stored value; on failure the earlier state is put back and the error thrown. */
    suspend fun load(restartPush: Boolean): SyncOutcome {
        val previous = state.value
        // Loading stays visible until the loader returns or throws.
        state.value = IncidentListState.Loading
        try {
            val items = loader(readState(this, false).value, restartPush)
            state.value = IncidentListState.Loaded(items)
            return SyncOutcome(items.size)
        } catch (e: Throwable) {
            state.value = previous
            throw e
        }
    }

    suspend fun refresh(restartPush: Boolean = false): SyncOutcome {
        // Throws before Loading is published when nothing is stored.
        validate()
        return load(restartPush)
    }

    /** The incidents currently held. */
    fun incidentCounter(): List<Any?> = (state.value as? IncidentListState.Loaded)?.items ?: emptyList()

    companion object {
        /**
         * The current data. Without the write lock a cached read of the current version is reused;
         * otherwise the file is read, and a corrupt file is replaced by [defaultValue].
         */
        suspend fun readState(store: IncidentStore, hasWriteLock: Boolean): StoredData {
            val cached = store.cached
            // A holder of the write lock always rereads the file, so its update starts from what
            // is on disk.
            if (!hasWriteLock && cached != null && cached.version == store.version.currentVersion()) {
                return cached
            }
            val data = Ref.ObjectRef<Any?>()
            // Preset so that reading past a corrupt file leaves defaultValue.
            data.element = store.defaultValue
            val version = Ref.IntRef()
            readDataWithRecovery(store, data, version)
            val read = StoredData(data.element, data.element?.hashCode() ?: 0, version.element)
            // Cached even when read under the write lock, with the version from
            // readDataWithRecovery.
            store.cached = read
            return read
        }
    }
}
