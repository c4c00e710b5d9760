/*
 * Shows the splash layout, then after 1.5 seconds opens MainActivity and closes itself. If there
 * is no network it shows a blocking dialog instead, whose Retry rebuilds the activity so the check
 * runs again. A link opened with ACTION_VIEW is passed on as the url extra; for any other action
 * all incoming extras, such as notification data, are copied.
 */
package com.evsavia.www;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

public class SplashActivity extends Activity {
    /**
     * The activity is passed as context before onCreate, but it is only used in isConnected, which
     * runs from onCreate.
     */
    NetworkChecker networkChecker = new NetworkChecker(this);

    AlertDialog dialog;

    public void showNoInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Not cancelable, so the user must pick Retry or Exit.
        builder.setCancelable(false);
        builder.setTitle("No Internet Connection");
        builder.setMessage("Check your network setting and try again.");

        builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              recreate();
            }
        });

        builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        dialog = builder.create();

        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        if (!networkChecker.isConnected()) {
            showNoInternetDialog();

            // Returning here skips the delayed start of MainActivity, so nothing proceeds until a
            // Retry finds a network.
            return;
        }

        final Intent mainIntent = new Intent(this, MainActivity.class);
        Intent startingIntent = getIntent();

        if (startingIntent.getAction().equals(Intent.ACTION_VIEW)) {
            if (startingIntent.getData() != null) {
                String url = startingIntent.getData().toString();

                mainIntent.putExtra("url", url);
            } else if (startingIntent.getDataString() != null) {
                String url = getIntent().getDataString();

                mainIntent.putExtra("url", url);
            }
        } else if (getIntent().getExtras() != null) {
            mainIntent.putExtras(getIntent().getExtras());
        }

        Handler handler = new Handler();

        // The finish follows startActivity so the splash is removed from the back stack.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SplashActivity.this.startActivity(mainIntent);
                SplashActivity.this.finish();
            }
        }, 1500);

        Log.i("ShopApp", "FINISH THIS");
        Log.i("ShopApp", "START NEW ");
    }

    @Override
    public void recreate() {
        super.recreate();
    }
}
