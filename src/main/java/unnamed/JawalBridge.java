/*
 * Holds a JawalActivity together with its WebView for code that needs both.
 */
package unnamed;

import android.webkit.WebView;

import com.fentenia.abda_connect.JawalActivity;

public final class JawalBridge {
    public final JawalActivity activity;

    public final WebView webView;

    public JawalBridge(JawalActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }
}
