package unnamed;

/**
 * Remembers whether the app went to the background since the last flash-ad check.
 */
public class AppInitializer {

    private static AppInitializer instance;

    private boolean wentBackground;

    public static synchronized AppInitializer getInstance() {
        if (instance == null) {
            instance = new AppInitializer();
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
