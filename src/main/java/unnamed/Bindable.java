package unnamed;

/** Marker for objects that can be bound; declares no members. */
public interface Bindable {
}
