/*
 * Saves the filter dialog's checkbox states to the activity's settings preferences when the dialog
 * button is pressed, then redraws the incident list. The status boxes are keyed by their position,
 * the type entries are (name, CheckBox) pairs keyed by name, and the nearby box becomes a single
 * flag. All writes happen before the refresh, so the new filter reads the values just saved.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import com.jcctvpro.jroadsignal.feature.incidents.MainActivity;

import java.util.ArrayList;

import kotlin.Pair;

public final class FilterSaveClickListener implements DialogInterface.OnClickListener {
    public ArrayList statusBoxes;
    public ArrayList typeEntries;
    public MainActivity activity;
    public CheckBox nearbyBox;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ArrayList statuses = this.statusBoxes;
        ArrayList types = this.typeEntries;
        MainActivity activity = this.activity;
        CheckBox nearby = this.nearbyBox;
        
        int statusIndex = 0;
        for (Object item : statuses) {
            int idx = statusIndex++;
            // The index goes negative only after int overflow, which is reported as an error
            // instead of writing a bad key.
            if (idx < 0) {
                ArrayUtils.throwCountOverflow();
                throw null;
            }
            CheckBox checkBox = (CheckBox) item;
            // The first status box is for active incidents, the rest for ended ones.
            String key = idx == 0 ? "active" : "ended";
            SharedPreferences settings = activity.getSettingsPrefs();
            SharedPreferences.Editor editor = settings.edit();
            // The resulting keys are status_active for the first box and status_ended for every
            // later one.
            editor.putBoolean("status_" + key, checkBox.isChecked()).apply();
        }

        for (Object entry : types) {
            Pair typeEntry = (Pair) entry;
            String typeName = (String) typeEntry.getFirst();
            CheckBox checkBox = (CheckBox) typeEntry.getSecond();
            
            SharedPreferences settings = activity.getSettingsPrefs();
            SharedPreferences.Editor editor = settings.edit();
            // Keys take the form type_<name>; for example a pair ("accident", box) writes
            // type_accident.
            editor.putBoolean("type_" + typeName, checkBox.isChecked()).apply();
        }

        SharedPreferences settings = activity.getSettingsPrefs();
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("nearby_only", nearby.isChecked()).apply();
        
        // Runs last because apply updates the in-memory preferences at once, so filterIncidents
        // sees every value written above; an empty string is passed as the second argument.
        activity.showIncidents(activity.filterIncidents(), "");
    }
}
