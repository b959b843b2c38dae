// Stand-in for the QQ SDK's base of API requests (UserInfoRequest extends it): the token, the
// common request parameters, a callback wrapper and an HTTP helper that asks QQ's API at
// http://graph.qq.example/<path> (runs and tests reach the backend replacement through the JVM
// proxy settings).
package com.tencent.connect.common;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class a {

    protected AccessToken d;

    public a(AccessToken token) {
        this.d = token;
    }

    /** The parameters every API request carries. */
    protected Bundle b() {
        Bundle bundle = new Bundle();
        bundle.putString("access_token", d.getAccessToken());
        bundle.putString("oauth_consumer_key", d.getAppId());
        bundle.putString("openid", d.getOpenId());
        bundle.putString("format", "json");
        return bundle;
    }

    /** Wraps a listener: forwards the answers, turning a non-zero "ret" into onError. */
    public static class a_2 implements com.tencent.tauth.b {
        private final com.tencent.tauth.b listener;

        public a_2(com.tencent.tauth.b listener) {
            this.listener = listener;
        }

        @Override
        public void onComplete(Object response) {
            JSONObject json = (JSONObject) response;
            int ret = json.optInt("ret", 0);
            if (ret != 0) {
                listener.onError(new UiError(ret, json.optString("msg"), json.toString()));
            } else {
                listener.onComplete(json);
            }
        }

        @Override
        public void onError(UiError error) {
            listener.onError(error);
        }

        @Override
        public void onCancel() {
            listener.onCancel();
        }
    }

    /** A QQ session: app id, token, expiry time (ms) and openid. */
    public static class AccessToken {
        private final String appId;
        private String accessToken;
        private long expireTime;
        private String openId;

        public AccessToken(String appId) {
            this.appId = appId;
        }

        /** expiresIn is in seconds from now. */
        public void setAccessToken(String accessToken, String expiresIn) {
            this.accessToken = accessToken;
            this.expireTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
        }

        public void setOpenId(String openId) {
            this.openId = openId;
        }

        public String getAppId() {
            return appId;
        }

        public String getAccessToken() {
            return accessToken;
        }

        public String getOpenId() {
            return openId;
        }

        public boolean isSessionValid() {
            return accessToken != null && openId != null && System.currentTimeMillis() < expireTime;
        }
    }

    public static class HttpUtils {
        /**
         * Sends the request on a background thread and hands the JSON answer to the listener on
         * the main looper; a failed request or a body that is not JSON ends in onError.
         */
        public static void requestAsync(AccessToken token, Context context, final String path,
                                        final Bundle params, final String method,
                                        final com.tencent.tauth.b listener) {
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Uri.Builder uri = Uri.parse("http://graph.qq.example/" + path).buildUpon();
                        for (String key : params.keySet()) {
                            uri.appendQueryParameter(key, params.getString(key));
                        }
                        HttpURLConnection conn = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
                        conn.setRequestMethod(method);
                        int code = conn.getResponseCode();
                        if (code != HttpURLConnection.HTTP_OK) {
                            conn.disconnect();
                            throw new Exception("HTTP " + code);
                        }
                        InputStream in = conn.getInputStream();
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buf = new byte[4096];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                        }
                        in.close();
                        conn.disconnect();
                        final JSONObject json = new JSONObject(out.toString("UTF-8"));
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onComplete(json);
                            }
                        });
                    } catch (final Exception e) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(new UiError(-2, "request failed", String.valueOf(e)));
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /** The application context, saved by Tencent.createInstance. */
    public static class GlobalContext {
        private static Context context;

        public static void set(Context c) {
            context = c;
        }

        public static Context get() {
            return context;
        }
    }
}
