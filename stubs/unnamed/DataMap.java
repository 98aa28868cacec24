// Stand-in for the collection library's array map: the message data as a Map.
package unnamed;

public final class DataMap extends MessageData {
    public DataMap(int capacity) {
        super(capacity);
    }

    @Override
    public EntrySet entrySet() {
        return new EntrySet(entries.entrySet());
    }
}
