/*
 * Formats the current date and minute as strings, and remembers the last minute string so requests
 * can be signed with it.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppConfig {

    /**
     * Today as "yyyy-MM-dd", the date a daily sentence is stored under.
     */
    public static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * The last time currentTime gave, which AppUtils.getSign signs.
     */
    static String lastTime;

    /**
     * Now to the minute, "yyyyMMddHHmm".
     */
    public static String currentTime() {
        // Locale.US keeps the digits ASCII. lastTime is overwritten on every call, so a getSign
        // that follows signs exactly this value.
        lastTime = new SimpleDateFormat("yyyyMMddHHmm", Locale.US).format(new Date());
        return lastTime;
    }
}
