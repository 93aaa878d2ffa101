package unnamed;

/** A coroutine body: result is the value (or failure) the last suspension resumed with. */
public interface SuspendBody {
    /**
     * result may carry a failure instead of a value; check before using it.
     */
    Object invokeSuspend(Object result);
}
