/*
 * Subclasses implement onProgress to get download progress reports: the current amount, the total,
 * and whether the download has finished.
 */
package unnamed;

/**
 * Progress of AudioSource.download, called on the main thread.
 */
public abstract class DownloadProgressCallback {

    protected abstract void onProgress(long current, long total, boolean done);
}
