// Stand-in for the array map's entry set: a view of the map's entries.
package unnamed;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class EntrySet extends AbstractSet<Map.Entry<String, String>> {
    private final Set<Map.Entry<String, String>> entries;

    EntrySet(Set<Map.Entry<String, String>> entries) {
        this.entries = entries;
    }

    @Override
    public Iterator<Map.Entry<String, String>> iterator() {
        return entries.iterator();
    }

    @Override
    public int size() {
        return entries.size();
    }
}
