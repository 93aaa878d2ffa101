package unnamed;

/** A view whose corner radius a CornerRadiusProperty animates. */
public interface PropertyTarget {
}
