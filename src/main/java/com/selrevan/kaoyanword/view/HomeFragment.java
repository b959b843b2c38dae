/*
 * Builds the reading home page: a grid of entry tiles that open in-app URLs, and a swipeable pager
 * of daily sentences with a row of dot indicators. onCreateView binds the views first. It then
 * fills the grid from four built-in entries plus any from AnswerFeedback, and starts a background
 * task whose result replaces the pager adapter and rebuilds the dots. A broadcast receiver,
 * registered with each view and unregistered in onDestroyView, reruns either load when one of two
 * actions arrives. The page-change listener keeps the pressed dot on the current page.
 */
package com.selrevan.kaoyanword.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrevan.kaoyanword.R;
import com.selrevan.kaoyanword.ToolbarFragment;
import com.selrevan.kaoyanword.WordApplication;
import com.selrevan.kaoyanword.model.AppItem;
import com.selrevan.kaoyanword.model.Ds;
import com.selrevan.kaoyanword.model.DsWarp;

import java.util.ArrayList;

import unnamed.AnswerFeedback;
import unnamed.AppUtils;
import unnamed.DataManager;
import unnamed.DsPicAdapter;
import unnamed.EventTracker;
import unnamed.ItemAdapter;
import unnamed.ThemeManager;
import unnamed.UrlRouter;

/**
 * Home page fragment with daily sentences and app entries.
 */
public class HomeFragment extends ToolbarFragment {

    ItemAdapter appAdapter;
    ViewPager viewPager;
    ArrayList<Ds> dsList;
    private LinearLayout tipsContainer;
    ArrayList<AppItem> appItems = new ArrayList<AppItem>();
    GridView appGrid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.common_fragment_lay, container, false);
        // bindViews must run first, because refreshAppItems sets the grid adapter and the load
        // task's result writes to the pager and dot container, all of which bindViews looks up.
        bindViews(rootView);
        initToolbar(rootView);
        applyBackground(rootView);
        setTitleText("阅读");
        refreshAppItems();
        loadDailySentences();
        // Registered after both loads have started; a matching broadcast that arrives later reruns
        // the corresponding load.
        registerReceivers();
        return rootView;
    }

    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("get_dalilysentence_finish");
        filter.addAction("get_appinfo_finish");
        refreshReceiver = new RefreshReceiver();
        getActivity().registerReceiver(refreshReceiver, filter);
    }

    /** Registered with each view in onCreateView, so it goes with the view. */
    RefreshReceiver refreshReceiver;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(refreshReceiver);
    }

    /**
     * Rebuilds the list from scratch so repeated broadcasts do not stack duplicates. It clears the
     * list, adds the four built-in entries (which also sets a new adapter on the grid), then
     * appends the remote items. With AnswerFeedback present and three remote items, the grid shows
     * seven tiles; without it, only the four built-in ones.
     */
    void refreshAppItems() {
        appItems.clear();
        addDefaultItems();
        if (AnswerFeedback.getInstance() != null) {
            ArrayList<AppItem> remoteItems = AnswerFeedback.getInstance().getItems();
            // These items are added after the adapter was attached, so the notify below is what
            // makes them appear.
            appItems.addAll(remoteItems);
            if (appAdapter != null) {
                appAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Runs the parent's color refresh, then paints the lay_bg view with the theme's item color for
     * the current context.
     */
    private void applyBackground(View rootView) {
        super.refreshColors();
        rootView.findViewById(R.id.lay_bg).setBackgroundColor(
                ThemeManager.getInstance().getColor(getContext(), R.color.item_color));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Each entry has a display name, a short label and a URL that UrlRouter opens when its tile is
     * clicked; two of the URLs carry a backend address as a query parameter. This must run after
     * bindViews because it sets the adapter on appGrid.
     */
    private void addDefaultItems() {
        AppItem wordbook = new AppItem();
        wordbook.setItemname("常用词汇");
        wordbook.setShowname("词汇");
        wordbook.setUrl("csjword://commonlist?list_type=5");
        appItems.add(wordbook);

        AppItem dailyDs = new AppItem();
        dailyDs.setItemname("每日一句");
        dailyDs.setShowname("日句");
        dailyDs.setUrl("csjword://dslist");
        appItems.add(dailyDs);

        AppItem todayBuzzword = new AppItem();
        todayBuzzword.setItemname("今日热词");
        todayBuzzword.setShowname("热词");
        todayBuzzword.setUrl("csjword://meirireci?url=https://backend.example/api/v2/getjinrireci.php");
        appItems.add(todayBuzzword);

        AppItem bilingual = new AppItem();
        bilingual.setItemname("双语美文");
        bilingual.setShowname("双语");
        bilingual.setUrl("csjword://shuangyulist?url=https://backend.example/api/v2/getshuangyu.php");
        appItems.add(bilingual);

        // A new adapter over the same appItems list is made on every refresh and kept in
        // appAdapter, so refreshAppItems can notify it.
        appAdapter = new ItemAdapter(getActivity(), appItems);
        appGrid.setAdapter(appAdapter);
    }

    private void bindViews(View rootView) {
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager_ds);
        tipsContainer = (LinearLayout) rootView.findViewById(R.id.tips_container);
        appGrid = (GridView) rootView.findViewById(R.id.gridView);
        appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any failure while reading the item or opening its URL is reported instead of
                // escaping the click handler.
                try {
                    AppItem item = (AppItem) parent.getItemAtPosition(position);
                    UrlRouter.open(getActivity(), item.getUrl());
                } catch (Exception e) {
                    EventTracker.reportError(WordApplication.appContext, e);
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the dot row in step with the visible page, and records a swipe event for
                // each page change.
                selectTip(position);
                EventTracker.onEvent(getActivity(), "word_ds_viewpager_huadong");
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Resets every dot to the normal image, then marks the dot at index as pressed. With three
     * dots and index 1, dots 0 and 2 end normal and dot 1 pressed. An index past the last dot
     * gives a null child and leaves all dots normal.
     */
    private void selectTip(int index) {
        for (int i = 0; i < tipsContainer.getChildCount(); i++) {
            ((ImageView) tipsContainer.getChildAt(i)).setImageResource(R.drawable.viewpager_tips_normal);
        }
        ImageView activeTip = (ImageView) tipsContainer.getChildAt(index);
        if (activeTip != null) {
            activeTip.setImageResource(R.drawable.viewpager_tips_press);
        }
    }

    private void loadDailySentences() {
        new DsLoadTask().execute();
    }

    /**
     * A null result, from a failed load, leaves the current pager and dots as they were. Otherwise
     * the pager gets a fresh adapter over the new list and one dot per sentence.
     */
    private void showDsWarp(DsWarp data) {
        if (data == null) {
            return;
        }
        dsList = data.getDsArrayList();
        viewPager.setAdapter(new DsPicAdapter(getActivity(), viewPager, dsList));
        buildTips(dsList.size());
    }

    private void buildTips(int count) {
        // Cleared before the activity check, so a reload never stacks new dots on old ones, even
        // when no new ones can be made.
        tipsContainer.removeAllViews();
        // Once the fragment is detached there is no activity to create views or convert dp, so the
        // container is left empty.
        if (getActivity() == null) {
            return;
        }
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getActivity());
            // The first dot starts pressed to match the pager's first page, before any
            // onPageSelected call.
            if (i == 0) {
                dot.setImageResource(R.drawable.viewpager_tips_press);
            } else {
                dot.setImageResource(R.drawable.viewpager_tips_normal);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // A 3 dp right gap, converted to pixels for the current screen density.
            params.rightMargin = AppUtils.dpToPx(getActivity(), 3.0F);
            tipsContainer.addView(dot, params);
        }
    }

    private class DsLoadTask extends AsyncTask<String, Integer, DsWarp> {
        @Override
        protected DsWarp doInBackground(String... params) {
            // Runs off the main thread. Any Throwable is logged and reported, and the null result
            // tells showDsWarp to skip the update.
            try {
                return DataManager.getInstance().getDsWarp();
            } catch (Throwable e) {
                e.printStackTrace();
                EventTracker.reportError(WordApplication.appContext, e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(DsWarp ds) {
            super.onPostExecute(ds);
            // onPostExecute runs on the main thread, so the views can be touched here.
            showDsWarp(ds);
        }
    }

    /**
     * Handles only the two actions added in registerReceivers, compared by content; the strings
     * must match the sender's exactly, spelling included.
     */
    class RefreshReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            // The daily-sentence action restarts the background load; the app-info action rebuilds
            // the grid entries.
            if ("get_dalilysentence_finish".equals(intent.getAction())) {
                loadDailySentences();
            } else if ("get_appinfo_finish".equals(intent.getAction())) {
                refreshAppItems();
            }
        }
    }

}
