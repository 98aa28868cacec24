/*
 * Download listener for the WebView: it checks the link with isTrustedUrl, copies the site's
 * cookie and the user agent into a plain HTTP request on a new thread, writes the body to a file
 * in the cache, and back on the UI thread either opens the file through TaskRunnable or shows a
 * toast on failure.
 */
package unnamed;

import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import com.fentenia.abda_connect.JawalActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Saves a portal download under cache/documents with the portal's cookies, then opens it through
 * TaskRunnable kind 6. Links off the portal are not downloaded.
 */
public final class JawalDownloadListener implements DownloadListener {
    public final JawalActivity activity;

    public JawalDownloadListener(JawalActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // Untrusted links are dropped silently, with no toast.
        if (!JawalActivity.isTrustedUrl(Uri.parse(url))) {
            return;
        }
        // The cookie is read before the worker starts and is null when the site has none, in which
        // case no Cookie header is sent.
        String cookie = CookieManager.getInstance().getCookie(url);
        // guessFileName keeps only the last path part; the replace drops anything else a
        // Content-Disposition name could carry.
        String name = URLUtil.guessFileName(url, contentDisposition, mimeType).replaceAll("[^A-Za-z0-9._-]", "_");
        // Names keep only letters, digits, dot, underscore and dash, e.g. report 1.pdf becomes
        // report_1.pdf; a later download of the same name overwrites the file.
        File file = new File(new File(activity.getCacheDir(), "documents"), name);
        new Thread(() -> {
            try {
                download(url, cookie, userAgent, file);
                activity.runOnUiThread(new TaskRunnable(activity, file, mimeType));
            } catch (IOException e) {
                // A partial file is deleted so a failed download leaves nothing behind to open.
                file.delete();
                activity.runOnUiThread(() -> activity.showToast("Téléchargement impossible."));
            }
        }).start();
    }

    private static void download(String url, String cookie, String userAgent, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (cookie != null) {
                connection.setRequestProperty("Cookie", cookie);
            }
            connection.setRequestProperty("User-Agent", userAgent);
            // Only 200 counts as success; any other final status, e.g. 204 or 404, throws and the
            // caller deletes the file.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // mkdirs creates cache/documents on first use; its result is not checked, so a failure
            // shows up when the file stream opens.
            file.getParentFile().mkdirs();
            try (InputStream input = connection.getInputStream(); OutputStream output = new FileOutputStream(file)) {
                input.transferTo(output);
            }
        } finally {
            // disconnect in finally releases the connection on success, HTTP error and I/O failure
            // alike.
            connection.disconnect();
        }
    }
}
