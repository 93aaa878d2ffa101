package unnamed

import android.database.SQLException

suspend fun readSetCoroutine(policy: LocationKey?, dao: LocationDao): Any? {
    return dao.load(policy)
}

suspend fun readSetCoroutineTransaction(
    weather: ErrorLog,
    dao: LocationDao,
): Set<*>? {
    // When the check passes, the fallback is returned and no load runs.
    if (weather.check()) {
        return Fallback.value
    }
    return try {
        weather.load(ExecPolicy.IMMEDIATE) { policy -> readSetCoroutine(policy, dao) } as Set<*>
    } catch (exception: SQLException) {
        Fallback.value
    }
}
