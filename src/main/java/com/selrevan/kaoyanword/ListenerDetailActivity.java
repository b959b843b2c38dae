/*
 * Shows the detail items of one listening entry, chosen by the listener_id intent extra, in a
 * RecyclerView and splices native express ads into the list at fixed intervals. loadDetail starts
 * a background cache read and a network request together, and both end in showDetail, which sets
 * the title, refills the shared details list and creates or refreshes the adapter. A network
 * response is also written back to the cache under the same key. Once details are shown and ads
 * are enabled, loadAd requests ads, and the ad listener places the returned views through the
 * adapter's position map.
 */
package com.selrevan.kaoyanword;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.selrevan.kaoyanword.model.ListenerDetailWarp;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import unnamed.AdSwitch;
import unnamed.DetailApi;
import unnamed.DetailCache;
import unnamed.ListenerDetailAdapter;
import unnamed.ThemeManager;

/**
 * 听力详情列表，列表中按间隔插入原生广告
 */
public class ListenerDetailActivity extends BaseActivity {

    /**
     * Index of the first ad slot; later slots step by adInterval, so with these values ads go at
     * 2, 8, 14 and so on.
     */
    public static int firstAdPosition = 2;
    public static int adInterval = 6;

    RecyclerView recyclerView;
    NativeExpressAD nativeAd;
    ListenerDetailAdapter listAdapter;
    private List<NativeExpressADView> adViews;
    /**
     * This same list object is handed to the adapter on first show and refilled in place
     * afterwards, so ad slots are checked against its current size.
     */
    private List<Object> details = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_native_express_recycler_view);
        initToolbar();
        setupRecyclerView();
        loadDetail();
        applyTheme();
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();
        findViewById(R.id.container_lay).setBackgroundColor(ThemeManager.getInstance().getColor(this, R.color.item_color));
    }

    /*加载数据*/
    private void loadDetail() {

        String listener_id = getIntent().getStringExtra("listener_id");

        // The cache key is listenerdetail plus the id; a missing extra yields listenerdetailnull
        // by string concatenation. This read runs alongside the network call, so cached content
        // can appear before the response arrives.
        new CachedDetailLoader("listenerdetail" + listener_id).execute();

        /*listener详情也需要去网络上去请求*/
        new Retrofit.Builder().baseUrl("http://app.vocab.example/").
                addConverterFactory(GsonConverterFactory.create()).
                /*创建*/
                build().
                        create(DetailApi.class).

                getListenerDetail(listener_id).

                enqueue(new Callback<ListenerDetailWarp>() {
                    @Override
                    public void onResponse(Call<ListenerDetailWarp> call, Response<ListenerDetailWarp> response) {
                        // The body goes as is to both the cache writer and showDetail; showDetail
                        // does nothing when it is null.
                        ListenerDetailWarp wrap = response.body();
                        new DetailCacheWriter("listenerdetail" + listener_id, wrap).execute();
                        showDetail(wrap);
                    }

                    // A failed request changes nothing, so whatever the cache read put on screen
                    // stays there.
                    @Override
                    public void onFailure(Call<ListenerDetailWarp> call, Throwable t) {
                    }
                });
    }

    /*设置recyclerview*/
    private void setupRecyclerView() {

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
    }

    /*详情界面展示*/
    private void showDetail(ListenerDetailWarp wrap) {
        // Reached from both the cache loader and the network callback, each on the main thread; a
        // null wrap leaves the screen untouched.
        if (wrap != null) {
            ArrayList detailList = wrap.getListener_detail();
            setTitleText(wrap.getListener_title());

            // Refilled in place rather than replaced, because the adapter was given this very list
            // object.
            details.clear();
            details.addAll(detailList);
            if (this.listAdapter == null) {
                this.listAdapter = new ListenerDetailAdapter(this, details, wrap.getListener_bg());
                this.recyclerView.setAdapter(this.listAdapter);
            } else {
                // Ad positions recorded for the previous data are cleared before the redraw.
                this.listAdapter.adPositionMap.clear();
                this.listAdapter.notifyDataSetChanged();
            }
            if (AdSwitch.isAdEnabled()) {
                loadAd();
            }
        }

    }

    private void loadAd() {

        ADSize adSize = new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
        // The ad object is created and loaded only once per activity; later showDetail calls find
        // it set and request nothing. loadAD(9) asks for up to nine ads.
        if (this.nativeAd == null) {
            /*广点通*/
            nativeAd = new NativeExpressAD(this, adSize, "GDT_POS_ID_PLACEHOLDER", this.adListener);
            nativeAd.setVideoPlayPolicy(1);
            nativeAd.loadAD(9);
        }

    }

    /*广点通的监听*/
    NativeExpressAD.NativeExpressADListener adListener = new NativeExpressAD.NativeExpressADListener() {

        @Override
        public void onNoAD(AdError adError) {
        }

        @Override
        public void onADLoaded(List<NativeExpressADView> list) {

            // Each returned ad i is aimed at firstAdPosition + adInterval * i: with nine ads that
            // is 2, 8, up to 50, and any slot at or beyond the current size of details is skipped,
            // so a 20-item list gets ads at 2, 8 and 14 only.
            adViews = list;

            /*广告加载完成后的回调，返回加载成功的广告
            指定广告添加的位置*/
            for (int i = 0; i < adViews.size(); i++) {
                /*不断往后推位置*/
                int position = firstAdPosition + adInterval * i;

                /*广告的位置必须在数据列表范围内*/
                if (position < details.size()) {
                    NativeExpressADView v = adViews.get(i);
                    // 2 为视频广告
                    if (v.getBoundData().getAdPatternType() == 2) {
                        v.setMediaListener(mediaListener);
                    }
                    // The map records each view's slot so onADClosed can find it later; addAdView
                    // then places the view in the adapter.
                    listAdapter.adPositionMap.put(v, position);
                    listAdapter.addAdView(position, adViews.get(i));
                }
            }
            listAdapter.notifyDataSetChanged();

        }

        @Override
        public void onRenderFail(NativeExpressADView nativeExpressADView) {

        }

        @Override
        public void onRenderSuccess(NativeExpressADView nativeExpressADView) {

        }

        @Override
        public void onADExposure(NativeExpressADView nativeExpressADView) {

        }

        @Override
        public void onADClicked(NativeExpressADView nativeExpressADView) {

        }

        @Override
        public void onADClosed(NativeExpressADView nativeExpressADView) {
            // Only views placed by onADLoaded are in the map; a close for any other view, or
            // before the adapter exists, is ignored.
            if (listAdapter != null && listAdapter.adPositionMap.containsKey(nativeExpressADView)) {
                int position = listAdapter.adPositionMap.get(nativeExpressADView);
                listAdapter.removeAdView(position, nativeExpressADView);
            }
        }

        @Override
        public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

        }

        @Override
        public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

        }

        @Override
        public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

        }
    };

    /*广点通*/
    private NativeExpressMediaListener mediaListener = new NativeExpressMediaListener() {

        @Override
        public void onVideoInit(NativeExpressADView view) {

        }

        @Override
        public void onVideoLoading(NativeExpressADView view) {

        }

        @Override
        public void onVideoReady(NativeExpressADView view,
                                 long videoDuration) {

        }

        @Override
        public void onVideoStart(NativeExpressADView view) {

        }

        @Override
        public void onVideoPause(NativeExpressADView view) {

        }

        @Override
        public void onVideoComplete(NativeExpressADView view) {

        }

        @Override
        public void onVideoError(NativeExpressADView view,
                                 AdError error) {

        }

        @Override
        public void onVideoPageOpen(NativeExpressADView view) {

        }

        @Override
        public void onVideoPageClose(NativeExpressADView view) {

        }

        @Override
        public void onVideoCached(NativeExpressADView view) {

        }

    };

    /*先从本地缓存读取详情并展示*/
    private class CachedDetailLoader extends AsyncTask<String, Void, ListenerDetailWarp> {
        String cacheKey;

        public CachedDetailLoader(String cacheKey) {
            this.cacheKey = cacheKey;
        }

        /**
         * Reads the cached object on the AsyncTask worker thread and casts it to
         * ListenerDetailWarp; doInBackground delegates here.
         */
        protected ListenerDetailWarp loadInBackground(String... args) {

            return (ListenerDetailWarp) DetailCache.load(cacheKey);

        }

        /**
         * Reached through onPostExecute on the main thread, which is why showDetail may touch
         * views here.
         */
        protected void deliverResult(ListenerDetailWarp results) {
            super.onPostExecute(results);
            showDetail(results);
        }

        @Override
        protected ListenerDetailWarp doInBackground(String... params) {
            return loadInBackground(params);
        }

        @Override
        protected void onPostExecute(ListenerDetailWarp listenerDetailWarp) {
            deliverResult(listenerDetailWarp);
        }
    }

    /*把网络返回的详情写入本地缓存*/
    private class DetailCacheWriter extends AsyncTask<String, Void, ListenerDetailWarp> {
        String cacheKey;
        ListenerDetailWarp wrap;

        public DetailCacheWriter(String cacheKey, ListenerDetailWarp wrap) {
            this.cacheKey = cacheKey;
            this.wrap = wrap;
        }

        @Override
        protected ListenerDetailWarp doInBackground(String... params) {
            return saveInBackground(params);
        }

        @Override
        protected void onPostExecute(ListenerDetailWarp listenerDetailWarp) {
            deliverResult(listenerDetailWarp);
        }

        /**
         * Writes to the cache on the worker thread and returns the same object; nothing is shown
         * afterwards, since deliverResult only calls up to AsyncTask's onPostExecute.
         */
        protected ListenerDetailWarp saveInBackground(String... args) {
            DetailCache.save(cacheKey, wrap);
            return wrap;
        }

        protected void deliverResult(ListenerDetailWarp wrap) {
            super.onPostExecute(wrap);
        }
    }
}
