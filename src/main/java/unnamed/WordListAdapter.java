/*
 * Base list adapter over a mixed list of BaseModel items, where isAdType() splits each item into
 * an ad slot or a content row. getView dispatches on that split. Ad positions get an empty
 * inflated item_ad. Other positions go to the overridable getRowView, which here binds each item
 * as a Word. Two view types keep recycled ad and content views apart, and marking ad positions
 * disabled keeps them out of item clicks.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrevan.kaoyanword.R;
import com.selrevan.kaoyanword.model.BaseModel;
import com.selrevan.kaoyanword.model.Word;

import java.util.ArrayList;

/**
 * English and Chinese rows, and the empty ad slots AdSwitch.mixInAds puts between them. Ad rows
 * are disabled, so a tap on them never reaches the list's item click.
 */
public class WordListAdapter extends BaseAdapter {
    /**
     * These values must stay within 0..getViewTypeCount()-1, because ListView indexes its recycle
     * pools by them.
     */
    private static final int TYPE_WORD = 0;
    private static final int TYPE_AD = 1;
    protected Context context;
    private ArrayList<BaseModel> items;

    /**
     * A null list (an unknown type or a failed fetch) shows no rows.
     */
    public WordListAdapter(Context context, ArrayList<BaseModel> items) {
        this.context = context;
        // Substituting an empty list makes getCount return 0 instead of throwing on a null list.
        this.items = items != null ? items : new ArrayList<BaseModel>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types, matching TYPE_WORD and TYPE_AD. ListView keeps a separate recycle pool per
        // type, so convertView always comes from the same kind of row.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).isAdType() ? TYPE_AD : TYPE_WORD;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false tells ListView that some positions are disabled, so it asks isEnabled
        // position by position.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !items.get(position).isAdType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == TYPE_AD) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_ad, parent, false);
            }
            // The ad view is returned without binding anything; the slot stays empty.
            return convertView;
        }
        // Subclasses override only getRowView. Because of the view types, the convertView passed
        // there was always built by getRowView.
        return getRowView(items.get(position), convertView, parent);
    }

    /**
     * The row of an item that is not an ad.
     */
    protected View getRowView(BaseModel item, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_word_list, parent, false);
        }
        // Every non-ad item must be a Word here, or the cast throws.
        Word word = (Word) item;
        convertView.setBackgroundResource(ThemeManager.getInstance().getDrawableRes(R.drawable.feed_item_background));
        int textColor = ThemeManager.getInstance().getColor(context, R.color.common_text_color);
        TextView english = (TextView) convertView.findViewById(R.id.word_english);
        english.setText(word.getEnglish());
        english.setTextColor(textColor);
        TextView chinese = (TextView) convertView.findViewById(R.id.word_chinese);
        chinese.setText(word.getChinese());
        chinese.setTextColor(textColor);
        return convertView;
    }
}
