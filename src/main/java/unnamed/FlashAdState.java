/*
 * A singleton for the whole process that holds one flag. markBackground sets it, markResumed and
 * init clear it, and shouldShowFlashAd reads it.
 */
package unnamed;

/**
 * Remembers whether the app went to the background since the last flash-ad check.
 */
public class FlashAdState {

    private static FlashAdState instance;

    /**
     * Only getInstance is synchronised; this flag is read and written without any locking.
     */
    private boolean wentBackground;

    public static synchronized FlashAdState getInstance() {
        if (instance == null) {
            instance = new FlashAdState();
        }
        return instance;
    }

    public void init() {
        wentBackground = false;
    }

    public boolean shouldShowFlashAd() {
        return wentBackground;
    }

    public void markResumed() {
        wentBackground = false;
    }

    public void markBackground() {
        wentBackground = true;
    }
}
