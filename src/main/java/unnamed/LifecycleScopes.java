package unnamed;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleOwnerKt;
import kotlinx.coroutines.CoroutineScope;

/** androidx's lifecycleScope: cancelled when the owner is destroyed. */
public final class LifecycleScopes {
    private LifecycleScopes() {
    }

    public static CoroutineScope lifecycleScope(LifecycleOwner owner) {
        // Work launched in this scope is cancelled when the owner is destroyed.
        return LifecycleOwnerKt.getLifecycleScope(owner);
    }
}
