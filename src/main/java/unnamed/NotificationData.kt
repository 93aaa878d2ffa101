package unnamed

import android.content.Intent

/** The notification payload: the intent stored under "notification_data". */
class NotificationData(@JvmField val intent: Intent)
