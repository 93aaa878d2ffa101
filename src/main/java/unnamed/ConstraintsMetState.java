package unnamed;

/** The constraints-met state (WorkManager's ConstraintsMet), which this project calls ConstraintsUnmetState. */
public final class ConstraintsMetState {
    /**
     * The same object as ConstraintsUnmetState.INSTANCE, so identity checks between them hold.
     */
    public static final ConstraintsUnmetState INSTANCE = ConstraintsUnmetState.INSTANCE;

    private ConstraintsMetState() {
    }
}
