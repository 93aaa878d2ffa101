package unnamed

import kotlinx.coroutines.flow.FlowCollector

class FirstNonDefaultEmitter : suspend (FlowCollector<ConstraintState>, Array<ConstraintState>) -> Unit {
    // Emits the first state that differs from ConstraintsUnmetState, or
    // ConstraintsUnmetState if there is none.
    override suspend fun invoke(collector: FlowCollector<ConstraintState>, candidates: Array<ConstraintState>) {
        // Candidate order sets priority, and an empty array emits ConstraintsUnmetState.
        collector.emit(
            candidates.firstOrNull { it != ConstraintsUnmetState }
                ?: ConstraintsUnmetState,
        )
    }
}
