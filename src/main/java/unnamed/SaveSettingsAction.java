/*
 * Runs the settings save as a Kotlin suspend lambda. invoke builds a fresh copy through create and
 * runs its invokeSuspend, which calls saveRadiusSettings with this object as the continuation.
 * label is the only state kept between that first call and the later resume, so the resume skips
 * the call.
 */
package unnamed;

import com.jcctvpro.jroadsignal.feature.incidents.MainActivity;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/** The coroutine body of the settings save: saveRadiusSettings(activity, draft, developerMode). */
public final class SaveSettingsAction extends SuspendLambda implements Function2<Object, Object, Object> {
    private final MainActivity activity;
    private final NotificationSettings draft;
    private final boolean developerMode;
    /**
     * 0 before the save starts, 1 once saveRadiusSettings has been called.
     */
    private int label;

    public SaveSettingsAction(MainActivity activity, NotificationSettings draft, boolean developerMode, Continuation<Object> completion) {
        super(2, completion);
        this.activity = activity;
        this.draft = draft;
        this.developerMode = developerMode;
    }

    @Override
    public Continuation create(Object value, Continuation completion) {
        // Each start gets a new instance, so label begins at 0; the value argument is not used.
        return new SaveSettingsAction(activity, draft, developerMode, completion);
    }

    @Override
    public Object invoke(Object scope, Object completion) {
        return ((SaveSettingsAction) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    protected Object invokeSuspend(Object result) {
        // A resume with a failed result rethrows the save's exception here instead of completing.
        ResultKt.throwOnFailure(result);
        // The first run starts the save; a resumed run (the save finished) only completes.
        if (label == 0) {
            label = 1;
            Object outcome = SaveRadiusSettingsContinuationKt.saveRadiusSettings(activity, draft, developerMode, this);
            // Returning the suspension marker ends this run; saveRadiusSettings later resumes this
            // object, which re-enters invokeSuspend with label 1.
            if (outcome == IntrinsicsKt.getCOROUTINE_SUSPENDED()) return outcome;
        }
        return Unit.INSTANCE;
    }
}
