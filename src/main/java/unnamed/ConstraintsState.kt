package unnamed

/** WorkManager's ConstraintsState. */
typealias ConstraintsState = ConstraintState
