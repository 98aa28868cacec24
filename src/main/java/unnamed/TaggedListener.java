package unnamed;

/**
 * Marker type that adds no members to Listener.
 */
public interface TaggedListener extends Listener {}
