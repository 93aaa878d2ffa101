package unnamed;

/** A marker object without state; its instances are told apart only by reference. */
public final class Sentinel {
}
