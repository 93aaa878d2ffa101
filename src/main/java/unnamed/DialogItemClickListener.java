package unnamed;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

/**
 * Passes the tapped position to the listener before any dismiss, so the listener gets a dialog
 * that is still open; it stays open when params.checked is true.
 */
public final class DialogItemClickListener implements AdapterView.OnItemClickListener {
    public DialogParams alertParams;
    public DialogHolder dialogHolder;

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DialogParams params = this.alertParams;
        DialogInterface.OnClickListener listener = params.itemClickListener;
        AppDialog dialog = this.dialogHolder.dialog;
        listener.onClick(dialog, position);
        boolean keepOpen = params.checked;
        if (!keepOpen) {
            dialog.dismiss();
        }
    }
}
