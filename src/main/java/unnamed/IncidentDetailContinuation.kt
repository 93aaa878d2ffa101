/*
 * Holds three suspend routines: one requests a subscription approval and then finishes a pending
 * broadcast, one folds preference migrations over starting data, and one opens an incident detail
 * screen on a MainActivity. The detail path loads the incident from the activity's database and
 * refreshes through IncidentSync when the stored row is absent or its source is not "List". It
 * then pushes the previous screen onto screenStack, swaps the layout and fills the views from the
 * entity. Because it calls setContentView and findViewById, showIncidentDetail must run on the UI
 * thread.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.jcctvpro.jroadsignal.R
import com.jcctvpro.jroadsignal.feature.incidents.MainActivity
import java.time.Instant

internal object IncidentDetailContinuation {

    suspend fun syncApproval(
        result: BroadcastReceiver.PendingResult,
        context: Context?,
        approvalSync: SubscriptionApprovalSync
    ) {
        // Failures are swallowed; the pending broadcast is always finished.
        runCatching {
            // A null context makes the `!!` throw inside runCatching, so the failure is swallowed
            // and finish still runs.
            val sessionStore = SessionStore(context!!, 0)
            val response = ApiClient().requestApproval(
                sessionStore.loadSession(),
                approvalSync.currentValue() as String
            )
            sessionStore.saveApproval(response.first, response.second, approvalSync.currentValue() as String)
        }
        result.finish()
    }

    /**
     * Migrations run in list order, and each one sees the data returned by the previous one. An
     * empty list returns startingData unchanged. Cleanups are only queued here, so the caller has
     * to run them afterwards.
     */
    suspend fun <T> applyMigrations(
        migrations: List<PrefsMigration<T>>,
        cleanUps: MutableList<suspend () -> Unit>,
        startingData: T
    ): T = migrations.fold(startingData) { data, migration ->
        if (migration.shouldMigrate(data)) {
            // Each applied migration queues its cleanup.
            cleanUps.add { migration.cleanUp() }
            // A migration whose shouldMigrate is false is skipped, and nothing is queued for it.
            migration.migrate(PrefsView(migration.sharedPrefs, migration.keysToMigrate), data)
        } else {
            data
        }
    }

    suspend fun showIncidentDetail(
        activity: MainActivity,
        incidentId: String
    ) {
        var loaded = activity.database.getDao().load(incidentId)

        // Stored entry missing or not marked "List": refresh before opening the detail.
        if (loaded == null || loaded.source != "List") {
            activity.showToast("최신 사건 정보를 확인하는 중입니다.")
            // A failing refresh becomes null rather than aborting, so the code falls back to
            // re-reading the database, which the refresh may already have updated.
            val refreshed = runCatching {
                IncidentSync.refresh(
                    activity.apiClient,
                    activity.sessionStore.loadSession(),
                    activity.sessionStore,
                    activity.database
                )
            }.getOrNull()
            // A matching id in the refreshed list wins. Otherwise the row is loaded again, and it
            // must still have source "List" or the detail is not opened.
            loaded = refreshed?.firstOrNull { it.id == incidentId }
                ?: activity.database.getDao().load(incidentId)

            if (loaded == null || loaded.source != "List") {
                activity.showToast("최신 사건 정보를 확인하지 못해 상세 화면을 열지 않았습니다.")
                return
            }
        }
        val incident: IncidentEntity = loaded

        val previousScreen = activity.screen
        // Opening a detail from the detail screen does not push DETAIL again, so one back press
        // returns to the screen before it.
        if (previousScreen != ScreenType.DETAIL) {
            activity.screenStack.addLast(previousScreen)
        }
        activity.screen = ScreenType.DETAIL
        // The layout swap replaces every view, so all of the findViewById calls below depend on it
        // running first.
        activity.setContentView(R.layout.activity_incident_detail)
        activity.applyWindowInsets()

        activity.findViewById<TextView>(R.id.commonAppBarTitle).text = "돌발정보"
        activity.findViewById<ImageButton>(R.id.commonBackButton).apply {
            setImageResource(R.drawable.ic_arrow_back)
            contentDescription = "돌발정보 목록으로 돌아가기"
            setOnClickListener {
                activity.onBackPressedDispatcher.onBackPressed()
            }
        }
        activity.findViewById<ImageButton>(R.id.commonThemeToggleButton).visibility = View.GONE

        // A null endedAt counts as not ended, whatever the ended flag says. An endedAt that parses
        // is compared with the current time. Text that does not parse falls back to the ended
        // flag.
        val isEnded = incident.endedAt?.let { endedAt ->
            runCatching { Instant.parse(endedAt).isBefore(Instant.now()) }.getOrDefault(incident.ended)
        } == true
        activity.findViewById<TextView>(R.id.incidentStatusBadge).apply {
            text = if (isEnded) "종료" else "진행"
            background = GradientDrawable().apply {
                setColor(activity.getColor(if (isEnded) R.color.bootstrap_secondary else R.color.bootstrap_success))
                cornerRadius = 20f
            }
        }
        activity.findViewById<TextView>(R.id.incidentTypeBadge).apply {
            text = incident.type.ifBlank { "-" }
            background = GradientDrawable().apply {
                setColor(activity.getColor(R.color.bootstrap_primary))
                cornerRadius = 20f
            }
        }
        activity.findViewById<TextView>(R.id.incidentSubTypeBadge).apply {
            text = incident.subType.orEmpty()
            // A null or blank subType hides the badge instead of showing an empty one.
            visibility = if (text.isNullOrBlank()) android.view.View.GONE else android.view.View.VISIBLE
            background = GradientDrawable().apply {
                setColor(activity.getColor(R.color.bootstrap_info))
                cornerRadius = 20f
            }
        }

        activity.findViewById<TextView>(R.id.incidentTitle).text = incident.title
        activity.findViewById<TextView>(R.id.incidentRoad).text = buildString {
            append(incident.road ?: "도로명 없음")
            incident.lane?.trim()?.takeIf { it.isNotEmpty() }?.let {
                append(" · ")
                append(it)
            }
        }
        activity.findViewById<TextView>(R.id.incidentAddress).text = incident.address ?: "주소 정보 없음"

        val navigationButton = activity.findViewById<ImageButton>(R.id.incidentNavigationButton)
        // The button is disabled when either coordinate is missing, although its click listener is
        // still attached.
        navigationButton.isEnabled = incident.latitude != null && incident.longitude != null
        navigationButton.setOnClickListener {
            activity.openNavigation(incident)
        }

        activity.findViewById<TextView>(R.id.incidentStartedAt).text =
            "발생  ${startedAt(incident)}\n종료  ${endedAt(incident)}"
        // A null or blank node prints as "-", so both sides of the arrow always show something.
        activity.findViewById<TextView>(R.id.detailNodeSummary).text =
            "${incident.nodeFrom?.takeIf { it.isNotBlank() } ?: "-"}  →  ${incident.nodeTo?.takeIf { it.isNotBlank() } ?: "-"}"
        activity.findViewById<TextView>(R.id.detailMeta).text = listOf(
            "정보제공처 : ${incident.provider?.takeIf { it.isNotBlank() } ?: "-"}",
            "교통상황 : ${incident.trafficStatus?.takeIf { it.isNotBlank() } ?: "-"}",
            "사고등급 : ${incident.severity?.takeIf { it.isNotBlank() } ?: "-"}",
            "위치유형 : ${incident.locationType?.takeIf { it.isNotBlank() } ?: "-"}",
            "통제유형 : ${incident.controlType?.takeIf { it.isNotBlank() } ?: "-"}"
        ).joinToString("\n")
    }

    private fun startedAt(incident: IncidentEntity): String =
        DateFormatting.format(incident.startedAt)

    /**
     * A null endedAt prints the in-progress text instead of a formatted time.
     */
    private fun endedAt(incident: IncidentEntity): String =
        incident.endedAt?.let(DateFormatting::format) ?: "진행 중"
}
