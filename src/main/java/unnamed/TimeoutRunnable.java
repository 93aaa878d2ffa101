package unnamed;

import android.os.CancellationSignal;

/** Gives up on the current-location request: cancels it and hands the consumer "no fix". */
public final class TimeoutRunnable implements Runnable {
    public final CurrentLocationConsumer consumer;
    public final CancellationSignal signal;

    public TimeoutRunnable(CurrentLocationConsumer consumer, CancellationSignal signal) {
        this.consumer = consumer;
        this.signal = signal;
    }

    @Override
    public void run() {
        // Cancelled before the null is handed over, so the request ends before the consumer
        // reacts.
        signal.cancel();
        consumer.accept(null);
    }
}
