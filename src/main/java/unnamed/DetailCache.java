/*
 * Keeps serialisable objects between app starts, one file per key in the app's cache folder. save
 * writes an object with Java serialisation, and load reads it back; both get the file through
 * file(key). Failures on either side go to EventTracker instead of being thrown, so a caller only
 * ever sees a save that did not happen or a load that returns null.
 */
package unnamed;

import com.selrevan.kaoyanword.WordApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Objects kept between starts: each one serialised to its own file in the app's cache folder.
 */
public class DetailCache {

    /**
     * The key becomes part of the file name, so it has to be text that a file name can hold. Equal
     * keys share one file, and a new save overwrites it.
     */
    private static File file(String key) {
        return new File(WordApplication.appContext.getCacheDir(), "detail_" + key);
    }

    /**
     * A null (an answer without a body) keeps what is stored.
     */
    public static void save(String key, Object o) {
        if (o == null) {
            return;
        }
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)));
            try {
                out.writeObject(o);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            EventTracker.reportError(WordApplication.appContext, e);
        }
    }

    /**
     * Null when nothing is stored under key or it cannot be read.
     */
    public static Object load(String key) {
        File file = file(key);
        // A missing file returns null at once and reports no error. A file that cannot be read
        // reports the error and also returns null.
        if (!file.exists()) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            EventTracker.reportError(WordApplication.appContext, e);
            return null;
        }
    }
}
