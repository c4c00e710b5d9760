/*
 * Drives the launch path end to end. SplashActivity receives a launcher intent or a VIEW intent,
 * and the main looper is advanced 1.5 seconds so that anything it posted for that time runs. The
 * intent it then started is used to build MainActivity, whose loaded URL and user agent are
 * printed.
 */
package com.evsavia.www;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Starts the app on the Robolectric device as its launcher would, or with a VIEW intent for the link
 * in -Dlink, then prints what MainActivity loaded. Run with: mvn test -Dtest=Launcher [-Dlink=URL]
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() {
        Intent launch = new Intent(Device.boot(true), SplashActivity.class);
        // The empty default means a run without -Dlink starts the app as if from the launcher
        // icon.
        String link = System.getProperty("link", "");
        if (link.isEmpty()) {
            launch.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        } else {
            launch.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        // The started intent is taken off Robolectric's queue; it is null if SplashActivity
        // started nothing within the idled time.
        Intent handedOn = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, handedOn).setup().get();
        System.out.println("Loaded URL: " + Device.loaded(main));
        System.out.println("User agent: " + Device.web(main).getSettings().getUserAgentString());
    }
}
