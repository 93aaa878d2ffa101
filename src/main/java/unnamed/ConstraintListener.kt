package unnamed

/** Passes the tracker's new state to the producer as met or not met. */
class ConstraintListener {
    /**
     * Both must be assigned before the first onConstraintChanged; an unset lateinit throws.
     */
    lateinit var controller: ConstraintController
    lateinit var producer: BroadcastSender

    fun onConstraintChanged(state: Any?) {
        producer.trySend(
            if (controller.isConstrained(state)) ConstraintsNotMetState(controller.stopReason()) else ConstraintsMetState.INSTANCE
        )
    }
}
