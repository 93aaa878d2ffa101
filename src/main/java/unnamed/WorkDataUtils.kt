package unnamed

import java.io.ByteArrayOutputStream
import java.io.ObjectOutputStream

/** Serializes work input (androidx.work's Data.toByteArrayInternal). */
object WorkDataUtils {
    const val MAX_DATA_BYTES = 10 * 1024

    /** The serialized values; throws when they take more than [MAX_DATA_BYTES]. */
    @JvmStatic
    fun serialize(data: WorkData): ByteArray {
        val out = ByteArrayOutputStream()
        // use closes the stream, flushing buffered bytes before the size is read.
        ObjectOutputStream(out).use { it.writeObject(HashMap(data.values)) }
        // The 10240-byte limit counts the stream header and class descriptors too.
        check(out.size() <= MAX_DATA_BYTES) { "Data cannot occupy more than $MAX_DATA_BYTES bytes when serialized" }
        return out.toByteArray()
    }
}
