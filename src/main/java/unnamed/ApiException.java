package unnamed;

import java.io.IOException;

/** A non-2xx reply: the server's message, and the HTTP status in statusCode. */
public final class ApiException extends IOException {
    /**
     * Set after construction; it stays 0 until the thrower sets it.
     */
    public int statusCode;

    public ApiException(String message) {
        super(message);
    }
}
