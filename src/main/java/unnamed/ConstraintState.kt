package unnamed

/** Whether the constraints of a piece of work currently hold (WorkManager's ConstraintsState). */
sealed class ConstraintState
