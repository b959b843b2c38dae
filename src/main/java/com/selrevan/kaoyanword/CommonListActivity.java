/*
 * Lists words, phrases or sentences chosen by the list_type query parameter of the launching URI,
 * with list_word naming the word whose phrases or sentences are wanted. LoadListTask maps
 * list_type to a mode and builds the list off the main thread: types 1, 2 and 5 come from
 * DataManager, while types 3 and 4 are read from the local store and, when absent there, fetched
 * over HTTP with Retrofit and saved back. The result passes through AdSwitch.mixInAds before
 * showList binds it. Taps on types 1 and 2 open YuJuDetailActivity, and taps on the others play
 * the item's English text as audio.
 */
package com.selrevan.kaoyanword;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.selrevan.kaoyanword.model.DuanYu;
import com.selrevan.kaoyanword.model.Word;

import java.util.ArrayList;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import unnamed.AdSwitch;
import unnamed.AudioPlayer;
import unnamed.AudioSource;
import unnamed.DataManager;
import unnamed.DetailApi;
import unnamed.EventTracker;
import unnamed.ThemeManager;
import unnamed.WordListAdapter;

public class CommonListActivity extends BaseActivity {

    ListView listView;
    private ProgressBar progressBar;

    /**
     * Defaults to "1" and keeps that when the URI has no list_type; the click listener and
     * LoadListTask both read it.
     */
    private String listType="1";
    /**
     * Null when the URI has no list_word; only the phrase and sentence modes use it.
     */
    private String listWord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yuju_lay);
        bindViews();
        initToolbar();
        loadList();
        applyTheme();
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();
        findViewById(R.id.yuju_lay).setBackgroundColor(ThemeManager.getInstance().getColor(this,R.color.item_color));
    }

    private void loadList(){
        Intent intent=getIntent();
        if (intent.getData() != null) {
            String type=intent.getData().getQueryParameter("list_type");
            // A missing list_type keeps the default instead of becoming null, so the equals calls
            // here and in the click listener never get null.
            listType=type!=null?type:listType;
            listWord=intent.getData().getQueryParameter("list_word");
            if (!TextUtils.isEmpty(listType)) {
                if (listType.equals("1")) {
                    setTitleText("作文列表");
                }else if (listType.equals("2")) {
                    setTitleText("语句列表");
                }else if (listType.equals("3")) {
                    setTitleText("短语列表");
                }else if (listType.equals("4")) {
                    setTitleText("语句列表");
                }else if (listType.equals("5")) {
                    setTitleText("词汇列表");
                }
            }
        }

        // Runs even without a data URI or its list_type, in which case the default list_type "1" applies.
        new LoadListTask().execute();
    }

    private void bindViews(){
        listView= (ListView)findViewById(R.id.listview);
        progressBar = (ProgressBar)findViewById(R.id.progressbar);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Word duanYu= (Word) parent.getItemAtPosition(position);
                // Types 1 and 2 open the detail screen by the item's at_id; every other type plays
                // the item's English text as sentence audio.
                if (listType.equals("1")||listType.equals("2")) {
                    Intent intent=new Intent(CommonListActivity.this,YuJuDetailActivity.class);
                    intent.putExtra("at_aid",duanYu.getAt_id());
                    intent.putExtra("title","语句");
                    startActivity(intent);
                    EventTracker.onEvent(WordApplication.appContext,"tab_zuowen_item");
                } else {
                    String play = duanYu.getEnglish();
                    AudioPlayer.getInstance().play(WordApplication.appContext,play, AudioSource.Type.Sentence);
                    EventTracker.onEvent(WordApplication.appContext,"word_duanyu_liju_itemclick");
                }
            }
        });

        if (AdSwitch.isBannerEnabled()) {
            setupAdView();
        }
    }

    /**
     * Reads the local store first and returns a stored entry without a network call. Otherwise the
     * request runs synchronously through execute(), so this must stay on a background thread such
     * as LoadListTask's. A failure before parsing is reported and leaves null, and the entry is
     * saved only after parsing succeeds.
     */
    private DuanYu fetchDuanYu(String wordEnglish){
        DuanYu duanYu = DataManager.getInstance().getDuanYu(wordEnglish);
        if (duanYu == null) {
            Retrofit mRetrofit = new Retrofit.Builder().baseUrl("http://app.wordapp.example/").addConverterFactory(GsonConverterFactory.create()).build();
            DetailApi detailApi = mRetrofit.create(DetailApi.class);
            Call<ResponseBody> call = detailApi.getDuanYu(wordEnglish);
            Response<ResponseBody> safeResult;
            try {
                safeResult = call.execute();
                // Retrofit's body() is null for an unsuccessful response; the NullPointerException
                // that follows lands in the catch below.
                String res = new String(safeResult.body().bytes());

                duanYu = new DuanYu(res);
                // Fills the list that LoadListTask later reads through getDuanyuList with what
                // getDuanyu returns.
                duanYu.setDuanyuList(duanYu.getDuanyu());
                DataManager.getInstance().saveDuanYu(duanYu);
            } catch (Exception e) {
                e.printStackTrace();
                EventTracker.reportError(getApplicationContext(),e);
            }
        }
        return duanYu;
    }

    /**
     * Same store-then-network flow as fetchDuanYu, for sentences, using getYuJu, saveYuJu and the
     * yuju list.
     */
    private DuanYu fetchYuju(String wordEnglish){
        DuanYu duanYu = DataManager.getInstance().getYuJu(wordEnglish);
        if (duanYu == null) {
            Retrofit mRetrofit = new Retrofit.Builder().baseUrl("http://app.wordapp.example/").addConverterFactory(GsonConverterFactory.create()).build();
            DetailApi detailApi = mRetrofit.create(DetailApi.class);
            Call<ResponseBody> call = detailApi.getYuJu(wordEnglish);
            Response<ResponseBody> safeResult;
            try {
                safeResult = call.execute();
                String res = new String(safeResult.body().bytes());

                duanYu = new DuanYu(res);
                duanYu.setYujuList(duanYu.getYuju());
                DataManager.getInstance().saveYuJu(duanYu);
            } catch (Exception e) {
                e.printStackTrace();
                EventTracker.reportError(getApplicationContext(),e);
            }
        }
        return duanYu;
    }

    /**
     * Called from onPostExecute, so it runs on the main thread; the list view is made visible
     * here.
     */
    private void showList(ArrayList duanYuList) {
        listView.setVisibility(View.VISIBLE);
        WordListAdapter adapter=new WordListAdapter(this,duanYuList);
        listView.setAdapter(adapter);
    }

    //---------------------ad------------------------

    private void setupAdView() {

    }

    private class LoadListTask extends AsyncTask<String, Void, ArrayList> {

        @Override
        protected ArrayList doInBackground(String... params) {
            // Maps list_type to a mode: "1"→1, "2"→0, "3"→2, "4"→3, "5"→4. Any other value leaves
            // -1, so no case below matches and wordlist stays null.
            int mode = -1;
            switch (listType){
                case "1":
                    mode = 1;
                    break;
                case "2":
                    mode = 0;
                    break;
                case "3":
                    mode = 2;
                    break;
                case "4":
                    mode = 3;
                    break;
                case "5":
                    mode = 4;
                    break;
            }

            ArrayList wordlist = null;
            switch (mode) {
                case 1:
                case 0:
                    // Modes 1 and 0 share this query, which is passed the raw list_type string,
                    // "1" or "2".
                    wordlist = DataManager.getInstance().getWordsByType(listType);
                    break;
                case 2://短语
                    DuanYu duanYu = fetchDuanYu(listWord);
                    if (duanYu != null) {
                        wordlist = duanYu.getDuanyuList();
                    }
                    break;
                case 3://语句
                    DuanYu yuJu = fetchYuju(listWord);
                    if (yuJu != null) {
                        wordlist = yuJu.getYujuList();
                    }
                    break;
                case 4://词汇
                    wordlist = DataManager.getInstance().getAllWords();
                    break;
            }

            // Called even when wordlist is null, as happens for an unknown type or a failed fetch.
            AdSwitch.mixInAds(wordlist);
            return wordlist;
        }

        @Override
        protected void onPostExecute(ArrayList arrayList) {
            super.onPostExecute(arrayList);
            showList(arrayList);
        }
    }
}
