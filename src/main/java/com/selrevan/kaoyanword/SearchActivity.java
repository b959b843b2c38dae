/*
 * Live prefix search over the words. Every edit of the input starts a SearchTask that queries
 * DataManager off the main thread. A result is shown only if the input still holds the same
 * trimmed text. showResults sets shownPrefix together with the adapter, so the prefix always
 * matches the list on screen. A tap passes that prefix and the row position to
 * SentenceDetailActivity, which runs the same search to page through the words.
 */
package com.selrevan.kaoyanword;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.selrevan.kaoyanword.model.Word;

import java.util.ArrayList;

import unnamed.DataManager;
import unnamed.ThemeManager;
import unnamed.WordAdapter;

/**
 * Lists the words beginning with the typed text; a tap opens SentenceDetailActivity on the same
 * results.
 */
public class SearchActivity extends BaseActivity {

    private EditText inputView;
    private ListView listView;
    // The prefix of the results on screen; SentenceDetailActivity loads the same list with it.
    private String shownPrefix;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_lay);
        bindViews();
        initToolbar();
        setTitleText("搜索");
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();
        findViewById(R.id.search_bg).setBackgroundColor(ThemeManager.getInstance().getColor(this, R.color.item_color));
        inputView.setTextColor(ThemeManager.getInstance().getColor(this, R.color.common_text_color));
    }

    private void bindViews() {
        inputView = (EditText) findViewById(R.id.search_input);
        listView = (ListView) findViewById(R.id.search_list);
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed here and again in onPostExecute, so "ab " and "ab" search the same and
                // compare equal.
                String prefix = s.toString().trim();
                if (prefix.isEmpty()) {
                    // Empty input clears the list and sets shownPrefix to null without querying.
                    showResults(null, null);
                } else {
                    // One task per edit, so several can run at once. Typing "a" then "ab" starts
                    // two; if "a" finishes after "ab" is in the box, its result is dropped because
                    // "a" no longer equals the input.
                    new SearchTask(prefix).execute();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SearchActivity.this, SentenceDetailActivity.class);
                // The prefix is never null here, since rows exist only after showResults got a
                // non-empty prefix with non-null words; "postion" is the key
                // SentenceDetailActivity reads.
                intent.putExtra("prefix", shownPrefix);
                intent.putExtra("postion", position);
                startActivity(intent);
            }
        });
    }

    private void showResults(String prefix, ArrayList<Word> words) {
        shownPrefix = prefix;
        // A null list removes the adapter, which empties the screen; a search that returns null
        // behaves like cleared input.
        listView.setAdapter(words == null ? null : new WordAdapter(this, words));
    }

    private class SearchTask extends AsyncTask<String, Void, ArrayList<Word>> {
        /**
         * The prefix is captured at creation; doInBackground ignores its varargs because execute()
         * is called without arguments.
         */
        private String prefix;

        SearchTask(String prefix) {
            this.prefix = prefix;
        }

        @Override
        protected ArrayList<Word> doInBackground(String... params) {
            return DataManager.getInstance().searchWords(prefix);
        }

        @Override
        protected void onPostExecute(ArrayList<Word> words) {
            // An answer for text that has since changed is dropped.
            if (prefix.equals(inputView.getText().toString().trim())) {
                showResults(prefix, words);
            }
        }
    }
}
