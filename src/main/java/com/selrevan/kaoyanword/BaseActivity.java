/*
 * Shared base for the app's screens. Subclasses call initToolbar after setContentView to bind the
 * toolbar and title, and override applyTheme, which runs on every resume, to recolour their own
 * views. The options menu comes from one common resource, and menuEnabled shows or hides all of
 * its items together each time the menu is prepared. Lifecycle hooks report page views, and onStop
 * stores the moment the app left the foreground, so a later onResume can decide through
 * FlashAdState and AdSwitch whether to open FlashAdActivity.
 */
package com.selrevan.kaoyanword;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.selrevan.kaoyanword.model.ShareInfo;
import com.selrevan.kaoyanword.view.ShareDialogs;

import unnamed.AdSwitch;
import unnamed.AppUtils;
import unnamed.EventTracker;
import unnamed.FlashAdState;
import unnamed.PageTracker;
import unnamed.PrefUtil;
import unnamed.ThemeManager;

public class BaseActivity extends AppCompatActivity {

    Toolbar toolbar;
    TextView titleView;
    /**
     * Obtained from FlashAdState.getInstance() in onCreate; onStop marks the background on it and
     * onResume asks it whether a flash ad is due, so it links those two callbacks across
     * activities.
     */
    FlashAdState flashAdState;
    /**
     * Last menu handed to onPrepareOptionsMenu; it stays null until the menu is first prepared,
     * which refreshMenuItems checks for.
     */
    Menu menu;
    //是否开启menu
    protected boolean menuEnabled=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flashAdState= FlashAdState.getInstance();
    }

    /**
     * Must run after setContentView, since both views are looked up by id in the inflated layout.
     * The built-in title is hidden so that titleView shows the text from setTitleText, and from
     * API 19 the status bar is made translucent, the same as setStatusBarTranslucent does.
     */
    protected void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        titleView = findViewById(R.id.title);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(ThemeManager.getInstance().getDrawableRes(R.drawable.icon_back));
        // getSupportActionBar is only set once setSupportActionBar above has installed the
        // toolbar.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        //透明状态栏
        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            int flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setFlags(flagTranslucentStatus,flagTranslucentStatus);
        }
    }

    /**
     * Called from onResume on every resume, so a theme change shows when returning to a screen;
     * the null checks let it run in layouts without these views or before initToolbar.
     */
    protected void applyTheme(){
        if (toolbar != null) {
            toolbar.setBackgroundResource(ThemeManager.getInstance().getDrawableRes(R.drawable.title_bg));
        }
        if (titleView != null) {
            int colorTitle = ThemeManager.getInstance().getColor(this, R.color.title_text_color);
            titleView.setTextColor(colorTitle);
        }
    }

    /**
     * Requires initToolbar to have run first, since titleView is null until then.
     */
    protected  void setTitleText(String title) {
        titleView.setText(title);
    }

    protected void setStatusBarTranslucent(){
        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            int flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setFlags(flagTranslucentStatus,flagTranslucentStatus);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.common_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();
        // The home (back arrow) item closes the screen, share opens the share dialog and the
        // search item opens SearchActivity; every item is still passed to the superclass
        // afterwards.
        switch (id){
            case android.R.id.home:
                finish();
                break;
            case R.id.share:
                share();
                break;
            case R.id.ab_search:
                Intent intent=new Intent(this,SearchActivity.class);
                startActivity(intent);
                EventTracker.onEvent(this,"word_search");
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void share() {
        ShareInfo shareInfo = buildShareInfo();
        new ShareDialogs.Builder(this)
                .setShareInfo(shareInfo)
                .show();
    }

    /**
     * Subclasses can override this to change what share() passes to the dialog.
     */
    protected ShareInfo buildShareInfo() {
        ShareInfo shareInfo=new ShareInfo();
        shareInfo.setShareFile(AppUtils.getFileFromUrl("http://data.wordapp.example/api/resourse/share_pic_kaoyan.png"));
        // WordWebViewActivity screens share only the picture and the title, with no share text.
        if (!(this instanceof WordWebViewActivity)) {
            String urlApp="https://www.coolapk.com/apk/com.selrevan.kaoyanword";
            shareInfo.setShareText(getString(R.string.share_common,urlApp));
        }
        shareInfo.setTitle(getResources().getString(R.string.share_tpis));
        return shareInfo;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is about to be shown, so keeping it here lets refreshMenuItems
        // apply the current menuEnabled to the current items.
        this.menu=menu;
        refreshMenuItems();
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Visibility and enabled state move together: all items on when menuEnabled is true, all off
     * otherwise; nothing happens before the first prepare.
     */
    private void refreshMenuItems(){
        if (menu!=null){
            if (menuEnabled) {
                for (int i=0;i<menu.size();i++){
                    menu.getItem(i).setVisible(true);
                    menu.getItem(i).setEnabled(true);
                }
            }else {
                for (int i=0;i<menu.size();i++){
                    menu.getItem(i).setVisible(false);
                    menu.getItem(i).setEnabled(false);
                }
            }
        }
    }

    //------------ad show-------------------------------------
    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.onResume(this);
        applyTheme();
        // markResumed runs whenever an ad is due, even if the ad switch is off and no ad is
        // opened.
        if (flashAdState.shouldShowFlashAd()) {
            flashAdState.markResumed();
            if (AdSwitch.isAdEnabled()) {
                EventTracker.onEvent(WordApplication.appContext, "show_flash_ad");
                startFlashAd();
            }
        }
    }

    /**
     * Opens FlashAdActivity only when AdSwitch judges that enough time has passed since the
     * background timestamp saved by onStop; the ad switch is checked once more here.
     */
    private void startFlashAd() {
        long backgroundTime = PrefUtil.getLong("ad_background_time");
        if (AdSwitch.isIntervalPassed(System.currentTimeMillis(),backgroundTime) && AdSwitch.isAdEnabled()) {
            Intent intent = new Intent(this, FlashAdActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageTracker.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStop also fires when moving between this app's screens, so the background time is only
        // recorded when AppUtils.isAppInForeground returns false.
        if (!AppUtils.isAppInForeground(this)) {
            EventTracker.onEvent(WordApplication.appContext, "app_to_background");
            flashAdState.markBackground();
            PrefUtil.putLong("ad_background_time", System.currentTimeMillis());
        }
    }

}
