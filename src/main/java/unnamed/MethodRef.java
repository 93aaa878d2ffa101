package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * A bound reference to a one-argument method (kotlin's receiver::name): invoke(x) calls the
 * owner's method of that name on the receiver.
 */
public final class MethodRef extends FunctionReferenceImpl implements Function1 {
    private final Method method;

    // The two trailing ints are R8's merged-class selectors, always 0 for a plain reference.
    public MethodRef(int arity, Object receiver, Class owner, String name, String signature, int flags,
            int mergedKind, int mergedFlags) {
        super(arity, receiver, owner, name, signature, flags);
        Method found = null;
        // getMethods lists only public methods, inherited ones included.
        for (Method m : owner.getMethods()) {
            // When several methods match the name and parameter count, the last one listed is
            // used.
            if (m.getName().equals(name) && m.getParameterCount() == arity) {
                found = m;
            }
        }
        // A missing method fails when the reference is built, not on the first invoke.
        if (found == null) {
            throw new IllegalArgumentException("No method " + name + " on " + owner.getName());
        }
        this.method = found;
    }

    @Override
    public Object invoke(Object argument) {
        try {
            // For a static method the receiver is ignored.
            return method.invoke(getBoundReceiver(), argument);
        } catch (InvocationTargetException e) {
            // The method's own exception leaves unwrapped.
            throw MethodRef.<RuntimeException>sneakyThrow(e.getCause());
        } catch (IllegalAccessException e) {
            // This is reached only when the found method cannot be accessed; the error is wrapped
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so any Throwable, checked ones included, is rethrown as it is. The
        // return type only lets callers write throw.
        throw (T) thrown;
    }
}
