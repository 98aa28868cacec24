// Stand-in for small library helpers: the switch index of an enum value and string joining.
package unnamed;

public final class Helpers {
    private Helpers() {
    }

    public static int ordinalOf(Enum<?> value) {
        return value.ordinal();
    }

    public static String concat(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
