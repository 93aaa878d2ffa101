package unnamed;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

/**
 * Passes the tapped position to the listener before any dismiss, so the listener gets a dialog
 * that is still open; it stays open when params.q is true.
 */
public final class DialogItemClickListener implements AdapterView.OnItemClickListener {
    public a2 alertParams;
    public DialogHolder dialogHolder;

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        a2 params = this.alertParams;
        DialogInterface.OnClickListener listener = params.o;
        AppDialog dialog = this.dialogHolder.dialog;
        listener.onClick(dialog, position);
        boolean keepOpen = params.q;
        if (!keepOpen) {
            dialog.dismiss();
        }
    }
}
