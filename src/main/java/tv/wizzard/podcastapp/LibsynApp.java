/*
 * Application subclass that stores its context in a static field in onCreate, so code such as the
 * database helper and MobileBackend can reach it through getContext. It also registers a receiver
 * that turns each SYSTEM_MESSAGE broadcast into a long toast.
 */
package tv.wizzard.podcastapp;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

/**
 * Holds the application context for code without one, and shows every SYSTEM_MESSAGE broadcast
 * (errors and confirmations) to the user.
 */
public class LibsynApp extends Application {
    private static final String TAG = "LibsynApp";

    private static Context sContext;

    private BroadcastReceiver mSystemMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra is concatenated as the word null.
            String text = intent.getStringExtra("title") + "\n" + intent.getStringExtra("message");
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        // Only senders holding the PRIVATE permission can reach this receiver.
        registerReceiver(mSystemMessageReceiver, new IntentFilter("tv.wizzard.podcastapp.SYSTEM_MESSAGE"), "tv.wizzard.podcastapp.PRIVATE", null);
    }

    public static Context getContext() {
        return sContext;
    }
}
