package unnamed;

import java.util.Arrays;

/**
 * Equality and hashing cover packageName, the fixed gmsPackage and trusted; the remaining slots
 * are constants.
 */
public final class PackageKey {
    public final String packageName;
    public final String gmsPackage;
    public final boolean trusted;

    public PackageKey(String str, boolean trusted) {
        ArgChecks.checkNotNull(str);
        this.packageName = str;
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
        return CloseHelper.areEqual(this.packageName, packageKey.packageName) && CloseHelper.areEqual(this.gmsPackage, packageKey.gmsPackage) && CloseHelper.areEqual((Object) null, (Object) null) && this.trusted == packageKey.trusted;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // The null and 4225 slots are the same for every instance, so they never split keys that
        // equals treats as equal.
        Object[] objArr = new Object[5];
        objArr[0] = this.packageName;
        objArr[1] = this.gmsPackage;
        objArr[2] = null;
        Integer num = 4225;
        objArr[3] = num;
        Boolean valueOf = Boolean.valueOf(this.trusted);
        objArr[4] = valueOf;
        return Arrays.hashCode(objArr);
    }

    @Override
    public final String toString() {
        String str = this.packageName;
        // A null packageName never returns a string; this path always ends in a throw.
        if (str == null) {
            ArgChecks.throwNull(null);
            throw null;
        }
        return str;
    }
}
