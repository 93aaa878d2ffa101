package unnamed

/** A row of the received_messages table: a push message, recorded once per message id. */
class ReceivedMessage {
    /**
     * Reading either id before it is set throws UninitializedPropertyAccessException.
     */
    lateinit var messageId: String
    lateinit var incidentId: String
    var receivedAt = 0L
}
