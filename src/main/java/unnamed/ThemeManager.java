/*
 * Provides a lazily created singleton for the day and night theme. It stores the night flag in
 * PrefUtil as "1" or "0" under theme_night. Both getColor and getDrawableRes read that flag on
 * every call and look resources up by name at runtime, so a theme switch shows on the next bind
 * without restarting.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;

import com.selrevan.kaoyanword.WordApplication;

/**
 * Day and night theme. In the night theme a colour or drawable is swapped for the resource of
 * the same type named <name>_night, when there is one.
 */
public class ThemeManager {

    private static ThemeManager instance;

    /**
     * Synchronized so that two threads racing on first use cannot each create an instance.
     */
    public static synchronized ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    public boolean isNight() {
        return PrefUtil.isTrue(PrefUtil.getString("theme_night"));
    }

    public void setNight(boolean night) {
        PrefUtil.putString("theme_night", night ? "1" : "0");
    }

    public int getColor(Context context, int colorRes) {
        // Colours go through getDrawableRes too, because the name lookup there works for any
        // resource type.
        return ContextCompat.getColor(context, getDrawableRes(colorRes));
    }

    /**
     * The resource to use for res, a drawable or a colour id, in the current theme.
     */
    public int getDrawableRes(int res) {
        if (!isNight()) {
            return res;
        }
        Resources resources = WordApplication.appContext.getResources();
        // Example: in night mode R.color.common_text_color becomes a lookup of
        // "common_text_color_night" of type "color" in the same package; getIdentifier returns 0
        // when there is no such entry, so the day id is kept.
        int night = resources.getIdentifier(resources.getResourceEntryName(res) + "_night",
                resources.getResourceTypeName(res), resources.getResourcePackageName(res));
        return night != 0 ? night : res;
    }
}
