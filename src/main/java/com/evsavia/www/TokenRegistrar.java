/*
 * Sends a messaging token to the backend together with the store id and a set of device build
 * properties, and records the outcome in shared preferences plus a local broadcast. register only
 * posts; callers pass a handler that decides what to report through recordResult.
 */
package com.evsavia.www;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class TokenRegistrar {
    /**
     * One client is shared by every registration call.
     */
    private static AsyncHttpClient httpClient = new AsyncHttpClient();

    public static void register(Context context, String regid,
                                AsyncHttpResponseHandler resHandler) {

        RequestParams params = new RequestParams();

        params.put("regid", regid);
        // Store id and target URL both come from string resources.
        params.put("storeid", context.getString(R.string.storeid));

        params.put("api", Build.VERSION.RELEASE);
        params.put("a", Build.BOARD);
        params.put("b", Build.BOOTLOADER);
        params.put("c", Build.BRAND);
        params.put("d", Build.CPU_ABI);
        params.put("e", Build.CPU_ABI2);
        params.put("f", Build.DEVICE);
        params.put("g", Build.DISPLAY);
        params.put("h", Build.FINGERPRINT);
        params.put("i", Build.HARDWARE);
        params.put("j", Build.HOST);
        params.put("k", Build.ID);
        params.put("l", Build.MANUFACTURER);
        params.put("m", Build.MODEL);
        params.put("n", Build.PRODUCT);
        params.put("o", Build.SERIAL);
        params.put("p", Build.TYPE);
        params.put("q", Build.USER);

        // The request is sent asynchronously; its outcome reaches only resHandler.
        httpClient.post(context.getString(R.string.posturl), params, resHandler);
    }

    /**
     * Records whether the token reached the backend and tells MainActivity's token receiver.
     */
    public static void recordResult(Context context, boolean sent) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("sentTokenToServer", sent).apply();
        // The flag is saved before the broadcast, so a receiver reading the preference sees the
        // new value.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("registrationComplete"));
    }
}
