/*
 * Shows a listening list whose source address comes from the url query parameter of the launching
 * Intent's data. loadTingList starts a cache read and a network request together under one cache
 * key. Both results go through showTingList, so the list may first be drawn from cache and then
 * redrawn when the network answers. Network results are saved back to the cache, and tapping a row
 * opens its url in WordWebViewActivity.
 */
package com.selrevan.kaoyanword;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.selrevan.kaoyanword.model.BaseModel;
import com.selrevan.kaoyanword.model.TingInfo;
import com.selrevan.kaoyanword.model.TingInfoWarp;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import unnamed.AdSwitch;
import unnamed.DetailApi;
import unnamed.DetailCache;
import unnamed.EventTracker;
import unnamed.TingListAdapter;
import unnamed.ThemeManager;

public class TingListActivity extends BaseActivity {
    private ListView listView;
    private ProgressBar progressBar;
    private String url;
    /**
     * Shared by both deliveries: cleared, refilled and mixed with ads on every showTingList call.
     */
    ArrayList<BaseModel> items = new ArrayList();
    TingListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.word_list_lay);
        bindViews();
        initToolbar();
        loadTingList();
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();
        // Applied in addition to the base theme so the list container follows the current theme
        // color.
        findViewById(R.id.container_lay).setBackgroundColor(ThemeManager.getInstance().getColor(this,R.color.item_color));
    }


    private void loadTingList() {
        Intent intent = getIntent();
        // url stays null without intent data or without the parameter. String.valueOf turns null
        // into "null", so a cache key is still built.
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                url = data.getQueryParameter("url");
            }
        }
        // Same key as the save in onResponse, so a later launch with the same url reads what the
        // last network response stored.
        new LoadTingListTask("telangpu" + String.valueOf(url).hashCode()).execute();
        DetailApi detailApi = new Retrofit.Builder().baseUrl("http://app.wordapp.example/").addConverterFactory(GsonConverterFactory.create()).build().create(DetailApi.class);
        // The full url from the intent is passed to getTingList, not a path relative to the base
        // URL.
        Call<TingInfoWarp> call = detailApi.getTingList(url);
        call.enqueue(new retrofit2.Callback<TingInfoWarp>() {
            @Override
            public void onResponse(Call<TingInfoWarp> call, Response<TingInfoWarp> response) {
                TingInfoWarp tingWarp = response.body();
                // Saves the response body even when it is null.
                new SaveTingListTask("telangpu" + String.valueOf(url).hashCode(), tingWarp).execute();
                showTingList(tingWarp);
            }

            @Override
            public void onFailure(Call<TingInfoWarp> call, Throwable t) {
                // Only reported; whatever the cache task displayed stays on screen.
                EventTracker.reportError(TingListActivity.this, t);
            }
        });
    }

    private void showTingList(TingInfoWarp tingWarp) {
        // Hidden even for a null result, so the first delivery, whether cache or network, always
        // ends the loading state.
        progressBar.setVisibility(View.GONE);

        if (tingWarp != null) {
            String title = tingWarp.getItemname();
            if (!TextUtils.isEmpty(title)) {
                setTitleText(title);
            }
            // Clearing first makes the second delivery replace the cached rows instead of adding
            // to them.
            items.clear();
            items.addAll(tingWarp.getDetail());
            if (items != null && items.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                // Ads are mixed into the same list, and a new adapter is built on every delivery.
                AdSwitch.mixInAds(items);
                adapter = new TingListAdapter(TingListActivity.this, items);
                listView.setAdapter(adapter);
            }
        }
    }

    private void bindViews() {
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        listView = (ListView) findViewById(R.id.wordlistview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Casts the row to TingInfo and forwards its url as the "url" extra.
                TingInfo tingInfo = (TingInfo) parent.getItemAtPosition(position);
                String href = tingInfo.getUrl();
                Intent intent = new Intent(TingListActivity.this, WordWebViewActivity.class);
                intent.putExtra("url", href);
                startActivity(intent);
                EventTracker.onEvent(TingListActivity.this, "ting_list_item_click");
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // onListReady runs only when the banner switch is on.
        if (AdSwitch.isBannerEnabled()) {
            onListReady();
        }
    }

    private void onListReady() {

    }


    /**
     * 从缓存读取听力目录的任务
     */
    private class LoadTingListTask extends AsyncTask<String, Void, TingInfoWarp> {
        String cacheKey;

        public LoadTingListTask(String cacheKey) {
            this.cacheKey = cacheKey;
        }

        @Override
        protected TingInfoWarp doInBackground(String... params) {
            return loadCached(params);
        }

        protected TingInfoWarp loadCached(String... params) {
            // Returns whatever DetailCache holds for the key, cast to TingInfoWarp, possibly null.
            return (TingInfoWarp) DetailCache.load(cacheKey);
        }

        @Override
        protected void onPostExecute(TingInfoWarp tingWarp) {
            super.onPostExecute(tingWarp);
            deliverResult(tingWarp);
        }

        protected void deliverResult(TingInfoWarp tingWarp) {
            // Runs on the main thread, so a cached list can be shown before the network response
            // arrives.
            showTingList(tingWarp);
        }
    }

    /**
     * 保存听力目录表的任务
     */
    private class SaveTingListTask extends AsyncTask<String, Void, TingInfoWarp> {
        String cacheKey;
        TingInfoWarp tingWarp;

        public SaveTingListTask(String cacheKey, TingInfoWarp tingWarp) {
            this.cacheKey = cacheKey;
            this.tingWarp = tingWarp;
        }

        @Override
        protected TingInfoWarp doInBackground(String... params) {
            return saveInBackground(params);
        }

        protected TingInfoWarp saveInBackground(String... params) {
            // Writes on a background thread; the display does not wait for it.
            DetailCache.save(cacheKey, tingWarp);
            return tingWarp;
        }

        @Override
        protected void onPostExecute(TingInfoWarp tingWarp) {
            super.onPostExecute(tingWarp);
            onSaved(tingWarp);
        }

        /**
         * Empty hook; nothing runs after the save.
         */
        protected void onSaved(TingInfoWarp tingWarp) {
        }
    }
}
