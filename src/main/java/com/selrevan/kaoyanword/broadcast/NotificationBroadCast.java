/*
 * Shows a word notification when the matching broadcast action arrives, but only if both the push
 * switch and the show_notification preference are on.
 */
package com.selrevan.kaoyanword.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selrevan.kaoyanword.model.Word;

import unnamed.DataManager;
import unnamed.DownloadNotifier;
import unnamed.PrefUtil;
import unnamed.PushSwitch;

public class NotificationBroadCast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.selrevan.kaoyanword.action.sengnotification")) {

            boolean pushEnabled = PushSwitch.isEnabled();
            boolean notificationOn = PrefUtil.isTrue(PrefUtil.getString("show_notification"));//判断是否消息提示
            if (!pushEnabled || !notificationOn){
                return;
            }
            // Reads the position stored under the "all" key and turns -1 or 0 into 1, then
            // notifies about the word whose id is one higher. A stored 7 shows word 8, and nothing
            // is shown if that word is missing.
            int currentIndex = PrefUtil.getInt(context,
                    "all" + "_name-");
            if (currentIndex == -1 || currentIndex == 0) {
                currentIndex = 1;
            }
            Word word = DataManager.getInstance().getWord(currentIndex+1);
            if (word != null) {
                DownloadNotifier.show(context,word);
            }
        }
    }

}
