/*
 * Hosts the app's four main pages in a ViewPager with a tab bar whose flags follow the selected
 * page, and runs startup work on creation. onCreate must wire the tabs before the pager and theme,
 * since setupTabs assigns viewPager and the tab views that setupPager and applyTheme use. It also
 * starts downloads for song files and a share picture when they are missing, and a second later
 * compares the server's version string with the installed one to offer an update. Closing takes a
 * second back press within two seconds, and activity results are forwarded to every fragment.
 */
package com.selrevan.kaoyanword;

import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.selrevan.kaoyanword.model.VersionInfo;
import com.selrevan.kaoyanword.view.HomeFragment;
import com.selrevan.kaoyanword.view.HomeFragment2;
import com.selrevan.kaoyanword.view.ListenerFragment;
import com.selrevan.kaoyanword.view.MineFragment;
import com.selrevan.kaoyanword.view.WordDialogs.OnDialogButtonListener;
import com.selrevan.kaoyanword.view.WordDialogs.WordDialogBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtils;
import unnamed.AudioSource;
import unnamed.DownloadNotifier;
import unnamed.DownloadProgressCallback;
import unnamed.EventTracker;
import unnamed.FlashAdState;
import unnamed.MainPagerAdapter;
import unnamed.StartupHelper;
import unnamed.StoragePaths;
import unnamed.ThemeManager;
import unnamed.ToastUtil;

public class MainTabActivity extends BaseActivity {
	/**
	 * Time of the last back press that showed the exit hint; starting at 0 means the first press
	 * always shows the hint.
	 */
	private long lastBackPressTime = 0;
	private ViewPager viewPager;
	private View danciFlag;
	private TextView danciTabText;

	private View yujuFlag;
	private TextView yujuTabText;

	private View zuowenFlag;
	private TextView zuowenTabText;

	private View woFlag;
	private TextView woTabText;

	private LocalActivityManager activityManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_lay);

		//调用创建
		FlashAdState.getInstance().init();

		// The manager is created and given dispatchCreate with the saved state before any tab
		// setup.
		activityManager = new LocalActivityManager(this, true);
		activityManager.dispatchCreate(savedInstanceState);

		// setupTabs assigns viewPager, the four flags and the four tab texts; setupPager and
		// applyTheme would hit null fields if they ran first.
		setupTabs();
		setupPager();
		initServices();

		applyTheme();

		ensureSongResources();
		ensureSharePicture();

		checkForUpdate();

	}

	/**
	 * 版本更新
	 */
	private void checkForUpdate(){

		// Posted with a 1000 ms delay on a Handler made on the main thread, so the check and any
		// dialog run on the UI thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				if(WordApplication.appInfo != null){
					final VersionInfo versionInfo = WordApplication.appInfo.getVersioninfo();
					if(versionInfo != null) {
						String oldVersion = AppUtils.getVersionName(WordApplication.appContext);
						String newVersion = versionInfo.getVersion();
						// Either version being empty ends the check silently.
						if(TextUtils.isEmpty(newVersion) ||
								TextUtils.isEmpty(oldVersion)){
							return;
						}
						// This is plain string inequality, so any difference, including a lower
						// server version, counts as an update; isFinishing keeps the dialog off an
						// activity that is closing.
						if(!newVersion.equals(oldVersion)){
							if(!MainTabActivity.this.isFinishing()) {
								showUpdateDialog(versionInfo);
							}
						}
					}
				}
			}
		}, 1000);

	}

	private void showUpdateDialog(final VersionInfo versionInfo){

		WordDialogBuilder dialogBuilder = WordDialogBuilder.create(this, new OnDialogButtonListener() {
			@Override
			public void onResult(boolean isCancel, boolean isOk, String content) {
				if(isCancel){
					//取消更新 只做埋点
					EventTracker.onEvent(WordApplication.appContext, "version_update_clickcancel");
				}
				else if(isOk){

					if(versionInfo != null){
						String url = versionInfo.getVersionurl();
						if(!TextUtils.isEmpty(url)){
							// A file already present at the path derived from the url is installed
							// directly instead of being fetched again.
							String filePath = AppUtils.getDownloadPath(url);

							/*之前下载过*/
							if(!TextUtils.isEmpty(filePath) && new File(filePath).exists()){
								AppUtils.installApk(MainTabActivity.this, filePath);
							}
							else{
								//开启下载
								downloadApk(url);
							}
						}
					}

					// Logged on every OK press, even when the url is empty and nothing else
					// happens.
					EventTracker.onEvent(WordApplication.appContext, "version_update_click");
				}
			}
		}
		);

		dialogBuilder.setTitle("发现新版本");
		dialogBuilder.setContent(versionInfo.getVersiondesc());
		dialogBuilder.setCancelText("取消");
		dialogBuilder.setOkText("更新");
		Dialog versionDialog = dialogBuilder.createDialog();
		versionDialog.show();
	}

	private void downloadApk(final String url){
		/*下载进度通过通知栏展示*/
		DownloadProgressCallback callback = new DownloadProgressCallback() {

			@Override
			protected void onProgress(long current, long total, boolean done) {
				// current * 100 is computed in long before the cast, so large sizes don't overflow
				// int; for example 512 of 2048 bytes gives 51200 / 2048 = 25, and done forces 100
				// regardless.
				int progress = done ? 100 : (int) ((current * 100) / total);

				DownloadNotifier.showProgress(MainTabActivity.this, progress, url, MainTabActivity.this.getString(R.string.app_name));
			}
		};

		AudioSource.download(this, url, callback);
	}

	private void ensureSharePicture(){
		// Looks for the file under StoragePaths.rootPath named after the url; only when it is
		// absent is the download started, with no progress callback.
		File sharePic = new File(StoragePaths.rootPath+ File.separator + AppUtils.getFileName("http://data.vocab.example/api/resourse/share_pic_kaoyan.png"));
		if(!sharePic.exists()){
			AudioSource.download(this, "http://data.vocab.example/api/resourse/share_pic_kaoyan.png", null);
		}
	}

	@Override
	protected void applyTheme() {
		findViewById(R.id.rootLin).setBackgroundColor(ThemeManager.getInstance().getColor(this, R.color.app_color));
		findViewById(R.id.main_tab_switch_bg).setBackgroundColor(ThemeManager.getInstance().getColor(this, R.color.app_color));
		danciTabText.setTextColor(ThemeManager.getInstance().getColor(this, R.color.title_text_color));
		yujuTabText.setTextColor(ThemeManager.getInstance().getColor(this, R.color.title_text_color));
		zuowenTabText.setTextColor(ThemeManager.getInstance().getColor(this, R.color.title_text_color));
		woTabText.setTextColor(ThemeManager.getInstance().getColor(this, R.color.title_text_color));

		danciFlag.setBackgroundColor(ThemeManager.getInstance().getColor(this, R.color.item_color));
		yujuFlag.setBackgroundColor(ThemeManager.getInstance().getColor(this, R.color.item_color));
		zuowenFlag.setBackgroundColor(ThemeManager.getInstance().getColor(this, R.color.item_color));
		woFlag.setBackgroundColor(ThemeManager.getInstance().getColor(this, R.color.item_color));
	}

	/*本地歌曲资源不全时开始下载*/
	private void ensureSongResources() {

		String folderName = StoragePaths.rootPath + File.separator + "song";
		File file = new File(folderName);
		// file.list counts every entry, files and folders alike, and returns null when the path is
		// not a readable directory; the download is skipped only with at least 5593 entries,
		// otherwise downloadSongs runs.
		if (file.exists()) {
			String[] array = file.list();
			if (array != null && array.length >= 5593) {
				return;
			}
		}

		AudioSource.downloadSongs(this);
	}

	private void initServices() {
		StartupHelper.start(this);
	}

	/*四个tab的fragment+adapter*/
	private void setupPager() {
		// Insertion order fixes the page indexes 0 to 3 that the tab clicks and onPageSelected
		// rely on, so reordering here means changing both.
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();

		HomeFragment2 wordFragment = new HomeFragment2();
		HomeFragment homeFragment = new HomeFragment();
		ListenerFragment listenerFragment = new ListenerFragment();
		MineFragment mineFragment = new MineFragment();

		fragments.add(wordFragment);
		fragments.add(homeFragment);
		fragments.add(listenerFragment);
		fragments.add(mineFragment);

		MainPagerAdapter adapter = new MainPagerAdapter(this.getSupportFragmentManager(), fragments);

		viewPager.setAdapter(adapter);
	}

	/*切换*/
	private void setupTabs() {
		viewPager = (ViewPager) findViewById(R.id.viewPager);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			/*主要做tab的切换+埋点*/
			@Override
			public void onPageSelected(int position) {
				// Shows only the selected page's flag and logs that page's event; the flag fields
				// are assigned further down in setupTabs but are set before any page change can
				// fire.
				switch (position) {
				case 0:
					danciFlag.setVisibility(View.VISIBLE);
					yujuFlag.setVisibility(View.INVISIBLE);
					zuowenFlag.setVisibility(View.INVISIBLE);
					woFlag.setVisibility(View.INVISIBLE);

					EventTracker.onEvent(getApplicationContext(), "tab_word");
					break;
				case 1:
					danciFlag.setVisibility(View.INVISIBLE);
					yujuFlag.setVisibility(View.VISIBLE);
					zuowenFlag.setVisibility(View.INVISIBLE);
					woFlag.setVisibility(View.INVISIBLE);
					EventTracker.onEvent(getApplicationContext(), "tab_yuju");
					break;

				case 2:
					danciFlag.setVisibility(View.INVISIBLE);
					yujuFlag.setVisibility(View.INVISIBLE);
					zuowenFlag.setVisibility(View.VISIBLE);
					woFlag.setVisibility(View.INVISIBLE);
					EventTracker.onEvent(getApplicationContext(), "tab_zuowen");
					break;

				case 3:
					danciFlag.setVisibility(View.INVISIBLE);
					yujuFlag.setVisibility(View.INVISIBLE);
					zuowenFlag.setVisibility(View.INVISIBLE);
					woFlag.setVisibility(View.VISIBLE);
					EventTracker.onEvent(getApplicationContext(), "tab_wo");
					break;
				}
			}

			/*其他两个接口不实现*/
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		findViewById(R.id.tab_danci).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Index 0 is HomeFragment2, the first page added in setupPager.
				viewPager.setCurrentItem(0);

				EventTracker.onEvent(getApplicationContext(), "tab_word");
			}
		});
		danciFlag = findViewById(R.id.tab_danci_flag);

		findViewById(R.id.tab_yuju).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(1);

				EventTracker.onEvent(getApplicationContext(), "tab_yuju");
			}
		});
		yujuFlag = findViewById(R.id.tab_yuju_flag);

		findViewById(R.id.tab_zuowen).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(2);
				EventTracker.onEvent(getApplicationContext(), "tab_zuowen");
			}
		});
		zuowenFlag = findViewById(R.id.tab_zuowen_flag);

		findViewById(R.id.tab_me).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(3);
				EventTracker.onEvent(getApplicationContext(), "tab_wo");
			}
		});
		woFlag = findViewById(R.id.tab_me_flag);

		danciTabText = (TextView) findViewById(R.id.tab_danci_text);
		yujuTabText = (TextView) findViewById(R.id.tab_yuju_text);
		zuowenTabText = (TextView) findViewById(R.id.tab_zuowen_text);
		woTabText = (TextView) findViewById(R.id.tab_wo_text);
	}

	/*两次返回键退出*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: a press at 10,000 ms with the last at 0 shows the hint and records 10,000;
			// a press at 11,500 is within 2000 ms and finishes the activity. Both outcomes return
			// true, consuming the key.
			if (System.currentTimeMillis() - this.lastBackPressTime > 2000L) {
				ToastUtil.show(this, "再按一次退出程序");
				this.lastBackPressTime = System.currentTimeMillis();
			} else {
				finish();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, keyEvent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		FragmentManager fragmentManager = this.getSupportFragmentManager();
		List<Fragment> fragments = fragmentManager.getFragments();
		// Each listed fragment receives every result, so each must check requestCode itself.
		if (fragments != null) {
			for (Fragment fragment : fragments) {
				fragment.onActivityResult(requestCode, resultCode, data);// 调用每个Fragment的onActivityResult
			}
		}
	}
}
