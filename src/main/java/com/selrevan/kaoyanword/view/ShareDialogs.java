/*
 * Builds and shows a share sheet anchored to the bottom of the screen. A Builder holds the
 * activity and the share info. Each show() logs a click event and opens a new PopupDialog, which
 * reads the info back through the builder when a target is tapped. Each share button hands the
 * info either to ShareManager or to a separate activity, then closes the sheet and logs an event
 * named for that target.
 */
package com.selrevan.kaoyanword.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.selrevan.kaoyanword.R;
import com.selrevan.kaoyanword.WeiboShareActivity;
import com.selrevan.kaoyanword.model.ShareInfo;

import unnamed.EventTracker;
import unnamed.ShareManager;
import unnamed.ToastUtil;

/**
 * 分享弹窗
 */
public class ShareDialogs {
    /**
     * setShareInfo should be called before show(), because the dialog's handlers read the info
     * only when a button is tapped, and an unset value is passed on as null.
     */
    public static class Builder {
        private Activity activity;
        private ShareInfo shareInfo;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setShareInfo(ShareInfo shareInfo) {
            this.shareInfo = shareInfo;
            return this;
        }

        public ShareInfo getShareInfo() {
            return shareInfo;
        }

        /**
         * Each call opens a new dialog; the builder is returned so calls can be chained.
         */
        public Builder show() {
            EventTracker.onEvent(activity, "share_click");
            // 构建弹窗
            PopupDialog dialog = new PopupDialog(activity);
            dialog.setBuilder(this);
            dialog.show();
            return this;
        }
    }

    /**
     * setBuilder must run before the user can tap a button, since the share handlers read the info
     * through the builder.
     */
    static class PopupDialog {
        private Activity activity;
        private Builder builder;
        private Dialog dialog;

        public PopupDialog(Activity activity) {
            this.activity = activity;
        }

        /**
         * Order matters: clicks are bound on the inflated view, that view becomes the dialog
         * content, and the window is configured after that and before showing.
         */
        public void show() {
            dialog = new Dialog(activity, R.style.ChoiceDialogTheme);
            View popview = LayoutInflater.from(activity).inflate(
                    R.layout.share_popup_lay, null);
            // A minimum width larger than any screen makes the sheet measure as wide as the dialog
            // window allows.
            popview.setMinimumWidth(10000);
            bindClicks(popview);
            dialog.setContentView(popview);
            // Tapping outside the sheet dismisses it.
            dialog.setCanceledOnTouchOutside(true);
            configureWindow();
            dialog.show();
        }

        /**
         * Places the window at the bottom edge with zero offsets and the ChoiceDialogAnim
         * animations, then applies the changed attributes to the window.
         */
        private void configureWindow() {
            Window dialogWindow = dialog.getWindow();
            dialogWindow.setWindowAnimations(R.style.ChoiceDialogAnim);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.x = 0;
            lp.y = 0;
            lp.gravity = Gravity.BOTTOM;
            dialog.onWindowAttributesChanged(lp);
        }

        private void setBuilder(Builder builder) {
            this.builder = builder;
        }

        /**
         * Every share button starts its share, dismisses the dialog and then logs its own event;
         * the cancel button only dismisses.
         */
        private void bindClicks(View popview) {
            popview.findViewById(R.id.sharewx).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The two shareToWeixin buttons differ only in the boolean passed and in the
                    // event name.
                    ShareManager.getInstance().shareToWeixin(activity, false, builder.getShareInfo());
                    dialog.dismiss();
                    EventTracker.onEvent(activity, "tab_wo_share_weixinhaoyou");
                }
            });

            popview.findViewById(R.id.sharewx_friend).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShareManager.getInstance().shareToWeixin(activity, true, builder.getShareInfo());
                    dialog.dismiss();
                    EventTracker.onEvent(activity, "tab_wo_share_weixinpengyouquan");
                }
            });

            popview.findViewById(R.id.sharewb).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Shows a wait message, then starts a separate activity with the share info
                    // under the extra key "shareinfo". Without a builder, that activity starts
                    // with no extra.
                    ToastUtil.show(activity, "请稍候...");
                    Intent sendIntent = new Intent(activity, WeiboShareActivity.class);
                    if (builder != null) {
                        sendIntent.putExtra("shareinfo", builder.getShareInfo());
                    }
                    activity.startActivity(sendIntent);
                    dialog.dismiss();
                    EventTracker.onEvent(activity, "tab_wo_share_weibo");
                }
            });

            popview.findViewById(R.id.qq_friend).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShareManager.getInstance().shareToQq(activity, builder.getShareInfo());
                    dialog.dismiss();
                    EventTracker.onEvent(activity, "tab_wo_share_qqhaoyou");
                }
            });

            popview.findViewById(R.id.qq_zone).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShareManager.getInstance().shareToQzone(activity, builder.getShareInfo());
                    dialog.dismiss();
                    EventTracker.onEvent(activity, "tab_wo_share_qqzone");
                }
            });

            // 关闭分享弹窗
            popview.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }
    }
}
