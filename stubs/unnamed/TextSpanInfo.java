// Stand-in for the Flutter accessibility bridge's string attribute: one typed span over [start, end) of a label.
package unnamed;

public class TextSpanInfo {
    public final Type type;
    public final int start;
    public final int end;

    public TextSpanInfo(Type type, int start, int end) {
        this.type = type;
        this.start = start;
        this.end = end;
    }

    /** SPELL_OUT is read out letter by letter; LOCALE is spoken in its own language. */
    public enum Type {
        SPELL_OUT,
        /**
         * A LOCALE span carries no locale tag here, unlike the bridge's locale attribute.
         */
        LOCALE
    }
}
