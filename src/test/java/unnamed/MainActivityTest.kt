/*
 * End-to-end Robolectric tests that drive the incident list activity against a local API server,
 * started on a free port for each test. @Before points the app at that server through a system
 * property and seeds a session store with an enabled location preference. @After stops the server
 * and closes and clears the shared database instance. Helpers open the activity, register the
 * device and poll with until, which runs main-looper tasks until a condition holds or 15 seconds
 * pass. Tests then click views and assert on shown text, stored session state and what the server
 * recorded.
 */
package unnamed

import android.Manifest
import android.app.AlertDialog
import android.app.UiModeManager
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.jcctvpro.jroadsignal.R
import com.jcctvpro.jroadsignal.core.storage.AppDatabase
import com.jcctvpro.jroadsignal.feature.incidents.MainActivity
import com.jcctvpro.jroadsignal.service.JRoadSignalMessagingService
import com.jcctvpro.jroadsignal.service.LocationSyncService
import com.google.firebase.messaging.RemoteMessage
import java.time.Duration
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.ApiServer

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: ApiServer
    private lateinit var store: SessionStore

    @Before
    fun start() {
        // Port 0 lets the server take any free port. The real port is read back from server.port
        // for the base URL.
        server = ApiServer.start(0)
        // The property is set before any activity is opened in the test, so the app's requests
        // reach this server.
        System.setProperty("jroad.api.baseUrl", "http://127.0.0.1:" + server.port)
        store = SessionStore(app, 0)
        // The arguments are: enabled, latitude 37.5, longitude 127.03, a 10 km radius, an empty
        // list and no quiet hours. Tests that compare locations or radii start from these values.
        store.updatePreference(LocationPreference(true, 37.5, 127.03, 10.0, listOf<String>(), null, null))
    }

    @After
    fun stop() {
        // Wrapped in runCatching because several tests have already stopped the server by this
        // point.
        runCatching { server.stop() }
        AppDatabase.instance?.close()
        // Clearing the shared instance after closing it makes the next test open a new database
        // rather than reuse a closed one.
        AppDatabase.instance = null
    }

    /**
     * Registers the device with a push token through SuspendTryBlock. Tests that wait for the
     * loaded list need this to succeed first.
     */
    private fun register() = runBlocking { assertTrue(SuspendTryBlock(store, "fcm-1").isSuccess) }

    private fun open(intent: Intent? = null): MainActivity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

    /**
     * Polls until done() is true. Each pass runs pending main-looper tasks, then sleeps 10 ms so
     * background work can progress. The test fails with "timed out" after 15,000 ms.
     */
    private fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun MainActivity.status() = findViewById<TextView>(R.id.statusText).text.toString()
    private fun MainActivity.rows() = views(findViewById(R.id.incidentList), TextView::class.java).map { it.text.toString() }
    private fun MainActivity.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * The server holds eight incidents, and the status starting with that count marks a completed
     * load.
     */
    private fun loaded(): MainActivity = open().also { a -> until { a.status().startsWith("사건 8건") } }
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Walks the tree depth-first in child order and collects every view of the given type. A
     * non-group view yields itself when it matches, and nothing otherwise.
     */
    private fun <T : View> views(root: View, type: Class<T>): List<T> =
        if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it), type) }
        else listOfNotNull(root.takeIf { type.isInstance(it) }?.let(type::cast))

    // Cached list, then the server's (active ones shown); a failed refresh falls back to the cache.
    @Test
    fun loadsListFromServerAndFallsBackToCache() {
        // The list is fetched only after registration, so registration comes first.
        register()
        val a = loaded()
        // Eight incidents give six rows. The first row is expected to contain the road name 강남대로.
        assertEquals(6, a.rows().size)
        assertTrue(a.rows()[0].contains("강남대로"))
        server.stop()
        a.click(R.id.refreshButton)
        until { a.status() == "서버 연결 실패" }
        // After the failed refresh, the same six rows remain from the cache.
        assertEquals(6, a.rows().size)
    }

    // Unregistered, the location action takes a fix, turns alerts on there and registers the device.
    @Test
    fun locationFixRegistersDeviceAndNoFixAsksToCheck() {
        // Granting fine location up front lets the location button request a fix without a
        // permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val a = open()
        // Before registration, the status says the incidents will load after the device registers.
        until { a.status() == "기기 등록 후 UTIC 사건을 불러옵니다." }
        a.click(R.id.locationButton)
        // Pushes a simulated GPS fix at 35.1, 129.04. The assertion below expects the server's
        // first device to carry latitude 35.1.
        fix()
        until { a.status().startsWith("사건 8건") }
        assertEquals(35.1, server.devices().getJSONObject(0).getJSONObject("location").getDouble("latitude"), 0.0)
        // Registration through the location action also enables the stored preference and stores
        // an auth token.
        assertTrue(store.load().preference.enabled)
        assertNotNull(store.load().authToken)
        // No fix (GPS off): the dialog closes and the user is asked to check the settings.
        shadowOf(app.getSystemService(LocationManager::class.java)).run {
            // With the GPS provider off and no last known location, no fix can arrive.
            setProviderEnabled(LocationManager.GPS_PROVIDER, false)
            setLastKnownLocation(LocationManager.GPS_PROVIDER, null)
        }
        a.click(R.id.locationButton)
        // Advances the main looper's clock by 16 seconds. The test expects that to be long enough
        // for the fix attempt to give up, clear locationDialog and show the toast asking the user
        // to check the settings.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16))
        assertNull(a.locationDialog)
        assertEquals("현재 위치를 확인하지 못했습니다. 위치 설정을 확인한 뒤 다시 시도해 주세요.", ShadowToast.getTextOfLatestToast())
        // Registered: a fix sends the preference (body 7); when that fails the location sync service retries it.
        server.stop()
        // GPS is turned back on so the next click can receive the simulated fix while the server
        // is down.
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        a.click(R.id.locationButton)
        fix()
        // Polls the started-service queue until the next service is LocationSyncService.
        until { shadowOf(app).peekNextStartedService()?.component?.className == LocationSyncService::class.java.name }
    }

    /**
     * Stamps the location with the current wall-clock and elapsed-realtime values.
     */
    private fun fix() = shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
        latitude = 35.1; longitude = 129.04; time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
    })

    // The search text and the filter dialog's status boxes re-filter the list.
    @Test
    fun searchAndFilterDialogRefilter() {
        register()
        // Clears the shared catalog field before the activity loads.
        AppGlobals.catalog = null
        val a = loaded()
        a.findViewById<EditText>(R.id.searchInput).setText("강남")
        // Only one of the shown rows contains the search text.
        assertEquals(1, a.rows().size)
        // Emptying the search restores the full list before the filter dialog opens.
        a.findViewById<EditText>(R.id.searchInput).setText("")
        a.click(R.id.filterButton)
        val boxes = views(dialog().window!!.decorView, CheckBox::class.java)
        // The first two check boxes are the two status boxes, in this order.
        assertEquals(listOf("진행", "종료"), boxes.take(2).map { it.text.toString() })
        // Checking the second status box and confirming stores status_ended = true. The list then
        // grows from six rows to all eight incidents.
        boxes[1].isChecked = true
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(a.getSettingsPrefs().getBoolean("status_ended", false))
        assertEquals(8, a.rows().size)
    }

    // A row opens the detail; navigation sends a geo intent; back returns to the list.
    @Test
    fun detailNavigationAndBack() {
        register()
        val a = loaded()
        // Clicking the first text view in the list opens that incident's detail.
        views(a.findViewById(R.id.incidentList), TextView::class.java)[0].performClick()
        until { a.screen == ScreenType.DETAIL }
        assertEquals("강남대로 신논현역 앞 고장차량", a.findViewById<TextView>(R.id.incidentTitle).text.toString())
        a.click(R.id.incidentNavigationButton)
        // The navigation button starts an activity whose data URI uses the geo scheme.
        assertEquals("geo", shadowOf(a).nextStartedActivity.data!!.scheme)
        a.click(R.id.commonBackButton)
        assertEquals(ScreenType.INCIDENTS, a.screen)
        // Going back shows the same six rows as before.
        assertEquals(6, a.rows().size)
    }

    // An incident id handed over by a push opens that incident once the list has loaded.
    @Test
    fun pendingIncidentIdOpensAfterLoad() {
        register()
        // The incident id is passed as an intent extra. The activity holds it as pendingIncidentId
        // until the list loads.
        val a = open(Intent().putExtra("incidentId", "UTIC-20261210-0001"))
        until { a.screen == ScreenType.DETAIL }
        // The pending id is consumed once the detail opens.
        assertNull(a.pendingIncidentId)
    }

    // Five taps open the custom radius; out of range is refused; without a subscription the
    // save stays on the device, with one it is uploaded; a save that can't reach the server stays dirty.
    @Test
    fun settingsCustomRadiusSaveAndFailedSave() {
        register()
        val a = loaded()
        a.click(R.id.settingsButton)
        // Five taps on the settings title reveal the hidden custom-radius input.
        repeat(5) { a.click(R.id.settingsTitle) }
        val input = a.findViewById<EditText>(R.id.customRadiusInput)
        assertEquals(View.VISIBLE, input.visibility)
        input.setText("600")
        a.click(R.id.saveSettingsButton)
        // 600 is above the 500 limit, so the save is refused with a field error and nothing is
        // stored.
        assertEquals("0보다 크고 500 이하로 입력하세요.", input.error.toString())
        input.setText("25")
        a.click(R.id.saveSettingsButton)
        // settingsSaving turning false marks the end of the save.
        until { !a.settingsSaving }
        assertEquals("단말에 저장했습니다. 구독 신청 시 함께 전송합니다.", a.radiusSaveText.text.toString())
        // Without a subscription, the 25 km value is written only to the local store.
        assertEquals(25.0, store.load().preference.radiusKm, 0.0)
        assertFalse(a.settingsDirty)
        // With a subscription that runs into the future the save is uploaded.
        val session = store.read()
        // Builds a subscription request from the stored session and its account key. It runs on
        // the IO dispatcher, and the JSONObject result supplies the subscriptionId, which the
        // server then approves. This gives the device an active subscription for the next save.
        val send = SubscriptionSubmitter(session, "홍길동", "010-1234-5678", "홍길동", ApiClient(), session.accountKey!!, null)
        server.approve((runBlocking { withContext(Dispatchers.IO, send as suspend CoroutineScope.() -> Any?) } as JSONObject).getString("subscriptionId"))
        input.setText("20")
        a.click(R.id.saveSettingsButton)
        until { !a.settingsSaving }
        assertEquals("서버에 설정을 저장했습니다.", a.radiusSaveText.text.toString())
        // With the subscription active, the server's first device record now has the 20 km radius.
        assertEquals(20.0, server.devices().getJSONObject(0).getDouble("radiusKm"), 0.0)
        server.stop()
        input.setText("30")
        a.click(R.id.saveSettingsButton)
        until { !a.settingsSaving }
        // With the server down, the 30 km save reports that it could not be confirmed. The draft
        // stays dirty, and the stored radius stays at 20, so the failed value is not written
        // locally.
        assertTrue(a.radiusSaveText.text.startsWith("저장을 확인하지 못했습니다."))
        assertTrue(a.settingsDirty)
        assertEquals(20.0, store.load().preference.radiusKm, 0.0)
    }

    // Resetting quiet hours clears both and says so.
    @Test
    fun quietHoursReset() {
        // Quiet hours are 1320 and 420 minutes, which are 22:00 (22 × 60) and 07:00 (7 × 60), as
        // the summary below shows.
        store.updatePreference(LocationPreference(true, 37.5, 127.03, 10.0, listOf<String>(), 1320, 420))
        val a = open()
        a.click(R.id.settingsButton)
        assertEquals("방해 금지 22:00 ~ 07:00", a.findViewById<TextView>(R.id.quietSummary).text.toString())
        a.click(R.id.quietResetButton)
        // Reset puts the start spinner back at index 0 and clears the draft's start minutes, so
        // the change is unsaved and the draft is marked dirty.
        assertEquals(0, a.quietStartSpinner.selectedItemPosition)
        assertNull(a.settingsDraft.quietStartMinutes)
        assertEquals("방해 금지 시간 없음", a.findViewById<TextView>(R.id.quietSummary).text.toString())
        assertTrue(a.settingsDirty)
    }

    // The button checks the state (none: the form; pending; active) and the application is sent;
    // an approval push refreshes the state and thanks the user.
    @Test
    fun subscriptionApplicationAndApprovalPush() {
        register()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val a = controller.get()
        until { a.status().startsWith("사건 8건") }
        a.click(R.id.incidentSubscriptionButton)
        // The application form is the AlertDialog with three text fields. The first click shows it
        // only after the subscription state has been checked.
        until { ShadowDialog.getLatestDialog().let { it is AlertDialog && views(it.window!!.decorView, EditText::class.java).size == 3 } }
        // The three fields are filled in order with the name, the phone number and the name again.
        views(dialog().window!!.decorView, EditText::class.java).forEachIndexed { i, field -> field.setText(listOf("홍길동", "010-1234-5678", "홍길동")[i]) }
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // After the application is sent, the subscription line shows it as awaiting approval.
        until { a.findViewById<TextView>(R.id.subscriptionText).text == "구독: 승인 대기 중" }
        a.click(R.id.incidentSubscriptionButton)
        // A second click while the application is pending shows the already-applied toast instead
        // of the form.
        until { ShadowToast.getTextOfLatestToast() == "이미 신청한 내역이 있습니다." }
        val id = server.subscriptions().getJSONObject(0).getString("subscriptionId")
        server.approve(id)
        // The push client hands the approval to the service while the list is on screen.
        val push = Bundle().apply { putString("kind", "SubscriptionApproved"); putString("subscriptionId", id) }
        // Builds a RemoteMessage from a bundle carrying the kind and the subscriptionId, and
        // passes it straight to the messaging service's onMessageReceived.
        Robolectric.setupService(JRoadSignalMessagingService::class.java).onMessageReceived(RemoteMessage(push))
        until { ShadowToast.getTextOfLatestToast() == "승인되었습니다. 감사합니다." }
        // After the approval push, the subscription line shows an active subscription.
        assertTrue(a.findViewById<TextView>(R.id.subscriptionText).text.startsWith("구독 중"))
        a.click(R.id.incidentSubscriptionButton)
        // While the subscription is active, the button shows a toast pointing to the renewal
        // period instead of opening the form.
        until { ShadowToast.getTextOfLatestToast() == "현재 구독 중입니다. 연장 신청 기간에 다시 이용해 주세요." }
    }

    // The theme button stores light after the dark default and applies night mode "no".
    @Test
    fun themeToggleStoresAndApplies() {
        val a = open()
        a.click(R.id.themeButton)
        // The read defaults to true, so false proves that a light choice was stored.
        assertFalse(a.themePrefs.value.getBoolean("dark", true))
        // The app-wide night mode applied through UiModeManager is MODE_NIGHT_NO.
        assertEquals(UiModeManager.MODE_NIGHT_NO, shadowOf(app.getSystemService(UiModeManager::class.java)).applicationNightMode)
    }
}
