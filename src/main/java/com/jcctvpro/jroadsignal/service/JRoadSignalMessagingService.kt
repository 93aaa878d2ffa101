package com.jcctvpro.jroadsignal.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import unnamed.IncidentDetailContinuation
import unnamed.IncidentSyncJob
import unnamed.NotificationData
import unnamed.Processor
import unnamed.RemoteNotification
import unnamed.SessionStore
import unnamed.SubscriptionApprovalSync
import unnamed.SuspendTryBlock

/**
 * Takes what the push client hands over. A subscription push (data "kind" SubscriptionApproved or
 * SubscriptionCancelled, with its "subscriptionId") refreshes the subscription state; an incident
 * push (data "incidentId") records the message and schedules the incident sync. The push client
 * calls in on its own worker thread and may stop the service afterwards, so the work ends here.
 * An approval is also broadcast, and its receiver requests and saves the approval.
 */
class JRoadSignalMessagingService : FirebaseMessagingService() {

    // The approval receiver lives with the application, so a broadcast that arrives after this
    // service stopped is still received, and its work always finishes the broadcast.
    override fun onCreate() {
        super.onCreate()
        // receiverOwner is process-wide, so a later instance of this service does not register a
        // second receiver.
        if (receiverOwner === applicationContext) return
        receiverOwner = applicationContext
        val approvalReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) {
                val pending = goAsync()
                // The sync is built with the service instance that registered the receiver, not
                // the context passed to onReceive.
                val sync = SubscriptionApprovalSync(this@JRoadSignalMessagingService, hashMapOf("subscriptionId" to intent.getStringExtra("subscriptionId")))
                scope.launch { IncidentDetailContinuation.syncApproval(pending, context, sync) }
            }
        }
        val filter = IntentFilter(ACTION_APPROVAL)
        // From API 33 a runtime receiver must state whether it is exported. Not exported, it only
        // hears this app, and setPackage below addresses the app itself.
        if (Build.VERSION.SDK_INT >= 33) applicationContext.registerReceiver(approvalReceiver, filter, RECEIVER_NOT_EXPORTED)
        else applicationContext.registerReceiver(approvalReceiver, filter)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        when (data["kind"]) {
            "SubscriptionApproved", "SubscriptionCancelled" -> {
                // Only an approval that has an id is broadcast. A cancellation goes straight to
                // the sync below.
                if (data["kind"] == "SubscriptionApproved" && data["subscriptionId"] != null) {
                    sendBroadcast(Intent(ACTION_APPROVAL).setPackage(packageName).putExtra("subscriptionId", data["subscriptionId"]))
                }
                // The flag below is written only after this sync returns.
                runBlocking { SubscriptionApprovalSync(this@JRoadSignalMessagingService, HashMap<String, Any?>(data))() }
                // MainActivity refreshes its subscription view and clears this (SuspendLambdaTask 10).
                getSharedPreferences("jroad_subscription_push", 0).edit().putBoolean("refresh_pending", true)
                    .putString("kind", data["kind"]).apply()
            }
            else -> data["incidentId"]?.let { incidentId ->
                val scheduled = runBlocking { IncidentSyncJob(this@JRoadSignalMessagingService, message.messageId, incidentId, System.currentTimeMillis()).run() }
                // May be null, in which case the log shows null.
                val payload = Processor.KIND_1.parseNotificationData(RemoteNotification(message.toIntent().extras)) as NotificationData?
                Log.i(TAG, "incident push $incidentId: sync scheduled=$scheduled, notification=${payload?.intent}")
            }
        }
    }

    override fun onNewToken(token: String) {
        // A failed registration is only logged, never rethrown.
        runBlocking { SuspendTryBlock(SessionStore(this@JRoadSignalMessagingService, 0), token) }
            .onFailure { Log.e(TAG, "device registration with the new push token failed", it) }
    }

    private companion object {
        const val TAG = "JRoadSignalFCM"
        const val ACTION_APPROVAL = "com.jcctvpro.jroadsignal.SUBSCRIPTION_APPROVAL"
        /**
         * SupervisorJob keeps one failed approval sync from cancelling the others. The scope lives
         * as long as the process.
         */
        private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        private var receiverOwner: Context? = null
    }
}
