/*
 * Shows a grid of the letters A to Z, each tied to a fixed pair of bounds, and opens a word screen
 * for the tapped letter. onCreate fills the indexes list first and only then builds the grid
 * adapter from it. The click handler reads fromSource, captured from the launching intent, to
 * decide whether a tap leads to the spell test or to the word list.
 */
package com.selrevan.kaoyanword;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.selrevan.kaoyanword.model.Index;

import java.util.ArrayList;

import unnamed.EventTracker;
import unnamed.IndexAdapter;
import unnamed.ThemeManager;

public class IndexActivity extends BaseActivity {
	private ArrayList<Index> indexes;
	/**
	 * Stays null unless the activity was started with a data URI carrying a from query parameter;
	 * only the value spelltest changes where a tap leads.
	 */
	private String fromSource = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index_lay);
		// Must run before setupGrid, which builds its adapter from indexes and would otherwise get
		// null.
		buildIndexes();
		setupGrid();
		initToolbar();
		setTitleText("字母索引");
	}

	private void buildIndexes() {

		Intent intent = getIntent();
		if(intent.getData() != null){
			fromSource = intent.getData().getQueryParameter("from");
		}

		// Each letter's start is one past the previous letter's end, so A through Z run from 1 to
		// 5613 with no gaps or overlaps; X has equal bounds 5585 and 5585, and editing one range
		// means shifting its neighbours too.
		indexes = new ArrayList<Index>();
		Index index = new Index("A", 1, 387);
		indexes.add(index);
		index = new Index("B", 388, 664);
		indexes.add(index);
		index = new Index("C", 665, 1224);
		indexes.add(index);
		index = new Index("D", 1225, 1556);
		indexes.add(index);
		index = new Index("E", 1557, 1850);
		indexes.add(index);
		index = new Index("F", 1851, 2108);
		indexes.add(index);
		index = new Index("G", 2109, 2257);
		indexes.add(index);
		index = new Index("H", 2258, 2446);
		indexes.add(index);
		index = new Index("I", 2447, 2705);
		indexes.add(index);
		index = new Index("J", 2706, 2748);
		indexes.add(index);
		index = new Index("K", 2749, 2779);
		indexes.add(index);
		index = new Index("L", 2780, 2967);
		indexes.add(index);
		index = new Index("M", 2968, 3229);
		indexes.add(index);
		index = new Index("N", 3230, 3346);
		indexes.add(index);
		index = new Index("O", 3347, 3507);
		indexes.add(index);
		index = new Index("P", 3508, 3960);
		indexes.add(index);
		index = new Index("Q", 3961, 3987);
		indexes.add(index);
		index = new Index("R", 3988, 4299);
		indexes.add(index);
		index = new Index("S", 4300, 4952);
		indexes.add(index);
		index = new Index("T", 4953, 5252);
		indexes.add(index);
		index = new Index("U", 5253, 5325);
		indexes.add(index);
		index = new Index("V", 5326, 5420);
		indexes.add(index);
		index = new Index("W", 5421, 5584);
		indexes.add(index);
		index = new Index("X", 5585, 5585);
		indexes.add(index);
		index = new Index("Y", 5586, 5604);
		indexes.add(index);
		index = new Index("Z", 5605, 5613);
		indexes.add(index);

	}

	private void setupGrid() {
		GridView gridView = (GridView) findViewById(R.id.gridView);
		LinearLayout bg = (LinearLayout) findViewById(R.id.index_bg);
		bg.setBackgroundColor(ThemeManager.getInstance().getColor(this, R.color.item_color));

		IndexAdapter adapter = new IndexAdapter(this, indexes);
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Index index = (Index) parent.getItemAtPosition(position);
				Intent intent = null;
				// A from value of spelltest sends the tapped Index to SpellTestActivity; any other
				// value, or none, sends it to WordListActivity, and each path logs its own event.
				if(!TextUtils.isEmpty(fromSource) && fromSource.equals("spelltest")){
					intent = new Intent(IndexActivity.this, SpellTestActivity.class);
					EventTracker.onEvent(getApplicationContext(), "tab_word_spelltest_index_zimu_click");
				} else{
					intent = new Intent(IndexActivity.this, WordListActivity.class);
					EventTracker.onEvent(getApplicationContext(), "tab_word_zimu_item");
				}

				// Both target screens receive the tapped Index under the key index.
				intent.putExtra("index", index);
				startActivity(intent);
			}
		});
	}
}
