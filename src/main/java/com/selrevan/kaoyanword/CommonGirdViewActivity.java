/*
 * Shows a grid of shortcut items chosen by the list_type query parameter of the launching intent's
 * data URI: "1" gives the spelling-test modes and "2" the reward item. Each item carries a
 * csjword: URL that a tap passes to UrlRouter, plus an optional event id that is reported after
 * routing. With no URI, no list_type or any other value, itemsList stays null, no adapter is set
 * and the grid stays empty.
 */
package com.selrevan.kaoyanword;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.selrevan.kaoyanword.model.AppItem;

import java.util.ArrayList;

import unnamed.AdSwitch;
import unnamed.EventTracker;
import unnamed.ItemAdapter;
import unnamed.SpellMode;
import unnamed.ThemeManager;
import unnamed.UrlRouter;

public class CommonGirdViewActivity extends BaseActivity {

    GridView gridView;
    /**
     * Overwritten from the URI in loadItems; its initial "1" is never used to pick items.
     */
    private String listType="1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_girdview_lay);

        // bindGridView must come before loadItems, which sets the adapter on gridView, and
        // initToolbar must come before the setTitleText calls in loadItems.
        bindGridView();
        initToolbar();
        applyTheme();
        loadItems();
    }

    private void loadItems(){
        Intent intent=getIntent();
        ArrayList<AppItem> itemsList = null;
        if (intent.getData() != null ) {
            // getQueryParameter gives null when list_type is absent, which TextUtils.isEmpty below
            // catches.
            listType=intent.getData().getQueryParameter("list_type");
            if (!TextUtils.isEmpty(listType)) {
                if (listType.equals("1")){
                    setTitleText("拼写测试");
                    itemsList=buildSpellTestItems();
                }else if (listType.equals("2")){
                    setTitleText("去广告");
                    itemsList=buildRewardItems();
                }
            }
        }
        if (itemsList != null ) {
            ItemAdapter adapter = new ItemAdapter(this, itemsList);
            gridView.setAdapter(adapter);
        }
    }

    /**
     * The first two entries route to the spelling test with a SpellMode name as the type, and the
     * third opens the index screen marked as coming from the spelling test.
     */
    private ArrayList<AppItem> buildSpellTestItems(){
        ArrayList<AppItem> items=new ArrayList<>();
        AppItem bar1=new AppItem();
        bar1.setItemname("顺序测试");
        bar1.setShowname("顺");
        String url= "csjword://spelltest?type="+ SpellMode.ALL.name();
        bar1.setUrl(url);
        bar1.setUmengId("tab_word_spelltest_shunxu");
        items.add(bar1);

        AppItem bar2=new AppItem();
        bar2.setItemname("随机测试");
        bar2.setShowname("随");
        bar2.setUmengId("tab_word_spelltest_shuiji");
        String urlsj= "csjword://spelltest?type="+ SpellMode.RANDOM.name();
        bar2.setUrl(urlsj);
        items.add(bar2);

        AppItem bar4=new AppItem();
        bar4.setItemname("索引测试");
        bar4.setShowname("索");
        bar4.setUmengId("tab_word_spelltest_index");
        bar4.setUrl("csjword://index?from=spelltest");
        items.add(bar4);

        return items;
    }

    private ArrayList<AppItem> buildRewardItems() {
        ArrayList<AppItem> items=new ArrayList<>();
        AppItem bar1=new AppItem();
        bar1.setItemname("打赏去广告");
        bar1.setShowname("打赏");
        String url= "csjword://reward";
        bar1.setUrl(url);
        bar1.setUmengId("tab_word_spelltest_shunxu");
        items.add(bar1);

        return items;
    }


    @Override
    protected void applyTheme() {
        super.applyTheme();
        findViewById(R.id.lay_bg).setBackgroundColor(ThemeManager.getInstance().getColor(this, R.color.item_color));
    }

    private void bindGridView(){
        gridView= (GridView) findViewById(R.id.gridView);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any exception from the cast or from routing is caught and reported instead of
                // propagating; the item's event is then not sent.
                try {
                    AppItem bar = (AppItem)parent.getItemAtPosition(position);
                    UrlRouter.open(CommonGirdViewActivity.this,bar.getUrl());
                    String umengId=bar.getUmengId();
                    if (!TextUtils.isEmpty(umengId)) {
                        EventTracker.onEvent(WordApplication.appContext,umengId);
                    }
                } catch (Exception e) {
                    EventTracker.reportError(WordApplication.appContext,e);

                }
            }
        });
        if (AdSwitch.isBannerEnabled()) {
            setupAdView();
        }
    }

    private void setupAdView() {

    }

}
