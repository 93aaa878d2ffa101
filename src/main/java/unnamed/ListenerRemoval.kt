package unnamed

/** Run when tracking ends: takes the listener off the controller's tracker. */
class ListenerRemoval(@JvmField val variant: Int) : Runnable {
    lateinit var controller: ConstraintController
    lateinit var listener: ConstraintListener

    /**
     * Both lateinit fields must be set before run, or the access throws.
     */
    override fun run() = controller.tracker.removeListener(listener)
}
