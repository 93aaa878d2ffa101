package unnamed

/** The connection a transaction block runs on. */
typealias LocationKey = DatabaseConnection
