// Stand-in for the collection library's array set: a set that keeps the order entries were added in.
package unnamed;

import java.util.LinkedHashSet;

/**
 * Backed by LinkedHashSet, unlike androidx ArraySet, which iterates in order of its sorted hash
 * array.
 */
public final class CompactSet extends LinkedHashSet<Object> {
    public CompactSet(int capacity) {
        super(capacity);
    }
}
