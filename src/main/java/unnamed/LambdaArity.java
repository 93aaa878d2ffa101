package unnamed;

import kotlin.jvm.internal.TypeIntrinsics;

/** Checks that a block is a function of the expected arity before it is invoked. */
public final class LambdaArity {

    private LambdaArity() {
    }

    /** Throws ClassCastException when block is not a function taking arity arguments. */
    public static void checkLambdaArity(int arity, Object block) {
        // Only checks the type; the caller still casts and invokes the block.
        TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, arity);
    }
}
