/*
 * Builds the home screen: a grid of nine fixed entries that each open an in-app URL, and a pager
 * of articles with a row of dot indicators under it. onCreateView binds the views, fills the grid,
 * colors the background, starts a background article load and registers a receiver that reloads
 * the articles on each "get_dalilysentence_finish" broadcast. When a load finishes, the article
 * list drives both the pager adapter and the number of dots, and each page change highlights the
 * matching dot. bindViews must run first, because the later steps write to the views it looks up.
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
import com.selrevan.kaoyanword.model.DsWarp;
import com.selrevan.kaoyanword.model.WbArticle;

import java.util.ArrayList;

import unnamed.AppUtils;
import unnamed.DataManager;
import unnamed.DsPicAdapter;
import unnamed.EventTracker;
import unnamed.ItemAdapter;
import unnamed.ThemeManager;
import unnamed.UrlRouter;

public class HomeFragment2 extends ToolbarFragment {
    ViewPager viewPager;
    ItemAdapter itemAdapter;
    GridView gridView;
    private LinearLayout mainContainer;
    private LinearLayout pagerTipsWrapper;
    private ArrayList<WbArticle> articleList;
    ArrayList<AppItem> items = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment take part in the host activity's options menu callbacks.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_main, container, false);
        // Must stay first: reloadItems, showArticles and buildTipViews use gridView, viewPager and
        // pagerTipsWrapper, which are null until bound here.
        bindViews(view);
        initToolbar(view);
        setTitleText(getString(R.string.app_name));
        reloadItems();
        setupBackground(view);

        // Returns at once; the articles reach the pager later, through
        // ArticleLoadTask.onPostExecute and showArticles.
        loadArticles();

        this.registerSentenceReceiver();
        return view;
    }

    private void registerSentenceReceiver() {
        // Only broadcasts whose action is exactly this string reach SentenceReceiver.
        IntentFilter intentFilter = new IntentFilter("get_dalilysentence_finish");
        sentenceReceiver = new SentenceReceiver();
        this.getActivity().registerReceiver(sentenceReceiver, intentFilter);
    }

    /** Registered with each view in onCreateView, so it goes with the view. */
    SentenceReceiver sentenceReceiver;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration made in onCreateView. Calls must stay paired one to one, because
        // Android throws IllegalArgumentException when a receiver that is not registered is
        // unregistered.
        getActivity().unregisterReceiver(sentenceReceiver);
    }

    void reloadItems() {
        // Clearing first keeps repeated calls from adding a second copy of the nine entries.
        items.clear();
        initGridItems();
    }

    private void initGridItems() {
        // Each entry carries a label (itemname), one display character (showname), the URL
        // UrlRouter opens on click and the umengId sent to EventTracker. The order of the adds is
        // the grid order, so click position 0 is the first entry and position 8 the last.
        AppItem item = new AppItem();
        item.setItemname("顺序列表");
        item.setShowname("顺");
        item.setUrl("csjword://wordlist");
        item.setUmengId("tab_word_shunxu");
        items.add(item);


        item = new AppItem();
        item.setItemname("随机列表");
        item.setShowname("随");
        item.setUrl("csjword://wordlist?random=true");
        item.setUmengId("tab_word_suiji");
        items.add(item);


        item = new AppItem();
        item.setItemname("字母索引");
        item.setShowname("索");
        item.setUrl("csjword://index");
        item.setUmengId("tab_word_zimu");
        items.add(item);

        item = new AppItem();
        item.setItemname("生词列表");
        item.setShowname("生");
        item.setUrl("csjword://wordlist?shengci=true");
        item.setUmengId("tab_word_shengci");
        items.add(item);


        item = new AppItem();
        item.setItemname("英中测试");
        item.setShowname("测");
        item.setUrl("csjword://ceshi");
        item.setUmengId("tab_word_ceshi");
        items.add(item);

        item = new AppItem();
        item.setItemname("中英测试");
        item.setShowname("测");
        item.setUrl("csjword://zhongyinceshi");
        item.setUmengId("tab_word_ceshizhongyin");
        items.add(item);


        item = new AppItem();
        item.setItemname("拼写测试");
        item.setShowname("测");
        item.setUrl("csjword://commongird?list_type=1");
        item.setUmengId("tab_word_ceshi_spelltest");
        items.add(item);


        item = new AppItem();
        item.setItemname("错题集合");
        item.setShowname("错");
        item.setUrl("csjword://cuoti");
        item.setUmengId("tab_word_cuoti");
        items.add(item);


        item = new AppItem();
        item.setItemname("生词测试");
        item.setShowname("测");
        item.setUrl("csjword://shengcitest");
        item.setUmengId("tab_word_shengci_test");
        items.add(item);


        itemAdapter = new ItemAdapter(getActivity(), items);
        gridView.setAdapter(itemAdapter);
    }

    private void loadArticles() {
        new ArticleLoadTask().execute();
    }

    private void showArticles(DsWarp result) {
        // A null result means doInBackground caught an error, and the pager keeps whatever it
        // showed before.
        if (result == null) {
            return;
        }
        articleList = result.getArticles();
        DsPicAdapter pagerAdapter = new DsPicAdapter(getActivity(), viewPager, articleList);
        viewPager.setAdapter(pagerAdapter);
        // One dot per article, so 3 articles give 3 dots, with dot 0 pressed to match the pager's
        // first page.
        buildTipViews(articleList.size());
    }

    private void buildTipViews(int size) {
        // Old dots are removed before the activity check, so a detached fragment is left with no
        // dots rather than stale ones. A size of 0 also leaves the row empty.
        pagerTipsWrapper.removeAllViews();
        if (getActivity() == null) {
            return;
        }
        for (int i = 0; i < size; i++) {
            ImageView imageView = new ImageView(getActivity());
            if (i == 0) {
                imageView.setImageResource(R.drawable.viewpager_tips_press);
            } else {
                imageView.setImageResource(R.drawable.viewpager_tips_normal);
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // 3 dp is converted to pixels for the current screen density and used as the gap after
            // each dot.
            params.rightMargin = AppUtils.dpToPx(getActivity(), 3.0F);
            pagerTipsWrapper.addView(imageView, params);
        }
    }

    private void setupBackground(View view) {
        super.refreshColors();
        view.findViewById(R.id.main_container).setBackgroundColor(ThemeManager.getInstance().getColor(getContext(), R.color.item_color));
    }

    private void bindViews(View view) {
        mainContainer = (LinearLayout) view.findViewById(R.id.main_container);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager_ds);
        pagerTipsWrapper = (LinearLayout) view.findViewById(R.id.tips_container);
        gridView = (GridView) view.findViewById(R.id.gridView);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any exception from the cast, the routing or the tracking is reported instead of
                // crashing the click. The tracking event fires only after UrlRouter.open returns
                // normally.
                String url = null;
                try {
                    AppItem item = (AppItem) parent.getItemAtPosition(position);
                    url = item.getUrl();
                    UrlRouter.open(getActivity(), url);
                    // 友盟
                    EventTracker.onEvent(WordApplication.appContext, item.getUmengId());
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
                highlightTip(position);
                EventTracker.onEvent(getActivity(), "word_article_viewpager_huadong");
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void highlightTip(int position) {
        // Every dot is reset to normal first, so only one dot is ever pressed.
        for (int i = 0; i < pagerTipsWrapper.getChildCount(); i++) {
            ImageView imageView = (ImageView) pagerTipsWrapper.getChildAt(i);
            imageView.setImageResource(R.drawable.viewpager_tips_normal);
        }
        // getChildAt returns null when position is past the last dot, for example when there are
        // more pages than dots, so the null check skips highlighting in that case.
        ImageView currentTip = (ImageView) pagerTipsWrapper.getChildAt(position);
        if (currentTip != null) {
            currentTip.setImageResource(R.drawable.viewpager_tips_press);
        }
    }

    private class ArticleLoadTask extends AsyncTask<String, Void, DsWarp> {

        /**
         * Runs off the main thread. Catching Throwable also covers Errors, and any failure yields
         * null, which showArticles ignores.
         */
        protected DsWarp doInBackground(String... params) {
            DsWarp dsWarp = null;
            try {
                dsWarp = DataManager.getInstance().getDsWarp();
            } catch (Throwable e) {
                e.printStackTrace();
                EventTracker.reportError(WordApplication.appContext, e);
            }
            return dsWarp;
        }

        @Override
        protected void onPostExecute(DsWarp result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread, where the pager and the dot views may be
            // changed.
            showArticles(result);
        }
    }

    class SentenceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast starts a new, independent load. When several overlap, the pager ends
            // up showing the result of whichever load finishes last.
            loadArticles();
        }
    }
}
