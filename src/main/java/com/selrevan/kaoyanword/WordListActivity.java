/*
 * Shows a word list picked by the launching intent, loads it off the main thread, and, for the
 * SHENGCI list only, lets the user multi-select words and delete them. initFromIntent picks a
 * SpellMode and starts LoadWordsTask. showWords then installs a WordAdapter and restores the
 * scroll position saved for that list type. selectionMode, allSelected and the adapter's
 * selected-word map, keyed by word id, drive the menu, title and delete button through
 * refreshSelectionUi. DeleteWordsTask calls updateShengci with 0 for each selected id in the
 * background, then removes those words from the shared list on the main thread.
 */
package com.selrevan.kaoyanword;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.selrevan.kaoyanword.model.Index;
import com.selrevan.kaoyanword.model.Word;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.AdSwitch;
import unnamed.SpellMode;
import unnamed.PrefUtil;
import unnamed.ThemeManager;
import unnamed.EventTracker;
import unnamed.WordAdapter;
import unnamed.DataManager;

public class WordListActivity extends BaseActivity {

    /**
     * Static, so it is shared by every instance of this activity. Each load replaces it and each
     * delete shrinks it.
     */
    public static ArrayList<Word> words;
    private WordAdapter adapter;
    private ProgressBar progressBar;
    private ListView listView;
    private Index index;
    private SpellMode listType;
    private View deleteButton;
    /**
     * True while words are being picked for deletion. Taps then toggle selection instead of
     * opening the detail screen.
     */
    boolean selectionMode = false;
    /**
     * Only chooses which menu onPrepareOptionsMenu inflates while in selection mode. It does not
     * decide what is actually selected.
     */
    boolean allSelected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.word_list_lay);
        // initViews must run before initFromIntent, because the load result is written into
        // progressBar and listView. initLongClickListener must come after initFromIntent, because
        // it reads the listType that initFromIntent sets.
        initViews();
        initToolbar();
        initFromIntent();
        initLongClickListener();
    }

    private void initLongClickListener() {
        // Only the SHENGCI list gets a long-click listener, so other list types never enter
        // selection mode this way.
        if (isShengciType()) {
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // A long press while not selecting turns selection mode on and selects the
                    // pressed word. When already selecting, it returns false and leaves the press
                    // unconsumed.
                    if (!isSelectionMode()) {
                        setSelectionMode(true);
                        Word word = (Word) parent.getItemAtPosition(position);
                        // A null item is skipped, but selection mode is still turned on.
                        if (word != null) {
                            toggleSelection(word.get_id(), word);
                        }
                        refreshSelectionUi();
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
    }

    private boolean isShengciType() {
        return listType == SpellMode.SHENGCI;
    }

    private boolean isSelectionMode() {
        return selectionMode;
    }

    private void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    /**
     * Brings the UI in line with selectionMode and pushes the mode into the adapter. While
     * selecting, the delete button shows and the title gives the selected count; for example,
     * three selected words give "已选择3项". It then invalidates the options menu so
     * onPrepareOptionsMenu runs again with the new state.
     */
    private void refreshSelectionUi() {
        if (isSelectionMode()) {
            deleteButton.setVisibility(View.VISIBLE);
            if (adapter != null) {
                setTitleText("已选择" + adapter.getSelectedWords().size() + "项");
            }
        } else {
            deleteButton.setVisibility(View.GONE);
            setTitleText("生词列表");
        }
        if (adapter != null) {
            adapter.setSelectionMode(isSelectionMode());
        }
        supportInvalidateOptionsMenu();
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();
        findViewById(R.id.container_lay).setBackgroundColor(ThemeManager.getInstance().getColor(this, R.color.item_color));
    }

    /**
     * Picks the list type in priority order: an Index extra wins, then random, then shengci,
     * otherwise ALL. When the intent has a data URI, the flags come only from its query parameters
     * and the extras are ignored. For example, "?random=true&shengci=true" gives RANDOM.
     */
    private void initFromIntent() {
        Intent intent = getIntent();
        index = (Index) intent.getSerializableExtra("index");
        boolean random = false;
        boolean shengci = false;
        boolean notification = false;
        Uri uri = intent.getData();
        if (uri != null) {
            random = uri.getBooleanQueryParameter("random", false);
            shengci = uri.getBooleanQueryParameter("shengci", false);
            // The key is spelled "nitification" here and in the extra below, and it must match
            // what the launcher sends.
            notification = uri.getBooleanQueryParameter("nitification", false);
        } else {
            random = intent.getBooleanExtra("random", false);
            shengci = intent.getBooleanExtra("shengci", false);
            notification = intent.getBooleanExtra("nitification", false);
        }
        if (notification) {
            EventTracker.onEvent(getApplicationContext(), "tab_wo_niitification");
        }
        LoadWordsTask task = null;
        if (index != null) {
            listType = SpellMode.INDEX;
            task = new LoadWordsTask(SpellMode.INDEX, index);
            setTitleText(index.getZimu());
        } else if (random) {
            listType = SpellMode.RANDOM;
            task = new LoadWordsTask(SpellMode.RANDOM, null);
            setTitleText("随机列表 ");
        } else if (shengci) {
            listType = SpellMode.SHENGCI;
            task = new LoadWordsTask(SpellMode.SHENGCI, null);
            setTitleText("生词列表");
        } else {
            listType = SpellMode.ALL;
            task = new LoadWordsTask(SpellMode.ALL, null);
            setTitleText("顺序列表");
        }
        // Every branch above assigns task, so it is never null here.
        task.execute();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Only the SHENGCI list replaces the menu. It clears the menu and inflates one of three:
        // unselect when all are selected, delete while selecting, or the normal SHENGCI menu.
        // Other list types keep whatever super provides.
        if (isShengciType()) {
            menu.clear();
            if (isSelectionMode()) {
                if (allSelected) {
                    getMenuInflater().inflate(R.menu.word_unselect_menu, menu);
                } else {
                    getMenuInflater().inflate(R.menu.word_del_menu, menu);
                }
            } else {
                getMenuInflater().inflate(R.menu.word_shengci_menu, menu);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuId = item.getItemId();
        switch (menuId) {
            case R.id.del:
                EventTracker.onEvent(WordApplication.appContext, "tab_word_shengci_menu_del_clieck");
                // Enters selection mode with nothing selected yet. The user then taps words to
                // pick them.
                setSelectionMode(true);
                refreshSelectionUi();
                break;
            case R.id.select_all:
                // selectAll already refreshes the UI. allSelected is set afterwards, and the next
                // menu prepare reads it to switch to the unselect menu.
                selectAll();
                setAllSelected(true);
                break;
            case R.id.unselect_all:
                // Empties the selection but stays in selection mode.
                clearSelection();
                setAllSelected(false);
                refreshSelectionUi();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void clearSelection() {
        if (adapter != null) {
            adapter.getSelectedWords().clear();
        }
    }

    public void setAllSelected(boolean allSelected) {
        this.allSelected = allSelected;
    }

    /**
     * Uses put rather than toggle, so words that are already selected stay selected. A null list
     * does nothing and skips the refresh.
     */
    private void selectAll() {
        if (words != null) {
            for (int i = 0; i < words.size(); i++) {
                Word word = words.get(i);
                select(word.get_id(), word);
            }
            refreshSelectionUi();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key pressed while selecting leaves selection mode, drops the selection and consumes
        // the event. Outside selection mode, keys go to super as usual.
        if (isSelectionMode()) {
            clearSelection();
            setSelectionMode(false);
            setAllSelected(false);
            refreshSelectionUi();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Always hides the progress bar. The list view and adapter are only set up for a non-empty
     * result, so a null or empty result leaves the list hidden.
     */
    private void showWords(ArrayList wordArrayList) {
        words = wordArrayList;
        progressBar.setVisibility(View.GONE);
        if (words != null && words.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            adapter = new WordAdapter(this, words);
            listView.setAdapter(adapter);
            // Restore the last saved scroll position for this list type
            if (listType == SpellMode.ALL) {
                // A stored value of -1 means nothing is restored. The key matches the one the
                // scroll listener writes for ALL.
                int listviewPosition = PrefUtil.getInt(getApplicationContext(), "all_name-");
                if (listviewPosition != -1) {
                    listView.setSelection(listviewPosition);
                }
            } else if (listType == SpellMode.INDEX) {
                // Including the index's getZimu() in the key gives each index its own saved
                // position.
                int listviewPosition = PrefUtil.getInt(getApplicationContext(), "all_index_name-" + index.getZimu());
                if (listviewPosition != -1) {
                    listView.setSelection(listviewPosition);
                }
            } else if (listType == SpellMode.RANDOM) {
                int listviewPosition = PrefUtil.getInt(getApplicationContext(), "all_random_name-");
                if (listviewPosition != -1) {
                    listView.setSelection(listviewPosition);
                }
            } else if (listType == SpellMode.SHENGCI) {
                int listviewPosition = PrefUtil.getInt(getApplicationContext(), "all_shengci_name-");
                if (listviewPosition != -1) {
                    listView.setSelection(listviewPosition);
                }
            }
        }
    }

    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        listView = (ListView) findViewById(R.id.wordlistview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In selection mode a tap toggles the word and refreshes the count. Otherwise it
                // opens SentenceDetailActivity and passes the tapped position, the list type and
                // the index.
                if (isSelectionMode()) {
                    Word word = (Word) parent.getItemAtPosition(position);
                    if (word != null) {
                        toggleSelection(word.get_id(), word);
                        refreshSelectionUi();
                    }
                } else {
                    Intent intent = new Intent(WordListActivity.this, SentenceDetailActivity.class);
                    intent.putExtra("postion", position);
                    intent.putExtra("dataType", listType);
                    intent.putExtra("index", index);
                    startActivity(intent);
                    EventTracker.onEvent(getApplicationContext(), "tab_word_wordlist_item");
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Save the first visible position once scrolling stops
                if (scrollState == SCROLL_STATE_IDLE) {
                    // The first visible row index is stored under the same per-type key that
                    // showWords reads back.
                    int position = view.getFirstVisiblePosition();
                    Word word = (Word) view.getItemAtPosition(position);
                    if (listType == SpellMode.ALL) {
                        PrefUtil.putInt(getApplicationContext(), position, "all_name-");
                    } else if (listType == SpellMode.INDEX) {
                        PrefUtil.putInt(getApplicationContext(), position, "all_index_name-" + index.getZimu());
                    } else if (listType == SpellMode.RANDOM) {
                        PrefUtil.putInt(getApplicationContext(), position, "all_random_name-");
                    } else if (listType == SpellMode.SHENGCI) {
                        PrefUtil.putInt(getApplicationContext(), position, "all_shengci_name-");
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        deleteButton = findViewById(R.id.del_btn);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelected();
                EventTracker.onEvent(WordApplication.appContext, "tab_word_shengci_del_do");
            }
        });
        if (AdSwitch.isBannerEnabled()) {
            loadBannerAd();
        }
    }

    /**
     * An empty selection starts no task, so tapping delete with nothing picked does nothing.
     */
    private void deleteSelected() {
        if (adapter != null && !adapter.getSelectedWords().isEmpty()) {
            new DeleteWordsTask().execute();
        }
    }

    /**
     * Works on the adapter's map, keyed by word id. It adds the word if absent and removes it if
     * present, so tapping the same word twice leaves it unselected. The caller must make sure
     * adapter is not null.
     */
    private void toggleSelection(int wordId, Word word) {
        if (!adapter.getSelectedWords().containsKey(wordId)) {
            select(wordId, word);
        } else {
            adapter.getSelectedWords().remove(wordId);
        }
    }

    private void select(int wordId, Word word) {
        adapter.getSelectedWords().put(wordId, word);
    }

    private void loadBannerAd() {
        RelativeLayout recommendLayout = (RelativeLayout) findViewById(R.id.banner_ad_lay);
    }

    /**
     * The field initializer runs when deleteSelected constructs the task on the main thread. The
     * snapshot therefore holds exactly the words selected at that tap, even if the live map
     * changes later.
     */
    private class DeleteWordsTask extends AsyncTask<String, Integer, ArrayList> {
        // The words selected when delete is tapped, taken on the main thread.
        private final Map<Integer, Word> selected = new HashMap<>(adapter.getSelectedWords());

        /**
         * Calls updateShengci(id, 0) for each snapshot id. The return value is always null, and
         * the post-execute step does not use it.
         */
        protected ArrayList deleteInBackground(String... params) {
            if (adapter != null) {
                for (Integer key : selected.keySet()) {
                    DataManager.getInstance().updateShengci(key, 0);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList result) {
            onDeleteFinished(result);
        }

        /**
         * Removes the snapshot's Word objects from the shared list, matching them by equals. It
         * then clears the live selection and leaves selection mode, which also hides the delete
         * button and restores the title.
         */
        protected void onDeleteFinished(ArrayList result) {
            super.onPostExecute(result);
            // The shown list changes here on the main thread, where the ListView reads it.
            Map<Integer, Word> wordMap = adapter.getSelectedWords();
            if (words != null) {
                words.removeAll(selected.values());
            }
            wordMap.clear();
            setSelectionMode(false);
            setAllSelected(false);
            refreshSelectionUi();
        }

        @Override
        protected ArrayList doInBackground(String... params) {
            return deleteInBackground(params);
        }

    }

    /**
     * Keeps its own type and index, which hide the activity fields of the same names inside this
     * class.
     */
    private class LoadWordsTask extends AsyncTask<String, Integer, ArrayList> {

        private SpellMode listType;
        private Index index;

        public LoadWordsTask(SpellMode type, Index index) {
            listType = type;
            this.index = index;
        }

        /**
         * Each case loads one list and reports the elapsed milliseconds, cast to int, as a
         * duration event named for its type. For example, a start of 1000 and an end of 1250
         * report 250.
         */
        protected ArrayList loadInBackground(String... params) {
            long startMillis = System.currentTimeMillis();
            ArrayList words = null;
            switch (listType) {
                case INDEX:
                    words = DataManager.getInstance().getWordsByIndex(index);
                    // endMillis and durationMillis are declared in the first case. Later cases
                    // reuse them because all switch cases share one scope.
                    long endMillis = System.currentTimeMillis();
                    long durationMillis = endMillis - startMillis;
                    EventTracker.onEventDuration(getApplicationContext(), "read_database_index", (int) durationMillis);
                    break;
                case RANDOM:
                    words = DataManager.getInstance().getRandomWords();
                    endMillis = System.currentTimeMillis();
                    durationMillis = endMillis - startMillis;
                    EventTracker.onEventDuration(getApplicationContext(), "read_database_random", (int) durationMillis);
                    break;
                case ALL:
                    words = DataManager.getInstance().getAllWords();
                    endMillis = System.currentTimeMillis();
                    durationMillis = endMillis - startMillis;
                    EventTracker.onEventDuration(getApplicationContext(), "read_database_all", (int) durationMillis);
                    break;
                case SHENGCI:
                    words = DataManager.getInstance().getShengciWords();
                    endMillis = System.currentTimeMillis();
                    durationMillis = endMillis - startMillis;
                    EventTracker.onEventDuration(getApplicationContext(), "read_database_shengci", (int) durationMillis);
                    break;
            }
            return words;
        }

        @Override
        protected ArrayList doInBackground(String... params) {
            return loadInBackground(params);
        }

        @Override
        protected void onPostExecute(ArrayList result) {
            onLoadFinished(result);
        }

        protected void onLoadFinished(ArrayList result) {
            super.onPostExecute(result);
            // Runs on the main thread, so showWords can touch views and the shared list.
            showWords(result);
        }
    }
}
