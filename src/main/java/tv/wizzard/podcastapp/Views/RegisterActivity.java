package tv.wizzard.podcastapp.Views;

import android.net.Uri;
import android.os.Bundle;

/**
 * The registration page of the show named by DEST_ID, on the site of the help page.
 */
public class RegisterActivity extends WebViewActivity {
    public static final String DEST_ID = "tv.wizzard.podcastapp.register_dest_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().setData(Uri.parse("https://my.libsyn.com/show/register/did/" + getIntent().getStringExtra(DEST_ID)));
        super.onCreate(savedInstanceState);
    }
}
