/*
 * Swaps whole layouts in one activity: the incident list, filtered by search text, the type and
 * status preferences and an optional distance radius; the notification settings editor, whose
 * draft outlives screen switches; and the subscription check and application dialogs. Lifecycle
 * events are forwarded by hand into a LifecycleRegistry, so lifecycleScope coroutines carry the
 * network, database and push-token work. Loads, subscription refreshes and location fixes end by
 * redrawing through showIncidents, setStatus or updateSubscriptionView. These look up their views
 * as nullable, so a result that arrives while the other screen is up is cached rather than drawn.
 * A subscription push arrives either in an intent or as a flag in the "jroad_subscription_push"
 * preferences, which are watched only between onResume and onPause.
 */
package com.jcctvpro.jroadsignal.feature.incidents

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.Handler
import android.view.View
import android.view.WindowInsets
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import com.jcctvpro.jroadsignal.R
import com.jcctvpro.jroadsignal.core.storage.AppDatabase
import com.jcctvpro.jroadsignal.service.LocationSyncService
import java.time.Instant
import java.time.LocalTime
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.function.Consumer
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import unnamed.*

/**
 * The app's one activity: the incident list, the notification settings and the incident detail,
 * switched in place (screen, screenStack). Its own LifecycleOwner, so lifecycleScope runs its work.
 */
class MainActivity : Activity(), LifecycleOwner {
    // lifecycleScope is bound to this registry, so its coroutines are cancelled only because
    // onDestroy forwards ON_DESTROY.
    private val lifecycleRegistry = LifecycleRegistry(this)
    override val lifecycle: Lifecycle get() = lifecycleRegistry

    lateinit var sessionStore: SessionStore
    lateinit var database: AppDatabase
    @JvmField val apiClient: ApiClient = ApiClient()
    // All three names refer to one ApiClient instance, so status and repository calls share its
    // state.
    @JvmField val statusClient: ApiClient = apiClient
    @JvmField val repository: ApiClient = apiClient
    lateinit var settingsDraft: NotificationSettings
    @JvmField var settingsSaving: Boolean = false
    @JvmField var settingsDirty: Boolean = false
    @JvmField var settingsVersion: Int = 0
    @JvmField val settingsMutex: Mutex = Mutex()
    lateinit var radiusSaveText: TextView
    @JvmField var lastSettingsTime: Long = 0L
    @JvmField var savedItemCount: Int = 0
    @JvmField var developerRadiusMode: Boolean = false
    @JvmField var updatingQuietHours: Boolean = false
    lateinit var quietStartSpinner: AdapterView<*>
    lateinit var quietEndSpinner: AdapterView<*>
    @JvmField val themePrefs: Lazy<SharedPreferences> = lazy { getSharedPreferences("jroad_theme", MODE_PRIVATE) }
    @JvmField var locationDialog: AppDialog? = null
    // Typed List<*>: filterIncidents keeps only IncidentEntity elements through filterIsInstance
    // and reads null as an empty list.
    @JvmField var incidents: List<*>? = emptyList<IncidentEntity>()
    // Set from the launching intent in onCreate and by onNewIntent, which also triggers a reload.
    @JvmField var pendingIncidentId: String? = null
    @JvmField var screen: ScreenType = ScreenType.INCIDENTS
    // Screens to return to. handleBack pops the last one, and finishes the activity when none is
    // left.
    @JvmField val screenStack: ArrayDeque<ScreenType> = ArrayDeque()
    // Set in checkSubscription before the check starts, so a second tap while it runs is ignored.
    @JvmField var subscriptionChecking: Boolean = false
    lateinit var incidentSubscriptionButton: View
    // Routes to handleBack, the same path onBackPressed takes.
    @JvmField val onBackPressedDispatcher: BackDispatcher = BackDispatcher { handleBack() }

    // The incident screen's status line and subscription state, kept across screens.
    private var status = ""
    // Cached so that showIncidentsScreen can restore the subscription text after setContentView
    // builds a fresh layout.
    private var subscriptionStatus: SubscriptionStatus? = null
    // The current subscription refresh. onPush starts another only when this one is missing or
    // finished, so pushes that arrive during a refresh do not queue a second one.
    private var pushRefresh: Job? = null
    // Runs on any change to the file, but acts only when "refresh_pending" is true. It rebuilds an
    // Intent carrying the stored kind, so onPush treats it like a launching intent; an unknown
    // kind makes onPush return false and nothing starts.
    private val pushListener = SharedPreferences.OnSharedPreferenceChangeListener { push, key ->
        if (key == "refresh_pending" && push.getBoolean(key, false)) onPush(Intent().putExtra("kind", push.getString("kind", null)))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ON_CREATE is forwarded before any launch below, so the scope's owner is already created
        // when the tasks start.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        ThemeUtils.context = applicationContext
        // The "dark" preference defaults to true when it has never been written, which picks the
        // first of the two modes.
        ThemeUtils.setDefaultNightMode(if (themePrefs.value.getBoolean("dark", true)) 2 else 1)
        sessionStore = SessionStore(this, 0)
        database = AppDatabase.getDatabase(this)
        // The incident screen is built before the tasks start, so the views they report to already
        // exist.
        showIncidentsScreen()
        pendingIncidentId = intent.getStringExtra("incidentId")
        start(SuspendLambdaTask(null, this, null, 8))
        start(SuspendLambdaTask(null, this, null, 9))
        // Handles a subscription push that launched the activity. The returned boolean is ignored
        // here because the incident id was already stored above.
        onPush(intent)
    }

    override fun onStart() {
        super.onStart()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
    }

    override fun onResume() {
        super.onResume()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        // A subscription push that arrived through the push service, before or while the screen is up.
        val push = getSharedPreferences("jroad_subscription_push", 0)
        // The listener sees only changes made after it is registered, so it is called once by hand
        // to catch a flag set while the activity was paused.
        push.registerOnSharedPreferenceChangeListener(pushListener)
        pushListener.onSharedPreferenceChanged(push, "refresh_pending")
    }

    override fun onPause() {
        // Unregistered before super.onPause. A flag set while paused stays in the file and is
        // picked up on the next onResume.
        getSharedPreferences("jroad_subscription_push", 0).unregisterOnSharedPreferenceChangeListener(pushListener)
        super.onPause()
    }

    override fun onDestroy() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        super.onDestroy()
    }

    @Deprecated("Activity's back press")
    override fun onBackPressed() = handleBack()

    /** A push opened again: a subscription result refreshes the state, an incident id is opened after a reload. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        // A handled subscription push returns true and skips the incident path. Otherwise an
        // incidentId is stored and reloaded; an intent with neither only replaces the activity's
        // intent.
        if (!onPush(intent)) intent.getStringExtra("incidentId")?.let { pendingIncidentId = it; loadIncidents(false) }
    }

    private fun onPush(intent: Intent): Boolean {
        val kind = intent.getStringExtra("kind")
        if (kind != "SubscriptionApproved" && kind != "SubscriptionCancelled") return false
        if (pushRefresh?.isActive != true) pushRefresh = start(SuspendLambdaTask(this, intent, null, 10))
        return true
    }

    @Suppress("UNCHECKED_CAST")
    private fun start(task: Any) = lifecycleScope.launch(block = task as suspend CoroutineScope.() -> Unit)

    private fun loadIncidents(deferred: Boolean) {
        lifecycleScope.launch { TransactionContext(this@MainActivity, deferred).invoke(null) }
    }

    private fun listen(id: Int, action: Int) =
        findViewById<View>(id).setOnClickListener(RadiusFilterClickListener(action).also { it.activity = this })

    private fun showIncidentsScreen() {
        screen = ScreenType.INCIDENTS
        // setContentView replaces the whole view tree. Every listener and
        // incidentSubscriptionButton must be bound again on each call, and the settings views stop
        // existing.
        setContentView(R.layout.activity_main)
        listen(R.id.refreshButton, 7)
        listen(R.id.settingsButton, 3)
        listen(R.id.filterButton, 4)
        listen(R.id.themeButton, 5)
        findViewById<View>(R.id.locationButton).setOnClickListener { requestCurrentLocation() }
        incidentSubscriptionButton = findViewById<View>(R.id.incidentSubscriptionButton).apply { setOnClickListener { checkSubscription() } }
        findViewById<EditText>(R.id.searchInput).addTextChangedListener(SimpleTextWatcher(0).also { it.target = this })
        // Restores the cached subscription text; the fresh layout shows only its default text.
        subscriptionStatus?.let { updateSubscriptionView(it) }
        // Redraws the cached incidents, so switching back does not need a reload.
        showIncidents(filterIncidents(), status)
    }

    private fun setStatus(message: String) {
        status = message
        findViewById<TextView?>(R.id.statusText)?.text = message
    }

    /** The incidents that pass the search text and the filter dialog's choices. */
    fun filterIncidents(): List<IncidentEntity> {
        val prefs = getSettingsPrefs()
        val query = findViewById<EditText?>(R.id.searchInput)?.text?.toString()?.trim().orEmpty()
        // No type chosen shows every type.
        val types = prefs.all.filter { it.key.startsWith("type_") && it.value == true }.keys.map { it.removePrefix("type_") }
        val place = sessionStore.load().preference
        // Needs the preference, an enabled place and a valid coordinate. Before any fix, while the
        // place is still 0/0, the radius test is therefore skipped instead of hiding every
        // incident.
        val nearby = prefs.getBoolean("nearby_only", false) && place.enabled && isValidCoordinate(place.latitude, place.longitude)
        val distance = FloatArray(1)
        // Status keys default to the incident's state: active ones show unless status_active is
        // false, ended ones only if status_ended is true. The search ignores case over title,
        // road, address and type. One reused array receives the distance in metres, so a radius of
        // 3 km keeps incidents within 3000 m; an incident without coordinates fails the radius
        // test.
        return incidents.orEmpty().filterIsInstance<IncidentEntity>().filter { incident ->
            prefs.getBoolean(if (incident.ended) "status_ended" else "status_active", !incident.ended) &&
                (types.isEmpty() || incident.type in types || incident.subType in types) &&
                (query.isEmpty() || listOf(incident.title, incident.road, incident.address, incident.type).any { it?.contains(query, true) == true }) &&
                (!nearby || incident.latitude != null && incident.longitude != null &&
                    Location.distanceBetween(place.latitude, place.longitude, incident.latitude, incident.longitude, distance).let { distance[0] <= place.radiusKm * 1000 })
        }
    }

    fun currentFilter(): List<IncidentEntity> = filterIncidents()
    fun currentRegion(): List<IncidentEntity> = filterIncidents()

    /** Shows the list (when the incident screen is up); a message replaces the status line. */
    fun showIncidents(list: List<*>, message: String) {
        if (message.isNotEmpty()) setStatus(message)
        // With the settings layout up there is no list container. The method returns here, after
        // the status has been cached for the next redraw.
        val container = findViewById<LinearLayout?>(R.id.incidentList) ?: return
        container.removeAllViews()
        // An empty list gets a single placeholder row, and the loop below adds nothing.
        if (list.isEmpty()) container.addView(createTextView("표시할 사건이 없습니다.", 15f, false))
        for (item in list) {
            // Each element must be an IncidentEntity for this cast to succeed.
            val incident = item as IncidentEntity
            // A missing road prints as "-".
            container.addView(createTextView("[${incident.type}] ${incident.title}\n${incident.road ?: "-"} · ${incident.startedAt}", 15f, false).apply {
                setPadding(0, 12, 0, 12)
                setOnClickListener { openIncidentDetail(incident.id) }
            })
        }
    }

    fun renderIncidents(list: List<*>, message: String) = showIncidents(list, message)

    /** After a load from the server: how many incidents, and when. */
    fun onIncidentsUpdated() = setStatus("사건 ${incidents.orEmpty().size}건 · 최근 갱신 ${LocalTime.now().withNano(0)}")

    fun openIncidentDetail(id: String) {
        // Only the id is passed; IncidentDetailContinuation builds the detail screen.
        lifecycleScope.launch { IncidentDetailContinuation.showIncidentDetail(this@MainActivity, id) }
    }

    /** Pads the screen's content by the system bars. */
    fun applyWindowInsets() {
        // Only the left, right and bottom bars pad the content; the top gets 0. The insets are
        // returned unconsumed, so child views still receive them.
        findViewById<View>(android.R.id.content).setOnApplyWindowInsetsListener { view, insets ->
            insets.getInsets(WindowInsets.Type.systemBars()).let { view.setPadding(it.left, 0, it.right, it.bottom) }
            insets
        }
    }

    /** Opens a map app at the incident; callers enable this only with both coordinates. */
    fun openNavigation(incident: IncidentEntity) {
        // A null latitude or longitude returns without any message.
        val latitude = incident.latitude ?: return
        val longitude = incident.longitude ?: return
        try {
            // The title is URI-encoded so that spaces or parentheses do not break the label. For
            // example, 37.5, 127.0 and "A B" give geo:37.5,127.0?q=37.5,127.0(A%20B).
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("geo:$latitude,$longitude?q=$latitude,$longitude(${Uri.encode(incident.title)})")))
        } catch (_: ActivityNotFoundException) {
            showToast("지도 앱을 찾지 못했습니다.")
        }
    }

    fun handleBack() {
        // An empty stack ends the activity. finish() returns Unit, so it serves as the early
        // return.
        val previous = screenStack.removeLastOrNull() ?: return finish()
        // Passing false keeps the restored screen from pushing itself again. Any value other than
        // SETTINGS leads to the incident screen.
        if (previous == ScreenType.SETTINGS) showSettingsScreen(false) else showIncidentsScreen()
    }

    fun showToast(message: String) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    fun showMessage(message: String) = showToast(message)

    fun createTextView(text: String, sizeSp: Float, bold: Boolean): TextView = TextView(this).apply {
        this.text = text
        textSize = sizeSp
        if (bold) typeface = Typeface.DEFAULT_BOLD
    }

    fun getSettingsPrefs(): SharedPreferences = getSharedPreferences("jroad_settings", MODE_PRIVATE)

    // ---- notification settings ----

    fun showSettingsScreen(pushToStack: Boolean) {
        // Only another screen is pushed, so opening settings while already on settings adds no
        // duplicate entry.
        if (pushToStack && screen != ScreenType.SETTINGS) screenStack.addLast(screen)
        screen = ScreenType.SETTINGS
        setContentView(R.layout.activity_settings)
        // An unsaved draft survives leaving the screen; otherwise the stored settings are shown.
        if (!settingsDirty) {
            val stored = sessionStore.load().preference
            // Rebuilt only for a clean draft. The detail types are stored as strings in a set, so
            // duplicates collapse.
            settingsDraft = NotificationSettings(stored.radiusKm, stored.eventDetailTypes.map { it.toString() }.toSet(), stored.quietStartMinutes, stored.quietEndMinutes)
            developerRadiusMode = getSettingsPrefs().getBoolean("developerRadiusMode", false)
        }
        radiusSaveText = findViewById(R.id.radiusSaveText)
        listen(R.id.settingsBackButton, 0)
        listen(R.id.settingsTitle, 1)
        listen(R.id.saveSettingsButton, 2)
        listen(R.id.quietResetButton, 6)
        listen(R.id.subscribeButton, 8)
        // Preset kilometres mapped to radio button ids; the same map is passed to
        // updateRadioButtons.
        val presets = mapOf(1 to R.id.radius1, 3 to R.id.radius3, 5 to R.id.radius5, 10 to R.id.radius10)
        findViewById<RadioGroup>(R.id.radiusGroup).setOnCheckedChangeListener { _, id ->
            val km = presets.entries.firstOrNull { it.value == id }?.key?.toDouble()
            if (km != null && km != settingsDraft.radiusKm) {
                settingsDraft = NotificationSettings.copy(settingsDraft, km, null, null, null, 14)
                // Save reads the custom input in its mode, so it follows the preset.
                if (developerRadiusMode) findViewById<EditText>(R.id.customRadiusInput).setText(km.toString())
                markSettingsDirty()
            }
        }
        findViewById<EditText>(R.id.customRadiusInput).apply {
            setText(settingsDraft.radiusKm.toString())
            addTextChangedListener(SimpleTextWatcher(1).also { it.target = this@MainActivity })
        }
        // 25 entries: "없음" followed by the hours 00:00 to 23:00.
        val hours = listOf("없음") + (0..23).map { "%02d:00".format(it) }
        quietStartSpinner = quietSpinner(R.id.quietStartSpinner, hours, true)
        quietEndSpinner = quietSpinner(R.id.quietEndSpinner, hours, false)
        updateRadioButtons(presets, settingsDraft.radiusKm)
        updateQuietSummary()
        setSettingsSaving(settingsSaving)
        radiusSaveText.text = if (settingsDirty) DIRTY else ""
    }

    // Position 0 is "none", position h + 1 the hour h.
    private fun quietSpinner(id: Int, hours: List<String>, start: Boolean): Spinner = findViewById<Spinner>(id).apply {
        adapter = ArrayAdapter(this@MainActivity, android.R.layout.simple_spinner_item, hours)
        val minutes = if (start) settingsDraft.quietStartMinutes else settingsDraft.quietEndMinutes
        // 22:00 is 1320 minutes, which selects position 23. Minutes that are not on the hour round
        // down; 90 selects 01:00.
        setSelection(if (minutes == null) 0 else minutes / 60 + 1)
        onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, rowId: Long) {
                val d = settingsDraft
                val value = if (position == 0) null else (position - 1) * 60
                // setSelection's first callback reports the value the draft already holds and
                // returns here, so building the spinners does not mark the draft dirty.
                if (updatingQuietHours || value == (if (start) d.quietStartMinutes else d.quietEndMinutes)) return
                settingsDraft = if (start) NotificationSettings.copy(d, 0.0, null, value, d.quietEndMinutes, 3)
                else NotificationSettings.copy(d, 0.0, null, d.quietStartMinutes, value, 3)
                updateQuietSummary()
                markSettingsDirty()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /** Checks the preset (km to button id) matching the radius, none for another; the custom input shows in its mode. */
    fun updateRadioButtons(buttons: Map<*, *>, radiusKm: Double) {
        // Only whole radii can match a preset. 5.0 looks up key 5, while 2.5 finds none and clears
        // the check.
        val id = if (radiusKm % 1.0 == 0.0) buttons[radiusKm.toInt()] as Int? else null
        findViewById<RadioGroup>(R.id.radiusGroup).run { if (id != null) check(id) else clearCheck() }
        findViewById<View>(R.id.customRadiusInput).visibility = if (developerRadiusMode) View.VISIBLE else View.GONE
    }

    fun updateQuietSummary() {
        val start = settingsDraft.quietStartMinutes
        val end = settingsDraft.quietEndMinutes
        // Needs both ends. For example, start 1320 and end 420 show 22:00 ~ 07:00.
        findViewById<TextView>(R.id.quietSummary).text = if (start == null || end == null) "방해 금지 시간 없음"
        else "방해 금지 %02d:%02d ~ %02d:%02d".format(start / 60, start % 60, end / 60, end % 60)
    }

    fun markSettingsDirty() {
        settingsDirty = true
        // Off the settings screen, or while a save runs, only the flag is set; showSettingsScreen
        // shows the message from the flag later.
        if (screen == ScreenType.SETTINGS && !settingsSaving) radiusSaveText.text = DIRTY
    }

    /** Sets the flag; the save button is off, and says so, while a save runs. */
    fun setSettingsSaving(saving: Boolean) {
        settingsSaving = saving
        // Looked up as nullable, so off the settings layout only the flag changes.
        findViewById<Button?>(R.id.saveSettingsButton)?.apply {
            isEnabled = !saving
            text = if (saving) "저장 중…" else "적용"
        }
    }

    /** Keeps the settings in the device session (sent with registration and applications) and the radius mode. */
    @Suppress("RedundantSuspendModifier")
    suspend fun persistSettings(settings: NotificationSettings, developerMode: Boolean) {
        val p = sessionStore.load().preference
        // Keeps the stored enabled flag and coordinates, and replaces the radius, the detail types
        // and the quiet hours.
        sessionStore.updatePreference(LocationPreference(p.enabled, p.latitude, p.longitude, settings.radiusKm,
            settings.eventDetailTypes.toList(), settings.quietStartMinutes, settings.quietEndMinutes))
        getSettingsPrefs().edit().putBoolean("developerRadiusMode", developerMode).apply()
    }

    // ---- device, location and subscription ----

    /** Registers the device with the push token (asked from the push client when null), then loads the list. */
    fun registerFcmToken(token: Any?) {
        lifecycleScope.launch {
            // A given token is used as it is. A null token is fetched from FirebaseMessaging on
            // the IO dispatcher, blocking on Tasks.await. getOrThrow turns a failed registration
            // Result into a failure, so a token error and a registration error show the same
            // toast.
            val result = runCatching { token as String? ?: withContext(Dispatchers.IO) { Tasks.await(FirebaseMessaging.getInstance().token) } }
                .mapCatching { SuspendTryBlock(sessionStore, it).getOrThrow() }
            if (result.isFailure) return@launch showToast("기기를 등록하지 못했습니다. 연결을 확인한 뒤 다시 시도해 주세요.")
            showToast("기기를 등록했습니다.")
            // Runs only after a successful registration: first the list, then the subscription
            // state.
            loadIncidents(false)
            syncSubscription()
        }
    }

    /** Sends the stored notification preference with the device's push token. */
    fun refreshDeviceSignal(query: String, extra: Any?, continuation: Continuation<Any?>): Any? = CoroutineHelpers.callSuspend(continuation) {
        try {
            // Sends a snapshot of the session taken on the calling thread.
            withContext(Dispatchers.IO, DeviceRegistrationContinuation(sessionStore.load(), apiClient, query, null, 2) as suspend CoroutineScope.() -> Any?)
        } catch (e: CancellationException) {
            // Cancellation is rethrown, so a cancelled coroutine is not reported as a failed send.
            throw e
        } catch (_: Exception) {
            // The location sync service keeps retrying the send.
            startService(Intent(this@MainActivity, LocationSyncService::class.java))
            showToast("알림 설정을 서버에 보내지 못했습니다. 잠시 후 다시 보냅니다.")
        }
    }

    /** Asks the server for the device's subscription and shows it; nothing to ask before registration. */
    fun syncSubscriptionState(continuation: Continuation<Any?>): Any? = CoroutineHelpers.callSuspend(continuation) { syncSubscription() }

    private suspend fun syncSubscription() {
        // With no auth token, nothing is asked and the view is left unchanged.
        val key = sessionStore.load().authToken ?: return
        try {
            val state = repository.fetchSubscriptionStatus(key)
            subscriptionStatus = state
            // Off the incident screen the state is only cached; showIncidentsScreen shows it
            // later.
            if (screen == ScreenType.INCIDENTS) updateSubscriptionView(state)
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            // After a failure the cached subscriptionStatus keeps its older value.
            findViewById<TextView?>(R.id.subscriptionText)?.text = "구독 상태를 확인하지 못했습니다."
        }
    }

    fun updateSubscriptionView(status: SubscriptionStatus) {
        subscriptionStatus = status
        findViewById<TextView?>(R.id.subscriptionText)?.text = when {
            // Pending states win even when a future expiry is present. The expiry shows its first
            // ten characters, the date part of an ISO instant; the !! holds because
            // hasFutureExpiry is true only for a non-null expiresAt.
            status.state == "Pending" || status.state == "RenewalPending" -> "구독: 승인 대기 중"
            hasFutureExpiry(status) -> "구독 중 (~${status.expiresAt!!.take(10)})"
            else -> "구독: 미가입"
        }
    }

    // The subscription button: updateSubscription checks the state and answers or opens the dialog.
    private fun checkSubscription() {
        // An unregistered device gets a toast and no check.
        val key = sessionStore.load().authToken ?: return showToast(NOT_REGISTERED)
        if (subscriptionChecking) return
        subscriptionChecking = true
        incidentSubscriptionButton.isEnabled = false
        @Suppress("DEPRECATION")
        val dialog = ProgressDialog(this).apply { setMessage("구독 상태를 확인하는 중입니다…"); show() }
        lifecycleScope.launch { updateSubscription(this, this@MainActivity, dialog, key) }
    }

    /** The application form; "신청" sends it (SubscriptionSubmitter), then re-reads the state when asked to. */
    fun showSubscriptionDialog(allowRenewal: Boolean, forceRefresh: Boolean) {
        // Without an auth token the form is not shown.
        val key = sessionStore.load().authToken ?: return showToast(NOT_REGISTERED)
        val fields = listOf("신청자 이름", "연락처", "입금자명").map { EditText(this).apply { hint = it } }
        val builder = AlertBuilder(this)
        builder.params.title = if (allowRenewal) "구독 연장 신청" else "구독 신청"
        builder.params.view = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(18, 18, 18, 18)
            addView(createTextView("월 5,000원 · 입금이 확인되면 승인됩니다.", 13f, false))
            fields.forEach { addView(it) }
        }
        builder.params.neutralButtonText = "취소"
        builder.params.positiveButtonText = "신청"
        builder.params.positiveButtonListener = DialogInterface.OnClickListener { _, _ ->
            val (name, phone, depositor) = fields.map { it.text.toString().trim() }
            lifecycleScope.launch {
                try {
                    // Sent on the IO dispatcher with a session snapshot. Any exception message it
                    // raises is shown as the toast below.
                    withContext(Dispatchers.IO, SubscriptionSubmitter(sessionStore.load(), name, phone, depositor, apiClient, key, null) as suspend CoroutineScope.() -> Any?)
                    showToast("구독 신청을 접수했습니다. 입금이 확인되면 승인됩니다.")
                    // The state is read again only when the caller asked for it; a failed read
                    // keeps the old text.
                    if (forceRefresh) syncSubscription()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    showToast(e.message ?: "구독 신청을 보내지 못했습니다.")
                }
            }
        }
        builder.show()
    }

    /** Takes a fix once (CurrentLocationConsumer), giving up after 15 s; asks for the permission first. */
    @Suppress("UNCHECKED_CAST")
    private fun requestCurrentLocation() {
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1. onRequestPermissionsResult calls this method again once the
            // permission is granted.
            return requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 1)
        }
        locationDialog = AlertBuilder(this).apply { params.title = "현재 위치를 확인하는 중입니다…" }.show()
        val signal = CancellationSignal()
        val consumer = CurrentLocationConsumer()
        // Each request gets a fresh flag, handler, activity reference and callback on a new
        // consumer, so overlapping requests do not share state.
        consumer.called = AtomicBoolean()
        consumer.handler = Handler(mainLooper)
        consumer.activity = this
        // The nearby filter depends on the location: redraw once it changed.
        consumer.callback = Callback { showIncidents(filterIncidents(), "") }
        consumer.timeoutRunnable = TimeoutRunnable(consumer, signal)
        // The timeout runs on the main looper after 15000 ms and holds the signal, so it can
        // cancel the pending fix.
        consumer.handler.postDelayed(consumer.timeoutRunnable, 15_000)
        // Asks the GPS provider only; the result is delivered on the main executor.
        getSystemService(LocationManager::class.java).getCurrentLocation(LocationManager.GPS_PROVIDER, signal, mainExecutor, consumer as Consumer<Location>)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only the first result is checked. An empty array, as after a cancelled request, counts
        // as a denial and shows the toast.
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) requestCurrentLocation()
        else showToast("위치 권한이 있어야 현재 위치로 알림을 받을 수 있습니다.")
    }

    companion object {
        private const val DIRTY = "저장하지 않은 변경이 있습니다."
        private const val NOT_REGISTERED = "기기 등록 후 구독을 신청할 수 있습니다."

        /** Inside the lat/lon ranges and not 0/0 (the stored value before any location). */
        @JvmStatic fun isValidCoordinate(latitude: Double, longitude: Double): Boolean =
            latitude in -90.0..90.0 && longitude in -180.0..180.0 && !(latitude == 0.0 && longitude == 0.0)

        // The incident load's default-argument bridges (mask: kotlinc's default mask; the load has
        // no other parameter to default): the refresh button's load, and the start's with a follow-up.
        @JvmStatic @JvmName("refresh\$default")
        fun refreshDefault(activity: MainActivity, force: Boolean, mask: Int) = activity.loadIncidents(force)

        /**
         * Like refreshDefault, it ignores the mask and passes the flag to loadIncidents.
         */
        @JvmStatic fun loadIncidentsWithDefaults(activity: MainActivity, deferred: Boolean, mask: Int) = activity.loadIncidents(deferred)

        /**
         * A null status, a null expiry or a string Instant.parse rejects all give false.
         */
        @JvmStatic fun hasFutureExpiry(status: SubscriptionStatus?): Boolean =
            status?.expiresAt?.let { runCatching { Instant.parse(it).isAfter(Instant.now()) }.getOrNull() } == true

        /**
         * Both helpers only set the status line text, with no progress indicator.
         */
        @JvmStatic fun showLoading(activity: MainActivity, message: String) = activity.setStatus(message)
        @JvmStatic fun showStatus(activity: MainActivity, message: String) = activity.setStatus(message)
    }
}
