/*
 * Binds a caller-owned list of Word objects to rows showing English and Chinese in theme colours.
 * In selection mode each row also shows a check box. Selection lives in a map keyed by word id
 * rather than in the row views, so it survives view recycling. setSelectionMode redraws the list
 * itself; edits made through getSelectedWords need the caller's own notifyDataSetChanged before
 * they show.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selrevan.kaoyanword.R;
import com.selrevan.kaoyanword.model.Word;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Word rows (English, Chinese). In selection mode each row shows a check box for whether its word
 * is in getSelectedWords(), which the caller edits (word id -> Word).
 */
public class WordAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Word> words;
    /**
     * The map is handed out directly and never copied, so the caller's edits are the selection.
     * Keyed by get_id, so two entries for the same id share one check state.
     */
    private Map<Integer, Word> selectedWords = new HashMap<>();
    private boolean selectionMode;

    public WordAdapter(Context context, ArrayList<Word> words) {
        this.context = context;
        this.words = words;
    }

    public Map<Integer, Word> getSelectedWords() {
        return selectedWords;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        // Rebinding every visible row is what makes each check box's visibility follow the new
        // mode.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return words.size();
    }

    @Override
    public Object getItem(int position) {
        return words.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, not the word's database id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_word, parent, false);
        }
        Word word = words.get(position);
        convertView.setBackgroundResource(ThemeManager.getInstance().getDrawableRes(R.drawable.feed_item_background));
        int textColor = ThemeManager.getInstance().getColor(context, R.color.common_text_color);
        TextView english = (TextView) convertView.findViewById(R.id.word_english);
        english.setText(word.getEnglish());
        english.setTextColor(textColor);
        TextView chinese = (TextView) convertView.findViewById(R.id.word_chinese);
        chinese.setText(word.getChinese());
        chinese.setTextColor(textColor);
        CheckBox check = (CheckBox) convertView.findViewById(R.id.word_check);
        check.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        // The check state is recomputed on each bind because a recycled view may still carry
        // another row's check. Example: the row for word 388 is checked only while the map holds
        // key 388.
        check.setChecked(selectedWords.containsKey(word.get_id()));
        return convertView;
    }
}
