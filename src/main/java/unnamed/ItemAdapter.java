/*
 * A BaseAdapter of AppItem tiles. Each tile shows the short name on a themed background shape and
 * the full name below it, both in the theme's common text colour.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrevan.kaoyanword.R;
import com.selrevan.kaoyanword.model.AppItem;

import java.util.ArrayList;

/**
 * Grid tile of an entry: its short name in a shape, its full name under it.
 */
public class ItemAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<AppItem> items;

    public ItemAdapter(Context context, ArrayList<AppItem> items) {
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
        // The position is the id, so ids are tied to slots and change meaning when the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view keeps its old content until every field below is set again; that is why
        // both names and all styling are reapplied here.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_app, parent, false);
        }
        AppItem item = items.get(position);
        // The colour is looked up once per bind and used for both labels, so they always match.
        int textColor = ThemeManager.getInstance().getColor(context, R.color.common_text_color);
        TextView showname = (TextView) convertView.findViewById(R.id.app_showname);
        showname.setText(item.getShowname());
        showname.setTextColor(textColor);
        showname.setBackgroundResource(ThemeManager.getInstance().getDrawableRes(R.drawable.icon_index));
        TextView itemname = (TextView) convertView.findViewById(R.id.app_itemname);
        itemname.setText(item.getItemname());
        itemname.setTextColor(textColor);
        return convertView;
    }
}
