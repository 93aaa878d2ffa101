/*
 * Abstract base joining the Bindable and Disposable contracts, adding no members of its own.
 */
package unnamed;

public abstract class AbstractBinder implements Bindable, Disposable {
}
