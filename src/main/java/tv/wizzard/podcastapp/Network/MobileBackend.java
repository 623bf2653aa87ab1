package tv.wizzard.podcastapp.Network;

import android.util.Log;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.R;

/**
 * HTTP client of the backend at the backend_url setting. Each call keeps the keys of its JSON
 * answer as Gson reads them; a failed call leaves no keys. Blocks, so call it off the main thread.
 */
public class MobileBackend {
    private static final String TAG = "MobileBackend";

    private Map<String, Object> mValues = new HashMap<String, Object>();
    private Object mUserObject;

    public void doLogin(String email, String password) {
        post("login", "email=" + encode(email) + "&password=" + encode(password));
    }

    /**
     * Fetches the show with its episodes; the token opens a premium show's episodes.
     */
    public void getShow(long destId, String token) {
        post("show", "dest_id=" + destId + "&auth_token=" + encode(token));
    }

    /**
     * The key's value as text, "" when the answer has no such key.
     */
    public String getStringForKey(String key) {
        Object value = mValues.get(key);
        return value == null ? "" : value.toString();
    }

    public Object getObjectForKey(String key) {
        return mValues.get(key);
    }

    public Object getUserObject() {
        return mUserObject;
    }

    public void setUserObject(Object userObject) {
        mUserObject = userObject;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private void post(String path, String form) {
        mValues = new HashMap<String, Object>();
        HttpURLConnection connection = null;
        try {
            URL url = new URL(LibsynApp.getContext().getString(R.string.backend_url) + "/" + path);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
            Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
            Map<String, Object> values = new Gson().fromJson(reader, Map.class);
            reader.close();
            if (values != null) {
                mValues = values;
            }
        } catch (Exception e) {
            Log.e(TAG, "Backend call " + path + " failed", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
