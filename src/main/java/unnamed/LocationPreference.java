/*
 * Holds an enabled flag, a latitude/longitude point, a radius, a list of event detail types and
 * two optional quiet-time minute values, all in final fields. Equality and hashing cover all seven
 * fields. copy builds a new instance that can replace only the first three fields and carries the
 * rest over unchanged. The radius filter dialog reads enabled, latitude and longitude from one of
 * these to decide whether its nearby checkbox can be ticked.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import java.util.List;

public final class LocationPreference {
    public final boolean enabled;
    public final double latitude;
    public final double longitude;
    public final double radiusKm;
    /**
     * Raw List whose own equals and hashCode are used directly, so element order and element
     * equality decide whether two preferences match.
     */
    public final List eventDetailTypes;
    /**
     * Nullable, as is quietEndMinutes: two nulls are equal in equals, and null contributes 0 to
     * the hash.
     */
    public final Integer quietStartMinutes;
    public final Integer quietEndMinutes;

    public LocationPreference(boolean enabled, double latitude, double longitude, double radiusKm, List eventDetailTypes, Integer quietStartMinutes, Integer quietEndMinutes) {
        this.enabled = enabled;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radiusKm = radiusKm;
        this.eventDetailTypes = eventDetailTypes;
        this.quietStartMinutes = quietStartMinutes;
        this.quietEndMinutes = quietEndMinutes;
    }

    /**
     * In defaultsMask, a set bit keeps the existing field and a clear bit takes the argument: bit
     * 1 is enabled, bit 2 latitude, bit 4 longitude. For example, mask 6 keeps latitude and
     * longitude but uses enabledValue for enabled.
     */
    public static LocationPreference copy(LocationPreference locationPreference, boolean enabledValue, double latValue, double lonValue, int defaultsMask) {
        boolean enabled;
        double latitude, longitude;
        if ((defaultsMask & 1) != 0) {
            enabled = locationPreference.enabled;
        } else {
            enabled = enabledValue;
        }
        if ((defaultsMask & 2) != 0) {
            latitude = locationPreference.latitude;
        } else {
            latitude = latValue;
        }
        if ((defaultsMask & 4) != 0) {
            longitude = locationPreference.longitude;
        } else {
            longitude = lonValue;
        }
        // The mask has no bits for the radius, detail types or quiet minutes, so these always come
        // from the source. The list reference itself is shared with the new instance, not
        // duplicated.
        double radiusKm = locationPreference.radiusKm;
        List eventDetailTypes = locationPreference.eventDetailTypes;
        Integer quietStartMinutes = locationPreference.quietStartMinutes;
        Integer quietEndMinutes = locationPreference.quietEndMinutes;
        return new LocationPreference(enabled, latitude, longitude, radiusKm, eventDetailTypes, quietStartMinutes, quietEndMinutes);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof LocationPreference) {
                LocationPreference locationPreference = (LocationPreference) obj;
                // Double.compare makes two NaN coordinates equal while 0.0 and -0.0 differ.
                // Intrinsics.areEqual treats two nulls as equal.
                if (enabled == locationPreference.enabled
                        && Double.compare(latitude, locationPreference.latitude) == 0
                        && Double.compare(longitude, locationPreference.longitude) == 0
                        && Double.compare(radiusKm, locationPreference.radiusKm) == 0
                        && eventDetailTypes.equals(locationPreference.eventDetailTypes)
                        && Intrinsics.areEqual(quietStartMinutes, locationPreference.quietStartMinutes)
                        && Intrinsics.areEqual(quietEndMinutes, locationPreference.quietEndMinutes)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int hashCode = Boolean.hashCode(enabled);
            // Each step adds the next field's hash to the running total and multiplies by 31; the
            // last field is added without a final multiply. Double.hashCode agrees with
            // Double.compare on NaN and signed zero, which keeps the hash consistent with equals.
            // For example, with enabled true the seed is 1231, so hashCode2 is
            // (Double.hashCode(latitude) + 38161) * 31.
            int hashCode2 = (Double.hashCode(latitude) + (hashCode * 31)) * 31;
            int hashCode3 = (Double.hashCode(longitude) + hashCode2) * 31;
            int hashCode4 = (Double.hashCode(radiusKm) + hashCode3) * 31;
            int hashCode5 = (eventDetailTypes.hashCode() + hashCode4) * 31;
            Integer quietStartMinutes = this.quietStartMinutes;
            int hashCode6 = (hashCode5 + (quietStartMinutes == null ? 0 : quietStartMinutes.hashCode())) * 31;
            Integer quietEndMinutes = this.quietEndMinutes;
            return hashCode6 + (quietEndMinutes != null ? quietEndMinutes.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "LocationPreference(enabled=" + enabled + ", latitude=" + latitude + ", longitude=" + longitude + ", radiusKm=" + radiusKm + ", eventDetailTypes=" + eventDetailTypes + ", quietStartMinutes=" + quietStartMinutes + ", quietEndMinutes=" + quietEndMinutes + ")";
    }
}
