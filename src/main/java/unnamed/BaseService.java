/*
 * Declares an abstract Android Service base whose one constant, DEFAULT_START_FLAGS, is set to
 * zero.
 */
package unnamed;

import android.app.Service;

public abstract class BaseService extends Service {
    public static final int DEFAULT_START_FLAGS;

    static {
        DEFAULT_START_FLAGS = 0;
    }
}
