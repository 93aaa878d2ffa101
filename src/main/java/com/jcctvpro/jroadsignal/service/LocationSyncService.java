package com.jcctvpro.jroadsignal.service;

import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import java.util.concurrent.CancellationException;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.DelayKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;
import unnamed.ApiClient;
import unnamed.BaseService;
import unnamed.CoroutineDispatchers;
import unnamed.DefaultCoroutineExecutor;
import unnamed.DeviceRegistration;
import unnamed.DeviceRegistrationContinuation;
import unnamed.LocationSyncContinuation;
import unnamed.LocationSyncCoroutineKt;
import unnamed.SessionStore;

/**
 * Sends the stored location preference (coordinates and whether location alerts are on) to the
 * server when the system starts it, and sends again after a failure: at most MAX_ATTEMPTS sends,
 * RETRY_DELAY_MS apart. It stops itself when the sync has ended.
 */
public final class LocationSyncService extends BaseService {
    private static final int MAX_ATTEMPTS = 5;
    private static final long RETRY_DELAY_MS = 3000L;
    private static final String TAG = "LocationSync";

    /**
     * A supervisor job keeps one failed sync from cancelling the scope, so later starts can still
     * launch. Cancelling the scope in onDestroy ends every sync that is still running.
     */
    private final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getIO()));

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start launches its own sync. stopSelf(startId) stops the service only if no later
        // start has arrived, so an older sync that finishes first leaves a newer one running.
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (s, completion) -> LocationSyncCoroutineKt.locationSyncRetryCoroutine(this, completion))
                .invokeOnCompletion(cause -> {
                    stopSelf(startId);
                    return Unit.INSTANCE;
                });
        // After the process is killed, the system does not restart the service, so the next sync
        // waits for an explicit start.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // A sync waiting out its retry delay ends here with a CancellationException.
        CoroutineScopeKt.cancel(scope, null);
        super.onDestroy();
    }

    /** One send of the stored preference, under the push token as DeviceRegistrationContinuation 2 sends it. */
    public final Object syncLocation(Continuation<? super Unit> completion) {
        // The session is loaded on the caller's thread; only the request runs on the IO
        // dispatcher.
        DeviceRegistration session = new SessionStore(this, 0).load();
        return DefaultCoroutineExecutor.withContext(CoroutineDispatchers.io,
                new DeviceRegistrationContinuation(session, new ApiClient(), session.fcmToken, null, 2), completion);
    }

    /** Sends until the server takes the preference or MAX_ATTEMPTS sends have failed. */
    public final Object retrySyncLoop(Continuation<? super Unit> completion) {
        // completion must be a ContinuationImpl, otherwise the cast throws ClassCastException.
        return synchronize(this, (ContinuationImpl) completion);
    }

    /**
     * The retry loop in compiled-suspend form; LocationSyncContinuation keeps its state. An even
     * label 2n means: send (after n failed sends); an odd one: the send's result is in.
     */
    public static Object synchronize(LocationSyncService service, ContinuationImpl completion) {
        LocationSyncContinuation state;
        // A set Integer.MIN_VALUE bit marks a resumption of this same state. The bit is cleared
        // before the label is read.
        if (completion instanceof LocationSyncContinuation && (((LocationSyncContinuation) completion).label & Integer.MIN_VALUE) != 0) {
            state = (LocationSyncContinuation) completion;
            state.label -= Integer.MIN_VALUE;
        } else {
            state = new LocationSyncContinuation(service, completion);
        }
        Object result = state.result;
        while (true) {
            // An odd label after resuming means the send's result has arrived, so the send is
            // skipped.
            if (state.label % 2 == 0) {
                // A cancelled delay ends the loop here.
                ResultKt.throwOnFailure(result);
                // The label is raised before the call, so a resumption after suspending lands in
                // the result check.
                state.label++;
                try {
                    // A synchronous throw is turned into a failure, so it is retried like a failed
                    // reply.
                    result = LocationSyncCoroutineKt.locationSyncCoroutine(service, state);
                } catch (Throwable error) {
                    result = ResultKt.createFailure(error);
                }
                if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return result;
                }
            }
            if (!(result instanceof Result.Failure)) {
                return Unit.INSTANCE;
            }
            Throwable error = ((Result.Failure) result).exception;
            // A send made at label 2n leaves the label at 2n+1, so failures is n+1. The first send
            // goes 0 → 1, which is one failure. The fifth goes 8 → 9, which is five failures, and
            // the loop stops. At most 5 sends and 4 waits of 3000 ms.
            int failures = (state.label + 1) / 2;
            // Cancellation is rethrown and never counted as a failed attempt.
            if (error instanceof CancellationException) {
                ResultKt.throwOnFailure(result);
            }
            if (failures >= MAX_ATTEMPTS) {
                Log.e(TAG, "location sync failed after " + failures + " attempts", error);
                return Unit.INSTANCE;
            }
            Log.w(TAG, "location sync failed, retrying", error);
            // An even label makes the resumption after the delay send again.
            state.label = failures * 2;
            result = DelayKt.delay(RETRY_DELAY_MS, state);
            if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
                return result;
            }
        }
    }
}
