// Stand-in for the secure-storage plugin's key store configuration: the key name and the preferences file that holds the wrapped app key.
package unnamed;

public final class KeyStoreConfig {
    public static final String DEFAULT_PREFERENCES = "FlutterSecureKeyStorage";
    private final String keyName;
    private final boolean usesDefaultLocation;

    public KeyStoreConfig(String keyName, boolean usesDefaultLocation) {
        this.keyName = keyName;
        this.usesDefaultLocation = usesDefaultLocation;
    }

    public String getKeyName() {
        return keyName;
    }

    public boolean usesDefaultLocation() {
        return usesDefaultLocation;
    }

    public Location defaultLocation() {
        return new Location(DEFAULT_PREFERENCES);
    }

    public Location locationFor(String name) {
        return new Location(DEFAULT_PREFERENCES + "_" + name);
    }

    public static final class Location {
        private final String preferencesName;

        public Location(String preferencesName) {
            this.preferencesName = preferencesName;
        }

        public String getPreferencesName() {
            return preferencesName;
        }
    }
}
