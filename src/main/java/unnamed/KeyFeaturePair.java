/*
 * Immutable value that pairs a service key with a feature; equality and hashing use both fields,
 * so pairs with equal key and equal feature match as map keys.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import java.util.Arrays;

public final class KeyFeaturePair {
    public final ServiceKey key;
    public final ServiceFeature feature;

    public KeyFeaturePair(ServiceKey key, ServiceFeature feature) {
        this.key = key;
        this.feature = feature;
    }

    public final boolean equals(Object other) {
        if (other == null || !(other instanceof KeyFeaturePair)) {
            return false;
        }
        KeyFeaturePair pair = (KeyFeaturePair) other;
        if (Intrinsics.areEqual(this.key, pair.key)) {
            return Intrinsics.areEqual(this.feature, pair.feature);
        }
        return false;
    }

    public final int hashCode() {
        // Hashes both fields together, so pairs that equals treats as equal get equal hash codes;
        // null fields are accepted here and in equals.
        return Arrays.hashCode(new Object[]{this.key, this.feature});
    }

    public final String toString() {
        DelegateHelper stringHelper = new DelegateHelper(this);
        stringHelper.add(this.key, "key");
        stringHelper.add(this.feature, "feature");
        return stringHelper.toString();
    }
}
