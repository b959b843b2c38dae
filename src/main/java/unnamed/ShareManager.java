/*
 * Builds share requests from one ShareInfo for WeChat and for QQ or Qzone. The WeChat path sends
 * an image message when the share file exists and a text message otherwise, to a chat or to
 * moments. QQ and Qzone both use the same Bundle built by qqParams. Each call creates its own SDK
 * instance, and every QQ share gets a new QqShareListener tied to the calling activity.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

import com.selrevan.kaoyanword.model.ShareInfo;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;

/**
 * Shares a ShareInfo to WeChat (friend or moments) and to QQ or Qzone. WeChat answers through
 * WXEntryActivity; QQ answers through a listener that shows the outcome as a toast.
 */
public class ShareManager {

    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    private static ShareManager instance;

    public static synchronized ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    /** The picture when the share file exists, else the text; moments when timeline. */
    public void shareToWeixin(Activity activity, boolean timeline, ShareInfo info) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, WECHAT_APP_ID);
        // If WeChat is not installed, the user sees a toast and nothing is sent.
        if (!api.isWXAppInstalled()) {
            ToastUtil.show(activity, "未安装微信");
            return;
        }
        // The app is registered with its id on this api object before sendReq is called on it.
        api.registerApp(WECHAT_APP_ID);
        WXMediaMessage message = new WXMediaMessage();
        File file = info.getShareFile();
        // A file that is set but no longer on disk falls back to the text message.
        if (file != null && file.exists()) {
            WXImageObject image = new WXImageObject();
            image.setImagePath(file.getAbsolutePath());
            message.mediaObject = image;
        } else {
            message.mediaObject = new WXTextObject(info.getShareText());
            // For a text message the same text also fills the description.
            message.description = info.getShareText();
        }
        message.title = info.getTitle();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds gives each request a distinct transaction string, which
        // WeChat's answer carries back.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        // true posts to moments; false sends to a chat.
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    public void shareToQq(Activity activity, ShareInfo info) {
        Tencent tencent = Tencent.createInstance(QQ_APP_ID, activity);
        tencent.shareToQQ(activity, qqParams(info), new QqShareListener(activity));
    }

    public void shareToQzone(Activity activity, ShareInfo info) {
        Tencent tencent = Tencent.createInstance(QQ_APP_ID, activity);
        tencent.shareToQzone(activity, qqParams(info), new QqShareListener(activity));
    }

    /**
     * The keys are the names the Tencent SDK reads. The image path is added only when the file
     * exists, so a missing file shares only title and text.
     */
    private Bundle qqParams(ShareInfo info) {
        Bundle params = new Bundle();
        params.putString("title", info.getTitle());
        params.putString("summary", info.getShareText());
        File file = info.getShareFile();
        if (file != null && file.exists()) {
            params.putString("imageLocalUrl", file.getAbsolutePath());
        }
        return params;
    }

    private static class QqShareListener implements IUiListener {
        private final Activity activity;

        QqShareListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onComplete(Object response) {
            ToastUtil.show(activity, "QQ分享成功");
            EventTracker.onEvent(activity, "qqshare_success");
        }

        @Override
        public void onError(UiError error) {
            // The SDK's error message is shown as it is. Only success is also tracked through
            // EventTracker; errors and cancels are not.
            ToastUtil.show(activity, error.errorMessage);
        }

        @Override
        public void onCancel() {
            ToastUtil.show(activity, "QQ分享取消");
        }
    }
}
