package unnamed;

/** The command wrapper of SerialExecutor mode 1: an ExecutionTask of variant 8. */
public final class CallbackTask extends ExecutionTask {
    public CallbackTask(int variant) {
        // SerialExecutor mode 1 passes 8.
        super(variant);
    }
}
