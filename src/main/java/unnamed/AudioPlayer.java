/*
 * Plays the pronunciation of a word or sentence through the single MediaPlayer held in player.
 * play first stops whatever is current, picks a local file or a backend URL through sourceFor,
 * prepares asynchronously, and starts in the prepared callback. The completion and error callbacks
 * free the player through release, which clears the field only while it still points at that
 * player. Every method that touches player is synchronized on the one instance.
 */
package unnamed;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;

/**
 * Pronounces words and sentences, one at a time: a new play stops the one before.
 * A word plays from the audio pack (rootPath/song/<word>.mp3) when there, else from the backend.
 */
public class AudioPlayer {

    private static final String WORD_URL = "http://data.wordapp.example/api/audio/word?w=";
    private static final String SENTENCE_URL = "http://data.wordapp.example/api/audio/sentence?s=";

    private static final AudioPlayer instance = new AudioPlayer();

    private MediaPlayer player;

    public static AudioPlayer getInstance() {
        return instance;
    }

    public synchronized void play(final Context context, String text, AudioSource.Type type) {
        // Stopping comes before validation, so even an empty request silences the previous sound.
        stop();
        if (text == null || text.trim().length() == 0) {
            EventTracker.reportError(context, new IllegalArgumentException("nothing to play"));
            return;
        }
        final String source;
        try {
            source = sourceFor(text.trim(), type);
        } catch (IOException e) {
            EventTracker.reportError(context, e);
            return;
        }
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer p) {
                p.start();
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer p) {
                release(p);
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer p, int what, int extra) {
                EventTracker.reportError(context, new IOException("cannot play " + source + " (" + what + ", " + extra + ")"));
                release(p);
                // Returning true marks the error as handled, so the completion listener is not
                // called and the player is not released a second time.
                return true;
            }
        });
        try {
            mp.setDataSource(source);
            mp.prepareAsync();
        } catch (Exception e) {
            // player still points at mp here, so stop releases the half-set-up player.
            stop();
            EventTracker.reportError(context, e);
        }
    }

    private static String sourceFor(String text, AudioSource.Type type) throws IOException {
        if (type == AudioSource.Type.Word) {
            // The trimmed text names the file: "apple" looks for song/apple.mp3 under rootPath.
            File file = new File(StoragePaths.rootPath + File.separator + "song", text + ".mp3");
            if (file.exists()) {
                return file.getPath();
            }
            // URLEncoder uses form encoding, so "give up" is sent as "give+up".
            return WORD_URL + URLEncoder.encode(text, "UTF-8");
        }
        return SENTENCE_URL + URLEncoder.encode(text, "UTF-8");
    }

    private synchronized void release(MediaPlayer p) {
        // A late callback from a player that a newer play has replaced must not clear the newer
        // player from the field.
        if (player == p) {
            player = null;
        }
        p.release();
    }

    private synchronized void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException ignored) {
                // not started yet
            }
            player.release();
            player = null;
        }
    }
}
