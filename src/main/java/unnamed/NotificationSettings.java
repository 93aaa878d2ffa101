/*
 * Value type holding radiusKm, eventDetailTypes and the nullable quietStartMinutes and
 * quietEndMinutes in final fields. copy builds a new instance from the supplied values but takes
 * the original's field wherever the matching mask bit is set. equals, hashCode and toString all
 * cover the four fields.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import java.util.Set;

public final class NotificationSettings {
    public final double radiusKm;

    public final Set<String> eventDetailTypes;

    public final Integer quietStartMinutes;

    public final Integer quietEndMinutes;

    public NotificationSettings(
            double radiusKm,
            Set<String> eventDetailTypes,
            Integer quietStartMinutes,
            Integer quietEndMinutes) {
        this.radiusKm = radiusKm;
        this.eventDetailTypes = eventDetailTypes;
        this.quietStartMinutes = quietStartMinutes;
        this.quietEndMinutes = quietEndMinutes;
    }

    /**
     * Copies the settings; each bit of mask keeps the original's value for that field.
     */
    public static NotificationSettings copy(NotificationSettings settings, double radiusKm, Set eventDetailTypes, Integer quietStartMinutes, Integer quietEndMinutes, int mask) {
        // Bits 1, 2, 4 and 8 map to radiusKm, eventDetailTypes, quietStartMinutes and
        // quietEndMinutes. For example, mask 5 keeps the original radius and quiet start and uses
        // the passed types and quiet end.
        double newRadiusKm = radiusKm;
        if ((mask & 1) != 0) {
            newRadiusKm = settings.radiusKm;
        }
        Set newEventDetailTypes = eventDetailTypes;
        if ((mask & 2) != 0) {
            newEventDetailTypes = settings.eventDetailTypes;
        }

        Integer newQuietStart = quietStartMinutes;
        if ((mask & 4) != 0) {
            newQuietStart = settings.quietStartMinutes;
        }

        Integer newQuietEnd = quietEndMinutes;
        if ((mask & 8) != 0) {
            newQuietEnd = settings.quietEndMinutes;
        }

        return new NotificationSettings(newRadiusKm, newEventDetailTypes, newQuietStart, newQuietEnd);
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof NotificationSettings) {
                NotificationSettings settings = (NotificationSettings) other;
                // Double.compare treats two NaN radii as equal and 0.0 and -0.0 as different,
                // which matches Double.hashCode. The Integer fields compare null-safely, while
                // this.eventDetailTypes must be non-null.
                if (Double.compare(this.radiusKm, settings.radiusKm) != 0 || !this.eventDetailTypes.equals(settings.eventDetailTypes) || !Intrinsics.areEqual(this.quietStartMinutes, settings.quietStartMinutes) || !Intrinsics.areEqual(this.quietEndMinutes, settings.quietEndMinutes)) {
                    return false;
                }
            } else {
                return false;
            }
        }

        return true;
    }

    @Override
    public final int hashCode() {
        int hash = Double.hashCode(this.radiusKm);
        int part = this.eventDetailTypes.hashCode();
        // Fields combine with multiplier 31 in declaration order: ((h(radius)*31 + h(types))*31 +
        // h(start))*31 + h(end). A null quiet value contributes 0, so equal objects that hold
        // nulls still hash alike.
        hash = (hash * 31 + part) * 31;
        part = 0;
        Integer value = this.quietStartMinutes;
        if (value == null) {
            value = 0;
        } else {
            value = value.hashCode();
        }

        hash = (hash + value) * 31;
        value = this.quietEndMinutes;
        if (value != null) {
            part = value.hashCode();
        }

        return hash + part;
    }

    @Override
    public final String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("NotificationSettings(");
        sb.append("radiusKm=");
        sb.append(this.radiusKm);
        sb.append(", ");
        sb.append("eventDetailTypes=");
        sb.append(this.eventDetailTypes);
        sb.append(", ");
        sb.append("quietStartMinutes=");
        sb.append(this.quietStartMinutes);
        sb.append(", ");
        sb.append("quietEndMinutes=");
        sb.append(this.quietEndMinutes);
        sb.append(")");
        return sb.toString();
    }
}
