package unnamed;

import kotlin.jvm.functions.Function2;

/**
 * A suspend block taking a receiver: invoke(receiver, continuation) runs it and returns its value
 * or COROUTINE_SUSPENDED.
 */
public interface CoroutineLambda extends Function2<Object, Object, Object> {
}
