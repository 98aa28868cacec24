/*
 * Kotlin function that turns one map entry into one encoded form pair, suitable for joining
 * entries into a request body.
 */
package unnamed;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import kotlin.jvm.functions.Function1;

/**
 * One form field of a request body: key=value, both URL-encoded.
 */
public final class FormEncoder implements Function1<Object, CharSequence> {
    public final int kind;

    public FormEncoder(int kind) {
        this.kind = kind;
    }

    @Override
    public CharSequence invoke(Object field) {
        Map.Entry entry = (Map.Entry) field;
        // String.valueOf turns a null key or value into null text; e.g. the entry room to a b
        // encodes as room=a+b.
        return URLEncoder.encode(String.valueOf(entry.getKey()), StandardCharsets.UTF_8) + "=" + URLEncoder.encode(String.valueOf(entry.getValue()), StandardCharsets.UTF_8);
    }
}
