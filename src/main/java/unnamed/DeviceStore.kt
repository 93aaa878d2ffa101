package unnamed

/** The device session store under SubscriptionApprovalSync's name. */
typealias DeviceStore = SessionStore
