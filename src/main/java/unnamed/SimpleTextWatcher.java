/*
 * One TextWatcher class serves several input fields, with kind choosing the behaviour and target
 * holding the receiver that each branch casts to the type it needs. Kind 0 acts in onTextChanged,
 * kind 1 in afterTextChanged, and other kinds forward both beforeTextChanged and afterTextChanged
 * to the controller. target must be set to the right type before text events arrive, or the cast
 * fails with ClassCastException.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;

import com.jcctvpro.jroadsignal.feature.incidents.MainActivity;

/* ---------------------------------------------------------
   kind
   0  → re-filters the incident list on text change
   1  → reads a number into the settings draft
   other → forwards to the SettingsHost controller
---------------------------------------------------------- */
public final class SimpleTextWatcher implements TextWatcher
{
    public final int kind;
    
    public SimpleTextWatcher(final int kind) {
        this.kind = kind;
    }
    
    public KeyEvent.Callback target;
    
    private final void handleEditable(final Editable s) {
    }
    
    private final void handleBefore(final int a, final int b, final int c, final CharSequence s) {
    }
    
    private final void handleChange(final int a, final int b, final int c, final CharSequence s) {
    }
    
    private final void handleAfter(final int a, final int b, final int c, final CharSequence s) {
    }
    
    private final void handleCount(final int a, final int b, final int c, final CharSequence s) {
    }
    
    @Override
    public final void afterTextChanged(final Editable s) {
        switch (this.kind) {
            case 0:
                break;
            case 1:
                final MainActivity activity = (MainActivity)
                                              this.target;
                // Nothing happens while the activity's updatingQuietHours or settingsSaving flag
                // is set.
                if (!activity.updatingQuietHours
                &&  !activity.settingsSaving)
                {
                    final Number parsed =
                        NumberParser.parseNumber(String.valueOf(s));
                    if  (parsed != null) {
                        final double value = parsed.doubleValue();
                        // Only finite values in (0, 500] are kept: "250" is stored, while "0",
                        // "-3" or "600" leave the draft unchanged; the Math.abs test also rejects
                        // NaN and infinities.
                        final Number inRange = Math.abs(value) <= Double.MAX_VALUE && value > 0.0 && value <= 500.0
                                               ? parsed
                                               : null;
                        if (inRange != null) {
                            final double entry = inRange.doubleValue();
                            final NotificationSettings draft = activity.settingsDraft;
                            if (draft == null) {
                                RuntimeHelpers.throwUninitialized("settingsDraft");
                                throw null;
                            }
                            // The draft is replaced by a new copy built from the old one and the
                            // parsed value rather than changed in place.
                            activity.settingsDraft = NotificationSettings.copy(draft, entry, null, null, null, 14);
                        }
                    }
                    // Runs after every edit that passes the flag check, even when the text did not
                    // parse or was out of range.
                    activity.markSettingsDirty();
                }
                break;
            default:
                ((SettingsHost) this.target).getController().onAfterChange();
                return;
        }
    }
    
    @Override
    public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        switch (this.kind) {
            case 0:
            case 1:
                break;
            default:
                ((SettingsHost) this.target).getController().onBeforeChange();
                break;
        }
    }
    
    @Override
    public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        switch (this.kind) {
            case 0:
                final MainActivity activity = (MainActivity)
                                              this.target;
                // Re-filtering is skipped while the incident list is empty; otherwise the filtered
                // list is shown with an empty string as second argument.
                if (!activity.incidents.isEmpty()) {
                    activity.showIncidents(
                        activity.filterIncidents(),
                        ""
                    );
                }
                return;
            default:
                return;
        }
    }
    
}
