/*
 * Returns the config's entries as a list, opens a URL in the in-app web view, and plays short
 * tones for right and wrong answers. The tones share one ToneGenerator, created on the first beep
 * and kept for later ones. The instance accessor and the static helpers need no set-up call.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;

import com.selrevan.kaoyanword.WordApplication;
import com.selrevan.kaoyanword.WordWebViewActivity;
import com.selrevan.kaoyanword.model.AppItem;

import java.util.ArrayList;

/**
 * The config's own entries, opening a link in the web view, and the sounds of a right and a
 * wrong answer.
 */
public class AnswerFeedback {

    private static AnswerFeedback instance;

    private static ToneGenerator toneGenerator;

    public static synchronized AnswerFeedback getInstance() {
        if (instance == null) {
            instance = new AnswerFeedback();
        }
        return instance;
    }

    /**
     * The config's entries, empty when there is no config or it has none.
     */
    public ArrayList<AppItem> getItems() {
        // A missing config and a config without entries both yield a fresh empty list, so callers
        // can iterate without a null check.
        if (WordApplication.appInfo == null || WordApplication.appInfo.getItems() == null) {
            return new ArrayList<AppItem>();
        }
        return WordApplication.appInfo.getItems();
    }

    public static void openUrl(Activity activity, String url) {
        Intent intent = new Intent(activity, WordWebViewActivity.class);
        // The address travels under the "url" extra key.
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    public static void onCorrect(Context context) {
        beep(ToneGenerator.TONE_PROP_ACK);
    }

    public static void onWrong(Context context) {
        beep(ToneGenerator.TONE_PROP_NACK);
    }

    /**
     * Synchronized so that two threads beeping at once cannot each create a generator. It plays on
     * the music stream at half the maximum volume, and each tone lasts 200 ms.
     */
    private static synchronized void beep(int tone) {
        if (toneGenerator == null) {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME / 2);
        }
        toneGenerator.startTone(tone, 200);
    }
}
