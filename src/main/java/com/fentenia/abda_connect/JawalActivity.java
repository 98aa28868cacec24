/*
 * Hosts a WebView for the account named in the "account" intent extra, inside a layout built in
 * code with a toolbar, a progress bar and a hidden error message. Page loading, page chrome,
 * downloads, back gestures and insets are handed to helper classes that get this activity. The
 * page's file chooser is answered through filePathCallback. openCamera stores a temporary capture
 * file and its URI, and onActivityResult consumes them. Gallery picks are filtered before they
 * reach the callback.
 */
package com.fentenia.abda_connect;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import unnamed.JawalChromeClient;
import unnamed.JawalBridge;
import unnamed.JawalClickListener;
import unnamed.JawalDownloadListener;
import unnamed.BackInvokedCompat;
import unnamed.CookieResetCallback;
import unnamed.BackInvokedHandler;
import unnamed.WindowHelper;
import unnamed.JawalInsetsListener;
import unnamed.JawalWebViewClient;

public class JawalActivity extends Activity {
    public WebView webView;
    public JawalBridge jsBridge;
    public ProgressBar progressBar;
    public TextView errorView;
    /**
     * Pending answer to the page's file chooser. deliverFileChooserResult sends it once and clears
     * it.
     */
    public ValueCallback filePathCallback;
    public BackInvokedHandler backCallback;
    public boolean initialized;
    /**
     * Set by openCamera and cleared in onActivityResult for request 8241. Read permission on this
     * URI is granted to the camera app for the capture.
     */
    public Uri pendingCaptureUri;
    /**
     * Temporary JPEG in the cache directory behind pendingCaptureUri. It is deleted when the
     * capture fails or is cancelled.
     */
    public File pendingCaptureFile;

    @Override public final void onCreate(Bundle state) {
        super.onCreate(state);
        String account = getIntent().getStringExtra("account");
        // The account must be 1 to 19 digits with no leading zero. For example, "0123", "" and
        // "12a" all close the activity before any UI is built.
        if (account == null || !account.matches("[1-9][0-9]{0,18}")) { finish(); return; }
        LinearLayout root = new LinearLayout(this); root.setOrientation(LinearLayout.VERTICAL); root.setBackgroundColor(Color.WHITE);
        // On API 30 and above, the window is prepared and insets are handled by the root layout.
        if(Build.VERSION.SDK_INT>=30){WindowHelper.prepareWindow(getWindow());root.setOnApplyWindowInsetsListener(new JawalInsetsListener());}
        LinearLayout bar=new LinearLayout(this); bar.setGravity(Gravity.CENTER_VERTICAL); bar.setPadding(dpToPx(4),dpToPx(4),dpToPx(4),dpToPx(4)); bar.setBackgroundColor(Color.rgb(18,57,87));
        Button back=new Button(this); back.setText("\u2039 Connect"); back.setTextColor(Color.WHITE); back.setBackgroundColor(Color.TRANSPARENT); back.setContentDescription("Retour à Nova Connect"); back.setOnClickListener(new JawalClickListener(this,1)); bar.addView(back);
        TextView title=new TextView(this); title.setText("NOVA MOBILE"); title.setTextColor(Color.WHITE); title.setTextSize(16); title.setMaxLines(1); bar.addView(title,new LinearLayout.LayoutParams(0,dpToPx(48),1)); title.setGravity(Gravity.CENTER_VERTICAL);
        Button refresh=new Button(this); refresh.setText("\u21bb"); refresh.setTextSize(24); refresh.setTextColor(Color.WHITE); refresh.setBackgroundColor(Color.TRANSPARENT); refresh.setMinWidth(0); refresh.setMinimumWidth(0); refresh.setContentDescription("Actualiser NOVA MOBILE"); refresh.setOnClickListener(new JawalClickListener(this,0)); bar.addView(refresh,new LinearLayout.LayoutParams(dpToPx(52),dpToPx(48))); root.addView(bar);
        // A 3dp horizontal bar sits directly under the toolbar.
        progressBar=new ProgressBar(this,null,android.R.attr.progressBarStyleHorizontal); root.addView(progressBar,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,dpToPx(3)));
        errorView=new TextView(this); errorView.setText("Connexion indisponible. Vérifiez Internet puis appuyez sur Actualiser."); errorView.setPadding(dpToPx(20),dpToPx(24),dpToPx(20),dpToPx(24)); errorView.setVisibility(View.GONE); root.addView(errorView);
        // A height of 0 with weight 1 lets the WebView fill whatever space the bar, progress and
        // error views leave.
        webView=new WebView(this); jsBridge=new JawalBridge(this,webView); root.addView(webView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0,1)); setContentView(root);
        WebSettings s=webView.getSettings(); s.setJavaScriptEnabled(true); s.setDomStorageEnabled(true); s.setAllowFileAccess(false); s.setAllowContentAccess(true); s.setAllowFileAccessFromFileURLs(false); s.setAllowUniversalAccessFromFileURLs(false); s.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW); s.setSafeBrowsingEnabled(true); s.setUserAgentString(s.getUserAgentString()+" NovaOcpAndroid/Connect-0.1.20");
        // Cookies are accepted, but third-party cookies are refused for this WebView, and remote
        // debugging of web contents is turned off.
        CookieManager cookies=CookieManager.getInstance(); cookies.setAcceptCookie(true); cookies.setAcceptThirdPartyCookies(webView,false); WebView.setWebContentsDebuggingEnabled(false);
        webView.setWebViewClient(new JawalWebViewClient(this,cookies)); webView.setWebChromeClient(new JawalChromeClient(this)); webView.setDownloadListener(new JawalDownloadListener(this));
        // On API 33 and above, back gestures go through this registered callback. onDestroy
        // unregisters it.
        if(Build.VERSION.SDK_INT>=33){backCallback=new BackInvokedHandler(this,1); BackInvokedCompat.register(getOnBackInvokedDispatcher(),backCallback);}
        // A different account than the stored one: clear cookies before loading
        SharedPreferences sharedPreferences=getSharedPreferences("connect_jawal",MODE_PRIVATE); String owner=sharedPreferences.getString("account",""); if(account.equals(owner)){if(state==null||webView.restoreState(state)==null)webView.loadUrl("https://portal.example/pages/login.php");}else{cookies.removeAllCookies(new CookieResetCallback(this,cookies,sharedPreferences,account));}
    }
    /**
     * The result is truncated toward zero. For example, 4dp at density 2.75 gives 11px.
     */
    public final int dpToPx(int value){return (int)(value*getResources().getDisplayMetrics().density);}
    /**
     * Pairs with restoreState in onCreate, so history survives recreation when the stored account
     * matches.
     */
    @Override public final void onSaveInstanceState(Bundle state){super.onSaveInstanceState(state); if(webView!=null)webView.saveState(state);}
    // Only HTTPS on the portal host, default port, without user info
    public static boolean isTrustedUrl(Uri uri){return "https".equalsIgnoreCase(uri.getScheme()) && "portal.example".equalsIgnoreCase(uri.getHost()) && (uri.getPort()==-1||uri.getPort()==443) && uri.getUserInfo()==null;}
    /**
     * Only https, tel and mailto links are launched, and any other scheme is dropped silently. If
     * no app can open the link, a toast is shown instead of crashing.
     */
    public final void openExternalLink(Uri uri){String scheme=uri.getScheme(); if(!("https".equalsIgnoreCase(scheme)||"tel".equalsIgnoreCase(scheme)||"mailto".equalsIgnoreCase(scheme))) return; try{startActivity(new Intent(Intent.ACTION_VIEW, uri));}catch(ActivityNotFoundException|SecurityException e){showToast("Aucune application disponible pour ce lien.");}}
    /**
     * Back first walks the WebView history and closes the activity only when there is nothing to
     * go back to.
     */
    @Override public final void onBackPressed(){if(webView!=null&&webView.canGoBack())webView.goBack(); else finish();}
    @Override public final void onActivityResult(int requestCode,int result,Intent data){super.onActivityResult(requestCode,result,data); if(requestCode==8241){Uri uri=pendingCaptureUri;File file=pendingCaptureFile;pendingCaptureUri=null;pendingCaptureFile=null;if(uri!=null)revokeUriPermission(uri,Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);if(result==RESULT_OK&&uri!=null&&file!=null&&file.length()>0)deliverFileChooserResult(new Uri[]{uri});else{if(file!=null)file.delete();deliverFileChooserResult(null);}return;} if(requestCode!=8240)return; Uri[] uris=WebChromeClient.FileChooserParams.parseResult(result,data); ArrayList<Uri> safe=new ArrayList<>(); if(uris!=null)for(Uri uri:uris)if(uri!=null&&ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())&&safe.size()<10)safe.add(uri); deliverFileChooserResult(safe.isEmpty()?null:safe.toArray(new Uri[0]));}
    /**
     * The WebView is made INVISIBLE rather than GONE, so it keeps its layout space while the
     * message shows.
     */
    public static void showErrorState(JawalActivity activity){activity.errorView.setVisibility(View.VISIBLE); activity.webView.setVisibility(View.INVISIBLE); activity.progressBar.setVisibility(View.GONE);}
    /**
     * The URI comes from FileProvider under the authority package name + ".documents". ClipData
     * lets the grant flags cover the output URI. Any failure removes the temp file, cancels the
     * chooser with null and suggests picking a photo instead.
     */
    public static void openCamera(JawalActivity activity){try{File root=new File(activity.getCacheDir(),"jawal-camera");if(!root.exists()&&!root.mkdirs())throw new IOException();activity.pendingCaptureFile=File.createTempFile("capture-",".jpg",root);activity.pendingCaptureUri=FileProvider.getUriForFile(activity,activity.getPackageName()+".documents",activity.pendingCaptureFile);Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,activity.pendingCaptureUri);intent.setClipData(ClipData.newRawUri("Photo",activity.pendingCaptureUri));intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);activity.startActivityForResult(intent,8241);}catch(IOException|ActivityNotFoundException|SecurityException error){if(activity.pendingCaptureFile!=null)activity.pendingCaptureFile.delete();activity.pendingCaptureFile=null;activity.pendingCaptureUri=null;activity.deliverFileChooserResult(null);activity.showToast("Caméra indisponible. Choisissez une photo.");}}
    /**
     * Each callback is answered once. Later calls are no-ops until a new callback is stored.
     */
    public final void deliverFileChooserResult(Uri[] result){if(filePathCallback!=null){filePathCallback.onReceiveValue(result);filePathCallback=null;}}
    /**
     * Toasts are skipped once the activity is finishing or destroyed.
     */
    public final void showToast(String message){if(!isFinishing()&&!isDestroyed())Toast.makeText(this,message,Toast.LENGTH_LONG).show();}
    /**
     * A pending chooser is cancelled with null before teardown, and the WebView is stopped and
     * destroyed before super.onDestroy.
     */
    @Override public final void onDestroy(){deliverFileChooserResult(null); if(Build.VERSION.SDK_INT>=33&&backCallback!=null)getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(backCallback);if(webView!=null){webView.stopLoading();webView.destroy();}super.onDestroy();}
}
