// Stand-in for the QQ SDK's entry point. No QQ app exists here: login starts nothing and the
// login answer comes as QQ hands it back, a result Intent passed to onActivityResultData
// (request code 11101, RESULT_OK, extra "key_response" = JSON with access_token, expires_in,
// openid). Sharing answers that QQ is not installed.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.common.a;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    private static final int REQUEST_LOGIN = 11101;

    private static Tencent instance;
    private static IUiListener loginListener;

    private final String appId;
    private final a.AccessToken token;

    private Tencent(String appId) {
        this.appId = appId;
        this.token = new a.AccessToken(appId);
    }

    /** One instance per app id, as later calls with the same id share its session. */
    public static synchronized Tencent createInstance(String appId, Context context) {
        a.GlobalContext.set(context.getApplicationContext());
        if (instance == null || !instance.appId.equals(appId)) {
            instance = new Tencent(appId);
        }
        return instance;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    /** Whether the session is valid: token and openid set and not expired. */
    public boolean a() {
        return token.isSessionValid();
    }

    /** The session's token, as the API requests take it. */
    public a.AccessToken c() {
        return token;
    }

    /** Records the listener; QQ's answer arrives later through onActivityResultData. */
    public void login(Activity activity, IUiListener listener) {
        loginListener = listener;
    }

    public void logout(Context context) {
        token.setAccessToken(null, "0");
        token.setOpenId(null);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        answerNotInstalled(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        answerNotInstalled(listener);
    }

    private void answerNotInstalled(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(-6, "未安装QQ", null));
            }
        });
    }

    /**
     * Reads the login result Intent: RESULT_OK with a JSON "key_response" completes, a cancel
     * cancels, anything else is an error. Returns false when the request code is not the login's.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
                                               IUiListener listener) {
        // Only the login request code is handled in this stub, while the QQ SDK also routes the
        // answers of its share requests through this method.
        if (requestCode != REQUEST_LOGIN) {
            return false;
        }
        if (listener == null) {
            listener = loginListener;
        }
        loginListener = null;
        if (listener == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
            return true;
        }
        String response = data == null ? null : data.getStringExtra("key_response");
        if (resultCode != Activity.RESULT_OK || response == null) {
            listener.onError(new UiError(-6, "no login response", null));
            return true;
        }
        try {
            listener.onComplete(new JSONObject(response));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "bad login response", response));
        }
        return true;
    }
}
