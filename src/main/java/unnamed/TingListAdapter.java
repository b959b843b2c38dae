package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrevan.kaoyanword.R;
import com.selrevan.kaoyanword.model.BaseModel;
import com.selrevan.kaoyanword.model.TingInfo;

import java.util.ArrayList;

/**
 * Title rows, and empty ad slots for the ad rows (disabled, so a tap on them is not an item click).
 */
public class TingListAdapter extends BaseAdapter {
    private static final int TYPE_TING = 0;
    private static final int TYPE_AD = 1;
    private Context context;
    private ArrayList<BaseModel> items;

    public TingListAdapter(Context context, ArrayList<BaseModel> items) {
        this.context = context;
        this.items = items;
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
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).isAdType() ? TYPE_AD : TYPE_TING;
    }

    @Override
    public boolean areAllItemsEnabled() {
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
            return convertView;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ting, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.ting_title);
        convertView.setBackgroundResource(ThemeManager.getInstance().getDrawableRes(R.drawable.feed_item_background));
        title.setText(((TingInfo) items.get(position)).getTitle());
        title.setTextColor(ThemeManager.getInstance().getColor(context, R.color.common_text_color));
        return convertView;
    }
}
