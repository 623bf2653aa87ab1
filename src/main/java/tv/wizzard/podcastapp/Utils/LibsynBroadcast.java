/*
 * Turns an action and optional extras into an Intent and broadcasts it under the PRIVATE
 * permission, so it reaches only receivers whose app holds that permission.
 */
package tv.wizzard.podcastapp.Utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Sends the app's own broadcasts, which only holders of the PRIVATE permission receive.
 */
public class LibsynBroadcast {
    private static final String PERMISSION = "tv.wizzard.podcastapp.PRIVATE";

    private Context mContext;

    public LibsynBroadcast(Context context) {
        mContext = context;
    }

    public void sendBroadcast(String action) {
        sendBroadcast(action, null);
    }

    public void sendBroadcast(String action, Bundle extras) {
        Intent intent = new Intent(action);
        // Null extras leave the intent with its action alone.
        if (extras != null) {
            intent.putExtras(extras);
        }
        mContext.sendBroadcast(intent, PERMISSION);
    }
}
