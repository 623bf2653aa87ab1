/*
 * Value object for one row of the shows table, filled from the backend by BackendService and from
 * the database by ShowCursor. Its one behavior, installShow, appends the show to My Shows: it
 * counts the installed shows through ShowManager, uses that count as the new position, then saves.
 * Positions therefore run from zero upward in install order.
 */
package tv.wizzard.podcastapp.DB;

import android.content.Context;

import tv.wizzard.podcastapp.Managers.ShowManager;

/**
 * One podcast show. Its install position orders My Shows; -1 means not installed.
 */
public class Show {
    private long mDestId;
    private String mTitle = "";
    private String mAppId = "";
    private String mArchivesState = "";
    private String mWallpaperUrl = "";
    /**
     * Starting at -1 keeps a new show out of queryMyShows until installShow gives it a position.
     */
    private int mInstallPosition = -1;
    private boolean mIsAuthorized;

    public Show(long destId) {
        mDestId = destId;
    }

    /**
     * Adds the show to the end of My Shows and saves it.
     */
    public void installShow(Context context) {
        // An empty filter counts every installed show; with three installed at 0, 1 and 2, the new
        // show gets 3. If this show is already installed it is counted too and moves to the end.
        ShowDatabase.ShowCursor cursor = ShowManager.get().queryMyShows("");
        mInstallPosition = cursor.getCount();
        cursor.close();
        ShowManager.get().updateShow(this);
    }

    public long getDestId() {
        return mDestId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getAppId() {
        return mAppId;
    }

    public void setAppId(String appId) {
        mAppId = appId;
    }

    public String getArchivesState() {
        return mArchivesState;
    }

    public void setArchivesState(String archivesState) {
        mArchivesState = archivesState;
    }

    public String getWallpaperUrl() {
        return mWallpaperUrl;
    }

    public void setWallpaperUrl(String wallpaperUrl) {
        mWallpaperUrl = wallpaperUrl;
    }

    public int getInstallPosition() {
        return mInstallPosition;
    }

    public void setInstallPosition(int installPosition) {
        mInstallPosition = installPosition;
    }

    public boolean getIsAuthorized() {
        return mIsAuthorized;
    }

    public void setIsAuthorized(boolean isAuthorized) {
        mIsAuthorized = isAuthorized;
    }
}
