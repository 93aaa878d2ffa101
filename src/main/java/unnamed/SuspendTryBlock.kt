/*
 * Submits a report for the current session with the token, saves the returned id and key, and
 * turns any thrown error into a failed Result.
 */
package unnamed

object SuspendTryBlock {
    suspend operator fun invoke(store: SessionStore, token: String): Result<Unit> {
        return try {
            val session = store.currentSession()
            val rep = ApiClient().submitReport(session, token) as RegistrationResult
            store.saveRegistration(rep.id, rep.key, token)
            Result.success(Unit)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }
}
