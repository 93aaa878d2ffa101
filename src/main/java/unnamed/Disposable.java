package unnamed;

/** Marker for objects that hold something to release; declares no members. */
public interface Disposable {
}
