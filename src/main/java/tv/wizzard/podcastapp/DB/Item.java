/*
 * Episode value object stored in the items table. BackendService fills its text fields from the
 * backend, and ItemCursor fills them from the database. Besides plain accessors it builds two
 * URIs: the media download URI, which adds the show's login token, and the local wallpaper file
 * URI, which looks up the owning show through ShowManager to find its app id folder. Both depend
 * on mDestId, so it must be set before either is called.
 */
package tv.wizzard.podcastapp.DB;

import android.net.Uri;

import java.io.File;

import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.Utils.Utils;
import tv.wizzard.podcastapp.Views.LoginFragment;

/**
 * One episode of a show, with its media, bonus and wallpaper URLs and the local path once
 * downloaded ("" before).
 */
public class Item {
    private long mItemId;
    /**
     * Dest id of the show the item belongs to; it stays zero until setDestId is called.
     */
    private long mDestId;
    private String mTitle = "";
    private String mBody = "";
    private String mUrl = "";
    private String mBonus = "";
    private String mWallpaper = "";
    private String mDownloaded = "";
    private boolean mAutoDownload;

    public Item(long itemId) {
        mItemId = itemId;
    }

    /**
     * The media URL, with the login token of the item's show as a query parameter when it has one.
     */
    public Uri getDownloadUri() {
        Uri uri = Uri.parse(mUrl);
        // The token is looked up per show on each call, so the same item can give a different URI
        // after a login or logout.
        String token = LoginFragment.getLoginToken(mDestId);
        // With no token the URI is just the parsed URL. For example, a url ending in ep1.mp3 with
        // token abc gives ep1.mp3?auth_token=abc, and the builder encodes the value.
        if (!Utils.empty(token)) {
            uri = uri.buildUpon().appendQueryParameter("auth_token", token).build();
        }
        return uri;
    }

    /**
     * The downloaded wallpaper file, under the item's folder of the external directory.
     */
    public Uri getBonusWallpaperUri() {
        // Needs the item's show to be stored: getShow returns null otherwise, and getAppId is then
        // called on null.
        Show show = ShowManager.get().getShow(mDestId);
        // The folder is named by the item id, so same-named files of different episodes land in
        // separate folders.
        File dir = Utils.getExternalDir(show.getAppId(), Long.toString(mItemId), false);
        // The name is derived from the wallpaper URL, so this gives where the file is expected to
        // be, whether or not it exists yet.
        return Uri.fromFile(new File(dir, Utils.getFileNameFromUrl(mWallpaper, Utils.URL_TYPE.WALLPAPER)));
    }

    public String getBonusWallpaperTitle() {
        return mTitle;
    }

    public long getItemId() {
        return mItemId;
    }

    public long getDestId() {
        return mDestId;
    }

    public void setDestId(long destId) {
        mDestId = destId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getBody() {
        return mBody;
    }

    public void setBody(String body) {
        mBody = body;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getBonus() {
        return mBonus;
    }

    public void setBonus(String bonus) {
        mBonus = bonus;
    }

    public String getWallpaper() {
        return mWallpaper;
    }

    public void setWallpaper(String wallpaper) {
        mWallpaper = wallpaper;
    }

    public String getDownloaded() {
        return mDownloaded;
    }

    public void setDownloaded(String downloaded) {
        mDownloaded = downloaded;
    }

    public boolean getAutoDownload() {
        return mAutoDownload;
    }

    public void setAutoDownload(boolean autoDownload) {
        mAutoDownload = autoDownload;
    }
}
