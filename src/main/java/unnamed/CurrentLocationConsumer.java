/*
 * Handles the one-shot current-location result for MainActivity, alongside a timeout runnable
 * posted on the handler, with the shared flag letting only one of them act. On a null location it
 * closes the location dialog and shows a failure toast. Otherwise it turns location alerts on at
 * the new coordinates, saves that preference to the session store, and refreshes push
 * registration. It then reports the radius in a toast, closes the dialog and finally runs the
 * optional callback.
 */
package unnamed;

import android.location.Location;
import android.os.Handler;

import com.jcctvpro.jroadsignal.feature.incidents.MainActivity;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class CurrentLocationConsumer implements Consumer {
    public AtomicBoolean called;
    public Handler handler;
    public TimeoutRunnable timeoutRunnable;
    public MainActivity activity;
    public Callback callback;

    @Override
    public final void accept(Object result) {
        AtomicBoolean called = this.called;
        Handler handler = this.handler;
        TimeoutRunnable timeoutRunnable = this.timeoutRunnable;
        MainActivity mainActivity = this.activity;
        Callback callback = this.callback;
        Location location = (Location) result;
        // Only the first of the location result and the timeout is handled.
        if (called.compareAndSet(false, true)) {
            // Cancels the pending timeout so it cannot fire after the result has been handled.
            handler.removeCallbacks(timeoutRunnable);
            if (location == null) {
                AppDialog dialog = mainActivity.locationDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                mainActivity.locationDialog = null;
                mainActivity.showToast("현재 위치를 확인하지 못했습니다. 위치 설정을 확인한 뒤 다시 시도해 주세요.");
                return;
            }
            SessionStore store = mainActivity.sessionStore;
            if (store != null) {
                // Copies the stored preference with enabled set to true and the new latitude and
                // longitude; the trailing 120 is passed through to copy as given.
                LocationPreference locationPreference = LocationPreference.copy(store.getState().preference, true, location.getLatitude(), location.getLongitude(), 120);
                SessionStore storeToUpdate = mainActivity.sessionStore;
                if (storeToUpdate != null) {
                    storeToUpdate.updatePreference(locationPreference);
                    SessionStore updatedStore = mainActivity.sessionStore;
                    if (updatedStore != null) {
                        String fcmToken = updatedStore.getState().fcmToken;
                        // A missing or blank token goes through registerFcmToken to obtain one,
                        // while an existing token is sent from a coroutine in the activity's
                        // lifecycle scope.
                        if (fcmToken == null || StringsKt.isBlank(fcmToken)) {
                            mainActivity.registerFcmToken(null);
                        } else {
                            AppGlobals.launch(LifecycleScopes.lifecycleScope(mainActivity), null, null, new SuspendLambdaTask(mainActivity, fcmToken, null, 7), 3);
                        }
                        double radiusKm = locationPreference.radiusKm;
                        int wholeKm = (int) radiusKm;
                        // Whole radii print without a decimal, so 5.0 becomes "5" and 2.5 stays
                        // "2.5".
                        mainActivity.showToast("현재 위치 기준 " + ((radiusKm > wholeKm ? 1 : (radiusKm == wholeKm ? 0 : -1)) == 0 ? String.valueOf(wholeKm) : String.valueOf(radiusKm)) + " 알림을 켰습니다.");
                        AppDialog dialog = mainActivity.locationDialog;
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        mainActivity.locationDialog = null;
                        // The callback runs only on success, after the dialog is gone.
                        if (callback != null) {
                            callback.onComplete();
                            return;
                        }
                        return;
                    }
                    // Each null store along the way ends here with Kotlin's uninitialized-property
                    // exception naming sessionStore.
                    Intrinsics.throwUninitializedPropertyAccessException("sessionStore");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("sessionStore");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("sessionStore");
            throw null;
        }
    }
}
