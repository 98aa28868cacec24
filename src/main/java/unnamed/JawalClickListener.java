/*
 * One listener class serves two top bar buttons, told apart by kind.
 */
package unnamed;

import android.view.View;

import com.fentenia.abda_connect.JawalActivity;

/**
 * The top bar buttons: kind 0 refreshes the page, kind 1 closes the screen back to Connect.
 */
public final class JawalClickListener implements View.OnClickListener {
    public final JawalActivity activity;

    public final int kind;

    public JawalClickListener(JawalActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        if (kind == 0) {
            // Hiding the error view and showing the WebView before reloading lets a page that
            // failed earlier appear again.
            activity.errorView.setVisibility(View.GONE);
            activity.webView.setVisibility(View.VISIBLE);
            activity.webView.reload();
        } else {
            activity.finish();
        }
    }
}
