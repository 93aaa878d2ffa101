package unnamed;

import kotlin.Unit;

/** The project's name for kotlin's Unit value. */
public final class UnitValue {
    /**
     * The same object as Unit.INSTANCE, so identity checks against either match.
     */
    public static final Unit INSTANCE = Unit.INSTANCE;

    private UnitValue() {
    }
}
