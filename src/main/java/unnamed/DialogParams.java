/*
 * Plain holder of the settings for one dialog: title, icon, three button labels, list items or an
 * adapter with the checked item, custom views, an inflater, a themed context, and cancel, dismiss
 * and click listeners. It has no behaviour, and unset fields keep Java defaults.
 */
package unnamed;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;

public final class DialogParams {

    public View customView;
    public CharSequence[] items;
    public Drawable icon;
    public String neutralButtonText;
    public String negativeButtonText;
    public String positiveButtonText;
    public CharSequence title;
    public boolean checked;
    public boolean cancelable;
    public DialogInterface.OnCancelListener onCancelListener;
    public DialogInterface.OnDismissListener onDismissListener;
    public DialogInterface.OnClickListener itemClickListener;
    public DialogInterface.OnClickListener positiveButtonListener;
    public int checkedItem;
    public View view;
    public LayoutInflater inflater;
    public ListAdapter adapter;
    public ContextThemeWrapper context;
}
