package unnamed

import android.content.Context

/** What an open helper needs: where the database lives and the callback for its schema. */
class OpenHelperConfig(
    val context: Context,
    val name: String?,
    val callback: OpenHelperCallback,
    val useNoBackupDirectory: Boolean,
    val allowDataLossOnRecovery: Boolean,
)
