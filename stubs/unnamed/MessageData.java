// Stand-in for the collection library's simple array map: a String map that keeps insertion order.
package unnamed;

import java.util.AbstractMap;
import java.util.LinkedHashMap;

public abstract class MessageData extends AbstractMap<String, String> {
    final LinkedHashMap<String, String> entries;

    MessageData(int capacity) {
        this.entries = new LinkedHashMap<>(capacity);
    }

    @Override
    public String get(Object key) {
        return entries.get(key);
    }

    @Override
    public String put(String key, String value) {
        return entries.put(key, value);
    }
}
