/*
 * Shows one article as HTML. Its id comes from the "at_aid" extra and its title from the "title"
 * extra. LoadArticleTask fetches the article from DataManager off the main thread, and showArticle
 * renders its content with Html.fromHtml. The time from creation to destruction is reported as a
 * duration event.
 */
package com.selrevan.kaoyanword;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.selrevan.kaoyanword.model.Article;

import unnamed.AdSwitch;
import unnamed.ThemeManager;
import unnamed.EventTracker;
import unnamed.DataManager;

public class YuJuDetailActivity extends BaseActivity {

    private String articleId;

    TextView contentView;

    long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yuju_detail_lay);
        initViews();
        AdSwitch.isBannerEnabled();
        initToolbar();
        loadArticle();
        // startTime is taken after the load task has started. The reported duration runs from here
        // to onDestroy.
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();
        findViewById(R.id.yuju_detail_bg).setBackgroundColor(ThemeManager.getInstance().getColor(this, R.color.item_color));
        contentView.setTextColor(ThemeManager.getInstance().getColor(this,R.color.common_text_color));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        long endTime = System.currentTimeMillis();
        // Milliseconds since onCreate, cast to int.
        int duration = (int) (endTime - startTime);
        EventTracker.onEventDuration(this, "tab_yuju_or_zuowen_detail_duartion", duration);
    }

    private void loadArticle(){
        articleId = getIntent().getStringExtra("at_aid");
        String title = getIntent().getStringExtra("title");
        setTitleText(title);
        new LoadArticleTask(articleId).execute();

    }

    private void initViews() {
        contentView = (TextView) findViewById(R.id.articlecontent);
    }

    private void showArticle(Article article) {
        // If either the article or the view is null, nothing is rendered and the text stays empty.
        if (contentView != null && article != null) {
            contentView.setText(Html.fromHtml(article.getContent()));
        }

    }

    /**
     * Keeps its own copy of the article id, passed in when loadArticle creates it.
     */
    private class LoadArticleTask extends AsyncTask<String, Integer, Article> {

        private String articleId;

        public LoadArticleTask(String id) {
            articleId = id;
        }

        @Override
        protected Article doInBackground(String... params) {
            return loadInBackground(params);
        }

        protected Article loadInBackground(String... params) {
            return DataManager.getInstance().getArticle(articleId);
        }

        @Override
        protected void onPostExecute(Article result) {
            onLoadFinished(result);
        }

        /**
         * Runs on the main thread, so showArticle can set the TextView text.
         */
        protected void onLoadFinished(Article result) {
            super.onPostExecute(result);
            showArticle(result);
        }

    }
}
