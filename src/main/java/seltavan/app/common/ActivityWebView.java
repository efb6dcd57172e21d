/*
 * Shows external web content in a stack of WebViews inside this screen. It first asks a backend
 * service to turn the requested URL into a single sign-on link, and loads the plain URL if that
 * lookup fails. The URL, title and spinner flag arrive as intent extras written by the static
 * openThis helpers; init builds the root WebView and loadUrl starts the lookup. Pages that open
 * new windows get another WebView pushed on top, and back presses walk each view's history before
 * popping it, leaving once the stack is empty. Downloads, uploads, fullscreen video, SSL errors
 * and several link schemes are handled by listeners set in createWebView.
 */
package seltavan.app.common;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.PersistableBundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.viewmodel.CreationExtras;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.gms.common.util.ArrayUtils;

import io.reactivex.disposables.CompositeDisposable;

import seltavan.app.R;
import seltavan.app.model.jsonclasses.Url;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.CommonService;
import seltavan.app.utility.Log;
import seltavan.app.utility.PermissionsController;

import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * This class extends the BaseActivity class
 * This class is a webview for external content.
 */
public class ActivityWebView extends BaseActivity {

    /**
     * Intent extra counting how many times a download with no length, type or disposition has
     * reopened this screen as a new instance. Its presence also tells onPermissionGranted that
     * this instance was opened for such a download.
     */
    private static final String KEY_NUMBER_REDIRECTS_ON_DOWNLOAD = "key_is_download";
    private static final String KEY_BROWSER_FEEDBACK = "browser_fallback_url";
    /**
     * Extras read by loadUrl and written by the static openThis helpers.
     */
    protected static final String KEY_URL = "key_url_web_view";
    protected static final String PAGE_TITLE = "page_title_web_view";
    protected static final String SHOULD_HIDE_SPINNER = "should_hide_web_view";

    /**
     * Pending upload callbacks. The first holds the single-Uri callback from openFileChooser, the
     * second the array callback from onShowFileChooser. openCamera and openFileInput answer any
     * old one with null before storing new ones, and onActivityResult answers and clears them.
     */
    protected ValueCallback<Uri> mFileUploadCallbackFirst;
    protected ValueCallback<Uri[]> mFileUploadCallbackSecond;
    /**
     * Static, so it is shared by every instance of this screen: each loadUrl call overwrites it,
     * and onProgressChanged in any open instance reads the latest value.
     */
    private static boolean shouldHideSpinner;

    protected static final int REQUEST_CODE_FILE_PICKER = 51426;

    public static boolean isFileUploadAvailable() {
      return isFileUploadAvailable(false);
    }

    public static boolean isFileUploadAvailable(boolean needsCamera) {
      return true;
    }

    /**
     * MIME filter passed to ACTION_GET_CONTENT; the wildcard lets the picker offer files of any
     * type.
     */
    protected String mUploadableFileTypes = "*/*";
    /**
     * Used both to start the picker or camera and to recognise their result in onActivityResult.
     */
    protected int mRequestCodeFilePicker = REQUEST_CODE_FILE_PICKER;

    //<editor-fold desc="Class Variables">
    //Allows us to hook into the memory leak and prevent it.
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * The stack of WebViews, whose last child is the visible top view. Every child is cast to
     * WebView in onPause, onResume and onBackPressed, so no other kind of view may be added here.
     */
    @BindView(R.id.web_view_stack)
    RelativeLayout webViewStack;
    @BindView(R.id.loading_spinner_web_view)
    ProgressBar loadingProgressBar;
    @BindView(R.id.activity_external_login_title)
    TextView webViewTitle;
    @BindView(R.id.activity_web_view_open_in_web)
    ImageView openInWebBtn;
    //</editor-fold>

    /**
     * Adds seltavan-android-webview: seltavan-android-webview to the headers
     *
     * @return returns the HashMap for use in the Webview
     */
    private HashMap<String, String> getHeaders() {
        // loadUrl with a header map applies the headers to that one request only, so only the
        // first load of the root page carries this header; later navigations and intent fallback
        // loads go out without it.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("seltavan-android-webview", "seltavan-android-webview");
        return headers;
    }

    //<editor-fold desc="Lifecycle Methods">
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before init, because init adds the root WebView to a view from this
        // layout.
        setContentView(R.layout.activity_web_view);
        init();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pauses the WebViews' JavaScript timers while the screen is not in front; onResume
        // restarts them with the same loop.
        for (int count = 0; count < webViewStack.getChildCount(); count++) {
            WebView webView = (WebView) webViewStack.getChildAt(count);
            webView.pauseTimers();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        for (int count = 0; count < webViewStack.getChildCount(); count++) {
            WebView webView = (WebView) webViewStack.getChildAt(count);
            webView.resumeTimers();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing cancels SSO lookups still in flight, so their callbacks no longer load URLs or
        // show dialogs on a destroyed screen.
        compositeDisposable.dispose();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        init();
    }
    //</editor-fold>

    private void init() {
        // The root view fills the stack and sits at index zero; popup windows from onCreateWindow
        // are added above it.
        WebView rootWebView = createWebView();
        rootWebView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        webViewStack.addView(rootWebView);
        loadUrl(rootWebView);
    }

    private void loadUrl(WebView rootWebView) {
        Bundle bundle = getIntent().getExtras();

        if (bundle == null) {
            Log.appError("ActivityWebView Couldn't load web content as bundle was null, returning.");
            finish();
            return;
        }

        if (!bundle.containsKey(KEY_URL) || !TextUtils.isNullOrEmpty(bundle.getString(bundle.getString(KEY_URL)))) {
            Log.appError("ActivityWebView You must provide a url in the bundle, cannot load web content. Returning.");
            finish();
            return;
        }

        String url = bundle.getString(KEY_URL);
        String pageTitle = bundle.getString(PAGE_TITLE);
        // getBoolean returns false when the extra is absent, so only openThisWithoutLoadingSpinner
        // turns the spinner off.
        shouldHideSpinner = bundle.getBoolean(SHOULD_HIDE_SPINNER);

        if(pageTitle != null)
            setTitle(pageTitle);

        // Anything URLUtil does not accept as a URL closes the screen before any lookup starts.
        if (!URLUtil.isValidUrl(url)) {
            Log.appError("ActivityWebView Url was invalid of : " + url + " : Cannot load content. Returning.");
            finish();
            return;
        }
        // The button stays hidden until the lookup settles and setupOpenInWeb gives it a target.
        openInWebBtn.setVisibility(View.GONE);

        // The unencoded URL is kept for the fallback load and the open-in-web button; only the
        // lookup request receives the encoded form.
        final String finalUrl = url;
        try {
            url = URLEncoder.encode(url, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String encodedUrl = url; // We need an effectively final var for the lambda
        // On success the SSO link is loaded and offered for opening outside the app; on any error
        // the original URL is loaded, so a failed lookup still shows the page.
        compositeDisposable.add(RetrofitSingleton.getAuth().create(CommonService.class).getSSOUrlFromUrl(encodedUrl)
                .subscribe((s)-> loadSsoContent(rootWebView, s), throwable -> loadUnconvertedUrl(finalUrl, rootWebView, throwable)));
    }

    private void loadSsoContent(WebView rootWebView, Url ssoUrl) throws Exception {
        // The same SSO link becomes the target of the open-in-web button.
        rootWebView.loadUrl(ssoUrl.getUrl(), getHeaders());
        setupOpenInWeb(ssoUrl.getUrl());
    }

    private void loadUnconvertedUrl(String finalUrl,  WebView rootWebView, Throwable e) throws Exception {
        Log.appWarning("ActivityWebView Failed to convert url: " + finalUrl + " to SSO link. Reason:" + e.getMessage());
        rootWebView.loadUrl(finalUrl, getHeaders());
        setupOpenInWeb(finalUrl);
    }

    private void setupOpenInWeb(String shareUrl) {
        openInWebBtn.setVisibility(View.VISIBLE);
        // setOnClickListener replaces any earlier listener, so the button opens the URL from the
        // most recent call here.
        openInWebBtn.setOnClickListener(view -> openInWeb(shareUrl));
    }

    @SuppressLint("SetJavaScriptEnabled")
    private WebView createWebView() {
        // Root and popup views are both built here, so every view in the stack shares the same
        // settings, listeners and cookie policy.
        final WebView webView = new WebView(getActivity());
        WebSettings webSettings = webView.getSettings();
        // Together with multiple-window support, window.open calls and links that target new
        // windows reach onCreateWindow instead of replacing the current page.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);

        /**
         * This part is used to handle the download of external links (if it is a downloadable resource)
         *
         * 1. If no length, mime type and content disposition are given, the url is opened in a new web view.
         * 2. Otherwise the storage permission is requested.
         * 3. If permission granted create a Download Request and provide details for that request.
         * 4. Enqueue the request in the download manager.
        */
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Example: a response with length -1, blank MIME type and blank disposition is
                // treated as a page rather than a file, and is reopened in a new instance of this
                // screen instead of being downloaded.
                if (contentLength < 0 && mimetype.isEmpty() && contentDisposition.isEmpty()) {
                    Intent intent = new Intent(getActivity(), ActivityWebView.class);
                    intent.putExtra(KEY_URL, url);
                    // The counter reads 0 when absent, so the first such redirect stores 1 and the
                    // next one 2.
                    int redirectsOnDownload = getIntent().getIntExtra(KEY_NUMBER_REDIRECTS_ON_DOWNLOAD, 0);
                    intent.putExtra(KEY_NUMBER_REDIRECTS_ON_DOWNLOAD, redirectsOnDownload + 1);
                    getActivity().startActivity(intent);
                } else {
                    // The download goes ahead only after write-storage permission is granted; on
                    // refusal nothing happens and the page stays as it is.
                    PermissionsController.Permission[] permissions = new PermissionsController.Permission[]{PermissionsController.Permission.WRITE_EXTERNAL_STORAGE};
                    PermissionsController.getInstance().checkAndRequestPermissions(getActivity(), permissions, new PermissionsController.SuccessOrFailureInterface() {
                        @Override
                        public void onGranted() {
                            onPermissionGranted(url, userAgent, contentDisposition, mimetype, contentLength);
                        }

                        @Override
                        public void onDeclined() {

                        }
                    });
                }
            }

            public void onPermissionGranted(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                try {
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    String msg = "New Request initiated. URL: " + url;
                    Log.appDev(msg);
                    // pass cookies to download manager
                    CookieManager cookieManager = CookieManager.getInstance();
                    // Copies the WebView's cookies for this URL onto the request, so the download
                    // manager sends the same session as the page.
                    String cookie = cookieManager.getCookie(url);
                    request.addRequestHeader("cookie", cookie);
                    // Makes the disposition start with "attachment;" before guessFileName reads a
                    // name from it, e.g. "filename=report.pdf" becomes "attachment;
                    // filename=report.pdf".
                    if (!contentDisposition.trim().startsWith("attachment;")) {
                        contentDisposition = "attachment; " + contentDisposition;
                    }
                    request.allowScanningByMediaScanner();
                    request.setVisibleInDownloadsUi(true);
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    // The file is saved under the public Downloads directory, named from the URL,
                    // disposition and MIME type.
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimetype));
                    ((DownloadManager) getActivity().getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
                    Toast.makeText(getActivity(), getActivity().getString(R.string.file_download_started), Toast.LENGTH_LONG).show();
                    if (getIntent().getExtras().containsKey(KEY_NUMBER_REDIRECTS_ON_DOWNLOAD) || webView.getUrl() == null) {
                        // if the WebActivity has not navigated away from the initial view, we finish the activity
                        // after triggering the download. Otherwise we just continue.
                        onBackPressed();
                    }
                } catch (IllegalArgumentException e) {
                    // send the details to analytics and show an error message
                    String message = "URL: " + url;
                    // DownloadManager.Request rejects URLs whose scheme is not http or https with
                    // IllegalArgumentException; the request details are collected into one message
                    // for the crash report.
                    message += "User agent (to be used for the download): " + userAgent;
                    message += "Content-Disposition: " + contentDisposition;
                    message += "MIME type: " + mimetype;
                    message += "Content length: " + contentLength;
                    // The exception and the details go to the crash reporter before the user sees
                    // the failure toast.
                    CountlyHelper.Companion.postCrash(e, message);
                    Toast.makeText(getActivity(), getActivity().getString(R.string.download_failure), Toast.LENGTH_LONG).show();
                    Log.appDev("New Request could not be initiated. URL: " + url);
                    e.printStackTrace();
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            // State saved by onShowCustomView and restored by onHideCustomView; a non-null
            // customView means fullscreen content is showing.
            private int originalOrientation;
            private int originalSystemUiVisibility;
            private View customView;
            private CustomViewCallback customViewCallback;

            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                // A popup is removed from the stack when its page closes it, and the view below
                // becomes visible again.
                webViewStack.removeView(window);
            }

            @Override
            public boolean onCreateWindow(WebView newWebView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // The popup gets a fresh WebView from createWebView, so it has the same listeners
                // and can open popups of its own.
                WebView newView = createWebView();
                newView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                webViewStack.addView(newView);

                // The engine waits for a WebView handed back through this message; sendToTarget
                // delivers it, and the popup's content then loads in newView. Returning true tells
                // the engine a window was created.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newView);
                resultMsg.sendToTarget();

                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Example: progress 40 shows the bar at 40 unless the latest loadUrl asked to hide
                // it; progress 100 hides the bar and resets it to 0.
                if (newProgress != 100 && !shouldHideSpinner) {
                    loadingProgressBar.setVisibility(View.VISIBLE);
                    loadingProgressBar.setProgress(newProgress);
                } else {
                    loadingProgressBar.setVisibility(View.INVISIBLE);
                    loadingProgressBar.setProgress(0);
                }
            }

            @Override
            public Bitmap getDefaultVideoPoster() {
                Bitmap bitmap;
                // A 1x1 bitmap in the splash background colour, drawn in place of the engine's
                // default poster before a video starts.
                bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap); //Create a new Canvas with this bitmap

                canvas.drawColor(getApplicationContext().getColor(R.color.splashScreenBackgroundColor));

                return bitmap;
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // A second show request while one is already showing closes the current view and
                // shows nothing new.
                if (customView != null) {
                    onHideCustomView();
                    return;
                }

                customView = view;
                // UI flags and orientation are saved so onHideCustomView can put them back as they
                // were.
                originalSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
                originalOrientation = getRequestedOrientation();

                customViewCallback = callback;

                FrameLayout decor = (FrameLayout) getWindow().getDecorView();
                // The fullscreen view goes into the window's decor view, above the whole layout,
                // and fills it.
                decor.addView(customView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }

            @Override
            public void onHideCustomView() {
                ((FrameLayout) getWindow().getDecorView()).removeView(customView);
                customView = null;
                getWindow().getDecorView().setSystemUiVisibility(originalSystemUiVisibility);
                setRequestedOrientation(originalOrientation);
                // Tells the engine the fullscreen view is gone; the callback is then cleared for
                // the next show.
                customViewCallback.onCustomViewHidden();
                customViewCallback = null;
            }

            @SuppressLint("NewApi")
            @Override
            public boolean onShowFileChooser(final WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Multiple selection is passed on to the picker only when the page's input allows
                // it.
                boolean allowMultiple = (fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE);

                if (ArrayUtils.contains(fileChooserParams.getAcceptTypes(), "video/mp4")) {
                   openFileInput(null, filePathCallback, allowMultiple);
                } else if (ArrayUtils.contains(fileChooserParams.getAcceptTypes(), "video/*")) {
                    openCamera(null, filePathCallback);
                } else {
                    openFileInput(null, filePathCallback, allowMultiple);
                }

                // Returning true commits the activity to answering filePathCallback, which
                // onActivityResult, a later chooser call or a declined camera permission does.
                return true;
            }

            /**
             * This code is needed to allow the file upload in the web view
             */
            @SuppressWarnings("unused")
            public void openFileChooser(ValueCallback<Uri> uploadFile) {
                // These overloads do not override anything in the current WebChromeClient. Each
                // one chains to the three-argument form, which opens the picker with the
                // single-Uri callback and without multiple selection.
                openFileChooser(uploadFile, null);
            }

            @SuppressWarnings("unused")
            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
                openFileChooser(uploadFile, acceptType, null);
            }

            @SuppressWarnings("unused")
            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
                openFileInput(uploadFile, null, false);
            }
        });

        CookieManager cookieManager = CookieManager.getInstance();
        // Lets this view accept and send cookies of sites other than the page's own.
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Injects script at each page start to set a 5% body margin; "void 0" makes the
                // javascript: URL yield undefined, so the current page is not replaced by a
                // result.
                view.loadUrl("javascript: document.body.style.margin=\"5%\";\nvoid 0;");
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Every SSL error goes to handleSslError, whose only outcome is cancelling the
                // handler, so the page is never loaded past the error.
                handleSslError(handler, getActivity());
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();

                // A request matching both the OAuth iframe address and the platform host starts an
                // SSO lookup alongside the normal load; the response is not changed, since the
                // default from super is returned.
                if (url.contains("https://accounts.google.com/o/oauth2/iframe#origin")
                        && url.contains("platform.seltavan.com")) {
                    handleSpecialUrl(url, false);
                }

                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView rootWebView, WebResourceRequest request) {
                String url = request.getUrl().toString();
                // Resolved to an SSO URL and opened outside the app, then the current WebView
                // steps back, or is popped if it has no history. The step back waits for the
                // lookup, as leaving the screen would drop it.
                if (isDutchUrl(url)) {
                    handleSpecialUrl(url, true);
                    return true;
                } else if (url.contains("/Google/FileProxy/FileProxy.aspx")) {
                    handleSpecialUrl(url, false);
                    onBackPressed();
                    return true;
                } else if (url.startsWith("msteams")) {
                    handleMsTeamsLink(url);
                    return true;
                } else if (url.startsWith("zoomus:")) {
                    handleZoomLinkLink(url);
                    return true;
                } else if (url.startsWith("intent://")) {
                    Intent intent = null;
                    try
                    {
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    }
                    catch (URISyntaxException e)
                    {
                        e.printStackTrace();
                    }
                    if (intent != null)
                    {
                        String fallbackUrl = intent.getStringExtra(KEY_BROWSER_FEEDBACK);
                        if (fallbackUrl != null && URLUtil.isNetworkUrl(fallbackUrl))
                        {
                            rootWebView.loadUrl(fallbackUrl);
                            return true;
                        }
                    }
                } else {
                    // Ordinary links return false, so the WebView loads them itself.
                    return false;
                }

                return false;
            }
        });

        return webView;
    }

    private boolean isDutchUrl(String url) {
        // Case-insensitive match on the whole URL; it needs the OpenResource path and
        // openInBrowser=True as a whole word. E.g.
        // ".../learningtoolelement/ltiresource/openresource?id=1&openinbrowser=true" matches, but
        // "openInBrowser=TrueX" does not.
        return url.matches("(?i).*/LearningToolElement/LtiResource/OpenResource.*\\bopenInBrowser=True\\b.*");
    }

    private void handleSpecialUrl(String finalUrl, boolean isDutchUrl) {
        // The result goes to handleSsoUrl, or, on any error, to a dialog that offers the current
        // open-in-web target.
        compositeDisposable.add(RetrofitSingleton.getAuth().create(CommonService.class).getSSOUrlFromUrl(finalUrl)
                .subscribe(s -> handleSsoUrl(isDutchUrl, s), throwable -> showSsoConversionFailure(finalUrl, throwable)));
    }

    private void handleSsoUrl(boolean isDutchUrl, Url ssoUrl) throws Exception {
        // When true, the SSO link opens outside the app and the top view steps back in its history
        // or is popped; otherwise only the button target changes.
        if (isDutchUrl) {
            openInWeb(ssoUrl.getUrl());
            onBackPressed();
        } else {
            setupOpenInWeb(ssoUrl.getUrl());
        }
    }

    private void showSsoConversionFailure(String finalUrl, Throwable throwable) throws Exception {
        Log.appWarning("ActivityWebView Failed to convert url: " + finalUrl + " to SSO link. Reason:" + throwable.getMessage());
        // Both buttons dismiss the dialog; OK also opens whatever URL the open-in-web button holds
        // from the last setupOpenInWeb call.
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setMessage(getString(R.string.error_sso_failed))
                .setPositiveButton(getString(R.string.dialog_ok), this::dismissAndClickOpenInWebButton)
                .setNegativeButton(getString(R.string.cancel), ActivityWebView::dismissOnly).create().show();

    }
    private void dismissAndClickOpenInWebButton(DialogInterface dialog, int id) {
        dialog.dismiss();
        // callOnClick runs the listener set by setupOpenInWeb; if none has been set yet, it does
        // nothing.
        openInWebBtn.callOnClick();
    }
    private static void dismissOnly(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    /**
     *
     * This is needed to handle MS Teams links. If opening fails, the link is retried with the https scheme.
     * @param url String
     */
    private void handleMsTeamsLink(String url) {

        try {
            openInWeb(url);

        } catch (Exception e) {
            String webUrl = url.replaceFirst("msteams", "https");
            Log.appDev(e.getStackTrace().toString());
            openInWeb(webUrl);
        }
    }

    /**
     *
     * This is needed to handle zoomus: links. If opening fails, the link is retried with the https scheme.
     * @param url String
     */
    private void handleZoomLinkLink(String url) {
        try {
            openInWeb(url);

        } catch (Exception e) {
            String webUrl = url.replaceFirst("zoomus", "https");
            Log.appDev(e.getStackTrace().toString());
            openInWeb(webUrl);
        }
    }

    private void openInWeb(String url) {
        // startActivity throws ActivityNotFoundException when no app matches; the two
        // custom-scheme handlers catch it to retry with https.
        Intent openWebIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(openWebIntent);
    }

    public static void handleSslError(SslErrorHandler handler, Context context) {
        // Logs an analytics event, then shows a dialog that cannot be cancelled, so OK is the only
        // way out.
        BaseActivity.sendActionEventAnalytics("External-Login-WebView-onReceivedSslError");
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setCancelable(false)
                .setMessage(R.string.dialog_ssl_handshake_error_message)
                .setPositiveButton(R.string.dialog_ok, (newDialog, which) -> cancelSslHandler(handler, newDialog, which))
                .create().show();
    }

    private static void cancelSslHandler(SslErrorHandler handler, DialogInterface dialog, int which) {
        // Cancelling refuses the connection, so the page with the certificate error is not loaded.
        handler.cancel();
    }

    //<editor-fold desc="Button listeners">
    @OnClick(R.id.btnBack)
    public void onClickBack(View view) {
        // The toolbar back button leaves the screen directly, unlike the system back key, which
        // first walks the WebView stack.
        leaveActivity();
    }
    //</editor-fold>


    public static void openThis(Context context, String url, String pageTitle, Integer courseId) {
        // The bundle starts from BaseActivity's course-id setup, then gets the URL and title that
        // loadUrl reads.
        Bundle bundle = BaseActivity.initializeBundleForActivity(courseId);
        bundle.putString(KEY_URL, url);
        bundle.putString(PAGE_TITLE, pageTitle);
        BaseActivity.startActivityWithBundle(context, ActivityWebView.class, bundle);
    }

    public static void openThis(Context context, String url, Integer courseId) {
        Bundle bundle = BaseActivity.initializeBundleForActivity(courseId);
        bundle.putString(KEY_URL, url);
        BaseActivity.startActivityWithBundle(context, ActivityWebView.class, bundle);
    }
    public static void openThisWithoutLoadingSpinner(Context context, String url, String pageTitle, Integer courseId) {
        Bundle bundle = BaseActivity.initializeBundleForActivity(courseId);
        bundle.putString(KEY_URL, url);
        bundle.putString(PAGE_TITLE, pageTitle);
        bundle.putBoolean(SHOULD_HIDE_SPINNER, true);
        BaseActivity.startActivityWithBundle(context, ActivityWebView.class, bundle);
    }
    public static void openThisWithoutRecordingCourseVisit(Context context, String url, Integer courseId) {
        // This bundle is built by hand instead of through initializeBundleForActivity. courseId is
        // unboxed by putInt, so it must not be null.
        Bundle bundle = new Bundle();
        bundle.putInt("key_course_id", courseId);
        bundle.putString(KEY_URL, url);

        BaseActivity.startActivityWithBundle(context, ActivityWebView.class, bundle);
    }

    public void leaveActivity() {
        // Sets the inherited flag before leaving. super.onBackPressed runs BaseActivity's handling
        // and skips the stack walk in this class's override.
        this.wasBackPressed = true;
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onBackPressed() {

        // Example: with the root and one popup, a popup with history goes back. Otherwise the
        // popup is removed and the root shows again; when the root has no history and is removed,
        // the stack is empty and the screen closes.
        if (webViewStack.getChildCount() < 1) {
            leaveActivity();
        } else {
            WebView topWebView = (WebView) webViewStack.getChildAt(webViewStack.getChildCount() - 1);
            if (topWebView.canGoBack()) {
                topWebView.goBack();
            } else {
                webViewStack.removeView(topWebView);
                if (webViewStack.getChildCount() == 0) {
                    leaveActivity();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the picker or camera are handled here; other request codes are
        // ignored.
        if(requestCode == mRequestCodeFilePicker) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // One callback is answered per result, and the single-Uri one takes
                    // precedence.
                    if (mFileUploadCallbackFirst != null) {
                        mFileUploadCallbackFirst.onReceiveValue(data.getData());
                        mFileUploadCallbackFirst = null;
                    } else if (mFileUploadCallbackSecond != null) {
                        Uri[] uriClips=null;
                        try {
                            // A single pick arrives as a data string, several as ClipData.
                            // Example: three files chosen gives a null data string and three clip
                            // items, so the array has length 3. Exceptions are swallowed, leaving
                            // the array null or partly filled.
                            if(data.getDataString() != null) {
                                uriClips = new Uri[]{Uri.parse(data.getDataString())};
                            } else if(data.getClipData() != null) {
                                uriClips = new Uri[data.getClipData().getItemCount()];

                                for (int i = 0; i < uriClips.length; i++) {
                                    uriClips[i] = data.getClipData().getItemAt(i).getUri();
                                }
                            }
                        }
                        catch (Exception ignored) { }
                        mFileUploadCallbackSecond.onReceiveValue(uriClips);
                        mFileUploadCallbackSecond = null;
                    }
                }
            } else {
                // On cancel or failure the pending callback is answered with null, which releases
                // the page's input.
                if (mFileUploadCallbackFirst != null) {
                    mFileUploadCallbackFirst.onReceiveValue(null);
                    mFileUploadCallbackFirst = null;
                } else if (mFileUploadCallbackSecond != null) {
                    mFileUploadCallbackSecond.onReceiveValue(null);
                    mFileUploadCallbackSecond = null;
                }
            }
        }
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        // ViewModel factories get no extras from this screen.
        return CreationExtras.Empty.INSTANCE;
    }

    public void openCamera(ValueCallback<Uri> uploadFile, ValueCallback<Uri[]> filePathCallback) {
        // A request still waiting is answered with null before it is replaced, so its page input
        // is not left pending.
        if (mFileUploadCallbackFirst != null) {
            mFileUploadCallbackFirst.onReceiveValue(null);
        }
        mFileUploadCallbackFirst = uploadFile;

        if (mFileUploadCallbackSecond != null) {
            mFileUploadCallbackSecond.onReceiveValue(null);
        }
        mFileUploadCallbackSecond = filePathCallback;

        PermissionsController.getInstance().checkAndRequestPermissions(this, new PermissionsController.Permission[] { PermissionsController.Permission.CAMERA }, new PermissionsController.SuccessOrFailureInterface() {
            @Override
            public void onGranted() {
                // Capture goes through a chooser under the same request code, so the recorded
                // video comes back through onActivityResult like a picked file.
                Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                Intent i = Intent.createChooser(takeVideoIntent, "Choose a file");
                startActivityForResult(i, mRequestCodeFilePicker);
            }

            @Override
            public void onDeclined() {
                Toast.makeText(getActivity(), getActivity().getString(R.string.recording_not_allowed), Toast.LENGTH_LONG).show();
                // The page's file input is answered with nothing, so it is not left waiting.
                if (mFileUploadCallbackFirst != null) {
                    mFileUploadCallbackFirst.onReceiveValue(null);
                    mFileUploadCallbackFirst = null;
                }
                if (mFileUploadCallbackSecond != null) {
                    mFileUploadCallbackSecond.onReceiveValue(null);
                    mFileUploadCallbackSecond = null;
                }
            }
        });
    }

    /**
     * This will open the file selection prompt (according to the defined file types for the upload)
     * to let the user choose an applicable file.
     * @param uploadFile
     * @param filePathCallback
     * @param allowMultipleFiles Indicates, whether the user should be allowed to select multiple files
     */
    @SuppressLint("NewApi")
    public void openFileInput(ValueCallback<Uri> uploadFile, ValueCallback<Uri[]> filePathCallback, boolean allowMultipleFiles) {

        if (mFileUploadCallbackFirst != null) {
            mFileUploadCallbackFirst.onReceiveValue(null);
        }
        mFileUploadCallbackFirst = uploadFile;

        if (mFileUploadCallbackSecond != null) {
            mFileUploadCallbackSecond.onReceiveValue(null);
        }
        mFileUploadCallbackSecond = filePathCallback;
        // Only openable content is offered; multiple selection is added when asked for, and the
        // type filter comes from mUploadableFileTypes.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);

        if (allowMultipleFiles)
        {
            i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        i.setType(mUploadableFileTypes);

        startActivityForResult(Intent.createChooser(i, "Choose a file"), mRequestCodeFilePicker);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

}
