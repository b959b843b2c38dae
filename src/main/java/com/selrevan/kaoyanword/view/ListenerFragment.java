/*
 * Shows the listening list in a RecyclerView, filled first from a disk cache and then from a
 * Retrofit request whose response is also written back to the cache. Both paths end in
 * showListeners, which copies the items into the data list behind the adapter and, when the ad
 * switch is on, requests native ads. When ads arrive, each is inserted into the adapter at a fixed
 * slot, and that slot is recorded in adPositions so a closed ad can be removed again. Whichever
 * load finishes last decides what the list shows.
 */
package com.selrevan.kaoyanword.view;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrevan.kaoyanword.R;
import com.selrevan.kaoyanword.ToolbarFragment;
import com.selrevan.kaoyanword.model.ListenerListWarp;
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
import unnamed.AppUtils;
import unnamed.DetailApi;
import unnamed.DetailCache;
import unnamed.ListenerAdapter;
import unnamed.ThemeManager;

/**
 * Listener list fragment with native ad injection.
 */
public class ListenerFragment extends ToolbarFragment {
    /**
     * Ad number i goes to slot START_POSITION + INTERVAL * i. With the values 2 and 6 the slots
     * are 2, 8, 14 and so on, each used only while it is below the list size read at that moment.
     */
    public static int START_POSITION = 2;
    public static int INTERVAL = 6;
    RecyclerView recyclerView;
    NativeExpressAD nativeExpressAD;
    ListenerAdapter listenerAdapter;
    private List<NativeExpressADView> adViews;
    /**
     * The list handed to ListenerAdapter; showListeners refills it in place so the adapter keeps
     * the same list object across loads.
     */
    private List<Object> data = new ArrayList<Object>();
    /**
     * Kept across view recreation: later onCreateView calls return the same view and only rebind
     * the list and toolbar.
     */
    View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated only on the first call; after that the kept view is reused as is.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_native_express_recycler_view, container, false);
        }
        initRecyclerView(rootView);
        initToolbar(rootView);
        setTitleText("听力列表");
        loadListeners();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the theme colors on every resume and redraws the list, so a theme changed
        // elsewhere shows on return.
        applyBackground(rootView);
        if (listenerAdapter != null) {
            listenerAdapter.notifyDataSetChanged();
        }
    }

    private void applyBackground(View rootView) {
        super.refreshColors();
        rootView.findViewById(R.id.container_lay).setBackgroundColor(
                ThemeManager.getInstance().getColor(getContext(), R.color.item_color));
    }

    /**
     * Starts two loads that race: the cache read on a background thread and the network call. Each
     * result passes through showListeners, so the later one replaces the earlier. A failed request
     * changes nothing, leaving whatever the cache showed.
     */
    private void loadListeners() {
        // Load from cache first
        new CacheLoadTask("listenerlist").execute();
        // Then refresh from network
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://backend.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        DetailApi detailApi = retrofit.create(DetailApi.class);
        // The device id is sent with the request.
        Call<ListenerListWarp> call = detailApi.getListeners(AppUtils.getDeviceId(getContext()));
        call.enqueue(new Callback<ListenerListWarp>() {
            @Override
            public void onResponse(Call<ListenerListWarp> call, Response<ListenerListWarp> response) {
                ListenerListWarp listenerListWarp = response.body();
                // The body is written to the cache before it is shown, so the next start can
                // display it before the network answers.
                new CacheSaveTask("listenerlist", listenerListWarp).execute();
                showListeners(listenerListWarp);
            }

            @Override
            public void onFailure(Call<ListenerListWarp> call, Throwable throwable) {
            }
        });
    }

    private void initRecyclerView(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // Tells the RecyclerView that its own size does not depend on the adapter's contents, so
        // item changes do not relayout the view itself.
        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
    }

    private void showListeners(ListenerListWarp listenerListWarp) {
        // A cache miss or an empty response body is a no-op that keeps the current list.
        if (listenerListWarp == null) return;
        ArrayList listenerItems = listenerListWarp.getListener_list();
        // Copies the items into the adapter's list so ads can be inserted without changing the
        // response object, and a later load replaces what the adapter shows.
        data.clear();
        data.addAll(listenerItems);

        // The adapter is created once over data. Later loads reuse it and clear adPositions,
        // because the slots recorded there belonged to the previous list.
        if (listenerAdapter == null) {
            listenerAdapter = new ListenerAdapter(getContext(), data);
            recyclerView.setAdapter(listenerAdapter);
        } else {
            listenerAdapter.adPositions.clear();
            listenerAdapter.notifyDataSetChanged();
        }

        if (AdSwitch.isNativeAdOn()) {
            loadNativeAds();
        }
    }

    private void loadNativeAds() {
        ADSize adSize = new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
        // The ad object is created and its request sent only once per fragment instance; later
        // list loads skip this.
        if (nativeExpressAD == null) {
            nativeExpressAD = new NativeExpressAD(getContext(), adSize, "YOUR_NATIVE_AD_POSITION_ID",
                    adListener);
            nativeExpressAD.setVideoPlayPolicy(1);
            nativeExpressAD.loadAD(9);
        }
    }

    NativeExpressAD.NativeExpressADListener adListener = new NativeExpressAD.NativeExpressADListener() {
        @Override
        public void onNoAD(AdError adError) {
        }

        @Override
        public void onADLoaded(List<NativeExpressADView> list) {
            adViews = list;
            // Example: with a list size of 12 and three ads, slots 2 and 8 are filled, and slot 14
            // is skipped because it is not below 12.
            for (int i = 0; i < adViews.size(); i++) {
                int position = START_POSITION + INTERVAL * i;
                if (position < data.size()) {
                    NativeExpressADView adView = adViews.get(i);
                    // Only ads whose pattern type is 2 get the media listener.
                    if (adView.getBoundData().getAdPatternType() == 2) {
                        adView.setMediaListener(mediaListener);
                    }
                    // The slot is recorded before insertion so that onADClosed can later find
                    // where this ad went.
                    listenerAdapter.adPositions.put(adViews.get(i), position);
                    listenerAdapter.addAd(position, adViews.get(i));
                }
            }
            // One refresh after all insertions instead of one per ad.
            listenerAdapter.notifyDataSetChanged();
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

        // Removes the closed ad from the slot recorded when it was added; an ad that a later list
        // dropped has no slot left.
        @Override
        public void onADClosed(NativeExpressADView nativeExpressADView) {
            if (listenerAdapter != null && listenerAdapter.adPositions.containsKey(nativeExpressADView)) {
                int position = listenerAdapter.adPositions.get(nativeExpressADView);
                listenerAdapter.removeAd(position, nativeExpressADView);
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

    /**
     * Attached only to ads with pattern type 2; every callback is left empty.
     */
    private NativeExpressMediaListener mediaListener = new NativeExpressMediaListener() {
        @Override
        public void onVideoInit(NativeExpressADView nativeExpressADView) {
        }

        @Override
        public void onVideoLoading(NativeExpressADView nativeExpressADView) {
        }

        @Override
        public void onVideoReady(NativeExpressADView nativeExpressADView, long videoDuration) {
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
        public void onVideoPageOpen(NativeExpressADView nativeExpressADView) {

        }

        @Override
        public void onVideoPageClose(NativeExpressADView nativeExpressADView) {

        }

        @Override
        public void onVideoCached(NativeExpressADView nativeExpressADView) {

        }
    };

    /**
     * Reads the entry stored under cacheKey on a background thread and casts it to the list type;
     * a null result is ignored by showListeners.
     */
    private class CacheLoadTask extends AsyncTask<String, Integer, ListenerListWarp> {
        String cacheKey;

        public CacheLoadTask(String cacheKey) {
            this.cacheKey = cacheKey;
        }

        @Override
        protected ListenerListWarp doInBackground(String... params) {
            return (ListenerListWarp) DetailCache.load(cacheKey);
        }

        @Override
        protected void onPostExecute(ListenerListWarp listenerListWarp) {
            super.onPostExecute(listenerListWarp);
            showListeners(listenerListWarp);
        }
    }

    /**
     * Writes the response under cacheKey on a background thread, and does nothing further when it
     * finishes. The load uses the same key, "listenerlist", which is how a saved response is found
     * on the next start.
     */
    private class CacheSaveTask extends AsyncTask<String, Integer, ListenerListWarp> {
        String cacheKey;
        ListenerListWarp listenerWarp;

        public CacheSaveTask(String cacheKey, ListenerListWarp listenerWarp) {
            this.cacheKey = cacheKey;
            this.listenerWarp = listenerWarp;
        }

        @Override
        protected ListenerListWarp doInBackground(String... params) {
            DetailCache.save(cacheKey, listenerWarp);
            return listenerWarp;
        }

        @Override
        protected void onPostExecute(ListenerListWarp listenerListWarp) {
            super.onPostExecute(listenerListWarp);
        }
    }
}
