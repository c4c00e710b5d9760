/*
 * Prepares the Robolectric application for a test and gives tests short ways to drive
 * MainActivity's WebView, refresh layout and log. boot() must run before an activity is built. It
 * starts the Firebase and Facebook init providers only if they have not run yet, clears
 * LocalBroadcastManager's singleton, grants INTERNET, creates the CookieSyncManager, and sets the
 * network online or absent. main() calls boot() and then starts MainActivity with the given
 * intent.
 */
package com.evsavia.www;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device's part that Robolectric leaves out: the manifest's init providers, its granted INTERNET
 * permission, a fresh process's singletons, and the network state that NetworkChecker reads.
 */
final class Device {
    private Device() {}

    static Context boot(boolean online) {
        Application context = RuntimeEnvironment.getApplication();
        // The checks let boot be called a second time in the same test, as LinkRulesTest does to
        // go offline, without setting the providers up again.
        if (FirebaseApp.getApps(context).isEmpty()) {
            Robolectric.setupContentProvider(FirebaseInitProvider.class);
        }
        if (!FacebookSdk.isInitialized()) {
            Robolectric.setupContentProvider(FacebookInitProvider.class);
        }
        // Each test is a new app process: no LocalBroadcastManager of an earlier one.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        shadowOf(context).grantPermissions(Manifest.permission.INTERNET);
        // A real WebView's constructor allows CookieSyncManager.getInstance(); Robolectric's doesn't.
        CookieSyncManager.createInstance(context);
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online means a connected Wi-Fi network. Offline leaves no active network info at all,
        // rather than a disconnected one.
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        return context;
    }

    static MainActivity main(boolean online, Intent intent) {
        // setClass changes only the target, so the test's action, data and extras reach
        // MainActivity as given.
        intent.setClass(boot(online), MainActivity.class);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static WebView web(Activity activity) {
        return activity.findViewById(R.id.webView);
    }

    static String loaded(Activity activity) {
        // Robolectric's WebView fetches nothing; it only records the last URL passed to loadUrl,
        // and that URL is what this returns.
        return shadowOf(web(activity)).getLastLoadedUrl();
    }

    /** A link that the page follows, as the WebView hands it to MainActivity's PageClient. */
    static boolean follow(WebView webView, String url) {
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    /** The user pulls the page down, as SwipeRefreshLayout hands it to MainActivity's listener. */
    static void pullToRefresh(Activity activity) {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_container);
        // Robolectric performs no swipe gesture, so the listener held in SwipeRefreshLayout's
        // private mListener field is called directly.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
    }

    /** Whether MainActivity logged this message. */
    static boolean logged(String message) {
        // The message must match exactly, and only logs under the tag Storefront are searched.
        return ShadowLog.getLogsForTag("Storefront").stream().anyMatch(log -> log.msg.equals(message));
    }
}
