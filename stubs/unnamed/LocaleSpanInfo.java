// Stand-in for the Flutter accessibility bridge's locale attribute: a span spoken in the language of its tag.
package unnamed;

public final class LocaleSpanInfo extends TextSpanInfo {
    public final String languageTag;

    public LocaleSpanInfo(int start, int end, String languageTag) {
        super(Type.LOCALE, start, end);
        this.languageTag = languageTag;
    }
}
