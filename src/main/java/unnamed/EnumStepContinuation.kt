/*
 * Walks the steps in order, starting table tracking for ordinal 1 and stopping it for ordinal 2,
 * while ordinal 0 steps do nothing.
 */
package unnamed

/** Runs each step against [state], passing the step's position in [steps]. */
suspend fun runSteps(steps: Array<StepKind>, locationDao: LocationDao, state: StepState) {
    var index = 0
    steps.forEach { step ->
        when (step.ordinal) {
            // Every branch increments index, so the third step gets 2.
            0 -> index++
            1 -> {
                LocationDao.startTrackingTable(locationDao, state, index)
                index++
            }
            2 -> {
                LocationDao.stopTrackingTable(locationDao, state, index)
                index++
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }
}
