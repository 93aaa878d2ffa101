/*
 * Robolectric tests that run ApiClient and the incident sync against an ApiServer started on a
 * free port for each test. The base URL goes through a system property, and most tests register
 * the device first through SuspendTryBlock. Registration, incident paging, subscription and
 * settings calls are checked against both the server's records and the local SessionStore and
 * database. A last pair of tests serves fixed sealed bodies from a bare HttpServer to check how
 * the page fetch rejects bad replies.
 */
package unnamed

import com.jcctvpro.jroadsignal.core.storage.AppDatabase
import com.sun.net.httpserver.HttpServer
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import javax.crypto.AEADBadTagException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.ApiServer

@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var server: ApiServer
    private lateinit var store: SessionStore

    @Before
    fun start() {
        // Port 0 lets the system pick a free port, which is then read back from server.port.
        server = ApiServer.start(0)
        System.setProperty("jroad.api.baseUrl", "http://127.0.0.1:" + server.port)
        store = SessionStore(context, 0)
        // These quiet-minute values are what the registration test later finds on the server's
        // device record.
        store.updatePreference(LocationPreference(true, 37.5, 127.03, 10.0, listOf<String>(), 1320, 420))
    }

    @After
    fun stop() {
        server.stop()
        // Closes the database and clears the shared instance, so no open database carries over
        // into the next test.
        AppDatabase.instance?.close()
        AppDatabase.instance = null
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun run(block: Any): Any? = withContext(Dispatchers.IO, block as suspend CoroutineScope.() -> Any?)

    /**
     * Nested runBlocking, so callers already inside runBlocking wait until registration has
     * finished and passed.
     */
    private fun register() = runBlocking { assertTrue(SuspendTryBlock(store, "fcm-1").isSuccess) }

    // Registration stores the device code and access key; variants 0 and 2 send preferences.
    @Test
    fun registersDeviceAndSendsPreferences() = runBlocking {
        register()
        val session = store.currentSession()
        val device = server.devices().getJSONObject(0)
        assertEquals(device.getString("deviceCode"), session.deviceCode)
        assertEquals(session.installId, device.getString("installId"))
        assertEquals(1320, device.getInt("quietStartMinutes"))
        // The stored access key is expected to be exactly 43 characters long.
        assertEquals(43, session.authToken!!.length)
        assertEquals("fcm-1", store.getState().fcmToken)

        run(DeviceRegistrationContinuation(session, ApiClient(), "fcm-1", null, 0))
        // After variant 0 the server's record shows location notifications off; variant 2's reply
        // shows them on.
        assertFalse(server.devices().getJSONObject(0).getBoolean("locationNotificationsEnabled"))
        val reply = run(DeviceRegistrationContinuation(session, ApiClient(), "fcm-1", null, 2)) as JSONObject
        assertTrue(reply.getJSONObject("device").getBoolean("locationNotificationsEnabled"))
    }

    // The sealed sync: both pages (5 + 3) land in the database, keeping a stored push time; the
    // next sync asks only for changes, so ended incidents pruned since don't come back.
    @Test
    fun syncsIncidentPagesIntoDatabase() = runBlocking {
        register()
        val db = AppDatabase.getDatabase(context)
        // A stored push time of 42 lets the test see that the sync's upsert keeps the stored push
        // time.
        db.getDao().upsert(listOf(IncidentEntity("UTIC-20261210-0001", "사고", "old", "2026-12-10T00:00:00Z", pushReceivedAtMillis = 42L)))
        val incidents = IncidentSync.refresh(ApiClient(), store.loadSession(), store, db)
        assertEquals(8, incidents.size)
        assertEquals(42L, db.getDao().load("UTIC-20261210-0001")!!.pushReceivedAtMillis)
        assertEquals(8, db.getDao().observeAll().first().size)
        // The newest incident is the one the list sync wrote, so its source is "List".
        assertEquals("List", db.getDao().load(incidents[0].id)!!.source)
        assertNotNull(store.lastSyncAtUtc)
        db.getDao().deleteOlderThan("9999-12-31T00:00:00Z")
        val left = db.getDao().observeAll().first().size
        assertTrue(left < 8)
        assertEquals(left, UticIncidentFetcher.fetchIncidents(ApiClient(), store.currentSession(), store, db).size)
        // The server still counts all 8 incidents, even though the local database now holds fewer.
        assertEquals(8, ApiClient().fetchServerStatus().incidentCount)
    }

    // The subscription application's send, then the subscription calls around it.
    @Test
    fun submitsSubscriptionAndFollowsApproval() = runBlocking {
        register()
        val session = store.read()
        val client = ApiClient()
        val key = session.accountKey!!
        // The account key sent here is the key every later subscription call uses, and the reply's
        // subscriptionId names the application.
        val reply = run(SubscriptionSubmitter(session, "홍길동", "010-1234-5678", "홍길동", client, key, null)) as JSONObject
        val id = reply.getString("subscriptionId")
        assertEquals("Pending", client.fetchSubscriptionStatus(key).state)

        // Only the server's approval makes the state paid; requestApproval then returns the state
        // as its first value.
        server.approve(id)
        assertTrue(client.fetchSubscriptionState(id).isPaid)
        val approval = client.requestApproval(session, id)
        assertEquals("Active", approval.first)
        store.saveApproval(approval.first, approval.second, id)
        // A separate DeviceStore reads the id back, so saveApproval must have written it to
        // storage.
        assertEquals(id, DeviceStore(context, 0).registration().subscriptionId)
        val saved = client.uploadSettings(key, NotificationSettings(3.0, setOf("사고"), null, null))
        assertEquals(setOf("사고"), saved.eventDetailTypes)
        // A quiet start sent as null comes back as null.
        assertNull(saved.quietStartMinutes)
    }

    @Test
    fun nonSuccessReplyCarriesServerMessage() = runBlocking {
        register()
        val e = runCatching {
            // The device is not subscribed, so the server refuses with 403, and its message text
            // becomes the exception's message.
            ApiClient().uploadSettings(store.load().deviceToken!!, NotificationSettings(3.0, setOf(), null, null))
        }.exceptionOrNull() as ApiException
        assertEquals(403, e.statusCode)
        assertEquals("구독 중인 기기만 서버에 설정을 저장할 수 있습니다.", e.message)
    }

    @Test
    fun failedRegistrationIsReturnedAsFailure() = runBlocking {
        // Differs from the setup preference by 0.0 in place of 10.0 and by null quiet minutes, and
        // the server answers this with 400.
        store.updatePreference(LocationPreference(true, 37.5, 127.03, 0.0, listOf<String>(), null, null))
        val result = SuspendTryBlock(store, "fcm-1")
        assertEquals(400, (result.exceptionOrNull() as ApiException).statusCode)
        // A failed registration stores no device code.
        assertNull(store.currentSession().deviceCode)
    }

    /**
     * Set by the fake server to the request's X-Device-Key header; null when the header was not
     * sent.
     */
    private var sentDeviceKey: String? = null

    // A sealed reply that is not five parts, or whose tag does not match, fails the page.
    private fun syncAgainst(body: String): Throwable? {
        val fake = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // Every path gets the same body with status 200.
        fake.createContext("/") { ex ->
            sentDeviceKey = ex.requestHeaders.getFirst("X-Device-Key")
            val bytes = body.toByteArray()
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        fake.start()
        System.setProperty("jroad.api.baseUrl", "http://127.0.0.1:" + fake.address.port)
        try {
            @Suppress("UNCHECKED_CAST")
            val page = RegistrationRequest(null, ApiClient(), "key", "JRD-1", null) as suspend (String?) -> SyncPage
            // runCatching turns a failed page fetch into the return value instead of a thrown
            // exception.
            return runCatching { runBlocking { page(null) } }.exceptionOrNull()
        } finally {
            fake.stop(0)
        }
    }

    @Test
    fun malformedOrTamperedSealedReplyFails() {
        val malformed = syncAgainst("eyJhbGciOiJkaXIifQ.x.AAAAAAAAAAAAAAAA.AAAA.AAAAAAAAAAAAAAAAAAAAAA")
        assertEquals("암호화 응답 형식이 올바르지 않습니다.", (malformed as IOException).message)
        // The key that seals the body never travels beside it; the header's kid names the device.
        assertNull(sentDeviceKey)
        // Differs from the malformed body only in an empty second part, which gets past the format
        // check and then fails at decryption with AEADBadTagException.
        val tampered = syncAgainst("eyJhbGciOiJkaXIifQ..AAAAAAAAAAAAAAAA.AAAA.AAAAAAAAAAAAAAAAAAAAAA")
        assertTrue(tampered is AEADBadTagException)
    }
}
