/*
 * Checks SplashActivity's hand-off to MainActivity while idling the main looper by set amounts, so
 * the start delay can be bracketed. Every test goes through launch, which sets the device's online
 * state with Device.boot before the full activity setup runs. Online tests inspect the next
 * started Intent for its target and the extras it carries. Offline tests work the alert dialog's
 * retry and exit buttons.
 */
package com.evsavia.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private static final String LINK = "https://www.storefront.example/m/product_info.php?products_id=7";

    /**
     * Device.boot's return value serves as the Context for setClass. Only the target changes; the
     * Intent's action, data and extras are kept.
     */
    private SplashActivity launch(boolean online, Intent intent) {
        intent.setClass(Device.boot(online), SplashActivity.class);
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    @Test
    public void deepLinkReachesMainActivityAsUrlAfterTheDelay() {
        SplashActivity splash = launch(true, new Intent(Intent.ACTION_VIEW, Uri.parse(LINK)));
        // After 1400 ms nothing has started yet. peek leaves the queue untouched for the next
        // check.
        ShadowLooper.idleMainLooper(1400, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).peekNextStartedActivity());

        // The extra 100 ms, 1500 ms in all, is enough, so the delay is more than 1400 ms and at
        // most 1500 ms.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(LINK, next.getStringExtra("url"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void otherLaunchHandsOnAllItsExtras() {
        Intent tap = new Intent("notification").putExtra("url", LINK).putExtra("title", "Sale");
        SplashActivity splash = launch(true, tap);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // With a non-VIEW action, the extras are copied over as they came, title included, instead
        // of the link being turned into url.
        assertEquals(LINK, next.getStringExtra("url"));
        assertEquals("Sale", next.getStringExtra("title"));
    }

    @Test
    public void offlineShowsTheDialogAndRetryChecksAgain() {
        SplashActivity splash = launch(false, new Intent(Intent.ACTION_MAIN));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Offline, the dialog shows at once and no hand-off is scheduled: even after the full 1500
        // ms nothing has started.
        assertTrue(dialog.isShowing());
        assertEquals("No Internet Connection", shadowOf(dialog).getTitle().toString());
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());

        // The device goes online before Retry is clicked, so the repeated check passes and the
        // hand-off again follows after 1500 ms.
        Device.boot(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void offlineExitFinishes() {
        SplashActivity splash = launch(false, new Intent(Intent.ACTION_MAIN));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(splash.isFinishing());
    }
}
