package unnamed;

/** A text field's host whose controller hears of the field's edits (SimpleTextWatcher's other kinds). */
public interface SettingsHost {
    Controller getController();

    interface Controller {
        /**
         * Paired with onAfterChange around each edit of the field.
         */
        void onBeforeChange();

        void onAfterChange();
    }
}
