/*
 * Called with the outcome of a cookie removal; it saves the new account, persists cookies, then
 * loads the login page in the activity's WebView.
 */
package unnamed;

import android.content.SharedPreferences;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;

import com.fentenia.abda_connect.JawalActivity;

/**
 * Runs once the previous account's cookies are gone: records the new account, then loads the
 * login page.
 */
public final class CookieResetCallback implements ValueCallback<Boolean> {
    public final JawalActivity activity;

    public final CookieManager cookies;

    public final SharedPreferences preferences;

    public final String account;

    public CookieResetCallback(JawalActivity activity, CookieManager cookies, SharedPreferences preferences, String account) {
        this.activity = activity;
        this.cookies = cookies;
        this.preferences = preferences;
        this.account = account;
    }

    @Override
    public final void onReceiveValue(Boolean removed) {
        // false only means there was nothing to remove.
        preferences.edit().putString("account", account).apply();
        // flush writes the emptied cookie store to storage before the login page can set new
        // cookies; the account above is stored with apply, which writes in the background.
        cookies.flush();
        // Loading only after removal means the login page never sees the previous account's
        // cookies.
        activity.webView.loadUrl("https://portal.example/pages/login.php");
    }
}
