/*
 * Turns each incoming Firebase message into a system notification and forwards every new messaging
 * token to TokenRegistrar. Title, body and image URL are read first from the notification payload,
 * then replaced by the data keys title, message and imgurl when those are non-empty. A
 * notification is posted only when both title and body end up non-empty; tapping it opens
 * SplashActivity carrying every data entry as a string extra. With an image URL the picture is
 * downloaded and shown in the expanded view, otherwise the full text is shown.
 */
package com.evsavia.www;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyGcmListenerService extends FirebaseMessagingService {
    private static final String TAG = "MyGcmListenerService";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, SplashActivity.class);
        // A service has no activity task of its own, so NEW_TASK is needed to start an activity;
        // CLEAR_TASK drops any screens already in the app's task so the splash screen starts
        // afresh. The custom action keeps SplashActivity from treating this launch as an
        // ACTION_VIEW link.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setAction("notification");

        // Every data entry is copied as an extra; SplashActivity passes these extras on to
        // MainActivity unchanged.
        if (message.getData().size() > 0) {
            for(String key : message.getData().keySet()){
                intent.putExtra(key, message.getData().get(key));
                Log.d(TAG, key + ": " + message.getData().get(key));
            }
        }

        Log.d(TAG, "RemoteMessageData: "+message.getData().toString());

        int flag =  PendingIntent.FLAG_UPDATE_CURRENT;
        // From Android 12 a PendingIntent must declare its mutability; FLAG_MUTABLE is added to
        // FLAG_UPDATE_CURRENT, so a later message's extras replace the earlier ones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag |= PendingIntent.FLAG_MUTABLE;
        }

        String title = "";
        String message_txt = "";
        String imgurl = "";

        RemoteMessage.Notification notification = message.getNotification();

        if (notification != null) {
            if (notification.getTitle() != null) {
                title = notification.getTitle();
            }
            if (notification.getBody() != null) {
                message_txt = notification.getBody();
            }

            if (notification.getImageUrl() != null) {
                imgurl = notification.getImageUrl().toString();
            }
        }

        // Data values win over the notification payload, but an empty or missing data value keeps
        // the payload's text.
        if (message.getData().get("title") != null && message.getData().get("title").length() > 0) {
            title = message.getData().get("title");
        }

        if (message.getData().get("message") != null && message.getData().get("message").length() > 0) {
            message_txt = message.getData().get("message");
        }

        // If either the title or the text is empty, no notification is shown and the message is
        // only logged.
        if (title.length() > 0 && message_txt.length() > 0) {
            Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, flag);

            NotificationCompat.Builder mNotificationBuilder = new NotificationCompat.Builder(this, "general");

            mNotificationBuilder.setSmallIcon(R.mipmap.icon);
            mNotificationBuilder.setColor(0xffd60e41);
            mNotificationBuilder.setContentTitle(title);
            mNotificationBuilder.setContentText(message_txt);
            mNotificationBuilder.setContentIntent(pendingIntent);
            mNotificationBuilder.setAutoCancel(true);
            mNotificationBuilder.setSound(defaultSoundUri);
            mNotificationBuilder.setPriority(Notification.PRIORITY_MAX);
            mNotificationBuilder.setVibrate(new long[] { 0, 1000 });

            // As with title and message, a non-empty imgurl data value replaces the payload's
            // image URL.
            if (message.getData().get("imgurl") != null && message.getData().get("imgurl").length() > 0) {
                imgurl = message.getData().get("imgurl");
            }

            if (imgurl.equals("")) {
               NotificationCompat.BigTextStyle mBigText = new NotificationCompat.BigTextStyle();

               mBigText.setBigContentTitle(title);
               mBigText.bigText(message_txt);

               mNotificationBuilder.setStyle(mBigText);
            } else {
                // The download runs inline before the notification is posted; if it fails,
                // downloadBitmap returns null and that null is given to the picture style.
                Bitmap bitmap = downloadBitmap(imgurl);

                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                bigPictureStyle.bigPicture(bitmap);
                bigPictureStyle.setSummaryText(message_txt);

                mNotificationBuilder.setStyle(bigPictureStyle);
            }

            mNotificationBuilder.setPriority(Notification.PRIORITY_MAX);

            // Android 8 and later require a channel; creating the same id again does not add a
            // second one, and the channel is named after the current message's title.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel mNotificationChannel = new NotificationChannel("general", title, importance);

                notificationManager.createNotificationChannel(mNotificationChannel);

                mNotificationBuilder.setChannelId("general");
            }

            if (notificationManager != null) {
                Log.d(TAG, "trigger notification");
                notificationManager.notify(generateNotificationId(), mNotificationBuilder.build());

            }
        }
    }

    /**
     * The token is registered with the backend. The result is logged and recorded for the token
     * receiver, and never retried.
     */
    @Override
    public void onNewToken(String token) {
        TokenRegistrar.register(this, token,new AsyncHttpResponseHandler(true){
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        Log.d(TAG,"onSuccess onTokenRefresh");
                        TokenRegistrar.recordResult(MyGcmListenerService.this, true);
                    }

            @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        Log.d(TAG,"onFailure onTokenRefresh");
                        TokenRegistrar.recordResult(MyGcmListenerService.this, false);
                    }
                }
        );
    }

    /**
     * Fetches the URL with a plain HttpURLConnection and decodes the whole response body into a
     * bitmap. Returns null when an IOException is thrown, and BitmapFactory also yields null for
     * data it cannot decode.
     */
    public Bitmap downloadBitmap(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url)
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return bitmap;

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the id from day of month, hour, minute and second, so the 5th at 14:03:09 gives
     * 05140309, parsed as 5140309; the largest value, 31235959, fits in an int. Two notifications
     * posted within the same second share an id, and the second replaces the first.
     */
    public int generateNotificationId() {
        Date date = new Date();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("ddHHmmss", Locale.US);

        String formatted_date = simpleDateFormat.format(date);

        return Integer.parseInt(formatted_date);
    }

}
