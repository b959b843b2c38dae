/*
 * Shows the 每日一句 list in a RecyclerView and, when the native ad switch is on, mixes native express
 * ads into it. LoadDsListTask reads the DsWarp off the UI thread, and showData copies its Ds list
 * into items and creates or refreshes the DsListAdapter. loadAd then makes one NativeExpressAD
 * request for up to 9 ads. onADLoaded puts ad i at position firstAdPosition + i * adInterval
 * whenever that position lies inside items. It records each placement in adapter.adPositionMap,
 * which onADClosed reads to remove the ad again.
 */
package com.selrevan.kaoyanword;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.selrevan.kaoyanword.model.Ds;
import com.selrevan.kaoyanword.model.DsWarp;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdSwitch;
import unnamed.DataManager;
import unnamed.DsListAdapter;
import unnamed.EventTracker;
import unnamed.ThemeManager;

public class DSListActivity extends BaseActivity {
    RecyclerView recyclerView;
    DsListAdapter adapter;
    NativeExpressAD nativeAdManager;
    private List<NativeExpressADView> adViews;
    private List<Object> items = new ArrayList<>();
    /**
     * With the defaults 2 and 6, ads go to positions 2, 8, 14 and so on; these fields are public
     * and static, so a change affects every instance.
     */
    public static int firstAdPosition = 2;
    public static int adInterval = 6;
    NativeExpressAD.NativeExpressADListener adListener = new NativeExpressAD.NativeExpressADListener() {
        @Override
        public void onADLoaded(List<NativeExpressADView> adList) {
            adViews = adList;
            // 从 firstAdPosition 起每隔 adInterval 条插入一个广告
            for (int i = 0; i < adViews.size(); i++) {
                // The position is checked against the size of items. With 15 items and 9 ads only
                // i = 0 to 2 (positions 2, 8, 14) are inserted, and the other ads are not placed.
                int position = firstAdPosition + (i * adInterval);
                if (position < items.size()) {
                    NativeExpressADView ad = adViews.get(i);
                    // Only ads whose pattern type is 2 get mediaListener attached; every other ad
                    // is inserted without it.
                    if (ad.getBoundData().getAdPatternType() == 2) {
                        ad.setMediaListener(mediaListener);
                    }
                    // This entry is how onADClosed later finds the ad's slot.
                    adapter.adPositionMap.put(ad, position);
                    adapter.addAdView(position, adViews.get(i));
                }
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onRenderFail(NativeExpressADView adView) {

        }

        @Override
        public void onRenderSuccess(NativeExpressADView adView) {

        }

        @Override
        public void onADExposure(NativeExpressADView adView) {

        }

        @Override
        public void onADClicked(NativeExpressADView adView) {

        }

        @Override
        public void onADClosed(NativeExpressADView adView) {
            // Removes the closed ad at the position recorded when onADLoaded inserted it.
            if (adapter != null) {
                int pos = adapter.adPositionMap.get(adView);
                adapter.removeAdView(pos, adView);
            }
        }

        @Override
        public void onADLeftApplication(NativeExpressADView adView) {

        }

        @Override
        public void onNoAD(AdError error) {

        }

        @Override
        public void onADOpenOverlay(NativeExpressADView adView) {

        }

        @Override
        public void onADCloseOverlay(NativeExpressADView adView) {

        }
    };
    /**
     * Attached in onADLoaded; every callback is empty, so video events have no effect here.
     */
    private NativeExpressMediaListener mediaListener = new NativeExpressMediaListener() {

        @Override
        public void onVideoReady(NativeExpressADView nativeExpressADView, long videoDuration) {

        }

        @Override
        public void onVideoLoading(NativeExpressADView nativeExpressADView) {

        }

        @Override
        public void onVideoPageOpen(NativeExpressADView nativeExpressADView) {

        }

        @Override
        public void onVideoPageClose(NativeExpressADView nativeExpressADView) {

        }

        @Override
        public void onVideoStart(NativeExpressADView nativeExpressADView) {

        }

        @Override
        public void onVideoPause(NativeExpressADView nativeExpressADView) {

        }

        @Override
        public void onVideoComplete(NativeExpressADView nativeExpressADView) {

        }

        @Override
        public void onVideoError(NativeExpressADView nativeExpressADView, AdError adError) {

        }

        @Override
        public void onVideoInit(NativeExpressADView nativeExpressADView) {

        }

        @Override
        public void onVideoCached(NativeExpressADView nativeExpressADView) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_native_express_recycler_view);
        initRecyclerView();
        initToolbar();
        setTitleText("每日一句");
        loadData();
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();
        findViewById(R.id.container_lay).setBackgroundColor(
                ThemeManager.getInstance().getColor(this, R.color.item_color));
    }

    private void loadData() {
        new LoadDsListTask().execute();
    }

    private class LoadDsListTask extends AsyncTask<String, Void, DsWarp> {

        @Override
        protected DsWarp doInBackground(String... params) {
            // Any Throwable from the load is reported and turned into a null result, which
            // showData ignores.
            try {
                return DataManager.getInstance().getDsWarp();
            } catch (Throwable t) {
                t.printStackTrace();
                EventTracker.reportError(DSListActivity.this, t);
            }

            return null;
        }

        @Override
        protected void onPostExecute(DsWarp res) {
            super.onPostExecute(res);
            showData(res);
        }
    }

    private void showData(DsWarp warp) {
        if (warp == null) {
            return;
        }
        ArrayList<Ds> list = warp.getDsArrayList();
        // items is replaced by a copy of the loaded list, and the adapter is built from it only on
        // the first load.
        items = new ArrayList<>(list);
        if (adapter == null) {
            adapter = new DsListAdapter(getApplicationContext(), items);
            recyclerView.setAdapter(adapter);
        } else {
            // On a reload the adapter already exists, so the recorded ad positions are cleared and
            // the adapter refreshed.
            adapter.adPositionMap.clear();
            adapter.notifyDataSetChanged();
        }

        if (AdSwitch.isNativeAdOn()) {
            loadAd();
        }
    }

    private void loadAd() {
        ADSize adSize = new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
        String placementId = "YOUR_PLACEMENT_ID";
        // The ad object is created and loadAD called at most once per activity, so later showData
        // calls request no new ads.
        if (nativeAdManager == null) {
            nativeAdManager = new NativeExpressAD(this, adSize, placementId, adListener);
            nativeAdManager.setVideoPlayPolicy(1);
            nativeAdManager.loadAD(9);
        }
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);

    }


}
