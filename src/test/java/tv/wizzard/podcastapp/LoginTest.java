package tv.wizzard.podcastapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.MainViews.MainActivity;
import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.Managers.ListDescriptor;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.Network.BackendService;
import tv.wizzard.podcastapp.Views.LoginActivity;
import tv.wizzard.podcastapp.Views.LoginFragment;
import tv.wizzard.podcastapp.Views.RegisterActivity;
import tv.wizzard.podcastapp.Views.WebViewActivity;

/** Jobs 1, 8 and 9: the launch, login against the backend stand-in, and what hangs on login. */
public class LoginTest extends AppTest {
    private MainActivity mMain;

    private LoginActivity openLoginFromMenu() {
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        runStartedBackendService();
        shadowOf(mMain).clickMenuItem(1);
        return Robolectric.buildActivity(LoginActivity.class, shadowOf(mMain).getNextStartedActivity()).setup().get();
    }

    private static void typeAndLogin(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
    }

    private static int episodeCount() {
        return ItemManager.get().queryItems(new ListDescriptor(2, 1001)).getCount();
    }

    @Test
    public void launchListsTheEpisodesThatTheBackendServes() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0, main.getListView().getCount());
        runStartedBackendService();
        assertEquals(3, main.getListView().getCount());
        assertEquals("Episode 3: Questions", ((Item) main.getListView().getItemAtPosition(0)).getTitle());
    }

    @Test
    public void goodLoginSavesTheTokenAndClosesOnceTheShowIsUpdated() throws Exception {
        LoginActivity login = openLoginFromMenu();
        typeAndLogin(login, "listener@example.com", "listen123");
        waitFor(() -> shadowOf(app()).peekNextStartedService() != null);

        assertTrue(LoginFragment.isLoggedIn());
        assertFalse(LoginFragment.getLoginToken(0).isEmpty());
        assertEquals("", LoginFragment.getLoginToken(1001));
        assertEquals("listener@example.com", LoginFragment.getLoginEmail());
        assertFalse(login.isFinishing());
        runStartedBackendService();
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordSaysInvalidLoginAndKeepsTheOldToken() throws Exception {
        LoginActivity login = openLoginFromMenu();
        LoginFragment.updateLoginToken("earlier-token");
        typeAndLogin(login, "listener@example.com", "wrong");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Invalid Login"));
        assertEquals("earlier-token", LoginFragment.getLoginToken(0));
        assertEquals(null, shadowOf(app()).peekNextStartedService());
        assertFalse(login.isFinishing());
    }

    @Test
    public void skipLoginStoresFreeAndCloses() throws Exception {
        LoginActivity login = openLoginFromMenu();
        assertEquals(View.VISIBLE, login.findViewById(R.id.skiplogin).getVisibility());
        login.findViewById(R.id.skiplogin).performClick();
        waitFor(login::isFinishing);

        assertTrue(LoginFragment.isLoggedIn());
        assertEquals("free", LoginFragment.getLoginToken(0));
        assertEquals(BackendService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void needHelpAndRegisterOpenTheirPages() {
        LoginActivity login = openLoginFromMenu();
        login.findViewById(R.id.needHelp).performClick();
        Intent help = shadowOf(login).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("https://my.libsyn.com/show/help/did/1001", help.getDataString());

        login.findViewById(R.id.register).performClick();
        Intent register = shadowOf(login).getNextStartedActivity();
        assertEquals("1001", register.getStringExtra(RegisterActivity.DEST_ID));
        assertTrue(login.isFinishing());
        RegisterActivity page = Robolectric.buildActivity(RegisterActivity.class, register).setup().get();
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://my.libsyn.com/show/register/did/1001", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void logoutFromTheMenuEndsTheLoginAndKeepsTheEmail() throws Exception {
        LoginActivity login = openLoginFromMenu();
        typeAndLogin(login, "listener@example.com", "listen123");
        waitFor(() -> shadowOf(app()).peekNextStartedService() != null);

        shadowOf(mMain).clickMenuItem(1);
        assertFalse(LoginFragment.isLoggedIn());
        assertEquals("", LoginFragment.getLoginToken(0));
        assertEquals("listener@example.com", LoginFragment.getLoginEmail());
        assertFalse(ShowManager.get().getShow(1001).getIsAuthorized());
    }

    @Test
    public void premiumEpisodesNeedTheLoginOfAnAccountHoldingTheShow() throws Exception {
        useTestData("src/test/resources/premium.properties");
        LoginActivity login = openLoginFromMenu();
        assertEquals(0, episodeCount());

        typeAndLogin(login, "member@example.com", "member123");
        waitFor(() -> shadowOf(app()).peekNextStartedService() != null);
        assertTrue(ShowManager.get().getShow(1001).getIsAuthorized());
        String token = LoginFragment.getLoginToken(1001);
        assertFalse(token.isEmpty());

        runStartedBackendService();
        assertEquals(3, episodeCount());
        assertEquals(token, ItemManager.get().getItem(5001).getDownloadUri().getQueryParameter("auth_token"));
        assertTrue(login.isFinishing());
    }
}
