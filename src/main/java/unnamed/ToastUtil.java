/*
 * Passes the message straight to ToastUtils.show for display.
 */
package unnamed;

import android.content.Context;

public class ToastUtil {

    public static void show(Context context, String message) {
        ToastUtils.show(message);
    }
}
