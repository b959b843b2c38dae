/*
 * A BaseAdapter that shows one tile per index letter, with the text colour and tile background
 * taken from the current ThemeManager theme.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrevan.kaoyanword.R;
import com.selrevan.kaoyanword.model.Index;

import java.util.ArrayList;

/**
 * One tile a letter of the word index.
 */
public class IndexAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Index> items;

    public IndexAdapter(Context context, ArrayList<Index> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // items is read without a null check, so the list passed to the constructor must not be
        // null.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot and not the letter when the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are recycled. The letter, colour and background are set on every call, so a reused
        // tile never keeps another letter or an old theme.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_index, parent, false);
        }
        TextView zimu = (TextView) convertView.findViewById(R.id.index_zimu);
        zimu.setText(items.get(position).getZimu());
        zimu.setTextColor(ThemeManager.getInstance().getColor(context, R.color.common_text_color));
        zimu.setBackgroundResource(ThemeManager.getInstance().getDrawableRes(R.drawable.icon_index));
        return convertView;
    }
}
