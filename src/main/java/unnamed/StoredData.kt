package unnamed

/** One read of the preference store: the value, its hash taken at read time, and the version read. */
class StoredData(val value: Any?, val valueHash: Int, val version: Int)
