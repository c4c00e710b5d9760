/*
 * Checks, one rule per test, what MainActivity's page client does with a link the WebView is about
 * to follow. The client may open a messaging or market app, share the current page, open the
 * Facebook share dialog, reload a product page with the device parameter, or hold every link while
 * offline. Each test starts an online MainActivity on PAGE, follows a URL through Device.follow,
 * and reads the activity the client started or the toast it showed. A true result from follow
 * means the client took the link itself and the WebView does not load it.
 */
package com.evsavia.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** PageClient.shouldOverrideUrlLoading, a case for each rule. */
@RunWith(RobolectricTestRunner.class)
public class LinkRulesTest {
    /**
     * PAGE contains both /m/ and device=android, so the share tests can see both removed and the
     * product-page test sees a page already marked.
     */
    private static final String PAGE = "https://www.storefront.example/m/product_info.php?products_id=7&device=android";

    private MainActivity main;
    private WebView webView;

    @Before
    public void start() {
        main = Device.main(true, new Intent());
        webView = Device.web(main);
        // This becomes the current page that the share rules fall back to when a link gives no URL
        // of its own.
        webView.loadUrl(PAGE);
    }

    private Intent started() {
        // Each call removes the next started activity from the queue, so successive calls see
        // successive starts, and null means nothing was started.
        return shadowOf(main).getNextStartedActivity();
    }

    private String shared() {
        // The client wraps its ACTION_SEND in a chooser titled Share to; this checks both layers
        // and returns the shared text.
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share to", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** A device without the apps: a link that no activity takes fails as on Android. */
    @Implements(Instrumentation.class)
    public static class ShadowNoApps extends ShadowInstrumentation {
        @Implementation
        @Override
        protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder thread, IBinder token,
                Activity target, Intent intent, int requestCode, Bundle options) {
            throw new ActivityNotFoundException("No Activity found to handle " + intent);
        }
    }

    @Test
    public void messengerLinksOpenMessenger() {
        // An m.me link is rewritten to a fixed fb-messenger user URI, and a fb-messenger link is
        // passed on unchanged.
        assertTrue(Device.follow(webView, "https://m.me/storefront"));
        assertEquals(Uri.parse("fb-messenger://user/100000000000"), started().getData());
        assertTrue(Device.follow(webView, "fb-messenger://user/42"));
        assertEquals(Uri.parse("fb-messenger://user/42"), started().getData());
    }

    @Test
    public void whatsAppLinksOpenWhatsApp() {
        assertTrue(Device.follow(webView, "whatsapp://send?text=hello"));
        assertEquals(Uri.parse("whatsapp://send?text=hello"), started().getData());
    }

    @Test
    @Config(shadows = ShadowNoApps.class)
    public void withoutTheAppsMessengerAndWhatsAppLinksToast() {
        assertTrue(Device.follow(webView, "fb-messenger://user/42"));
        // Only the latest toast is read, so each link is checked right after it is followed.
        assertEquals("Facebook messenger not found", ShadowToast.getTextOfLatestToast());
        assertTrue(Device.follow(webView, "whatsapp://send?text=hello"));
        assertEquals("WhatsApp not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theStoresMarketLinkOpensTheMarket() {
        assertTrue(Device.follow(webView, "market://details?id=com.storefront.www"));
        Intent market = started();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=com.storefront.www"), market.getData());
    }

    @Test
    public void shareLinksShareTheCurrentPageWithoutMAndDevice() {
        // Both app:extshare and a Facebook sharer link share PAGE with the /m segment and
        // device=android removed. The sharer link's own u parameter is ignored.
        String clean = "https://www.storefront.example/product_info.php?products_id=7";
        assertTrue(Device.follow(webView, "app:extshare"));
        assertEquals(clean, shared());
        assertTrue(Device.follow(webView, "https://www.facebook.com/sharer/sharer.php?u=https%3A%2F%2Fwww.storefront.example%2F"));
        assertEquals(clean, shared());
    }

    @Test
    public void addThisSharesItsUrlOrTheCurrentPage() {
        // An AddThis forward link shares its decoded url parameter as given, /m included. Any
        // other addthis.com link shares the current page unchanged, device=android and all.
        assertTrue(Device.follow(webView, "https://api.addthis.com/oexchange/0.8/forward/wechat/offer?url=https%3A%2F%2Fwww.storefront.example%2Fm%2Fsale.php"));
        assertEquals("https://www.storefront.example/m/sale.php", shared());
        assertTrue(Device.follow(webView, "https://s7.addthis.com/static/standaloneExpandedMenu.html"));
        assertEquals(PAGE, shared());
    }

    @Test
    public void facebookShareDialogSharesTheHrefOrTheCurrentPage() {
        // The decoded href goes to FacebookActivity as the share link. An empty href or no href at
        // all falls back to PAGE.
        assertTrue(Device.follow(webView, "https://www.facebook.com/dialog/share?href=https%3A%2F%2Fwww.storefront.example%2Fm%2Fsale.php"));
        Intent dialog = started();
        assertEquals("com.facebook.FacebookActivity", dialog.getComponent().getClassName());
        assertTrue(dialog.getExtras().toString().contains("link=https://www.storefront.example/m/sale.php"));
        assertTrue(Device.follow(webView, "https://www.facebook.com/dialog/share?href="));
        assertTrue(started().getExtras().toString().contains("link=" + PAGE));
        assertTrue(Device.follow(webView, "https://www.facebook.com/dialog/share"));
        assertTrue(started().getExtras().toString().contains("link=" + PAGE));
    }

    @Test
    public void productPagesWithoutDeviceAreLoadedAgainWithIt() {
        // A store product page without device=android is taken by the client and loaded again with
        // &device=android appended. If the parameter is already there, or the link is another
        // store page, follow returns false, the WebView loads the page itself, and no activity is
        // started.
        assertTrue(Device.follow(webView, "https://www.storefront.example/m/product_info.php?products_id=9"));
        assertEquals("https://www.storefront.example/m/product_info.php?products_id=9&device=android",
                shadowOf(webView).getLastLoadedUrl());
        assertFalse(Device.follow(webView, "https://www.storefront.example/m/product_info.php?products_id=9&device=android"));
        assertFalse(Device.follow(webView, "https://www.storefront.example/m/shopping_cart.php"));
        assertNull(started());
    }

    @Test
    public void offlineEveryLinkIsHeld() {
        // Booting again offline removes the active network under the activity that is already
        // running. Even a store page is then taken by the client and answered with a toast.
        Device.boot(false);
        assertTrue(Device.follow(webView, "https://www.storefront.example/m/shopping_cart.php"));
        assertEquals("No Internet Connection !", ShadowToast.getTextOfLatestToast());
    }
}
