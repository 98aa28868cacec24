/*
 * Holds one shared, unmodifiable empty map for tap intents that carry no extras.
 */
package unnamed;

import java.util.Collections;
import java.util.Map;

/**
 * Extras for a notification's tap intent.
 */
public final class Payloads {
    public static final Map<String, String> EMPTY = Collections.emptyMap();
}
