package unnamed

/** A constraint does not hold; reason is the stop reason handed to the work. */
class ConstraintsNotMetState(@JvmField val reason: Int) : ConstraintState()
