/*
 * Handles clicks from several MainActivity controls in one listener, choosing the behaviour from
 * the action code fixed at construction. activity is a public field that must be assigned before
 * the first click. Most branches work on the activity's settingsDraft, replacing it through
 * NotificationSettings.copy and then marking settings dirty or launching a save. Others open the
 * settings screen, a filter dialog or a subscription dialog, flip the stored theme, refresh, or go
 * back. Counters and flags such as savedItemCount, lastSettingsTime, developerRadiusMode and
 * settingsSaving live on the activity, so instances with different actions share them.
 */
package unnamed;

import android.app.UiModeManager;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jcctvpro.jroadsignal.R;
import com.jcctvpro.jroadsignal.feature.incidents.MainActivity;

import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import kotlin.Lazy;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

public final class RadiusFilterClickListener implements View.OnClickListener {
    public MainActivity activity;
    /**
     * Action codes: 0 back, 1 developer-mode tap counter, 2 save settings, 3 settings screen, 4
     * filter dialog, 5 theme toggle, 6 clear quiet hours, 7 refresh, 8 subscription dialog; any
     * other value also goes back.
     */
    public final int action;

    public RadiusFilterClickListener(int action) {
        this.action = action;
    }

    @Override
    public final void onClick(View v) {
        int action = this.action;
        MainActivity activity = this.activity;
        switch (action) {
            case 0:
                activity.handleBack();
                return;
            case 1:
                // Five taps within 1.5 seconds of each other toggle the custom radius mode
                long currentTimeMillis = System.currentTimeMillis();
                    // The window is measured from the first tap of a series, because
                    // lastSettingsTime changes only on a reset or when the count is zero. Taps at
                    // 0, 400, 800, 1200 and 1400 ms reach five and toggle. A tap at 1600 ms after
                    // a first tap at 0 resets the count and becomes tap one of a new series.
                    if (currentTimeMillis - activity.lastSettingsTime > 1500) {
                        activity.savedItemCount = 0;
                        activity.lastSettingsTime = currentTimeMillis;
                    }
                    int count = activity.savedItemCount;
                    if (count == 0) {
                        activity.lastSettingsTime = currentTimeMillis;
                    }
                    activity.savedItemCount = count + 1;
                    // The counter is zeroed on toggling, so another five taps are needed to toggle
                    // back.
                    if (activity.savedItemCount >= 5) {
                        activity.savedItemCount = 0;
                        boolean wasDeveloperMode = activity.developerRadiusMode;
                        activity.developerRadiusMode = !wasDeveloperMode;
                        // The draft is rebuilt through copy with 10.0 and mask 14 only when
                        // leaving developer mode; entering it leaves the draft as it is.
                        if (wasDeveloperMode) {
                            NotificationSettings settingsDraft = activity.settingsDraft;
                            if (settingsDraft == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("settingsDraft");
                                throw null;
                            }
                            activity.settingsDraft = NotificationSettings.copy(settingsDraft, 10.0d, null, null, null, 14);
                            activity.markSettingsDirty();
                        }
                        activity.markSettingsDirty();
                        // Maps each preset radius 1, 3, 5 and 10 to its radio button id.
                        // updateRadioButtons gets this map together with the draft's radiusKm,
                        // read after any replacement above.
                        Pair[] pairs = {new Pair(1, Integer.valueOf(R.id.radius1)), new Pair(3, Integer.valueOf(R.id.radius3)), new Pair(5, Integer.valueOf(R.id.radius5)), new Pair(10, Integer.valueOf(R.id.radius10))};
                        Map buttons = CapacityCalc.mapOf(pairs);
                        NotificationSettings currentDraft = activity.settingsDraft;
                        if (currentDraft == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("settingsDraft");
                            throw null;
                        }
                        activity.updateRadioButtons(buttons, currentDraft.radiusKm);
                    }
                return;
            case 2:
                // While a save is in flight the click does nothing, so a second save cannot start
                // on top of it.
                if (!activity.settingsSaving) {
                    if (activity.developerRadiusMode) {
                        EditText editText = (EditText) activity.findViewById(R.id.customRadiusInput);
                        String input = editText.getText().toString();
                        // Input is trimmed before parsing, so " 12.5 " yields 12.5.
                        Double radius = NumberParser.toDoubleOrNull(StringExtensions.trim(input).toString());
                        // Rejects unparsable text, NaN and infinities (the abs check fails for
                        // both), zero or negative values, and anything above 500; for example, 500
                        // passes and 500.1 fails. A rejection sets an error on the field and
                        // returns before any state changes.
                        if (radius == null || !(Math.abs(radius.doubleValue()) <= Double.MAX_VALUE) || radius.doubleValue() <= 0.0d || radius.doubleValue() > 500.0d) {
                            editText.setError("0보다 크고 500 이하로 입력하세요.");
                            return;
                        }
                        NotificationSettings settingsDraft = activity.settingsDraft;
                        if (settingsDraft == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("settingsDraft");
                            throw null;
                        }
                        // Typed input replaces the draft's radius only in developer mode;
                        // otherwise the draft goes into the save as it stands.
                        activity.settingsDraft = NotificationSettings.copy(settingsDraft, radius.doubleValue(), null, null, null, 14);
                    }
                    NotificationSettings settingsDraft = activity.settingsDraft;
                    if (settingsDraft == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("settingsDraft");
                        throw null;
                    }
                    // Quiet hours are rounded down to whole hours
                    Number startMinutes = settingsDraft.quietStartMinutes;
                    // Hours are capped at 23 before converting back to minutes. For example, 615
                    // gives 10 hours and so 600; 1500 gives 25, capped to 23, so 1380. Null stays
                    // null.
                    Integer quietStart = startMinutes != null ? Integer.valueOf(RangeUtils.coerceAtMost(startMinutes.intValue() / 60, 23) * 60) : null;
                    Number endMinutes = settingsDraft.quietEndMinutes;
                    // This copy passes the two rounded quiet values with mask 3; clearing quiet
                    // hours uses the same mask with nulls.
                    NotificationSettings clampedDraft = NotificationSettings.copy(settingsDraft, 0.0d, null, quietStart, endMinutes != null ? Integer.valueOf(RangeUtils.coerceAtMost(endMinutes.intValue() / 60, 23) * 60) : null, 3);
                    NotificationSettings currentDraft = activity.settingsDraft;
                    if (currentDraft == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("settingsDraft");
                        throw null;
                    }
                    // The second copy starts from clampedDraft and passes the current draft's
                    // event detail types, converted by CollectionSets.toSet, with mask 13.
                    NotificationSettings savedDraft = NotificationSettings.copy(clampedDraft, 0.0d, CollectionSets.toSet(currentDraft.eventDetailTypes), null, null, 13);
                    // The flag is read now and passed to the save action by value, so toggling
                    // developer mode later does not affect this save.
                    boolean developerMode = activity.developerRadiusMode;
                    // settingsVersion is bumped and the saving flag raised before the coroutine
                    // launches, so the guard at the top of this branch already holds for any
                    // following click.
                    activity.settingsVersion++;
                    activity.setSettingsSaving(true);
                    TextView textView = activity.radiusSaveText;
                    if (textView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("radiusSaveText");
                        throw null;
                    }
                    textView.setText("설정을 저장하고 있습니다. 잠시 기다려 주세요.");
                    // SaveSettingsAction runs in the activity's lifecycle scope with the saved
                    // draft and the captured developer flag.
                    AppGlobals.launch(LifecycleScopes.lifecycleScope(activity), null, null, new SaveSettingsAction(activity, savedDraft, developerMode, null), 3);
                }
                return;
            case 3:
                activity.showSettingsScreen(true);
                return;
            case 4:
                LinearLayout linearLayout = new LinearLayout(activity);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setPadding(18, 18, 18, 18);
                linearLayout.addView(activity.createTextView("상태", 13.0f, true));
                // Each status option pairs a display label with the key used in its stored
                // preference name.
                Iterable statusOptions = ArrayUtils.asList(new Pair[]{new Pair("진행", "active"), new Pair("종료", "ended")});
                ArrayList statusBoxes = new ArrayList(CollectionUtils.collectionSizeOrDefault(statusOptions));
                Iterator optionIterator = statusOptions.iterator();
                while (optionIterator.hasNext()) {
                    Pair pair = (Pair) optionIterator.next();
                    String label = (String) pair.getFirst();
                    String status = (String) pair.getSecond();
                    CheckBox statusBox = new CheckBox(activity);
                    statusBox.setText(label);
                    // Each status box reads "status_" plus its key. When nothing is stored, active
                    // defaults to checked and ended to unchecked.
                    statusBox.setChecked(activity.getSettingsPrefs().getBoolean("status_" + status, Intrinsics.areEqual(status, "active")));
                    statusBoxes.add(statusBox);
                }
                Iterator statusBoxIterator = statusBoxes.iterator();
                while (statusBoxIterator.hasNext()) {
                    linearLayout.addView((CheckBox) statusBoxIterator.next());
                }
                TextView typeHeader = activity.createTextView("유형", 13.0f, true);
                typeHeader.setPadding(0, 16, 0, 0);
                linearLayout.addView(typeHeader);
                EventCatalog eventCatalog = AppGlobals.catalog;
                // Without a loaded catalog the type list falls back to an empty list, so the
                // dialog shows the type header with no type boxes.
                Iterable types = eventCatalog != null ? eventCatalog.types : null;
                if (types == null) {
                    types = EmptyListHolder.INSTANCE;
                }
                ArrayList typeBoxes = new ArrayList(CollectionUtils.collectionSizeOrDefault(types));
                Iterator typeIterator = types.iterator();
                while (typeIterator.hasNext()) {
                    EventType eventType = (EventType) typeIterator.next();
                    String typeKey = eventType.key;
                    CheckBox typeBox = new CheckBox(activity);
                    typeBox.setText(eventType.label);
                    typeBox.setChecked(activity.getSettingsPrefs().getBoolean("type_".concat(eventType.key), false));
                    // Each type box is stored in a Pair with its key, and this list of pairs is
                    // what the apply listener receives as typeEntries.
                    typeBoxes.add(new Pair(typeKey, typeBox));
                }
                Iterator typeBoxIterator = typeBoxes.iterator();
                while (typeBoxIterator.hasNext()) {
                    linearLayout.addView((CheckBox) ((Pair) typeBoxIterator.next()).getSecond());
                }
                SessionStore sessionStore = activity.sessionStore;
                if (sessionStore == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("sessionStore");
                    throw null;
                }
                LocationPreference locationPreference = sessionStore.getState().preference;
                CheckBox nearbyBox = new CheckBox(activity);
                nearbyBox.setText("내 위치 반경 내");
                nearbyBox.setChecked(activity.getSettingsPrefs().getBoolean("nearby_only", false));
                // The nearby box can only be changed when the stored location preference is
                // enabled and its coordinates pass isValidCoordinate. Its checked state still
                // comes from "nearby_only" either way.
                nearbyBox.setEnabled(locationPreference.enabled && MainActivity.isValidCoordinate(locationPreference.latitude, locationPreference.longitude));
                linearLayout.addView(nearbyBox);
                AlertBuilder alertBuilder = new AlertBuilder(activity);
                DialogParams alertParams = alertBuilder.params;
                alertParams.title = "돌발정보 필터";
                alertParams.view = linearLayout;
                alertParams.neutralButtonText = "취소";
                FilterSaveClickListener filterApplyListener = new FilterSaveClickListener();
                filterApplyListener.statusBoxes = statusBoxes;
                filterApplyListener.typeEntries = typeBoxes;
                filterApplyListener.activity = activity;
                filterApplyListener.nearbyBox = nearbyBox;
                // The store-store fence orders the four listener field writes above before the
                // stores that hand the listener to the dialog parameters.
                VarHandle.storeStoreFence();
                // Only the positive button gets a listener; the neutral button carries the cancel
                // label and no listener is set for it here.
                alertParams.positiveButtonText = "적용";
                alertParams.positiveButtonListener = filterApplyListener;
                alertBuilder.show();
                return;
            case 5:
                Lazy themePrefs = activity.themePrefs;
                // Dark is assumed when nothing is stored. Night mode YES is set when switching to
                // dark, and NO otherwise.
                boolean dark = ((SharedPreferences) themePrefs.getValue()).getBoolean("dark", true);
                ((SharedPreferences) themePrefs.getValue()).edit().putBoolean("dark", !dark).apply();
                // The mode follows the new value, not the one just read. For example, a stored
                // true, or nothing stored, becomes false and selects MODE_NIGHT_NO.
                ThemeUtils.setDefaultNightMode(!dark ? UiModeManager.MODE_NIGHT_YES : UiModeManager.MODE_NIGHT_NO);
                return;
            case 6:
                NotificationSettings settingsDraft = activity.settingsDraft;
                if (settingsDraft == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("settingsDraft");
                    throw null;
                }
                // Uses mask 3 with null for both quiet arguments, the same form the save path uses
                // to pass the rounded quiet values.
                activity.settingsDraft = NotificationSettings.copy(settingsDraft, 0.0d, null, null, null, 3);
                // updatingQuietHours is raised only while both spinners are moved back to position
                // 0, and is lowered before the summary refresh and the dirty mark.
                activity.updatingQuietHours = true;
                AdapterView startSpinner = activity.quietStartSpinner;
                if (startSpinner == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("quietStartSpinner");
                    throw null;
                }
                startSpinner.setSelection(0);
                AdapterView endSpinner = activity.quietEndSpinner;
                if (endSpinner == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("quietEndSpinner");
                    throw null;
                }
                endSpinner.setSelection(0);
                activity.updatingQuietHours = false;
                activity.updateQuietSummary();
                activity.markSettingsDirty();
                return;
            case 7:
                MainActivity.refresh$default(activity, false, 2);
                return;
            case 8:
                activity.showSubscriptionDialog(false, false);
                return;
            // Unknown action codes get the same back handling as action 0.
            default:
                activity.handleBack();
                return;
        }
    }
}
