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
     * Now to the minute, "yyyyMMddHHmm"; AnswerBuilder.getSign signs the same string.
     */
    public static String currentTime() {
        return new SimpleDateFormat("yyyyMMddHHmm", Locale.US).format(new Date());
    }
}
