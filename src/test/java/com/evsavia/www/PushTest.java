/*
 * Covers the push token and message paths of MyGcmListenerService, with MainActivity started first
 * so the app is set up as after a launch. The token tests either run a TokenBackend stub as a
 * child Java process or run none, then wait for the log line reporting the result. The message
 * tests deliver RemoteMessages straight to the service and inspect the single notification it
 * posts. That includes the intent its tap carries through SplashActivity to MainActivity.
 */
package com.evsavia.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Push token registration with the backend stub and push notifications. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private MyGcmListenerService service;
    private NotificationManager notifications;

    private void start() {
        Device.main(true, new Intent());
        // Launch logs are cleared so that await only sees lines written after the token is handed
        // over.
        ShadowLog.clear();
        service = Robolectric.setupService(MyGcmListenerService.class);
        notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 50 ms for up to 300 tries, about 15 seconds, idling the main looper each
        // time so posted results arrive, and fails if the condition never holds.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void newTokenIsRegisteredWithTheBackendAndTheReceiverSaysSent() throws Exception {
        // Runs stubs/TokenBackend.java from the working directory as a single-file Java program on
        // port 8765, with stderr merged into stdout so one reader sees all of its output.
        Process backend = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/TokenBackend.java", "8765")
                .directory(new File(System.getProperty("user.dir"))).redirectErrorStream(true).start();
        try (BufferedReader out = new BufferedReader(new InputStreamReader(backend.getInputStream()))) {
            // Waiting for the listening line makes sure the stub accepts requests before the token
            // is sent.
            assertTrue(out.readLine().startsWith("TokenBackend listening"));
            start();
            service.onNewToken("tok-1");
            String registration = out.readLine();
            // The stub prints one line per registration. The pattern requires the token, a storeid
            // of 1, and the a, api and q fields with any values.
            assertTrue(registration, registration.matches("registered tok-1 \\{a=.*, api=.*, q=.*, storeid=1\\} .*"));
            await(() -> Device.logged("Token sent"));
        } finally {
            // destroy runs even when an assertion fails, so the stub never outlives the test or
            // keeps the port.
            backend.destroy();
        }
    }

    @Test
    public void withTheBackendDownTheReceiverSaysNotSent() throws Exception {
        start();
        // No stub is listening in this test, so registration fails and the not-sent line must
        // appear.
        service.onNewToken("tok-2");
        await(() -> Device.logged("Token not send"));
    }

    private Notification deliver(RemoteMessage.Builder message) {
        // Clearing first lets each delivery be judged on its own. At most one notification may
        // result, and if there is none this returns null.
        notifications.cancelAll();
        service.onMessageReceived(message.build());
        assertTrue(shadowOf(notifications).size() <= 1);
        return shadowOf(notifications).size() == 0 ? null : shadowOf(notifications).getAllNotifications().get(0);
    }

    private static RemoteMessage.Builder message() {
        return new RemoteMessage.Builder("1@fcm.googleapis.com");
    }

    @Test
    public void dataMessageIsShownAndItsTapOpensTheUrl() {
        start();
        String page = "https://www.storefront.example/m/specials.php";
        // An earlier message with a ?old url goes first, so the tap check below shows that the
        // newest url is carried, not the earlier one.
        deliver(message().addData("title", "Old").addData("message", "Earlier").addData("url", page + "?old"));
        Notification shown = deliver(message().addData("title", "Sale").addData("message", "Half price").addData("url", page));
        assertEquals("general", shown.getChannelId());
        assertNotNull(notifications.getNotificationChannel("general"));
        assertEquals("Sale", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Half price", shown.extras.getString(Notification.EXTRA_BIG_TEXT));
        assertEquals("android.app.Notification$BigTextStyle", shown.extras.getString(Notification.EXTRA_TEMPLATE));

        // The tap opens SplashActivity. After 1.5 seconds of main-looper time it starts
        // MainActivity, which must load the message's url.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(page, Device.loaded(Robolectric.buildActivity(MainActivity.class, next).setup().get()));
    }

    @Test
    public void dataOverridesTheNotificationOnlyWhenNonEmptyAndBothFieldsAreNeeded() {
        start();
        // The gcm.n keys make this an FCM notification message. The empty data title leaves FCM's
        // title in place, while the non-empty data message replaces the body.
        Notification shown = deliver(message().addData("gcm.n.e", "1").addData("gcm.n.title", "From FCM")
                .addData("gcm.n.body", "Body").addData("title", "").addData("message", "From data"));
        assertEquals("From FCM", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("From data", shown.extras.getString(Notification.EXTRA_TEXT));

        // A data message with only a message, or only a title, posts nothing.
        assertNull(deliver(message().addData("message", "No title")));
        assertNull(deliver(message().addData("title", "No text")));
    }

    @Test
    public void imageUrlGivesABigPicture() throws Exception {
        start();
        BufferedImage image = new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // A loopback server on a free port serves a 6 by 4 PNG, so the size checks below prove
        // that this image was fetched.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/sale.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/sale.png";
            // gcm.n.image points at port 1, where no server is started, so a 6 by 4 big picture
            // can only come from the imgurl data field.
            Notification shown = deliver(message().addData("gcm.n.e", "1").addData("gcm.n.image", "http://127.0.0.1:1/none.png")
                    .addData("title", "Sale").addData("message", "New").addData("imgurl", url));
            assertEquals("android.app.Notification$BigPictureStyle", shown.extras.getString(Notification.EXTRA_TEMPLATE));
            Bitmap picture = shown.extras.getParcelable(Notification.EXTRA_PICTURE);
            assertEquals(6, picture.getWidth());
            assertEquals(4, picture.getHeight());
        } finally {
            server.stop(0);
        }
    }
}
