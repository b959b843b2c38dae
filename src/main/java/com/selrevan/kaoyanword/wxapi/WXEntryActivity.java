/*
 * Receives callbacks from the WeChat SDK. On creation and on each new intent, it passes the intent
 * to IWXAPI.handleIntent and closes at once if the SDK does not handle it. For a handled response,
 * it maps errCode to a share-result toast, logs an event on success and then finishes.
 */
package com.selrevan.kaoyanword.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.selrevan.kaoyanword.BaseActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import unnamed.EventTracker;
import unnamed.ToastUtil;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        if (!wxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so later getIntent calls return this one and not the intent
        // that first started the activity.
        setIntent(intent);
        if (!wxApi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.i("wxbind", "baseResp.getType() : " + baseResp.getType());
        String result = "";
        // ERR_OK means success and ERR_USER_CANCEL means cancelled; any other code is reported as
        // a failure.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = "微信分享成功";
                EventTracker.onEvent(this, "weixinshare_success");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = "微信分享取消";
                break;
            default:
                result = "微信分享失败";
                break;
        }
        ToastUtil.show(this, result);
        // Closes right after the toast, since the activity has no screen of its own to keep
        // showing.
        finish();
    }
}
