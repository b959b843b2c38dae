package unnamed;

import com.google.gson.internal.$Gson$Preconditions;

/**
 * Argument checks for TypeToken, handed on to Gson's own.
 */
public class Checks {

    public static <T> T checkNotNull(T obj) {
        return $Gson$Preconditions.checkNotNull(obj);
    }
}
