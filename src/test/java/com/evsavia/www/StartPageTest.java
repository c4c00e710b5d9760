/*
 * Checks what MainActivity loads first and how its WebView is set up, reading the loaded URL
 * through Device.loaded. A url extra replaces START only when it passes the scheme and host check.
 * An offline start loads nothing until pull-to-refresh.
 */
package com.evsavia.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartPageTest {
    private static final String START = "https://www.storefront.example/m/index.php?device=android";

    @Test
    public void loadsTheStartPageWithTheAppsSettingsAndBridge() {
        MainActivity main = Device.main(true, new Intent());
        assertEquals(START, Device.loaded(main));
        WebSettings settings = Device.web(main).getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());
        // The leading space shows that the app's tag is appended to the default user agent rather
        // than replacing it.
        assertTrue(settings.getUserAgentString().endsWith(" StorefrontAndroid/3.42"));
        assertNotNull(shadowOf(Device.web(main)).getJavascriptInterface("AndroidApp"));
    }

    @Test
    public void urlExtraIsLoadedOnlyWhenItIsAnHttpUrlOnTheSite() {
        String page = "http://www.storefront.example/m/product_info.php?products_id=7";
        assertEquals(page, Device.loaded(Device.main(true, new Intent().putExtra("url", page))));
        // A foreign host with the site's path is refused, and so is a javascript: URL that names
        // the site's host. Both fall back to START, while plain http on the site passes.
        for (String other : new String[] {"https://evil.example/m/index.php", "javascript://www.storefront.example/x"}) {
            assertEquals(START, Device.loaded(Device.main(true, new Intent().putExtra("url", other))));
        }
    }

    @Test
    public void offlineLoadsNothingUntilPullToRefresh() {
        MainActivity main = Device.main(false, new Intent());
        assertNull(Device.loaded(main));
        Device.pullToRefresh(main);
        assertEquals(START, Device.loaded(main));
    }
}
