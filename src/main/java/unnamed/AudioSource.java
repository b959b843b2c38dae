/*
 * Downloads backend files with OkHttp on background threads. download saves one URL to its path
 * under StoragePaths.rootPath. downloadSongs fetches the audio pack zip, unpacks its files flat
 * into rootPath/song, and deletes the zip. Both go through fetch, which streams into a .part file,
 * renames it at the end, and reports progress on the main thread through post. Failures are
 * reported through EventTracker, not thrown to the caller.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads from the backend: single files into StoragePaths.rootPath, and the word audio pack.
 */
public class AudioSource {

    public enum Type {Word, Sentence}

    static final String SONG_URL = "http://data.wordapp.example/api/resourse/song.zip";

    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Downloads url to AppUtils.getFileFromUrl(url) on a new thread; cb may be null. */
    public static void download(final Context context, final String url, final DownloadProgressCallback cb) {
        // Each call starts its own thread and returns at once. The outcome arrives only through
        // cb, or through EventTracker on failure.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    fetch(url, AppUtils.getFileFromUrl(url), cb);
                } catch (Exception e) {
                    EventTracker.reportError(context, e);
                }
            }
        }).start();
    }

    /** Fetches the word audio pack and unpacks it into rootPath/song. */
    public static void downloadSongs(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File zip = AppUtils.getFileFromUrl(SONG_URL);
                try {
                    fetch(SONG_URL, zip, null);
                    unzip(zip, new File(StoragePaths.rootPath, "song"));
                } catch (Exception e) {
                    EventTracker.reportError(context, e);
                } finally {
                    // Runs whether the fetch and unzip succeeded or not, so the zip never stays
                    // around. Files already unpacked by a failed unzip do stay.
                    zip.delete();
                }
            }
        }).start();
    }

    // Writes to a .part file first, so an unfinished download never looks present.
    private static void fetch(String url, File file, DownloadProgressCallback cb) throws IOException {
        // execute blocks until the response arrives, which is why both callers run this on their
        // own thread.
        Response response = client.newCall(new Request.Builder().url(url).build()).execute();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            ResponseBody body = response.body();
            // contentLength is -1 when the server sends no length.
            long total = body.contentLength();
            File part = new File(file.getPath() + ".part");
            file.getParentFile().mkdirs();
            InputStream in = body.byteStream();
            OutputStream out = new FileOutputStream(part);
            long current = 0;
            int lastPercent = -1;
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    current += n;
                    // Computed in long so that large files do not overflow. An unknown length
                    // gives -1, and then no progress is posted until the end. With a total of
                    // 20000: 8192 bytes read gives 40, 16384 gives 81, and 20000 gives 100.
                    int percent = total > 0 ? (int) (current * 100 / total) : -1;
                    // Posting only when the percent changes and is below 100 limits this to 100
                    // calls per download. 100 itself is left to the final done call.
                    if (cb != null && percent >= 0 && percent < 100 && percent != lastPercent) {
                        lastPercent = percent;
                        post(cb, current, total, false);
                    }
                }
            } finally {
                out.close();
            }
            // Any earlier file is removed first, so the rename does not have to replace an
            // existing target.
            file.delete();
            if (!part.renameTo(file)) {
                throw new IOException("cannot move " + part + " to " + file);
            }
            if (cb != null) {
                // When the length was unknown, the bytes read are reported as the total, so the
                // final call shows the download as complete.
                post(cb, current, total > 0 ? total : current, true);
            }
        } finally {
            // Closing the response also closes its body and the stream read above.
            response.close();
        }
    }

    private static void post(final DownloadProgressCallback cb, final long current, final long total, final boolean done) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                cb.onProgress(current, total, done);
            }
        });
    }

    private static void unzip(File zip, File dir) throws IOException {
        dir.mkdirs();
        ZipInputStream in = new ZipInputStream(new java.io.FileInputStream(zip));
        try {
            byte[] buf = new byte[8192];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }
                // Only the entry's base name is kept, so "pack/a/apple.mp3" becomes
                // song/apple.mp3. If two entries share a base name, the later one remains.
                OutputStream out = new FileOutputStream(new File(dir, new File(entry.getName()).getName()));
                try {
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }
}
