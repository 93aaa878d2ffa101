/*
 * Queues submitted commands and hands them to a delegate executor, giving it only the task held in
 * active until scheduleNext runs again. execute wraps each command in a task object that records
 * this executor, appends it to tasks, and calls scheduleNext only when nothing is active.
 * scheduleNext polls the head into active and dispatches it, leaving active null when the queue is
 * empty. The mode fixed at construction picks the wrapper type and how the delegate is cast, and
 * tasks, delegate and lock must be assigned before the first execute.
 */
package unnamed;

import java.lang.invoke.VarHandle;
import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public final class SerialExecutor implements Executor {
    public ArrayDeque tasks;
    public Executor delegate;
    public Runnable active;
    public final int mode;
    public Object lock;

    public SerialExecutor(int mode) {
        this.mode = mode;
    }

    public final void scheduleNext() {
        switch (this.mode) {
            case 0: {
                // Polling and setting active together under the lock stops a concurrent execute
                // from seeing active as null and dispatching a second task.
                synchronized (this.lock) {
                    Runnable next = (Runnable) this.tasks.poll();
                    this.active = next;
                    // An empty queue leaves active null, so the next execute starts dispatching
                    // again.
                    if (next != null) {
                        ((SwitchingExecutor) this.delegate).execute(next);
                    }
                    return;
                }
            }
            case 1: {
                // Mode 1 takes no lock here; when it is called from execute, the lock is already
                // held.
                Runnable next = (Runnable) this.tasks.poll();
                this.active = next;
                if (next != null) {
                    ((ExecutorService) this.delegate).execute(next);
                }
                return;
            }
            default: {
                synchronized (this.lock) {
                    Runnable next = (Runnable) this.tasks.poll();
                    this.active = next;
                    if (next != null) {
                        this.delegate.execute(next);
                    }
                }
                return;
            }
        }
    }

    @Override
    public final void execute(Runnable command) {
        switch (this.mode) {
            case 0: {
                synchronized (this.lock) {
                    ArrayDeque<ExecutionTask> taskList = this.tasks;
                    ExecutionTask task = new ExecutionTask(0);
                    task.executor = this;
                    task.command = command;
                    // The fence makes the executor and command writes visible before the task is
                    // queued, so the thread that later runs the task sees both set.
                    VarHandle.storeStoreFence();
                    taskList.add(task);
                    if (this.active == null) {
                        // scheduleNext takes the same lock again, which is allowed because Java
                        // monitors are reentrant.
                        scheduleNext();
                    }
                }
                return;
            }
            case 1: {
                synchronized (this.lock) {
                    ArrayDeque<CallbackTask> taskList = this.tasks;
                    // Mode 1 wraps commands in a CallbackTask, while the other modes use
                    // ExecutionTask.
                    CallbackTask task = new CallbackTask(8);
                    task.executor = this;
                    task.command = command;
                    VarHandle.storeStoreFence();
                    taskList.add(task);
                    if (this.active == null) {
                        scheduleNext();
                    }
                }
                return;
            }
            default: {
                // A null command throws NullPointerException here before anything is queued; modes
                // 0 and 1 have no such check.
                command.getClass();
                synchronized (this.lock) {
                    ArrayDeque<ExecutionTask> taskList = this.tasks;
                    ExecutionTask task = new ExecutionTask(14);
                    task.command = command;
                    task.executor = this;
                    VarHandle.storeStoreFence();
                    // On an unbounded ArrayDeque, offer behaves the same as add.
                    taskList.offer(task);
                    if (this.active == null) {
                        scheduleNext();
                    }
                }
                return;
            }
        }
    }
}
