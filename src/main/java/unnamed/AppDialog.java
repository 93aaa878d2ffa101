package unnamed;

import android.app.AlertDialog;
import android.content.Context;

/** The app's dialog: a platform AlertDialog (a DialogInterface) that callers dismiss. */
public class AppDialog extends AlertDialog {

    public AppDialog(Context context) {
        // Uses the context's default alert dialog theme.
        super(context);
    }
}
