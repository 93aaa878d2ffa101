package unnamed

/** A connection whose raw database can be had (Room's RawConnectionAccessor). */
typealias ConnectionAccessor = DatabaseConnection

/**
 * The connection's framework database, typed as Any.
 */
fun ConnectionAccessor.rawConnection(): Any? = database
