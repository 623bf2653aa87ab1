package tv.wizzard.podcastapp.Utils;

/**
 * Told by TempDownloader which local file a download produced, with TEMP_DL_SUCCESS or
 * TEMP_DL_ERROR.
 */
public interface TempDownloadComplete {
    void tempDownloadComplete(String fileName, int status);
}
