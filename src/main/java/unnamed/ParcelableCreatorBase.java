/*
 * Empty abstract base that subclasses extend to implement Parcelable.Creator with raw types.
 */
package unnamed;

import android.os.Parcelable;

public abstract class ParcelableCreatorBase implements Parcelable.Creator {
}
