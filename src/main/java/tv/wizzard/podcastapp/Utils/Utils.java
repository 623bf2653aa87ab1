/*
 * Static helpers built on the application context from LibsynApp: the external files directory for
 * an app and item, the last path part of a URL, the package version name, and reads and writes of
 * the default shared preferences. Every preference write goes through apply, so it returns before
 * the value reaches disk.
 */
package tv.wizzard.podcastapp.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.util.Set;

import tv.wizzard.podcastapp.LibsynApp;

public class Utils {
    private static final String TAG = "Utils";

    public enum URL_TYPE {
        MASTER,
        BONUS,
        WALLPAPER
    }

    public static boolean empty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * The app's external files directory, with appId/itemId below it when given; made when create
     * is set. Null without mounted external storage.
     */
    public static File getExternalDir(String appId, String itemId, boolean create) {
        // Without mounted external storage the method returns null before touching the context, so
        // callers must check for null.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File dir = LibsynApp.getContext().getExternalFilesDir(null);
        if (dir == null) {
            return null;
        }
        // Null or empty ids are skipped, so getExternalDir("a", null, false) gives <files>/a, and
        // with both empty it gives the files directory itself.
        if (!empty(appId)) {
            dir = new File(dir, appId);
        }
        if (!empty(itemId)) {
            dir = new File(dir, itemId);
        }
        if (create) {
            // mkdirs also makes any missing parents and leaves an existing directory as it is.
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The last path segment of the URL, or "" when there is none.
     */
    public static String getFileNameFromUrl(String url, URL_TYPE type) {
        String name = empty(url) ? null : Uri.parse(url).getLastPathSegment();
        return name == null ? "" : name;
    }

    public static String getPackageVersion() {
        Context context = LibsynApp.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "No package info", e);
            return "";
        }
    }

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(LibsynApp.getContext());
    }

    public static String readStringPreference(String key) {
        // A missing key reads as the empty string.
        return preferences().getString(key, "");
    }

    public static void saveStringPreference(String value, String key) {
        preferences().edit().putString(key, value).apply();
    }

    public static void saveLongPreference(long value, String key) {
        preferences().edit().putLong(key, value).apply();
    }

    public static void saveStringSetPreference(Set<String> value, String key) {
        preferences().edit().putStringSet(key, value).apply();
    }
}
