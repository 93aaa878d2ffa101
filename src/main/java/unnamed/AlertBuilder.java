package unnamed;

import android.content.Context;
import android.content.DialogInterface;

/** Builds and shows an AppDialog from its params: title, custom view and the three buttons. */
public final class AlertBuilder {
    public final DialogParams params = new DialogParams();
    private final Context context;

    public AlertBuilder(Context context) {
        this.context = context;
    }

    public AppDialog show() {
        DialogParams p = params;
        // Each show builds a new dialog from the params, so the same builder can show it again.
        AppDialog dialog = new AppDialog(context);
        dialog.setTitle(p.title);
        dialog.setView(p.view);
        // A button shows only when it has a text; unset listeners just close the dialog.
        if (p.positiveButtonText != null) dialog.setButton(AppDialog.BUTTON_POSITIVE, p.positiveButtonText, p.positiveButtonListener);
        // The negative and neutral buttons are never given a listener here, whatever the params
        // hold.
        if (p.negativeButtonText != null) dialog.setButton(AppDialog.BUTTON_NEGATIVE, p.negativeButtonText, (DialogInterface.OnClickListener) null);
        if (p.neutralButtonText != null) dialog.setButton(AppDialog.BUTTON_NEUTRAL, p.neutralButtonText, (DialogInterface.OnClickListener) null);
        dialog.show();
        return dialog;
    }
}
