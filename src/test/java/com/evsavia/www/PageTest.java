/*
 * Tests MainActivity's WebView handling beyond the link rules: progress and refresh state on page
 * events, the error page on load failure, pull-to-refresh, the AndroidApp JavaScript bridge, back
 * navigation with its exit dialog, the file chooser, and new windows. Each test starts an online
 * MainActivity and takes its WebView, the shadow, the swipe layout, the progress bar and the
 * bridge registered under AndroidApp. It then calls the clients or the bridge directly, as the
 * WebView or page script would.
 */
package com.evsavia.www;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageTest.ShadowFileChooserParams.class)
public class PageTest {
    /** The WebView provider's part of parseResult, which Robolectric's WebView lacks. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ShadowFileChooserParams {
        /**
         * An OK result with data gives a one-element array, and anything else gives null, so the
         * chooser test can tell a picked file from a cancel.
         */
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            return resultCode == Activity.RESULT_OK && data != null ? new Uri[] {data.getData()} : null;
        }
    }

    private static final String PAGE = "https://www.storefront.example/m/product_info.php?products_id=7";
    private static final String ERROR_PAGE = "file:///android_asset/html/error.html";

    private MainActivity main;
    private WebView webView;
    private ShadowWebView web;
    private SwipeRefreshLayout swipe;
    private View progress;
    private MainActivity.JsBridge bridge;

    @Before
    public void start() {
        main = Device.main(true, new Intent());
        webView = Device.web(main);
        web = shadowOf(webView);
        swipe = main.findViewById(R.id.swipe_container);
        progress = main.findViewById(R.id.progressBar1);
        // The bridge is read back from the WebView's registered interfaces, so the tests call the
        // same object the page's JavaScript would call.
        bridge = (MainActivity.JsBridge) web.getJavascriptInterface("AndroidApp");
    }

    private AlertDialog exitDialog() {
        // Returns the latest dialog shown in this test, which is null when none was shown.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void pageEventsShowProgressAndALoadErrorShowsTheErrorPage() throws Exception {
        WebViewClient client = web.getWebViewClient();
        client.onPageStarted(webView, PAGE, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // The spinner is switched on here so that onPageFinished can be seen turning it off.
        swipe.setRefreshing(true);
        client.onPageFinished(webView, PAGE);
        assertEquals(View.GONE, progress.getVisibility());
        assertFalse(swipe.isRefreshing());
        assertEquals(View.VISIBLE, webView.getVisibility());

        // The client answers the failure by loading the bundled error page and keeping the failed
        // URL in failingUrl for a later retry.
        client.onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", PAGE);
        assertEquals(ERROR_PAGE, web.getLastLoadedUrl());
        assertEquals(PAGE, main.failingUrl);
        // The asset must call AndroidApp.reload(), the bridge method that loads failingUrl, so the
        // error page offers a way back.
        try (InputStream page = main.getAssets().open("html/error.html")) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("AndroidApp.reload()"));
        }
    }

    @Test
    public void pullToRefreshReloadsOrRetriesTheFailingUrlAndIsOffAwayFromTheTop() {
        // When no failure has been recorded, pulling reloads the current page.
        Device.pullToRefresh(main);
        assertEquals(1, web.getReloadInvocations());

        web.getWebViewClient().onReceivedError(webView, -2, "error", PAGE);
        // After an error, pulling loads the failing URL again instead of reloading, so the reload
        // count stays at 1.
        Device.pullToRefresh(main);
        assertEquals(PAGE, web.getLastLoadedUrl());
        assertEquals(1, web.getReloadInvocations());

        webView.scrollTo(0, 300);
        // scrollTo does not fire scroll listeners here, so the tree observer's dispatch is called
        // by hand. At 300 pixels down the swipe layout is off, and back at 0 it is on again.
        ReflectionHelpers.callInstanceMethod(webView.getViewTreeObserver(), "dispatchOnScrollChanged");
        assertFalse(swipe.isEnabled());
        webView.scrollTo(0, 0);
        ReflectionHelpers.callInstanceMethod(webView.getViewTreeObserver(), "dispatchOnScrollChanged");
        assertTrue(swipe.isEnabled());
    }

    @Test
    public void bridgeSwitchesPullToRefreshReloadsStopsAndOpensLinks() {
        bridge.disablePTR();
        assertFalse(swipe.isEnabled());
        bridge.enablePTR();
        assertTrue(swipe.isEnabled());

        // failingUrl is set directly so that reload() has a URL to load, as it would after a
        // failed page.
        main.failingUrl = PAGE;
        bridge.reload();
        assertEquals(PAGE, web.getLastLoadedUrl());

        progress.setVisibility(View.VISIBLE);
        bridge.stoploading();
        assertEquals(View.GONE, progress.getVisibility());

        ShadowActivity activity = shadowOf(main);
        // newbrowser starts a browsable VIEW intent, while newtab goes through a Custom Tabs
        // intent, recognised here by its session extra.
        bridge.newbrowser("https://partner.example/page");
        Intent browser = activity.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals(Uri.parse("https://partner.example/page"), browser.getData());

        bridge.newtab("https://partner.example/tab");
        Intent tab = activity.getNextStartedActivity();
        assertEquals(Uri.parse("https://partner.example/tab"), tab.getData());
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));
    }

    @Test
    public void backGoesBackInHistoryElseAsksToExit() {
        web.setCanGoBack(true);
        // When there is history, back calls goBack on the WebView and shows no dialog.
        main.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());

        web.setCanGoBack(false);
        main.onBackPressed();
        // The positive button keeps the app open and the negative button finishes it. Idling the
        // main looper lets the dialog's posted click handling run before the check.
        exitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(main.isFinishing());

        main.onBackPressed();
        exitDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
    }

    @Test
    public void afterInitNativeThePageDecidesBack() {
        // After initNative, back with history runs Native.goBack() in the page instead of goBack.
        // The page's reply decides what follows: true means the page handled back, and false opens
        // the exit dialog.
        bridge.initNative();
        web.setCanGoBack(true);
        main.onBackPressed();
        assertEquals("Native.goBack()", web.getLastEvaluatedJavascript());
        assertEquals(0, web.getGoBackInvocations());

        web.getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        assertNull(ShadowAlertDialog.getLatestDialog());
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        assertTrue(exitDialog().isShowing());
    }

    @Test
    public void fileChooserHandsTheResultOrNullBackToThePage() {
        List<Uri[]> received = new ArrayList<>();
        // Every answer the chooser gives the page is recorded in order, nulls included.
        ValueCallback<Uri[]> page = received::add;
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        };
        WebChromeClient chrome = web.getWebChromeClient();
        assertTrue(chrome.onShowFileChooser(webView, page, params));
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        // The chooser is started for a result with request code 100, and the receiveResult calls
        // below answer that request.
        assertEquals(100, chooser.requestCode);

        Uri photo = Uri.parse("content://media/external/images/1");
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(photo));
        assertArrayEquals(new Uri[] {photo}, received.get(0));

        // A cancelled pick still answers the page, with null.
        chrome.onShowFileChooser(webView, page, params);
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertNull(received.get(1));

        // The fourth call comes while the third is still pending, and it answers that pending
        // callback with null, which makes three answers in all.
        chrome.onShowFileChooser(webView, page, params);
        chrome.onShowFileChooser(webView, page, params);
        assertEquals(3, received.size());
        assertNull(received.get(2));
    }

    @Test
    public void newWindowOpensItsFirstUrlInANewMainActivity() {
        WebView.WebViewTransport transport = webView.new WebViewTransport();
        // The new WebView comes back inside the message's WebViewTransport, the way the platform
        // answers window.open.
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        assertTrue(web.getWebChromeClient().onCreateWindow(webView, false, true, message));
        WebView popup = transport.getWebView();
        // The client opens a new MainActivity for the popup's first page start, rather than
        // loading that page in the popup.
        shadowOf(popup).getWebViewClient().onPageStarted(popup, PAGE, null);

        Intent window = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), window.getComponent().getClassName());
        // The started intent, replayed into a fresh MainActivity, must load PAGE.
        assertEquals(PAGE, Device.loaded(Device.main(true, window)));
    }
}
