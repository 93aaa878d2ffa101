package unnamed

/**
 * A subscription as the server reports it: state None, Pending, RenewalPending, Active or Expired;
 * expiresAt (ISO-8601) of the latest approval; renewable once one was ever approved.
 */
class SubscriptionStatus(
    val state: String,
    val isPaid: Boolean,
    val expiresAt: String?,
    val cancellationScheduled: Boolean,
    val renewable: Boolean,
) {
    /** The state under the name one application's reply gives it. */
    val status: String get() = state
}
