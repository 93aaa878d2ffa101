package unnamed;

/**
 * A SerialExecutor command wrapper: runs the command, then lets the executor hand on its next
 * task. Variant 8 (SerialExecutor mode 1) takes the executor's lock itself, because that mode's
 * scheduleNext does not.
 */
public class ExecutionTask implements Runnable {
    public final int variant;
    public SerialExecutor executor;
    public Runnable command;

    public ExecutionTask(int variant) {
        this.variant = variant;
    }

    @Override
    public void run() {
        // The finally block hands on to the next task even when the command throws, so the queue
        // does not stall on a failing command.
        try {
            command.run();
        } finally {
            switch (variant) {
                case 8:
                    // Taken here because in this mode scheduleNext runs without the lock.
                    synchronized (executor.lock) {
                        executor.scheduleNext();
                    }
                    break;
                default:
                    executor.scheduleNext();
                    break;
            }
        }
    }
}
