/*
 * A singleton for the whole process that starts and ends QQ sign-in through the Tencent SDK. The
 * result goes to the listener passed to login.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/**
 * Starts and ends the QQ sign-in. The login answer comes back through the host's
 * onActivityResult and Tencent.onActivityResultData.
 */
public class QqLoginHelper {

    /**
     * login and logout both build their Tencent instance from this id.
     */
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    private static QqLoginHelper instance;

    public static synchronized QqLoginHelper getInstance() {
        if (instance == null) {
            instance = new QqLoginHelper();
        }
        return instance;
    }

    public void login(Activity activity, IUiListener listener) {
        // A Tencent instance is obtained on every call; none is kept between calls.
        Tencent.createInstance(QQ_APP_ID, activity).login(activity, listener);
    }

    public void logout(Context context) {
        Tencent.createInstance(QQ_APP_ID, context).logout(context);
    }
}
