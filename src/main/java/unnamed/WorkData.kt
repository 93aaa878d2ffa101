package unnamed

/** A work's input values by key (androidx.work's Data). */
class WorkData(values: Map<String, Any?>) {
    @JvmField
    val values: Map<String, Any?> = HashMap(values)

    fun getString(key: String): String? = values[key] as? String

    fun getLong(key: String, defaultValue: Long): Long = values[key] as? Long ?: defaultValue
}
