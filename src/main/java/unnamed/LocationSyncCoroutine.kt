/*
 * These suspending wrappers delegate to the service's single sync and its retry loop.
 */
package unnamed

import com.jcctvpro.jroadsignal.service.LocationSyncService

suspend fun locationSyncCoroutine(service: LocationSyncService) {
    service.syncLocation()
}

suspend fun locationSyncRetryCoroutine(service: LocationSyncService) {
    service.retrySyncLoop()
}
