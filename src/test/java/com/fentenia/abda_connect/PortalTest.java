/*
 * Drives JawalActivity, the WebView screen for a portal account, through Robolectric shadows.
 * Tests launch it with an account extra, call its WebViewClient, WebChromeClient and
 * DownloadListener directly with hand-built requests, and check the intents it starts and its view
 * states. Cookies and the account stored in connect_jawal preferences carry across launches within
 * a test, so the first test depends on launch order. Parsing picker results needs a WebView
 * provider, which provider() installs into WebViewFactory's static field only for those calls. The
 * download test serves a file from a local HTTPS server.
 */
package com.fentenia.abda_connect;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewFactory;
import android.webkit.WebViewFactoryProvider;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;


@RunWith(RobolectricTestRunner.class)
public class PortalTest {
    private static final String LOGIN = "https://portal.example/pages/login.php";
    /**
     * Class loader for the dynamic proxies built below.
     */
    private static final ClassLoader LOADER = PortalTest.class.getClassLoader();

    /**
     * FileProvider roots are static, so each test drops the roots cached for an earlier test's
     * cache dir.
     */
    @Before
    public void forgetFileProviderRoots() {
        ConnectTestSupport.forgetFileProviderRoots();
    }

    @Test
    public void portalScreenLoadsLoginForItsAccount() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("connect_jawal", 0);
        // Stores 42 as the current account, so launching 42 keeps the portal cookies.
        prefs.edit().putString("account", "42").commit();
        CookieManager cookies = CookieManager.getInstance();
        cookies.setCookie("https://portal.example", "session=a");
        JawalActivity same = launch("42");
        // The bar's third child is the refresh button, identified by its description.
        assertEquals("Actualiser NOVA MOBILE", bar(same).getChildAt(2).getContentDescription());
        assertEquals(View.GONE, same.errorView.getVisibility());
        assertEquals(LOGIN, shadowOf(same.webView).getLastLoadedUrl());
        // Same account: the session cookie set before launch survives.
        assertEquals("session=a", cookies.getCookie("https://portal.example"));

        JawalActivity other = launch("7");
        // Switching to account 7 removes the portal's cookies and records 7 as the current
        // account.
        assertNull(cookies.getCookie("https://portal.example"));
        assertEquals("7", prefs.getString("account", null));
        assertEquals(LOGIN, shadowOf(other.webView).getLastLoadedUrl());

        // Only create() runs: for this account value the activity finishes during creation and
        // never makes its WebView.
        JawalActivity bad = Robolectric.buildActivity(JawalActivity.class, intent("0123")).create().get();
        assertTrue(bad.isFinishing());
        assertNull(bad.webView);
    }

    @Test
    public void portalNavigationKeepsPortalAndHandsOutLinks() {
        JawalActivity activity = launch("42");
        WebView web = activity.webView;
        WebViewClient client = shadowOf(web).getWebViewClient();
        ShadowActivity shadow = shadowOf(activity);
        // An https URL on the portal host stays in the WebView and starts nothing.
        assertFalse(client.shouldOverrideUrlLoading(web, request("https://portal.example/pages/home.php", true)));
        assertNull(shadow.getNextStartedActivity());
        // Other hosts, tel: and mailto: links are taken away from the WebView and handed out as
        // ACTION_VIEW intents with the URL unchanged.
        for (String url : new String[]{"https://other.example/a", "tel:+33100000000", "mailto:a@other.example"}) {
            assertTrue(client.shouldOverrideUrlLoading(web, request(url, true)));
            Intent view = shadow.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(url, view.getDataString());
        }
        // Plain http on the portal host and intent: URLs are overridden but start nothing, so they
        // are blocked outright.
        for (String url : new String[]{"http://portal.example/", "intent://scan"}) {
            assertTrue(client.shouldOverrideUrlLoading(web, request(url, true)));
            assertNull(shadow.getNextStartedActivity());
        }

        // The progress bar shows between page start and finish and follows the chrome client's
        // percentage.
        client.onPageStarted(web, LOGIN, null);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 60);
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        assertEquals(60, activity.progressBar.getProgress());
        client.onPageFinished(web, LOGIN);
        assertEquals(View.GONE, activity.progressBar.getVisibility());

        // An error on a subresource (mainFrame false) leaves the page alone; only a main-frame
        // error shows the error view and makes the WebView INVISIBLE rather than GONE.
        client.onReceivedError(web, request("https://portal.example/a.png", false), null);
        assertEquals(View.GONE, activity.errorView.getVisibility());
        client.onReceivedError(web, request(LOGIN, true), null);
        assertEquals(View.VISIBLE, activity.errorView.getVisibility());
        assertEquals(View.INVISIBLE, web.getVisibility());
        // Refresh hides the error, shows the WebView again and reloads exactly once.
        bar(activity).getChildAt(2).performClick();
        assertEquals(View.GONE, activity.errorView.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(1, shadowOf(web).getReloadInvocations());

        // Back goes back in history when the WebView can, and finishes the activity only when it
        // can't.
        shadowOf(web).setCanGoBack(true);
        activity.backCallback.onBackInvoked();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(web).setCanGoBack(false);
        activity.backCallback.onBackInvoked();
        assertTrue(activity.isFinishing());
        JawalActivity closing = launch("42");
        // The bar's first child closes the screen.
        bar(closing).getChildAt(0).performClick();
        assertTrue(closing.isFinishing());
    }

    @Test
    public void portalFileChooserAnswersOnceWithContentOrCapture() throws Exception {
        JawalActivity activity = launch("42");
        WebView web = activity.webView;
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        ShadowActivity shadow = shadowOf(activity);
        List<Uri[]> first = new ArrayList<>(), second = new ArrayList<>(), cancelled = new ArrayList<>(), photo = new ArrayList<>();
        // The request is accepted and starts a picker for result, with code 8240, that allows
        // multiple selection.
        assertTrue(chrome.onShowFileChooser(web, first::add, params(false, "image/*")));
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(8240, picker.requestCode);
        assertTrue(picker.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // A second request while one is open answers the first callback with null at once and
        // becomes the pending one.
        chrome.onShowFileChooser(web, second::add, params(false, "*/*"));
        assertEquals(1, first.size());
        assertNull(first.get(0));
        // Without this provider the activity's parsing of the result has nothing to call; the
        // finally puts the static field back even if a call throws.
        ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance", provider());
        ClipData clip = ClipData.newRawUri("files", Uri.parse("file:///data/secret"));
        for (int i = 0; i < 11; i++) {
            clip.addItem(new ClipData.Item(Uri.parse("content://docs.example/" + i)));
        }
        Intent data = new Intent();
        data.setClipData(clip);
        try {
            activity.onActivityResult(8240, Activity.RESULT_OK, data);
            // The repeated result must not answer again: second still holds a single reply
            // afterwards.
            activity.onActivityResult(8240, Activity.RESULT_OK, data);
            chrome.onShowFileChooser(web, cancelled::add, params(false, "*/*"));
            // A cancel answers the pending callback with null.
            activity.onActivityResult(8240, Activity.RESULT_CANCELED, null);
        } finally {
            ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance", null);
        }
        assertEquals(1, second.size());
        assertEquals(10, second.get(0).length);
        assertEquals("content://docs.example/0", second.get(0)[0].toString());
        assertEquals(1, cancelled.size());
        assertNull(cancelled.get(0));

        // With capture enabled for an image type, the chooser starts ACTION_IMAGE_CAPTURE with an
        // output URI under the documents FileProvider that points at pendingCaptureFile.
        chrome.onShowFileChooser(web, photo::add, params(true, "image/*"));
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        assertEquals("com.fentenia.abda_connect.documents", output.getAuthority());
        // The capture file is made non-empty before the 8241 result, and the callback then gets
        // exactly the output URI.
        Files.write(activity.pendingCaptureFile.toPath(), new byte[]{1});
        activity.onActivityResult(8241, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{output}, photo.get(0));
    }

    @Test
    public void portalDownloadIsSavedAndOpenedOnlyFromThePortal() throws Exception {
        JawalActivity activity = launch("42");
        DownloadListener listener = shadowOf(activity.webView).getDownloadListener();
        // A download from another host starts nothing; the only intent read later is the portal
        // one.
        listener.onDownloadStart("https://other.example/report.pdf", "test", null, "application/pdf", 0);
        // Local HTTPS server using the PKCS12 keystore named by the connect.api.keystore property,
        // serving two bytes at the portal file path.
        HttpsServer portal = HttpsServer.create(new InetSocketAddress("127.0.0.2", 443), 0);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new FileInputStream(System.getProperty("connect.api.keystore")), "changeit".toCharArray());
        KeyManagerFactory factory = KeyManagerFactory.getInstance("PKIX");
        factory.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(factory.getKeyManagers(), null, null);
        portal.setHttpsConfigurator(new HttpsConfigurator(tls));
        portal.createContext("/files/report.pdf", exchange -> {
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write(new byte[]{1, 2});
            exchange.close();
        });
        portal.start();
        try {
            listener.onDownloadStart("https://portal.example/files/report.pdf", "test", null, "application/pdf", 0);
            // The view intent arrives asynchronously; the server is stopped afterwards even if the
            // wait times out.
            ConnectTestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        } finally {
            portal.stop(0);
        }
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Saved as documents/report.pdf in the cache dir and shown through the documents provider
        // with read permission and the download's mime type.
        assertEquals("content://com.fentenia.abda_connect.documents/documents/report.pdf", view.getDataString());
        assertEquals("application/pdf", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(new byte[]{1, 2}, Files.readAllBytes(new File(activity.getCacheDir(), "documents/report.pdf").toPath()));
    }

    private static Intent intent(String account) {
        return new Intent(RuntimeEnvironment.getApplication(), JawalActivity.class).putExtra("account", account);
    }

    private static JawalActivity launch(String account) {
        return Robolectric.buildActivity(JawalActivity.class, intent(account)).setup().get();
    }

    private static ViewGroup bar(JawalActivity activity) {
        // The bar is the first child of the WebView's parent.
        return (ViewGroup) ((ViewGroup) activity.webView.getParent()).getChildAt(0);
    }

    private static WebResourceRequest request(String url, boolean mainFrame) {
        // getUrl returns the parsed URL; every other method, such as isForMainFrame, returns
        // mainFrame.
        return (WebResourceRequest) Proxy.newProxyInstance(LOADER, new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : (Object) mainFrame);
    }

    /** Stands in for the WebView provider, which parses a picker reply: the clip's URIs on RESULT_OK. */
    private static WebViewFactoryProvider provider() {
        InvocationHandler statics = (proxy, method, args) -> {
            // Only parseFileChooserResult with RESULT_OK yields URIs, one per clip item in order;
            // any other call or result code gives null.
            if (!method.getName().equals("parseFileChooserResult") || (int) args[0] != Activity.RESULT_OK) return null;
            ClipData clip = ((Intent) args[1]).getClipData();
            Uri[] uris = new Uri[clip.getItemCount()];
            for (int i = 0; i < uris.length; i++) uris[i] = clip.getItemAt(i).getUri();
            return uris;
        };
        Object parser = Proxy.newProxyInstance(LOADER, new Class<?>[]{WebViewFactoryProvider.Statics.class}, statics);
        // getStatics returns the parser proxy; every other provider method returns null.
        return (WebViewFactoryProvider) Proxy.newProxyInstance(LOADER, new Class<?>[]{WebViewFactoryProvider.class},
                (proxy, method, args) -> method.getName().equals("getStatics") ? parser : null);
    }

    private static WebChromeClient.FileChooserParams params(boolean capture, String type) {
        return new WebChromeClient.FileChooserParams() {
            // The mode is always multiple; createIntent builds an ACTION_GET_CONTENT for the
            // single accept type.
            public int getMode() { return MODE_OPEN_MULTIPLE; }
            public String[] getAcceptTypes() { return new String[]{type}; }
            public boolean isCaptureEnabled() { return capture; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType(type); }
        };
    }
}
