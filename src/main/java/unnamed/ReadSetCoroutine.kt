/*
 * Loads a location set through the transactor and returns Fallback.value if the check passes or
 * SQLite throws.
 */
package unnamed

import android.database.SQLException

suspend fun readSetCoroutine(connection: LocationKey?, dao: LocationDao): Any? {
    return dao.load(connection)
}

suspend fun readSetCoroutineTransaction(
    transactor: ErrorLog,
    dao: LocationDao,
): Set<*>? {
    if (transactor.check()) {
        return Fallback.value
    }
    return try {
        // A result that is not a Set throws ClassCastException, which is not caught.
        transactor.load(ExecPolicy.IMMEDIATE) { connection -> readSetCoroutine(connection, dao) } as Set<*>
    } catch (exception: SQLException) {
        Fallback.value
    }
}
