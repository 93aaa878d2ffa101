package unnamed

/** Collects a work's input values (androidx.work's Data.Builder). */
class DataBuilder {
    val values = LinkedHashMap<String, Any?>()

    fun put(value: Any?, key: String) {
        // A repeated key replaces the value but keeps its first insertion position.
        values[key] = value
    }
}
