package unnamed;

import kotlinx.coroutines.Job;

/** Keys for looking up elements of a coroutine context. */
public final class ContextKeys {
    /**
     * Pass to a context's get to find its Job, or null when there is none.
     */
    public static final Job.Key JOB = Job.Key;

    private ContextKeys() {
    }
}
