// Stand-in for Play services' com.google.android.gms.tasks.Task (an AAR that can't be had here):
// a result that becomes available later, read through Tasks.await.
package com.google.android.gms.tasks;

import java.util.concurrent.Future;

public class Task<TResult> {
    final Future<TResult> future;

    public Task(Future<TResult> future) {
        this.future = future;
    }
}
