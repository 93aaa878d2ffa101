package unnamed

/** Reads the notification payload carried by a push message. */
interface NotificationDataParser {
    /**
     * Null is allowed, and the payload's type is left to the implementation.
     */
    fun parseNotificationData(notification: RemoteNotification): Any?
}
