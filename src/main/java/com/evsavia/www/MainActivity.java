/*
 * Hosts the site in a WebView and connects it to native Android features: sharing, Facebook and
 * Google sign-in, push token registration, file upload, pull-to-refresh and back handling.
 * onCreate configures the WebView, the social login clients and the token receiver, then loads the
 * start URL if the device is online. PageClient intercepts navigations and sends messenger,
 * WhatsApp, share and login links to native intents or SDKs, and ChromeClient turns new windows
 * into a fresh MainActivity and serves file pickers. Sign-in, file-chooser and Facebook results
 * all come back through onActivityResult. JsBridge lets page JavaScript toggle pull-to-refresh,
 * take over the back key and retry a failed load.
 */
package com.evsavia.www;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

public class MainActivity extends AppCompatActivity  {

    private static final String TAG = "Storefront";

    SwipeRefreshLayout swipeRefresh;
    private BroadcastReceiver tokenReceiver;
    /**
     * True while tokenReceiver is registered with LocalBroadcastManager. registerTokenReceiver
     * checks it to avoid registering twice, and onPause resets it after unregistering.
     */
    private boolean receiverRegistered;
    private final AtomicInteger nextGeneratedId = new AtomicInteger();
    private WebView webView;
    private WebView popupWebView;
    Context activityContext;
    private ActionBar actionBar;
    NetworkChecker networkChecker;
    /**
     * Set false by getStartUrl and set back to true by the next onPageFinished. onPageStarted
     * reads it to decide whether the progress bar is brought to the front.
     */
    boolean pageLoaded = true;
    private String appVersion = "";
    CallbackManager callbackManager;
    CookieManager cookieManager;
    private ProgressBar progressBar;
    /**
     * Pending upload callback for the pre-Lollipop file chooser (request code 1188).
     * onActivityResult delivers it once and then clears it.
     */
    private ValueCallback<Uri> uploadCallback;
    /**
     * Holds the WebView's file-chooser callback from onShowFileChooser until request code 100
     * returns. At most one is pending at a time.
     */
    public ValueCallback<Uri[]> fileChooserCallback;
    /**
     * Last URL that failed to load, stored by onReceivedError. Pull-to-refresh on the error page
     * and JsBridge.reload load it again.
     */
    String failingUrl;
    ShareDialog shareDialog;
    AlertDialog exitDialog;
    /**
     * Set true by the page through JsBridge.initNative and reset on every onPageStarted. The back
     * key therefore goes to Native.goBack() only when the current page has announced it.
     */
    boolean nativeReady = false;
    GoogleSignInClient googleSignInClient;
    private ViewTreeObserver.OnScrollChangedListener scrollListener;

    /**
     * Creates networkChecker in the constructor so it is ready before onCreate and
     * shouldOverrideUrlLoading use it.
     */
    public MainActivity() {
        activityContext = this;
        networkChecker = new NetworkChecker(this);
    }

    /**
     * Blanks and hides popupWebView, drops the reference, hides the action bar again and raises
     * the main WebView above it. The home button in onOptionsItemSelected calls it.
     */
    private void closePopup() {
        popupWebView.loadUrl("about:blank");
        popupWebView.setVisibility(android.view.View.GONE);
        popupWebView=null;
        // hiding action bar
        if (actionBar != null) {
            actionBar.hide();
        }

        //brings the main WebView to the front
        webView.bringToFront();
    }

    private void shareCurrentPage(){
        Uri uri = Uri.parse( webView.getUrl());
        Uri.Builder ub =  new Uri.Builder();
        ub.scheme(uri.getScheme());
        ub.authority(uri.getAuthority());
        for (String path : uri.getPathSegments()) {
            if(!path.equals("m"))
                ub.appendPath(path);
        }

        // getQueryParameterNames yields each key once and getQueryParameter returns its first
        // value, so a repeated key such as a=1&a=2 comes out as a=1.
        for (String k : uri.getQueryParameterNames())
        {
            if(!k.equals("device"))
                ub.appendQueryParameter(k, uri.getQueryParameter(k));
        }

        String newUrl = ub.build().toString();
        // set the type
        Intent i2 = new Intent(android.content.Intent.ACTION_SEND);
        i2.setType("text/plain");
        // add the URL to the intent
        i2.putExtra(android.content.Intent.EXTRA_TEXT, newUrl);
        startActivity(Intent.createChooser(i2, "Share to"));
    }

    /**
     * Logs out any existing Facebook token first so a new login is started instead of reusing the
     * session. The result reaches the callback registered in onCreate once onActivityResult
     * forwards to callbackManager.
     */
    private void loginWithFacebook(){

        if (AccessToken.getCurrentAccessToken() != null)
        {
            LoginManager.getInstance().logOut();
        }

        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    /**
     * Signs out first so the previous Google account is not reused silently. The chooser result
     * returns to onActivityResult under request code 2601.
     */
    private void loginWithGoogle(){

        googleSignInClient.signOut();
        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, 2601);
    }

    /**
     * Takes the ID token from the finished sign-in task and POSTs it as the form body
     * "token=<value>" into the WebView. The endpoint depends on the current page: signup if it is
     * create_account.php, login otherwise. On ApiException only the status is logged and the page
     * stays as it is.
     */
    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            String token = account.getIdToken();
            String apiroute = null;

            if(webView.getUrl().contains("create_account.php"))
            {
                apiroute = "https://www.storefront.example/m/create_account.php?action=process&google=1";
            }
            else {
                apiroute = "https://www.storefront.example/m/login.php?action1=process&google=1";
            }

            String postData = "token="+token;
            webView.postUrl(apiroute, postData.getBytes());
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
            Log.w(TAG, "signInResult:failed message=" + e.getLocalizedMessage());
            Log.w(TAG, "signInResult:failed message=" + e.getStatusMessage());
        }
    }

    /**
     * Intercepts any URL containing "/sharer". The URL is decoded only for the log, and a decoding
     * failure is recorded to Crashlytics without stopping the share. Returning true tells
     * shouldOverrideUrlLoading that the navigation was consumed by shareCurrentPage.
     */
    private boolean handleShareUrl(String url){

        if(url.contains("/sharer")){
            try {
                Log.i(TAG, "after decode="+URLDecoder.decode(url, "UTF-8"));
            }
            catch (Exception ex){
                FirebaseCrashlytics.getInstance().recordException(ex);
                Log.i(TAG, "Error:  Unsupported encoding exception on "+ex);
            }

            shareCurrentPage();
            return true;
        }
        return false;
    }

    /**
     * Chooses the first URL and, as a side effect, marks the page as not loaded. An intent "url"
     * extra, set by ChromeClient when a window opens, is used only if isSiteUrl accepts it.
     * Otherwise the configured site URL with ?device=android appended is used.
     */
    private String getStartUrl(){
        pageLoaded = false;
        String url;
        Log.i(TAG, "getIntent()"+getIntent());

        if(getIntent().getExtras() != null && (getIntent().getExtras().get("url") != null)
                && isSiteUrl(getIntent().getExtras().getString("url")))
        {
            url = getIntent().getExtras().getString("url");
        }
        else {
            url = getString(R.string.url) + "?device=android";
        }
        return url;
    }


    private boolean isSiteUrl(String url){
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String siteHost = Uri.parse(getString(R.string.url)).getHost();
        return ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme))
                && siteHost != null && siteHost.equalsIgnoreCase(uri.getHost());
    }

    /**
     * Opens the system share chooser with the given text as plain text. It is used by the
     * share-widget branches in shouldOverrideUrlLoading.
     */
    private void shareText(String url){
        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.setType("text/plain");
        // add the URL to the intent
        i.putExtra(android.content.Intent.EXTRA_TEXT, url);
        startActivity(Intent.createChooser(i, "Share to"));
    }

    /**
     * Called from onCreate and onResume. The flag makes the second call a no-op when onPause did
     * not run between them.
     */
    private void registerTokenReceiver() {
        if (!receiverRegistered) {
            LocalBroadcastManager.getInstance(this).registerReceiver(tokenReceiver,
                    new IntentFilter("registrationComplete"));
            receiverRegistered = true;
        }
    }

    /**
     * Fetches the FCM registration token asynchronously and passes it to TokenRegistrar. A failed
     * fetch is dropped without retry, and the server response outcome is saved through
     * TokenRegistrar.recordResult, true or false.
     */
    private void saveFcmToken(){
        Log.d(TAG, "saveFCMToken()" );
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();

                        Log.d(TAG, "FCMToken received");
                        TokenRegistrar.register(MainActivity.this,token,new AsyncHttpResponseHandler() {

                            @Override
                            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                Log.d(TAG, "onSuccess saveFCMToken");
                                TokenRegistrar.recordResult(MainActivity.this, true);
                            }

                            @Override
                            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                                Log.d(TAG, "saveFCMToken statusCode: "+i);
                                Log.d(TAG, "saveFCMToken failed: "+ throwable.getMessage());
                                TokenRegistrar.recordResult(MainActivity.this, false);
                            }
                        });
                    }
                });
    }


    /**
     * Sends the URL to an external app that accepts browsable VIEW intents. JsBridge.newbrowser
     * calls it from page JavaScript.
     */
    public void openInBrowser(String url){
        Intent openInBrowser = new Intent(Intent.ACTION_VIEW);
        openInBrowser.addCategory(Intent.CATEGORY_BROWSABLE);
        openInBrowser.setData(Uri.parse(url));
        startActivity(openInBrowser);
    }

    /**
     * Opens the URL in a Custom Tab built with default styling. JsBridge.newtab calls it.
     */
    public void openInNewTab(String url){
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
        customTabsIntent.launchUrl(this, Uri.parse(url));
    }

    /**
     * setCancelable(false) means the dialog closes only through its buttons. The positive button,
     * labelled Cancel, simply dismisses it, and the negative button, labelled Exit, finishes the
     * activity.
     */
    public void showExitDialog() {

        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(MainActivity.this);
        builder.setCancelable(false);
        builder.setIcon(R.mipmap.icon);
        builder.setTitle("Exit");
        builder.setMessage("Are you sure you want to exit?");

        builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {


            } });

        builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {


                finish();
            } });
        exitDialog = builder.create();
        exitDialog.show();

    }
    /**
     * Routes results by request code: 2601 is Google sign-in, 100 is the Lollipop+ file chooser
     * and 1188 is the older upload chooser. Every other result is forwarded to the Facebook
     * callbackManager and then to super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == 2601) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignInResult(task);
        }
        // On Lollipop and later only code 100 is handled; below that only 1188 is. parseResult
        // yields null on cancel, and the callback is cleared so the page can open another chooser.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == 100) {
                if (fileChooserCallback == null) {
                    return;
                }
                fileChooserCallback.onReceiveValue(android.webkit.WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                fileChooserCallback = null;
            }
        } else if (requestCode == 1188) {
            if (uploadCallback == null) {
                return;
            }
            // A cancelled pick or a missing result Intent is delivered as null, so the page's
            // upload input resets instead of waiting forever.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            uploadCallback.onReceiveValue(result);
            uploadCallback = null;
        }
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * When the page has called initNative (and the API level allows evaluateJavascript), the
     * page's Native.goBack() decides what Back does. Its JSON result "false" means the page had
     * nowhere to go back to, so the exit dialog is shown. The condition flag stops WebView history
     * from also being used in that case.
     */
    @Override
    public void onBackPressed() {
        int condition = 1;
        if(nativeReady && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            webView.evaluateJavascript("Native.goBack()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    Log.d(TAG, "onreceivevalue"+value);
                    if(value.equals("false")){
                        showExitDialog();
                    }
                }
            });

            condition = 0;
        }

        if(condition == 0){
            return;
        }

        // Fallback path: step back through WebView history, and ask before exiting once history is
        // empty.
        if(webView.canGoBack()){
            webView.goBack();
        }
        else {
            showExitDialog();
        }
    }

    /**
     * WebView client for the main page. It drives the progress bar and refresh spinner, shows the
     * bundled error page on load errors, and decides which navigations leave the WebView.
     */
    private class PageClient extends WebViewClient {
        /**
         * Hides the progress bar and refresh spinner, makes the WebView visible and flushes
         * cookies to storage, so login sessions persist across restarts.
         */
        @Override
        public void onPageFinished(WebView view, String url) {

            if(!pageLoaded){
                pageLoaded = true;
            }

            progressBar.setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);
            findViewById(R.id.webView).setVisibility(View.VISIBLE);

            CookieSyncManager.getInstance().sync();

            Log.i(TAG, "URL ONPAGEFINISHED:===" + url);
        }


        /**
         * The progress bar ends up visible whatever the value of pageLoaded; it is only brought to
         * the front once a page has finished loading. Resetting nativeReady means each new page
         * must call initNative again before Back is delegated to it.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            //this will show progress bar for every page
            if(pageLoaded)
            {
                progressBar.bringToFront();
            }
            else {
                progressBar.setVisibility(View.GONE);
            }

            progressBar.setVisibility(View.VISIBLE);

            if(swipeRefresh.isRefreshing()){
                swipeRefresh.setRefreshing(false);
            }

            nativeReady = false;
            Log.i(TAG, "URL ONPAGESTART:===" + url);
        }

        /**
         * Qualified assignment because the parameter shadows the field. The failing URL is kept so
         * a refresh or JsBridge.reload from the bundled error page can retry it.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            Log.d(TAG, "onReceivedError:===" + errorCode);
            Log.d(TAG, "onReceivedError:===" + description);
            Log.d(TAG, "onReceived Failing url:===" + failingUrl);

            MainActivity.this.failingUrl = failingUrl;
            webView.loadUrl("file:///android_asset/html/error.html");
        }

        /**
         * When offline, every navigation is blocked with a toast. When online, the branches are
         * tried in order and the first match wins: returning true consumes the URL natively, and
         * reaching the end returns false so the WebView loads it.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (networkChecker.isConnected()) {

                    Log.d(TAG, "shouldOverrideUrlLoading==" + url);
                    // Messenger page links are rewritten to the messenger app scheme by appending
                    // the numeric PAGE_ID as a path segment. If no app handles it, a toast is
                    // shown only when the exception message starts with "No Activity found"; other
                    // failures are silently ignored.
                    if (url.contains("m.me/storefront")) {

                        String FACEBOOK_APP_URI = "fb-messenger://user/";
                        String PAGE_ID = "100000000000";

                        Uri uri = ContentUris.withAppendedId(Uri.parse(FACEBOOK_APP_URI), Long.parseLong(PAGE_ID));
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(intent);

                        } catch (Exception e) {
                            if (e.getLocalizedMessage().startsWith("No Activity found")) {
                                Toast.makeText(getApplicationContext(), "Facebook messenger not found", Toast.LENGTH_SHORT).show();
                            }
                        }
                        return true;
                    }

                    else if (url.contains("fb-messenger://")) {

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            if (e.getLocalizedMessage().startsWith("No Activity found")) {
                                Toast.makeText(getApplicationContext(), "Facebook messenger not found", Toast.LENGTH_SHORT).show();
                            }
                        }

                        // When the link came from the share-widget page, going back removes that
                        // page so the user returns to the page being shared.
                        if (view.getUrl().contains("addthis.com")) {
                            view.goBack();
                        }

                        return true;
                    } else if (url.contains("whatsapp://")) {

                        Log.d(TAG, "mwebview url==" + view.getUrl());

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            if (e.getLocalizedMessage().startsWith("No Activity found")) {
                                Toast.makeText(getApplicationContext(), "WhatsApp not found", Toast.LENGTH_SHORT).show();
                            }
                        }

                        if (view.getUrl().contains("addthis.com")) {
                            view.goBack();
                        }
                        return true;
                    } else if (url.contains("market://") && url.contains("com.storefront.www")) {

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } else if (url.contains("app:extshare")) {

                        shareCurrentPage();
                        return true;

                    } else if ((url.contains("addthis.com")) && (url.contains("wechat/offer"))) {

                        Uri uri = Uri.parse(url);
                        String new_url = uri.getQueryParameter("url");
                        shareText(new_url);

                        if (view.getUrl().contains("addthis.com")) {
                            view.goBack();
                        }

                        return true;
                    } else if (url.contains("addthis.com") && url.contains("static/standaloneExpandedMenu")) {
                        String share_url = view.getUrl();
                        shareText(share_url);

                        return true;
                    } else if (url.contains("facebook") && (url.contains("dialog/share"))) {

                        Uri uri = Uri.parse(url);
                        String share_url = uri.getQueryParameter("href");

                        if (share_url == null || share_url.isEmpty()) {
                            share_url = view.getUrl();
                        }

                        ShareContent content = new ShareLinkContent.Builder()
                                .setContentUrl(Uri.parse(share_url))
                                .build();
                        shareDialog.show(content);

                        if (view.getUrl().contains("addthis.com")) {
                            view.goBack();
                        }

                        return true;
                    } else if (handleShareUrl(url)) {

                        Log.i(TAG, "shouldOverrideUrlLoading(TRUE)");
                        return true;
                    } else if ((url.contains("facebook.com") && url.contains("login.php")) || (url.contains("facebook.com") && url.contains("dialog/oauth"))) {
                        Log.i(TAG, "is FB login(TRUE)");
                        loginWithFacebook();
                        return true;
                    } else if ((url.contains("google.com") && url.contains("oauth2"))) {
                        Log.i(TAG, "is Google login(TRUE)");
                        loginWithGoogle();
                        return true;
                    } else if (url.startsWith("https://www.storefront.example")) {
                        Uri uri = Uri.parse(url);
                        if (!uri.getPath().isEmpty() && uri.getPath().contains("product_info.php")) {
                            Log.i(TAG, "IS PRODUCT INFO");
                            if (uri.getQueryParameter("device") == null) {
                                String new_url = uri.buildUpon().appendQueryParameter("device", "android").build().toString();
                                view.loadUrl(new_url);
                                return true;
                            }
                        }
                    }


                    return false;


            }
            else {
                Toast.makeText(getApplicationContext(), "No Internet Connection !",

                        Toast.LENGTH_SHORT).show();
                return true;
            }
        }
    }
    /**
     * Handles pages that open new windows or popups and pages that request file uploads.
     */
    private class ChromeClient extends WebChromeClient{
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            WebView popup = new WebView(activityContext);
            popup.setWebViewClient(new WebViewClient(){
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    Intent intent = new Intent(activityContext, MainActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    popup.destroy();
                }
            });

            // Hand the new WebView back through the message's WebViewTransport.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(popup);
            resultMsg.sendToTarget();
            return true;
        }

        /// Used for <input type=file> on Android 5+
        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Any earlier callback is answered with null first because the WebView waits on each
            // callback until it receives a value. If no picker activity exists, the callback is
            // dropped and false is returned so the WebView knows no chooser is showing.
            Log.i(TAG, "onShowFileChooser");
            // Double check that we don't have any existing callbacks
            if (fileChooserCallback != null) {
                fileChooserCallback.onReceiveValue(null);
                fileChooserCallback = null;
            }
            fileChooserCallback = filePathCallback;

            Intent intent = fileChooserParams.createIntent();
            try {
                startActivityForResult(intent, 100);
            } catch (ActivityNotFoundException e) {
                fileChooserCallback = null;
                return false;
            }

            return true;
        }

    }

    /**
     * Setup order matters: views and settings come first, then the user agent, the Facebook
     * callback, the Google client, the share dialog, the JS bridge and both clients, then cookies
     * and the token receiver. The first URL is loaded last, only when online. When offline the
     * WebView stays empty until pull-to-refresh.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // enabling action bar app icon and behaving it as toggle button
        actionBar = getSupportActionBar();
        // The action bar starts hidden and is configured with a home-as-up close icon. closePopup
        // hides it again.
        if(actionBar != null) {
            actionBar.hide();

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(0xffffff));
            actionBar.setHomeAsUpIndicator(R.drawable.ic_clear_black);
        }

        swipeRefresh = findViewById(R.id.swipe_container);
        // Refresh behaviour has three cases. With no URL yet (the app started offline), the start
        // URL is loaded. On the bundled error page, failingUrl is retried, because reloading would
        // only reload the error page. Otherwise the current page is reloaded.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override

            //reload current page when user set to refresh
            public void onRefresh() {

                Log.d(TAG, String.valueOf(webView.getUrl()));

                // Nothing was loaded (the app started offline), so load the start page now.
                if (webView.getUrl() == null) {
                    webView.loadUrl(getStartUrl());
                } else if(webView.getUrl().contains("android_asset/html/error.html")){
                    webView.loadUrl(failingUrl);
                }
                else {
                    webView.reload();
                }
            }
        });
        //  Determines whether the SwipeRefreshLayout should show
        //  its progress indicator or not.
        swipeRefresh.setRefreshing(false);
        progressBar = findViewById(R.id.progressBar1);


        String startUrl = getStartUrl();

        Log.i(TAG, "load first time::"+startUrl);


        webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);

        // Record app version in user agent
        String ua = webSettings.getUserAgentString();
        appVersion = "3.42";
        ua += " StorefrontAndroid/"+appVersion;
        webSettings.setUserAgentString(ua);

        callbackManager=CallbackManager.Factory.create();

        // On Facebook login success, the access token is passed to the site's callback page in the
        // WebView so the site completes the login. Cancel and error are only logged.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.i(TAG,"loginResult");
                        Log.i(TAG,"loginResultgetAccessToken received");
                        String token=loginResult.getAccessToken().getToken();

                        String url= "https://www.storefront.example/m/login_fb_callback.php?access_token="+token;
                        webView.loadUrl(url);

                    }

                    @Override
                    public void onCancel() {
                        Log.i(TAG,"user cancel");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.i(TAG,"FacebookException: "+exception.getMessage());
                    }
                });

        // Requests email and an ID token for the web client id. handleGoogleSignInResult posts
        // that ID token to the site.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken("YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com")
                .build();
        googleSignInClient = GoogleSignIn.getClient(this, gso);

        shareDialog = new ShareDialog(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, HTTPS pages may not load HTTP subresources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // Exposes JsBridge to page scripts as window.AndroidApp.
        webView.addJavascriptInterface(new JsBridge(this), "AndroidApp");
        webView.setWebViewClient(new PageClient());
        webView.setWebChromeClient(new ChromeClient());
        cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.acceptCookie();
        //For Android 5.0 and later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookies can be set per WebView only from Lollipop on; enabling them
            // keeps cross-site login cookies working.
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // firebase token receiver

        tokenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                SharedPreferences sharedPreferences =
                        PreferenceManager.getDefaultSharedPreferences(context);
                boolean sentToken = sharedPreferences
                        .getBoolean("sentTokenToServer", false);
                if (sentToken) {
                    Log.i(TAG, "Token sent");
                } else {
                    Log.i(TAG, "Token not send");
                }
            }
        };

        registerTokenReceiver();

        if(networkChecker.isConnected()){
            webView.loadUrl(startUrl);

            //save fcm token
            saveFcmToken();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Methods called by page JavaScript. They run on a WebView background thread, so view changes
     * are posted with runOnUiThread.
     */
    public class JsBridge {
        /** Instantiate the interface */
        JsBridge(Context c) {
        }

        /**
         * Lets the page turn pull-to-refresh off, for example while it handles its own vertical
         * gestures. The scroll listener from onStart sets the enabled state again on the next
         * scroll.
         */
        @JavascriptInterface
        public void disablePTR(){
            Log.i(TAG,"js:disablePTR");
            // because web's javascript not running on UI thread
            runOnUiThread(new Runnable() {
                public void run() {
                    swipeRefresh.setEnabled(false);
                }
            });
        }
        @JavascriptInterface
        public void enablePTR(){
            Log.i(TAG,"js:enablePTR ");

            // because web's javascript not running on UI thread
            runOnUiThread(new Runnable() {
                public void run() {
                    swipeRefresh.setEnabled(true);
                }
            });
        }
        @JavascriptInterface
        public void initNative(){
            Log.d(TAG, "initNative: ");
            nativeReady = true;
        }
        @JavascriptInterface
        public void reload(){
            runOnUiThread(new Runnable() {
                public void run() {
                    Log.i(TAG,"webviewreload ");
                    webView.loadUrl(failingUrl);
                }
            });
        }

        @JavascriptInterface
        public void newbrowser(String url){
            openInBrowser(url);
        }

        @JavascriptInterface
        public void newtab(String url){
            openInNewTab(url);
        }

        @JavascriptInterface
        public void stoploading(){
            Log.d(TAG, "stoploading: ");
            runOnUiThread(new Runnable() {
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    swipeRefresh.setRefreshing(false);
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(TAG, "ITEM: "+item);
        // handles home press
        switch (item.getItemId()) {
            // The action bar home icon acts as the popup close button.
            case android.R.id.home:
                Log.i(TAG,"HOME CLICKED");
                closePopup();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        Log.i(TAG,"onPause.");
        // Unregisters while in the background and resets the flag, so the registerTokenReceiver
        // call in onResume registers again.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tokenReceiver);
        receiverRegistered = false;
        super.onPause();
        webView.onPause();
    }
    @Override
    protected void onResume() {
        Log.i(TAG,"onResume.");
        // Resumes WebView timers and media together with the activity, mirroring webView.onPause
        // in onPause.
        webView.onResume();
        super.onResume();
        registerTokenReceiver();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pull-to-refresh is allowed only when the WebView is scrolled to the very top, so a
        // downward swipe mid-page scrolls the content instead of refreshing.
        scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                swipeRefresh.setEnabled(webView.getScrollY()==0);
            }
        };
        webView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        Log.i(TAG,"onStart");
    }
    @Override
    public void onStop() {
        // Paired with onStart, which creates and adds a new scrollListener every time the activity
        // starts.
        swipeRefresh.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        super.onStop();
        Log.i(TAG,"onStop");
    }

}
