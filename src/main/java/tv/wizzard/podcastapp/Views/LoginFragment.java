/*
 * Shows an email and password login screen that signs in against the mobile backend, records which
 * shows the account may open, and closes once the affected shows have been refreshed. A button
 * click fills mShowsToRefresh, shows a working dialog tagged "Dialog" and runs LoginTask. Its
 * onPostExecute runs on the main thread: it marks shows authorized in the database, saves the
 * token and email to preferences, then calls back into the fragment, which restarts BackendService
 * to refresh shows. Two receivers registered in onCreate drain mShowsToRefresh as refresh
 * broadcasts arrive, and the dialog and activity close when it is empty. Static helpers let other
 * code read the stored token and email, or log out.
 */
package tv.wizzard.podcastapp.Views;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.DB.ShowDatabase;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.MainViews.LibsynFragment;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.Network.BackendService;
import tv.wizzard.podcastapp.Network.MobileBackend;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.LibsynBroadcast;
import tv.wizzard.podcastapp.Utils.Utils;
import tv.wizzard.podcastapp.Widgets.WorkingDialogFragment;

public class LoginFragment extends LibsynFragment {
    private static final String TAG = "LoginFragment";

    /**
     * Argument keys written by newInstance and read back in onCreateView and the register click
     * handler.
     */
    public static final String LOGIN_FRAGMENT_DESTID = "tv.wizzard.podcastapp.login_fragment_destid";
    public static final String LOGIN_FRAGMENT_BGURL = "tv.wizzard.podcastapp.login_fragment_bgurl";

    /**
     * Preference keys; an empty stored token is what isLoggedIn treats as logged out.
     */
    private static final String authTokenPref = "premium_auth_token";
    private static final String authEmailPref = "premium_auth_email";

    /**
     * Outcome passed from LoginTask to its callback; LOGIN_SUBSCRIPTION_DENIED means the backend
     * accepted the credentials but the private-app access check failed.
     */
    public enum LOGIN_STATUS {
        LOGIN_ERROR,
        LOGIN_SUCCESS,
        LOGIN_SUBSCRIPTION_DENIED
    };

    /**
     * Shows the fragment waits on before finishing; refilled by createUpdateList before each email
     * login and drained one entry per refresh broadcast by showUpdated.
     */
    private ArrayList<Show> mShowsToRefresh = new ArrayList<Show>();

    /**
     * Both receivers pass the broadcast's "destId" extra to showUpdated; a missing extra gives -1,
     * which removes a show only if one has that id.
     */
    private BroadcastReceiver mOnDbUpdateCompleteNotification = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long destId = intent.getLongExtra("destId", -1);
            showUpdated(destId);
        }
    };

    private BroadcastReceiver mOnPremiumUpdateCompleteNotification = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long destId = intent.getLongExtra("destId", -1);
            showUpdated(destId);
        }
    };

    /**
     * Removes the first pending show with a matching dest id; the break leaves the for-each right
     * after the removal so its iterator never steps over the changed list. Once the list is empty
     * the activity is finished, but only if the working dialog is found, so refresh broadcasts
     * that arrive with no login in progress close nothing.
     */
    private void showUpdated(long destId) {
        for (Show showToRefresh : mShowsToRefresh) {
            if (showToRefresh.getDestId() == destId) {
                mShowsToRefresh.remove(showToRefresh);
                break;
            }
        }

        // If we're all done updating, close the fragment
        if (mShowsToRefresh.isEmpty()) {
            WorkingDialogFragment workingFragment = (WorkingDialogFragment) getFragmentManager().findFragmentByTag("Dialog");
            if (workingFragment != null) {
                workingFragment.getDialog().dismiss();
                getActivity().finish();
            }
        }
    }

    /**
     * True whenever any non-empty token is stored, including the "free" token saved by a skipped
     * login.
     */
    public static Boolean isLoggedIn() {
       String token = Utils.readStringPreference(authTokenPref);
        if (!Utils.empty(token)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the stored token only when logged in and, for a positive destId, only if the show is
     * unknown or its archives state is "premium". Example: destId 42 with state "free" gives "",
     * destId 0 gives the token, and an id ShowManager does not find also gives the token.
     */
    public static String getLoginToken(long destId) {
        String token = "";
        if (isLoggedIn()) {
            // Only premium shows get the token
            if (destId > 0) {
                Show show = ShowManager.get().getShow(destId);
                if (show != null) {
                    String archivesState = show.getArchivesState();
                    if (!(archivesState != null && archivesState.equals("premium"))) {
                        return "";
                    }
                }
            }

            token = Utils.readStringPreference(authTokenPref);
        }

        return token;
    }

    public static String getLoginEmail() {
        return Utils.readStringPreference(authEmailPref);
    }

    /**
     * Clears the token but keeps the saved email, so the email field is still prefilled next time.
     * It holds the same class lock as updateAuthorizedShows, so the two passes over the show table
     * do not interleave.
     */
    public static void logout() {
        synchronized (LoginFragment.class) {
            Utils.saveStringPreference("", authTokenPref);
            ShowDatabase.ShowCursor cursor = ShowManager.get().getShows();
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                Show show = cursor.getShow();

                show.setIsAuthorized(false);
                ShowManager.get().updateShow(show);
            }
            cursor.close();
            // Tells listeners that show rows changed so their authorized state can be shown again.
            new LibsynBroadcast(LibsynApp.getContext()).sendBroadcast("tv.wizzard.podcastapp.DB_ITEM_UPDATED", null);
        }
    }

    /**
     * Takes exactly two strings, email and password; passing two nulls skips the credential check
     * and marks the result as a bypass.
     */
    private static class LoginTask extends AsyncTask<String, Void, MobileBackend> {
        public interface LoginTaskCompleteCallback {
            void loginComplete(LOGIN_STATUS status);
        }

        private LoginTaskCompleteCallback mTaskCompleteCallback;

        public LoginTask(LoginTaskCompleteCallback loginComplete) {
            // Records the attempt time in whole seconds when the task is built, before it runs.
            Utils.saveLongPreference(System.currentTimeMillis() / 1000, "LibsynLastLogin");
            mTaskCompleteCallback = loginComplete;
        }

        /**
         * Runs off the main thread; the MobileBackend it returns carries both the server reply and
         * the user object that onPostExecute reads.
         */
        protected MobileBackend doInBackground(String... loginParams) {
            if (loginParams.length != 2) {
                return null;
            }

            String email = loginParams[0];
            String password = loginParams[1];

            MobileBackend backend = new MobileBackend();
            if (email != null && password != null) {
                backend.doLogin(email, password);
                // The email is kept on the backend object so onPostExecute can save it to
                // preferences.
                backend.setUserObject(email);
            }
            else {
                backend.setUserObject("free");      // our way of noting the login was bypassed
            }

            return backend;
        }

        /**
         * Status starts as LOGIN_ERROR and only the bypass or a "success" of "1" changes it. The
         * token is written only on success, while the email is written whenever the user object is
         * non-empty.
         */
        protected void onPostExecute(MobileBackend backend) {
            LOGIN_STATUS loginStatus = LOGIN_STATUS.LOGIN_ERROR;
            // Compared by reference, this matches because doInBackground assigned the same string
            // literal, and literals are interned.
            Boolean loginBypassed = (backend.getUserObject() == "free");
            String authToken = null;
            if (loginBypassed) {
                loginStatus = LOGIN_STATUS.LOGIN_SUCCESS;
                // A bypass clears the valid-show set, stores the token "free" and empties the user
                // object so no email is saved over the stored one.
                Utils.saveStringSetPreference(new HashSet<String>(), "LibsynValidShows");   // none are valid
                authToken = "free";
                backend.setUserObject("");
            }
            else if (backend.getStringForKey("success").equals("1")) {      // login worked, but is it for this show?
                Boolean validateShowAccess = true;
                // Runs before the private-mode check, so authorized flags and the valid-show set
                // are written whether the result is success or denied.
                updateAuthorizedShows(backend.getObjectForKey("dest_ids"), backend.getObjectForKey("debug"));
                // In private mode access is denied unless dest_ids passes a check. With no catalog
                // id it must contain this app's dest id as a key. With a catalog id it must hold
                // at least one entry. Example: a catalog app given an empty map gets
                // LOGIN_SUBSCRIPTION_DENIED.
                if (LibsynApp.getContext().getResources().getString(R.string.is_private).equals("1")) {  // private mode
                    validateShowAccess = false;
                    Object catalogMap = backend.getObjectForKey("dest_ids");
                    if (Utils.empty(LibsynApp.getContext().getResources().getString(R.string.app_catalog_id))) {
                        if (catalogMap instanceof Map && ((Map<String, String>) catalogMap).containsKey(LibsynApp.getContext().getResources().getString(R.string.app_dest_id))) {
                            // Only show in "dest_ids" is this private show.  If not access denied

                            validateShowAccess = true;
                        }
                    }
                    else {
                        if (catalogMap instanceof Map && ((Map<String, String>)catalogMap).size() > 0) {
                            // If we're logging into a catalog show, make sure we have at least one show authorized
                            validateShowAccess = true;
                        }
                    }
                }

                if (validateShowAccess) {
                    loginStatus = LOGIN_STATUS.LOGIN_SUCCESS;
                } else {
                    loginStatus = LOGIN_STATUS.LOGIN_SUBSCRIPTION_DENIED;
                }
                // The token is read for both the success and denied outcomes, but it is only saved
                // on success (below).
                authToken = backend.getStringForKey("auth_token");
            }

            if (loginStatus == LOGIN_STATUS.LOGIN_SUCCESS) {
                updateLoginToken(authToken);
            }

            // Saved even after a failed or denied login, so onCreateView prefills the last email
            // typed.
            String email = (String) backend.getUserObject();
            if (!Utils.empty(email)) {
                updateLoginEmail(email);
            }

            if (mTaskCompleteCallback != null) {
                mTaskCompleteCallback.loginComplete(loginStatus);
            }
        }

        /**
         * Does nothing unless dest_ids is a Map. If it is, every show is first reset to
         * unauthorized, or to authorized when the debug value is Boolean true. Then each key's
         * show is authorized, and the keys are saved as the valid-show set. Example: keys "12" and
         * "34" with no debug flag leave only shows 12 and 34 authorized, with the set {"12","34"}.
         */
        private void updateAuthorizedShows(Object dest_ids_array_object, Object premium_status_array_object) {
            synchronized (LoginFragment.class) {
                if (dest_ids_array_object instanceof Map) {
                    Map<String, String> dest_ids = (Map<String, String>) dest_ids_array_object;

                    // Clear out all premium
                    ShowDatabase.ShowCursor cursor = ShowManager.get().getShows();
                    cursor.moveToPosition(-1);
                    while (cursor.moveToNext()) {
                        Show show = cursor.getShow();

                        if (premium_status_array_object instanceof Boolean && (Boolean) premium_status_array_object == true) {
                            // Debug flag set, mark all shows as authorized
                            show.setIsAuthorized(true);
                        }
                        else {
                            show.setIsAuthorized(false);
                        }

                        ShowManager.get().updateShow(show);
                    }
                    cursor.close();

                    // Set each show as premium
                    for (Map.Entry<String, String> entry : dest_ids.entrySet()) {
                        String destId = entry.getKey();

                        // Keys must be numeric strings; a non-numeric key throws
                        // NumberFormatException from parseInt partway through the pass.
                        Show show = ShowManager.get().getShow(Integer.parseInt(destId));
                        if (show != null) {
                            show.setIsAuthorized(true);
                            ShowManager.get().updateShow(show);
                        }
                    }

                    // Save the valid shows for this login
                    Set<String> validShowsSet = new HashSet<String>();
                    for (Map.Entry<String, String> entry : dest_ids.entrySet()) {
                        validShowsSet.add(entry.getKey());
                    }
                    Utils.saveStringSetPreference(validShowsSet, "LibsynValidShows");

                    // Sent only after both the reset and the authorize passes, so listeners see
                    // the final flags.
                    new LibsynBroadcast(LibsynApp.getContext()).sendBroadcast("tv.wizzard.podcastapp.DB_ITEM_UPDATED", null);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeping the instance across activity recreation keeps mShowsToRefresh and the registered
        // receivers alive while a login or refresh is still running.
        setRetainInstance(true);

        IntentFilter statusIntentFilter = new IntentFilter("tv.wizzard.podcastapp.DB_UPDATE_COMPLETE");
        // Registered on the application context with a permission, so only senders holding it are
        // delivered; both receivers are unregistered in onDestroy.
        LibsynApp.getContext().registerReceiver(mOnDbUpdateCompleteNotification, statusIntentFilter, "tv.wizzard.podcastapp.PRIVATE", null);

        IntentFilter statusIntentFilter2 = new IntentFilter("tv.wizzard.podcastapp.DB_PREMIUM_UPDATED");
        LibsynApp.getContext().registerReceiver(mOnPremiumUpdateCompleteNotification, statusIntentFilter2, "tv.wizzard.podcastapp.PRIVATE", null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LibsynApp.getContext().unregisterReceiver(mOnDbUpdateCompleteNotification);
        LibsynApp.getContext().unregisterReceiver(mOnPremiumUpdateCompleteNotification);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.login, container, false);

        final Button needHelp = (Button) v.findViewById(R.id.needHelp);
        // getArguments must be non-null here, so the fragment has to be created through
        // newInstance.
        final long destId = getArguments().getLong(LOGIN_FRAGMENT_DESTID);

        final EditText emailField = (EditText) v.findViewById(R.id.email);
        final EditText passwordField = (EditText) v.findViewById(R.id.password);

        String email = Utils.readStringPreference(authEmailPref);
        if (!Utils.empty(email)) {
            emailField.setText(email);
        }

        // The help button is hidden only for a private app with no catalog id. A private catalog
        // app labels it "Reset Password" and opens the catalog's password-reset page. Any other
        // app opens the help page for destId, all inside WebViewActivity.
        if (!LibsynApp.getContext().getResources().getString(R.string.is_private).equals("1") ||
            !Utils.empty(LibsynApp.getContext().getResources().getString(R.string.app_catalog_id))) {
            if (LibsynApp.getContext().getResources().getString(R.string.is_private).equals("1") &&
                !Utils.empty(LibsynApp.getContext().getResources().getString(R.string.app_catalog_id))) {
                needHelp.setText("Reset Password");
            }

            needHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (LibsynApp.getContext().getResources().getString(R.string.is_private).equals("1") &&
                            !Utils.empty(LibsynApp.getContext().getResources().getString(R.string.app_catalog_id))) {
                        String catalogId = LibsynApp.getContext().getResources().getString(R.string.app_catalog_id);
                        Intent browserIntent = new Intent(getActivity(), WebViewActivity.class);
                        browserIntent.setData(Uri.parse("https://my.libsyn.com/password/reset/catalog_id/" + catalogId));
                        getActivity().startActivity(browserIntent);
                    }
                    else {
                        Intent browserIntent = new Intent(getActivity(), WebViewActivity.class);
                        browserIntent.setData(Uri.parse("https://my.libsyn.com/show/help/did/" + destId));
                        getActivity().startActivity(browserIntent);
                    }
                }
            });
        }
        else {
            // It's a private app and we're trying to log into a show
            needHelp.setVisibility(View.GONE);
        }

        Button skipLogin = (Button) v.findViewById(R.id.skiplogin);
        // The skip button appears only when the private_has_public_access resource is "1". It runs
        // LoginTask with two nulls, which always yields success, so the callback does not check
        // the status.
        if (LibsynApp.getContext().getResources().getString(R.string.private_has_public_access).equals("1")) {
            skipLogin.setVisibility(View.VISIBLE);
            skipLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fragmentManager = getFragmentManager();
                    WorkingDialogFragment working = new WorkingDialogFragment();
                    working.show(fragmentManager, "Dialog");

                    LoginTask backendTask = new LoginTask(new LoginTask.LoginTaskCompleteCallback() {
                        @Override
                        public void loginComplete(LOGIN_STATUS loginStatus) {
                            // Restart the background service to update shows
                            Intent intent = new Intent(getActivity(), BackendService.class);
                            intent.putExtra("tv.wizzard.podcastapp.refresh", true);
                            getActivity().startService(intent);
                            getActivity().setResult(Activity.RESULT_OK, null);

                            // Skipping does not call createUpdateList, so the list still holds
                            // whatever an earlier attempt left. It starts empty, so a first skip
                            // finishes at once. Otherwise the activity waits for refresh
                            // broadcasts.
                            if (mShowsToRefresh.size() == 0) {
                                getActivity().finish();
                            }
                            // For private apps reload the main page if we're logging into a catalog show
                            new LibsynBroadcast(LoginFragment.this.getActivity()).sendBroadcast("tv.wizzard.podcastapp.RELOAD_CATALOG_SHOWS");
                        }
                    });
                    backendTask.execute(new String[]{null, null});
                }
            });
        }

        Button loginButton = (Button) v.findViewById(R.id.login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is rebuilt before the task starts so it is in place before any refresh
                // broadcast can arrive.
                createUpdateList();

                final String email = emailField.getText().toString();
                final String password = passwordField.getText().toString();

                // Show the working dialog while logging in
                FragmentManager fragmentManager = getFragmentManager();
                WorkingDialogFragment working = new WorkingDialogFragment();
                working.show(fragmentManager, "Dialog");

                LoginTask backendTask = new LoginTask(new LoginTask.LoginTaskCompleteCallback() {
                    @Override
                    public void loginComplete(LOGIN_STATUS loginStatus) {
                        if (loginStatus == LOGIN_STATUS.LOGIN_SUCCESS) {
                            // Restart the background service to update shows
                            Intent intent = new Intent(getActivity(), BackendService.class);
                            intent.putExtra("tv.wizzard.podcastapp.refresh", true);
                            getActivity().startService(intent);
                            getActivity().setResult(Activity.RESULT_OK, null);

                            // If all the updates are complete close the activity, otherwise wait
                            if (mShowsToRefresh.size() == 0) {
                                getActivity().finish();
                            }
                        }
                        else {
                            // Send the system message about why the login failed
                            Bundle intentBundle = new Bundle();
                            LibsynBroadcast broadcast = new LibsynBroadcast(getActivity());
                            if (loginStatus == LOGIN_STATUS.LOGIN_ERROR) {
                                intentBundle.putString("title", "Invalid Login");
                                intentBundle.putString("message", "Your email and/or password is incorrect.  Please try again or reset your password.");
                            }
                            else if (loginStatus == LOGIN_STATUS.LOGIN_SUBSCRIPTION_DENIED) {
                                intentBundle.putString("title", "Access Denied");
                                intentBundle.putString("message", "Account does not have sufficient privileges.");
                            }
                            broadcast.sendBroadcast("tv.wizzard.podcastapp.SYSTEM_MESSAGE", intentBundle);

                            WorkingDialogFragment workingFragment = (WorkingDialogFragment) getFragmentManager().findFragmentByTag("Dialog");
                            if (workingFragment != null) {
                                workingFragment.getDialog().dismiss();
                            }
                        }

                        // For private apps reload the main page if we're logging into a catalog show
                        new LibsynBroadcast(LoginFragment.this.getActivity()).sendBroadcast("tv.wizzard.podcastapp.RELOAD_CATALOG_SHOWS");
                    }
                });
                backendTask.execute(new String[]{email, password});
            }
        });

        Button registerButton = (Button) v.findViewById(R.id.register);
        // Registration is offered only for non-private apps opened with a nonzero destId. The
        // click passes the background URL and the dest id as a string, then finishes this
        // activity.
        if (!LibsynApp.getContext().getResources().getString(R.string.is_private).equals("1") && destId != 0) {

            registerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent registerIntent = new Intent(getActivity(), RegisterActivity.class);
                    String url = getArguments().getString(LOGIN_FRAGMENT_BGURL);
                    if (!Utils.empty(url)) {
                        registerIntent.putExtra("tv.wizzard.podcastapp.bg_url", url);
                    }
                    long destId = getArguments().getLong(LOGIN_FRAGMENT_DESTID);
                    registerIntent.putExtra(RegisterActivity.DEST_ID, "" + destId);
                    getActivity().startActivity(registerIntent);
                    getActivity().finish();
                }
            });
        }
        else {
            // Don't support registration for Private apps
            registerButton.setVisibility(View.GONE);
        }

        return v;
    }

    // Create a list of shows to refresh
    private void createUpdateList() {
        boolean isCatalog = Utils.empty(LibsynApp.getContext().getResources().getString(R.string.app_dest_id));
        long destId = -1;
        mShowsToRefresh.clear();

        if (!isCatalog) {
            destId = Long.valueOf(getResources().getString(R.string.app_dest_id)).longValue();
            mShowsToRefresh.add(ShowManager.get().getShow(destId));
        }
        else {
            ShowDatabase.ShowCursor cursor = ShowManager.get().queryMyShows("");
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                Show show = cursor.getShow();
                mShowsToRefresh.add(show);
            }
            cursor.close();
        }
    }

    /**
     * The only place the arguments are set; onCreateView needs them.
     */
    public static Fragment newInstance(long destId, String bgUrl)
    {
        Bundle args = new Bundle();
        args.putLong(LOGIN_FRAGMENT_DESTID, destId);
        args.putString(LOGIN_FRAGMENT_BGURL, bgUrl);

        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Also called from onPostExecute; saving "" is how logout signs out.
     */
    public static void updateLoginToken(String token)
    {
        Utils.saveStringPreference(token, authTokenPref);
    }

    public static void updateLoginEmail(String email)
    {
        Utils.saveStringPreference(email, authEmailPref);
    }
}
