package unnamed;

/** Owner of a shown dialog: list-item clicks are reported to, and dismiss, this dialog. */
public final class DialogHolder {
    /**
     * Null until a dialog is shown; it must be set before item clicks arrive.
     */
    public AppDialog dialog;
}
