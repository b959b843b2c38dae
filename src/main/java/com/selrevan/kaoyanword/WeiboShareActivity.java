/*
 * A screen without a layout that hands a Weibo sign-in or share request to WbApi and finishes
 * after reporting the outcome. onCreate starts one request, tagged with REQUEST_AUTH or
 * REQUEST_SHARE. onActivityResult uses that code to choose how to read the answer, so the code
 * sent and the code checked must match. A sign-in stores the account's name, uid and avatar in
 * preferences and broadcasts get_third_account.
 */
package com.selrevan.kaoyanword;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selrevan.kaoyanword.model.ShareInfo;
import com.sina.weibo.sdk.WbApi;

import java.io.File;

import unnamed.EventTracker;
import unnamed.PrefUtil;
import unnamed.ToastUtil;

/**
 * Weibo sign-in (extra "fromauth" true) or sharing (extra "shareinfo"). It hands the request to
 * the Weibo app, reads the app's answer in onActivityResult, says the outcome and finishes.
 */
public class WeiboShareActivity extends Activity {

    /**
     * Request codes that tie each answer in onActivityResult to the request made in onCreate; any
     * other code just finishes.
     */
    static final int REQUEST_AUTH = 1;
    static final int REQUEST_SHARE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean started;
        if (getIntent().getBooleanExtra("fromauth", false)) {
            started = WbApi.authorize(this, REQUEST_AUTH);
        } else {
            // The share path needs the "shareinfo" extra; its picture file may be null.
            ShareInfo info = (ShareInfo) getIntent().getSerializableExtra("shareinfo");
            File file = info.getShareFile();
            // The image path is passed only when the file exists on disk; otherwise null goes to
            // WbApi.
            String imagePath = file != null && file.exists() ? file.getAbsolutePath() : null;
            started = WbApi.share(this, REQUEST_SHARE, info.getShareText(), imagePath);
        }
        // When WbApi reports the request did not start, a toast is shown and the activity finishes
        // instead of waiting.
        if (!started) {
            ToastUtil.show(this, "未安装微博");
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_AUTH) {
            onAuthResult(resultCode, data);
        } else if (requestCode == REQUEST_SHARE) {
            // RESULT_OK counts as success and is tracked; RESULT_CANCELED is a cancel; any other
            // code is reported as a failure.
            if (resultCode == RESULT_OK) {
                ToastUtil.show(this, "微博分享成功");
                EventTracker.onEvent(this, "weiboshare_success");
            } else if (resultCode == RESULT_CANCELED) {
                ToastUtil.show(this, "微博分享取消");
            } else {
                ToastUtil.show(this, "微博分享失败");
            }
        }
        // Reached for every request code, so the activity always closes after one answer.
        finish();
    }

    private void onAuthResult(int resultCode, Intent data) {
        // Any non-OK code returns before the preferences are touched, so a failed sign-in keeps
        // the previously bound account.
        if (resultCode != RESULT_OK) {
            ToastUtil.show(this, resultCode == RESULT_CANCELED ? "微博绑定取消" : "微博绑定失败");
            return;
        }
        PrefUtil.putString("wb_name", data.getStringExtra(WbApi.EXTRA_SCREEN_NAME));
        PrefUtil.putString("wb_uid", data.getStringExtra(WbApi.EXTRA_UID));
        PrefUtil.putString("wb_icon", data.getStringExtra(WbApi.EXTRA_AVATAR));
        // Broadcast only after all three values are stored, so receivers can read them from
        // PrefUtil.
        sendBroadcast(new Intent("com.selrevan.kaoyanword.get_third_account"));
        ToastUtil.show(this, "微博绑定成功");
    }
}
