/*
 * WebViewClient for the activity's WebView: isTrustedUrl decides whether a navigation stays
 * inside, the progress bar shows from page start to finish, cookies are flushed after each page,
 * and a main-frame failure switches the activity to its error state.
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fentenia.abda_connect.JawalActivity;

/**
 * Keeps trusted portal pages in the WebView and hands every other link to openExternalLink.
 */
public final class JawalWebViewClient extends WebViewClient {
    public final JawalActivity activity;

    public final CookieManager cookies;

    public JawalWebViewClient(JawalActivity activity, CookieManager cookies) {
        this.activity = activity;
        this.cookies = cookies;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        if (JawalActivity.isTrustedUrl(uri)) {
            // False lets the WebView load the trusted page itself.
            return false;
        }
        activity.openExternalLink(uri);
        // True cancels the load in the WebView once the link has been handed out.
        return true;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        activity.progressBar.setVisibility(View.GONE);
        // Flushing after each page persists the cookies it set, so they survive the process
        // ending.
        cookies.flush();
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Failed images or scripts leave the page as it is.
        if (request.isForMainFrame()) {
            JawalActivity.showErrorState(activity);
        }
    }
}
