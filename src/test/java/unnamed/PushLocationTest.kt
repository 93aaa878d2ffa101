/*
 * Drives the push messaging service and the location sync service under Robolectric against a
 * local ApiServer on a free port, reached through the jroad.api.baseUrl system property. Before
 * each test, start saves a location preference at latitude 37.5 and registers the device with the
 * token "fcm-1" through SuspendTryBlock, so device() has a device to read. Work finishes on other
 * threads, so checks poll with until and fail after 20 seconds. stop shuts the server and clears
 * the WorkScheduler and AppDatabase singletons so that the next test builds fresh ones.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import com.jcctvpro.jroadsignal.core.storage.AppDatabase
import com.jcctvpro.jroadsignal.service.JRoadSignalMessagingService
import com.jcctvpro.jroadsignal.service.LocationSyncService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import server.ApiServer

@RunWith(RobolectricTestRunner::class)
class PushLocationTest {
    private val context = RuntimeEnvironment.getApplication()
    private val service = Robolectric.setupService(JRoadSignalMessagingService::class.java)
    private lateinit var server: ApiServer
    private lateinit var store: SessionStore

    @Before
    fun start() {
        server = ApiServer.start(0)
        // Points the client at the port the server actually bound, which differs on each run
        // because the server was started with 0.
        System.setProperty("jroad.api.baseUrl", "http://127.0.0.1:" + server.port)
        store = SessionStore(context, 0)
        store.updatePreference(LocationPreference(true, 37.5, 127.03, 10.0, listOf<String>(), null, null))
        // Registration has to succeed here, or the server would hold no device for the tests to
        // read.
        runBlocking { assertTrue(SuspendTryBlock(store, "fcm-1").isSuccess) }
    }

    @After
    fun stop() {
        server.stop()
        WorkScheduler.instance = null
        AppDatabase.instance?.close()
        // The static instance outlives the test; closing it and nulling the field keeps the next
        // test from reusing this test's database.
        AppDatabase.instance = null
    }

    private fun until(check: () -> Boolean) {
        // The deadline is 20000 ms and the loop checks every 20 ms, so a condition that never
        // holds fails with "timed out" instead of hanging.
        val end = System.currentTimeMillis() + 20000
        while (!check()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    /**
     * Reads the first device on the server, the one start registered.
     */
    private fun device() = server.devices().getJSONObject(0)

    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).joinToString("\n") { it.msg }

    /**
     * Builds the bundle the push client would deliver: each pair becomes a string extra, which
     * getData passes through unless it is a client key such as google.message_id, and a parcelable
     * notification_data intent is added for the service to read.
     */
    private fun push(vararg data: Pair<String, String>) =
        service.onMessageReceived(RemoteMessage(Bundle().apply { data.forEach { putString(it.first, it.second) } ; putParcelable("notification_data", Intent("open")) }))

    // An incident push records the message once, schedules the worker (which stamps the
    // push time) and reads the notification payload; the same message again schedules nothing.
    @Test
    fun incidentPushRecordsOnceAndSchedules() {
        val dao = AppDatabase.getDatabase(context).getDao()
        dao.upsert(listOf(IncidentEntity("i1", "사고", "t", "2024-01-01T00:00:00Z")))
        push("google.message_id" to "m1", "incidentId" to "i1")
        // The push time is written after the push returns, so the test polls for it before reading
        // the log.
        until { runBlocking { dao.load("i1")!!.pushReceivedAtMillis } != null }
        assertTrue(logs("JRoadSignalFCM").contains("incident push i1: sync scheduled=true, notification=Intent { act=open }"))
        // The same message id m1 again: the message is already recorded, so this push counts as a
        // duplicate and schedules nothing.
        push("google.message_id" to "m1", "incidentId" to "i1")
        assertTrue(logs("JRoadSignalFCM").contains("sync scheduled=false"))
    }

    // An approval push registers again with the install's current push token and
    // marks the subscription view for refresh; its broadcast requests and saves the approval.
    @Test
    fun subscriptionPushRegistersCurrentTokenAndSavesApproval() {
        val session = store.read()
        // Applies with the account key from the session saved in start; the reply carries the id
        // the server assigned, which approve needs.
        val send = SubscriptionSubmitter(session, "홍길동", "010-1234-5678", "홍길동", ApiClient(), session.accountKey!!, null)
        // The submitter runs on the IO dispatcher, and its JSON reply holds the subscriptionId.
        val id = (runBlocking { withContext(Dispatchers.IO, send as suspend CoroutineScope.() -> Any?) } as JSONObject).getString("subscriptionId")
        server.approve(id)
        push("kind" to "SubscriptionApproved", "subscriptionId" to id)
        // This is the token the messaging client reports now, which the approval push is expected
        // to have stored and sent to the server.
        val token = Tasks.await(FirebaseMessaging.getInstance().token)
        assertEquals(token, store.getState().fcmToken)
        assertEquals(token, device().getString("fcmToken"))
        assertTrue(context.getSharedPreferences("jroad_subscription_push", 0).getBoolean("refresh_pending", false))
        service.onDestroy() // the push client may stop the service before the broadcast arrives
        // Idling the main looper delivers the pending broadcast, but the approval is saved later,
        // so the test polls for the subscription id.
        shadowOf(Looper.getMainLooper()).idle()
        until { store.getState().subscriptionId == id }
        assertEquals("Active", context.getSharedPreferences("jroad_device_session", 0).getString("subscriptionStatus", null))
    }

    @Test
    fun failedSubscriptionRefreshIsLoggedAndReturned() = runBlocking {
        // A Pending approval with an id the server never issued makes the refresh hit the server's
        // 404 for an unknown subscription, whose message the Result must carry.
        store.saveApproval("Pending", null, "sub-missing")
        val result = SubscriptionApprovalSync(service, hashMapOf("kind" to "SubscriptionCancelled"))()
        assertEquals("구독 신청 내역을 찾을 수 없습니다.", result.exceptionOrNull()!!.message)
        assertTrue(logs("JRoadSignalFCM").contains("subscription approval synchronization failed"))
    }

    // A new token is registered with the server and kept.
    @Test
    fun newTokenIsRegistered() {
        service.onNewToken("fcm-2")
        assertEquals("fcm-2", store.getState().fcmToken)
        assertEquals("fcm-2", device().getString("fcmToken"))
    }

    /**
     * Creates the service and delivers one start command (flags 0, start id 1), then returns the
     * service so a test can watch for it to stop itself.
     */
    private fun startSync() = Robolectric.buildService(LocationSyncService::class.java).create().startCommand(0, 1).get()

    private fun sentLatitude() = device().getJSONObject("location").getDouble("latitude")

    // The started service sends the stored preference and stops itself.
    @Test
    fun locationServiceSendsStoredPreference() {
        // Turning notifications off and moving to 35.1 shows the service sends the stored values,
        // not the 37.5 that start registered.
        store.updatePreference(LocationPreference(false, 35.1, 129.0, 10.0, listOf<String>(), null, null))
        val sync = startSync()
        until { shadowOf(sync).isStoppedBySelf }
        assertEquals(35.1, sentLatitude(), 0.0)
        assertFalse(device().getBoolean("locationNotificationsEnabled"))
    }

    @Test
    fun locationSyncRetriesAfterServerFailure() {
        // Latitude 100 is outside -90..90, so the server refuses the update; the service logs that
        // it is retrying and the server keeps 37.5.
        store.updatePreference(LocationPreference(true, 100.0, 129.0, 10.0, listOf<String>(), null, null))
        val sync = startSync()
        until { "retrying" in logs("LocationSync") }
        assertEquals(37.5, sentLatitude(), 0.0)
        // Once a valid preference is stored, the next retry goes through and the service stops
        // itself.
        store.updatePreference(LocationPreference(true, 35.1, 129.0, 10.0, listOf<String>(), null, null))
        until { shadowOf(sync).isStoppedBySelf }
        assertEquals(35.1, sentLatitude(), 0.0)
    }
}
