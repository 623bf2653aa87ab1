/*
 * Passes the intent's show id and background URL to a LoginFragment that fills the content, added
 * only on a first create; a missing show id reads as 0 and a missing URL as null.
 */
package tv.wizzard.podcastapp.Views;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Login for the show and background URL given in its intent.
 */
public class LoginActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            long destId = getIntent().getLongExtra(LoginFragment.LOGIN_FRAGMENT_DESTID, 0);
            String bgUrl = getIntent().getStringExtra(LoginFragment.LOGIN_FRAGMENT_BGURL);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, LoginFragment.newInstance(destId, bgUrl)).commit();
        }
    }
}
