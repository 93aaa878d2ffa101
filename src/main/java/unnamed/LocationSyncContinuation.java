/*
 * Continuation for LocationSyncService.synchronize. Each resume stores the value in result, sets
 * the sign bit of label, and calls synchronize again with this same object, which is how the
 * suspended call carries on.
 */
package unnamed;

import com.jcctvpro.jroadsignal.service.LocationSyncService;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LocationSyncContinuation extends ContinuationImpl {

    public Object result;
    public int label;

    public final LocationSyncService service;

    public LocationSyncContinuation(LocationSyncService locationSyncService, ContinuationImpl completion) {
        super(completion);
        service = locationSyncService;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks this continuation as resumed.
        this.label |= Integer.MIN_VALUE;
        return LocationSyncService.synchronize(service, this);
    }
}
