package unnamed;

import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobSupport;

/**
 * kotlinx's JobSupport (the job state machine: children, cancellation, completion handlers) under
 * the member names the project's coroutines use.
 */
@SuppressWarnings("deprecation")
public abstract class JobBase extends JobSupport {

    /**
     * With active false, the job stays new until it is started.
     */
    public JobBase(final boolean active) {
        super(active);
    }

    /** Makes this job a child of parent; a null parent leaves it a root job. */
    protected final void attachParent(final Job parent) {
        // A job has at most one parent, so this should run once before the job is used.
        initParentJob(parent);
    }

    /**
     * Completes the job with the given state, or a CompletedExceptionally for a failure. Returns
     * JobStates.COMPLETING_WAITING while children still run; throws if already completing.
     */
    protected final Object tryComplete(final Object proposedState) {
        // Compare the result with JobStates.COMPLETING_WAITING by identity.
        return makeCompletingOnce$kotlinx_coroutines_core(proposedState);
    }

    /** Message of the CancellationException this job is cancelled with. */
    public abstract String getCancelName();

    /** Called once with the final state of the job. */
    public abstract void onResult(Object state);

    /** Called with an exception that a completion handler threw. */
    public abstract void notifyCancellation(Throwable cause);

    @Override
    protected final String cancellationExceptionMessage() {
        return getCancelName();
    }

    @Override
    protected final void onCompletionInternal(final Object state) {
        // state is a CompletedExceptionally when the job failed or was cancelled.
        onResult(state);
    }

    @Override
    public final void handleOnCompletionException$kotlinx_coroutines_core(final Throwable exception) {
        // Overridden so that an exception from a completion handler goes to notifyCancellation
        // instead of the default handling.
        notifyCancellation(exception);
    }
}
