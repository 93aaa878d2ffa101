package unnamed;

import android.os.Bundle;

/** A received push message with its extras bundle. */
public class RemoteNotification {

    private final Bundle data;

    public RemoteNotification(Bundle data) {
        this.data = data;
    }

    /**
     * The return type is Object, so a caller must cast it to reach Bundle methods.
     */
    public Object getData() {
        return data;
    }
}
