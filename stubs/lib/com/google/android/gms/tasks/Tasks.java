// Stand-in for Play services' com.google.android.gms.tasks.Tasks: await blocks until the task has
// finished and returns its result; a failed task throws ExecutionException, as the real one does.
package com.google.android.gms.tasks;

import java.util.concurrent.ExecutionException;

public final class Tasks {
    private Tasks() {
    }

    public static <TResult> TResult await(Task<TResult> task) throws ExecutionException, InterruptedException {
        // This stub has no main-thread check, unlike Play services, whose await throws when called
        // on the main thread.
        return task.future.get();
    }
}
