package unnamed;

import kotlin.Result;

/** Reads a kotlin Result value as passed to resumeWith. */
public final class ResultBox {

    private ResultBox() {
    }

    /** The failure's exception, or null for a successful result. */
    public static Throwable exceptionOrNull(Object result) {
        // A success holds the bare value, so anything other than Result.Failure counts as success.
        return result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
    }
}
