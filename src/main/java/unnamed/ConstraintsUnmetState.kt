package unnamed

/**
 * The state in which every constraint holds; it is the default that FirstNonDefaultEmitter emits
 * when no candidate reports otherwise.
 */
object ConstraintsUnmetState : ConstraintState()
