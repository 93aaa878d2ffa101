package com.jcctvpro.jroadsignal.feature.incidents

import android.content.Context
import android.database.SQLException
import com.jcctvpro.jroadsignal.core.storage.AppDatabase
import unnamed.CoroutineWorker
import unnamed.WorkData
import unnamed.incidentSyncTaskWorker

/** Run by the work scheduler after an incident push: stamps the push receive time and prunes old records. */
class IncidentSyncWorker(context: Context, inputData: WorkData) : CoroutineWorker(context, inputData) {
    /** A database failure is retried with the work's backoff. */
    override suspend fun doWork(): Boolean = try {
        // Only SQLException becomes a retry. Any other exception propagates out of doWork.
        incidentSyncTaskWorker(this, AppDatabase.getDatabase(context).incidentDao())
        true
    } catch (e: SQLException) {
        false
    }
}
