/*
 * Holds one shared Sentinel instance, created when the interface initializes.
 */
package unnamed;

public interface Defaults {
    public static final Sentinel SENTINEL = new Sentinel();
}
