/*
 * A value key built from a package name, a trust flag and the fixed com.google.android.gms package
 * name. equals and hashCode use the same fields, so equal keys always hash alike, and toString
 * yields only the package name.
 */
package unnamed;

import java.util.Arrays;

public final class PackageKey {
    public final String packageName;
    public final String gmsPackage;
    public final boolean trusted;

    public PackageKey(String packageName, boolean trusted) {
        ArgChecks.checkNotNull(packageName);
        this.packageName = packageName;
        ArgChecks.checkNotNull("com.google.android.gms");
        this.gmsPackage = "com.google.android.gms";
        this.trusted = trusted;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PackageKey)) {
            return false;
        }
        PackageKey packageKey = (PackageKey) obj;
        // The null-to-null comparison and the fixed gms name are identical for every key, so the
        // outcome depends only on packageName and trusted.
        return CloseHelper.areEqual(this.packageName, packageKey.packageName) && CloseHelper.areEqual(this.gmsPackage, packageKey.gmsPackage) && CloseHelper.areEqual(null, null) && this.trusted == packageKey.trusted;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // The null and 4225 slots are constant for every instance, so they shift the hash but
        // never decide which keys collide.
        Object[] fields = new Object[5];
        fields[0] = this.packageName;
        fields[1] = this.gmsPackage;
        fields[2] = null;
        fields[3] = 4225;
        fields[4] = Boolean.valueOf(this.trusted);
        return Arrays.hashCode(fields);
    }

    @Override
    public final String toString() {
        String packageName = this.packageName;
        if (packageName == null) {
            ArgChecks.throwNull(null);
            throw null;
        }
        return packageName;
    }
}
