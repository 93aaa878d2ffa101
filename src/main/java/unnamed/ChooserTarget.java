/*
 * Value holder that pairs a display label with an Intent, with equality, hashing and text form all
 * based on both fields.
 */
package unnamed;

import android.content.Intent;

public final class ChooserTarget {
    @Override
    public final boolean equals(Object other) {
        // Two targets are equal only when both label and intent match; a null label or intent on
        // this object throws NullPointerException.
        if (this != other) {
            if (other instanceof ChooserTarget) {
                ChooserTarget target = (ChooserTarget) other;
                if (this.label.equals(target.label) && this.intent.equals(target.intent)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int result = this.label.hashCode();
        // Uses the same two fields as equals, so equal targets always hash alike.
        return (result * 31) + this.intent.hashCode();
    }

    @Override
    public final String toString() {
        String label = this.label;
        Intent intent = this.intent;
        return "Target(label=" + label + ", intent=" + intent + ")";
    }

    public String label;
    public Intent intent;      
}
