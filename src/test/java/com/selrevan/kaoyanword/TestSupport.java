/*
 * Helpers around Robolectric's main looper and the app's shadows. startBackend and offline switch
 * the JVM's HTTP proxy between the stub server and a closed port. await polls a condition while
 * idling the looper. target, open and next resolve, start and collect activities as an intent
 * would. The view helpers reach into activities or views for text, grid entries and list rows, and
 * splash runs the whole start flow and returns the tabs' intent.
 */
package com.selrevan.kaoyanword;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrevan.kaoyanword.model.AppItem;
import com.selrevan.kaoyanword.model.Word;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import unnamed.AppConfig;
import unnamed.DataManager;
import unnamed.PrefUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: the backend replacement, waiting for the app's background work, screens. */
public final class TestSupport {
    /**
     * Answer option ids in screen order, used by option and options.
     */
    private static final int[] OPTIONS = {R.id.daan1, R.id.daan2, R.id.daan3, R.id.daan4};

    private TestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Points the JVM's proxy at the backend replacement (stubs/backend), starting it once. */
    public static void startBackend() {
        offline(false);
    }

    /** The host's network: the backend unreachable (a closed port) or back again. */
    public static void offline(boolean off) {
        // Both http and https proxy ports are set, because the app's links use both schemes.
        String port = String.valueOf(off ? 1 : backend.BackendServer.start());
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyPort", port);
    }

    /** Runs the main looper, letting background threads work, until the condition holds; fails after 10 s. */
    public static void await(BooleanSupplier condition) {
        // Deadline 10000 ms ahead; a condition that is already true returns after one idle,
        // without sleeping.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            // Reached only after the condition was false, so a condition that turns true just at
            // the deadline still passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // The sleep gives background threads time to run between polls.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits, without running the main looper, until the AsyncTasks started so far have finished. */
    public static void tasksDone() {
        // SERIAL_EXECUTOR runs its tasks one at a time in order, so this latch counts down only
        // after every task queued before it; tasks sent to other executors are not covered.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        try {
            assertTrue("timed out", done.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    public static void later(long ms) {
        // Runs the tasks that fall due within ms of the shadow clock, advancing it by ms.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * As after an earlier agreement: the splash screen puts the database in place, fetches the
     * sentences and the config, opens the tabs and ends; returns the tabs' intent.
     */
    public static Intent splash() {
        // The stored acceptance and the granted permissions make the splash screen skip its dialog
        // and its permission requests.
        PrefUtil.putString("user_privacy", "1");
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        ActivityController<SplanActivity> c = Robolectric.buildActivity(SplanActivity.class).setup();
        Intent[] main = new Intent[1];
        await(() -> {
            // Each poll advances the clock by 100 ms, so the splash screen's delayed steps run.
            later(100);
            Intent n = next();
            // next() removes each intent it returns, so the tabs' intent is kept here the first
            // time it appears, and other intents are dropped.
            main[0] = n != null && MainTabActivity.class.getName().equals(target(n)) ? n : main[0];
            // Also waits for the config, the enable__ad switch and today's sentences in the
            // database, so callers can rely on all of them.
            return main[0] != null && WordApplication.appInfo != null && "1".equals(PrefUtil.getString("enable__ad"))
                    && db().getDs(AppConfig.today()) != null;
        });
        assertTrue(c.get().isFinishing());
        // Ends the splash screen's lifecycle, so it does not react to later work.
        c.pause().stop().destroy();
        return main[0];
    }

    public static DataManager db() {
        return DataManager.getInstance();
    }

    public static List<Integer> ids(List<Word> words) {
        List<Integer> ids = new ArrayList<>();
        for (Word w : words) {
            ids.add(w.get_id());
        }
        return ids;
    }

    /** The ids of the words a list shows. */
    public static List<Integer> ids(AdapterView<?> list) {
        List<Word> words = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            words.add((Word) list.getItemAtPosition(i));
        }
        return ids(words);
    }

    public static Intent link(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /** The activity an intent starts, through the manifest's filters when it names none. */
    public static String target(Intent i) {
        // When no activity matches, resolveActivity gives null and the lookup throws, which fails
        // the test.
        return i.getComponent() != null ? i.getComponent().getClassName()
                : app().getPackageManager().resolveActivity(i, 0).activityInfo.name;
    }

    /** Starts the activity the phone would pick for the intent, checking it is the expected one. */
    public static <T extends Activity> T open(Class<T> c, Intent i) {
        // Checks the routing through the manifest first, so a wrong filter fails here instead of
        // opening the wrong screen.
        assertEquals(c.getName(), target(i));
        return Robolectric.buildActivity(c, i).setup().get();
    }

    public static <T extends Activity> T open(Class<T> c, String url) {
        return open(c, link(url));
    }

    /** The next activity started by any screen of the app. */
    public static Intent next() {
        // Returns null once no more activities have been started.
        return shadowOf(app()).getNextStartedActivity();
    }

    public static void drain() {
        shadowOf(app()).clearNextStartedActivities();
    }

    public static <T extends Fragment> T fragment(MainTabActivity m, Class<T> c) {
        // Returns the first fragment of that class in the activity's manager, or fails with its
        // simple name.
        for (Fragment f : m.getSupportFragmentManager().getFragments()) {
            if (c.isInstance(f)) {
                return c.cast(f);
            }
        }
        throw new AssertionError(c.getSimpleName());
    }

    /** The view with this id in an activity or a view. */
    public static View view(Object root, int id) {
        // For an activity, searches from its window's decor view.
        return (root instanceof View ? (View) root : ((Activity) root).getWindow().getDecorView()).findViewById(id);
    }

    public static void click(Object root, int id) {
        view(root, id).performClick();
    }

    public static String text(Object root, int id) {
        return ((TextView) view(root, id)).getText().toString();
    }

    public static void toast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The names of the entries in the grid under root. */
    public static List<String> entries(Object root) {
        // The names come from the grid adapter's AppItems, in adapter order, whether or not they
        // are on screen.
        GridView g = (GridView) view(root, R.id.gridView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < g.getAdapter().getCount(); i++) {
            names.add(((AppItem) g.getAdapter().getItem(i)).getItemname());
        }
        return names;
    }

    public static void tap(Object root, String name) {
        int i = entries(root).indexOf(name);
        // Fails with the name when the grid has no such entry; the item click is then made by
        // position, with no view.
        assertTrue(name, i >= 0);
        ((GridView) view(root, R.id.gridView)).performItemClick(null, i, i);
    }

    public static int bg(View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    public static View row(ListView lv, int i) {
        // Builds a fresh row from the adapter instead of reading on-screen children, so any
        // position works without layout.
        return lv.getAdapter().getView(i, null, lv);
    }

    public static View row(RecyclerView rv, int i) {
        // Measured and laid out at a fixed 1080 × 5000 so that rows exist; findViewByPosition
        // gives null for a position outside the laid-out area.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);
        return rv.getLayoutManager().findViewByPosition(i);
    }

    /** A quiz's option showing the answer, or (right false) one that does not. */
    public static TextView option(Activity a, String answer, boolean right) {
        for (int id : OPTIONS) {
            // When right is true, returns the option whose text equals answer; when false, the
            // first one whose text differs.
            if (answer.equals(text(a, id)) == right) {
                return a.findViewById(id);
            }
        }
        throw new AssertionError("no option for " + answer);
    }

    public static List<String> options(Activity a) {
        List<String> texts = new ArrayList<>();
        for (int id : OPTIONS) {
            texts.add(text(a, id));
        }
        return texts;
    }
}
