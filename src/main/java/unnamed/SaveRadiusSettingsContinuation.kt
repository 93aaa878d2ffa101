/*
 * Saves notification settings and reports the result in the radius status text. When the stored
 * account key yields a status that MainActivity.hasFutureExpiry accepts, the settings are first
 * uploaded and the server's returned copy is kept. Either way the result is persisted on the IO
 * dispatcher while holding the settings mutex.
 */
package unnamed

import com.jcctvpro.jroadsignal.feature.incidents.MainActivity
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/** Saves the radius settings, uploading them first when the subscription is still active. */
suspend fun saveRadiusSettings(activity: MainActivity, settings: NotificationSettings, enabled: Boolean) {
    try {
        val key = activity.sessionStore.read().accountKey
        // Without an account key no status is fetched, so the settings are saved only on the
        // device.
        val status: SubscriptionStatus? = if (key == null) null else activity.repository.fetchSubscriptionStatus(key)
        val syncEnabled = status != null && MainActivity.hasFutureExpiry(status)
        val updated: NotificationSettings = if (syncEnabled) activity.repository.uploadSettings(requireNotNull(key), settings) else settings
        activity.settingsMutex.withLock {
            withContext(Dispatchers.IO) {
                activity.persistSettings(updated, enabled)
            }
        }
        activity.settingsDraft = updated
        activity.settingsDirty = false
        activity.radiusSaveText.text = if (syncEnabled) "서버에 설정을 저장했습니다." else "단말에 저장했습니다. 구독 신청 시 함께 전송합니다."
    } catch (cancellation: CancellationException) {
        throw cancellation
    } catch (exception: Exception) {
        activity.settingsDirty = true
        activity.radiusSaveText.text = "저장을 확인하지 못했습니다. 연결을 확인한 뒤 다시 적용해 주세요."
    } finally {
        // The saving flag is cleared in every case, but only the settings screen does so through
        // setSettingsSaving.
        if (activity.screen == ScreenType.SETTINGS) {
            activity.setSettingsSaving(false)
        } else {
            activity.settingsSaving = false
        }
    }
}
