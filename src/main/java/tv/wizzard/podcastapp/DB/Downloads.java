/*
 * Plain value object for one row of the downloads table. DownloadsDatabase.toValues reads its
 * getters to write the row, and DownloadsCursor.getDownloads builds it back through the
 * constructor and setters.
 */
package tv.wizzard.podcastapp.DB;

/**
 * One tracked DownloadManager request: the item and kind of file it fetches and where it lands.
 */
public class Downloads {
    private long mDownloadsId;
    private String mSourceUrl;
    private long mItemId;
    private String mDestPath;
    private int mType;

    /**
     * The id is fixed at construction and is the row's primary key, so saving a second object with
     * the same id replaces the first row.
     */
    public Downloads(long downloadsId) {
        mDownloadsId = downloadsId;
    }

    public long getDownloadsId() {
        return mDownloadsId;
    }

    public String getSourceUrl() {
        return mSourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        mSourceUrl = sourceUrl;
    }

    public long getItemId() {
        return mItemId;
    }

    public void setItemId(long itemId) {
        mItemId = itemId;
    }

    public String getDestPath() {
        return mDestPath;
    }

    public void setDestPath(String destPath) {
        mDestPath = destPath;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }
}
