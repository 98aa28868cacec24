/*
 * WebChromeClient for the activity's WebView: progress goes to the activity's progress bar, and
 * each file chooser request is kept on the activity as filePathCallback and answered later through
 * deliverFileChooserResult, either from the camera or from the activity result with request code
 * 8240.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.fentenia.abda_connect.JawalActivity;

/**
 * Shows page progress and answers the page's file inputs with the picker (request 8240) or the
 * camera.
 */
public final class JawalChromeClient extends WebChromeClient {
    public final JawalActivity activity;

    public JawalChromeClient(JawalActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        activity.progressBar.setProgress(newProgress);
    }

    @Override
    public final boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
        // A chooser still open gets null first, so no page callback is left waiting.
        activity.deliverFileChooserResult(null);
        activity.filePathCallback = callback;
        try {
            // The camera opens only when the input asks for capture and every accept type is an
            // image type; otherwise the system picker opens with multiple selection allowed.
            if (params.isCaptureEnabled() && acceptsOnlyImages(params.getAcceptTypes())) {
                JawalActivity.openCamera(activity);
            } else {
                Intent intent = params.createIntent().putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                activity.startActivityForResult(intent, 8240);
            }
        } catch (ActivityNotFoundException | SecurityException e) {
            // The callback is answered here, so true tells the WebView not to answer it again.
            activity.deliverFileChooserResult(null);
        }
        // True on every path tells the WebView the app owns the callback until
        // deliverFileChooserResult answers it.
        return true;
    }

    private static boolean acceptsOnlyImages(String[] types) {
        // No accept types counts as not image-only, so capture falls back to the picker; a list
        // such as image/png with application/pdf does too.
        if (types == null || types.length == 0) {
            return false;
        }
        for (String type : types) {
            if (type == null || !type.startsWith("image/")) {
                return false;
            }
        }
        return true;
    }
}
