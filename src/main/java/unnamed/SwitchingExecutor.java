package unnamed;

import java.util.concurrent.Executor;

/**
 * IMMEDIATE and DIRECT both run tasks inline on the caller's thread; only mode 0 starts threads.
 */
public final class SwitchingExecutor implements Executor {

    public static final SwitchingExecutor IMMEDIATE = new SwitchingExecutor(2);
    public static final SwitchingExecutor DIRECT = new SwitchingExecutor(1);

    public final int mode;

    public SwitchingExecutor(int mode) {
        this.mode = mode;
    }

    // Mode 0 runs each task on a new thread; every other mode runs it inline.
    @Override
    public final void execute(Runnable runnable) {
        switch (mode) {
            case 0:
                new Thread(runnable).start();
                return;
            default:
                runnable.run();
                return;
        }
    }
}
