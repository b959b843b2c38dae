/*
 * Three switches backed by stored settings. The auto-next and notification switches are kept as
 * "1"/"0" strings through PrefUtil. The night switch goes through ThemeManager. One listener
 * serves all three and dispatches on the view id.
 */
package com.selrevan.kaoyanword;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import unnamed.PrefUtil;
import unnamed.ThemeManager;

/**
 * csjword://setting: auto-next after a right answer ("word_test_auto"), the daily word
 * notification ("show_notification") and the night theme.
 */
public class SettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private Switch autoNextSwitch, notificationSwitch, nightSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_lay);
        bindViews();
        initToolbar();
        setTitleText("设置");
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();
        findViewById(R.id.setting_bg).setBackgroundColor(ThemeManager.getInstance().getColor(this, R.color.item_color));
        int textColor = ThemeManager.getInstance().getColor(this, R.color.common_text_color);
        autoNextSwitch.setTextColor(textColor);
        notificationSwitch.setTextColor(textColor);
        nightSwitch.setTextColor(textColor);
    }

    private void bindViews() {
        autoNextSwitch = (Switch) findViewById(R.id.auto_next_switch);
        notificationSwitch = (Switch) findViewById(R.id.notification_switch);
        nightSwitch = (Switch) findViewById(R.id.night_switch);
        // PrefUtil.isTrue turns the stored string into the initial state.
        autoNextSwitch.setChecked(PrefUtil.isTrue(PrefUtil.getString("word_test_auto")));
        notificationSwitch.setChecked(PrefUtil.isTrue(PrefUtil.getString("show_notification")));
        nightSwitch.setChecked(ThemeManager.getInstance().isNight());
        // Listeners are attached only after the initial states are set, so restoring them does not
        // write the same values back.
        autoNextSwitch.setOnCheckedChangeListener(this);
        notificationSwitch.setOnCheckedChangeListener(this);
        nightSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.auto_next_switch:
                // Stored as "1" or "0", the values isTrue is given when the screen opens again.
                PrefUtil.putString("word_test_auto", isChecked ? "1" : "0");
                break;
            case R.id.notification_switch:
                PrefUtil.putString("show_notification", isChecked ? "1" : "0");
                break;
            case R.id.night_switch:
                // The theme mode changes first; applyTheme then repaints this screen at once.
                // Other screens are not repainted here.
                ThemeManager.getInstance().setNight(isChecked);
                applyTheme();
                break;
        }
    }
}
