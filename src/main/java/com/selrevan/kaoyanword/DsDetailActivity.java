/*
 * Shows the 每日一句 sentences as swipeable pages. LoadDsDetailTask reads the DsWarp off the UI
 * thread, and showData hands its Ds list to a DsPagerAdapter and records the page count. On the
 * first visit, tracked through the ds_detail_frist preference, pageHandler moves one page forward
 * after 800 ms and back 800 ms later. onDestroy clears the handler's queue, so queued moves are
 * dropped once the activity is destroyed.
 */
package com.selrevan.kaoyanword;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.selrevan.kaoyanword.model.Ds;
import com.selrevan.kaoyanword.model.DsWarp;

import java.util.ArrayList;

import unnamed.DataManager;
import unnamed.DsPagerAdapter;
import unnamed.EventTracker;
import unnamed.PrefUtil;
import unnamed.ThemeManager;

public class DsDetailActivity extends BaseActivity {

    ViewPager pager;
    View bgView;

    /**
     * Stays 0 when the list is null; pageHandler compares against it so the demo never moves past
     * the last page.
     */
    int pageCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.da_detail_lay);


        // initPager also binds bgView, which applyTheme colours.
        initPager();

        loadData();

        initToolbar();
        setTitleText("每日一句");
    }


    @Override
    protected void applyTheme() {
        super.applyTheme();
        bgView.setBackgroundColor(ThemeManager.getInstance().getColor(this, R.color.item_color));
    }

    private void loadData() {
        new LoadDsDetailTask().execute();
    }

    private class LoadDsDetailTask extends AsyncTask<String, Void, DsWarp> {

        @Override
        protected DsWarp doInBackground(String... params) {
            // Any Throwable from the load is reported and becomes a null result, which showData
            // ignores.
            try {
                return DataManager.getInstance().getDsWarp();
            } catch (Throwable t) {
                t.printStackTrace();
                EventTracker.reportError(DsDetailActivity.this, t);
            }

            return null;
        }

        @Override
        protected void onPostExecute(DsWarp res) {
            super.onPostExecute(res);
            onDataLoaded(res);
        }
    }

    private void initPager() {
        bgView = findViewById(R.id.ds_bg);

        pager = (ViewPager) findViewById(R.id.viewPager);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                EventTracker.onEvent(DsDetailActivity.this, "ds_detail_huadong");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    // 首次进入时先滑到下一页再滑回，提示可左右滑动
    Handler pageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // With a single page (pageCount 1, current item 0) no forward move happens, so
                    // message 2 is never sent.
                    if (pager.getCurrentItem() != pageCount - 1) {
                        pager.setCurrentItem(pager.getCurrentItem() + 1);
                        pageHandler.sendEmptyMessageDelayed(2, 800);
                    }
                    break;
                case 2:
                    if (pager.getCurrentItem() != 0) {
                        pager.setCurrentItem(pager.getCurrentItem() - 1);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pageHandler.removeCallbacksAndMessages(null);
    }

    protected void onDataLoaded(DsWarp warp) {
        showData(warp);
    }

    private void showData(DsWarp warp) {
        if (warp == null) {
            return;
        }
        ArrayList<Ds> list = warp.getDsArrayList();
        if (list != null) {
            pageCount = list.size();
        }
        pager.setAdapter(new DsPagerAdapter(
                this, pager, list));

        // The flag is written before the demo is scheduled, so the hint plays on only one
        // successful load. A null warp returns earlier and leaves the flag unset.
        if (TextUtils.isEmpty(PrefUtil.getString("ds_detail_frist"))) {
            PrefUtil.putString("ds_detail_frist", "1");
            pageHandler.sendEmptyMessageDelayed(1, 800);
        }
    }
}
