package unnamed;

import kotlinx.coroutines.JobSupportKt;

/** States a job's completion attempt can report. */
public final class JobStates {
    /** The job is completing but still waits for its children. */
    public static final Object COMPLETING_WAITING = JobSupportKt.COMPLETING_WAITING_CHILDREN;

    private JobStates() {
    }
}
