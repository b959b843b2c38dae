/*
 * Renders rows for a list of TingInfo titles. It keeps WordListAdapter's ad handling (view types,
 * disabled ad positions) and overrides only getRowView. Each title row is painted with the theme's
 * background and text colour on every bind.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrevan.kaoyanword.R;
import com.selrevan.kaoyanword.model.BaseModel;
import com.selrevan.kaoyanword.model.TingInfo;

import java.util.ArrayList;

/**
 * Title rows, and empty ad slots for the ad rows (disabled, so a tap on them is not an item click).
 */
public class TingListAdapter extends WordListAdapter {

    public TingListAdapter(Context context, ArrayList<BaseModel> items) {
        super(context, items);
    }

    @Override
    protected View getRowView(BaseModel item, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only content rows arrive here, because the parent's two view types keep recycled ad
            // views out of this method.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ting, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.ting_title);
        // Background and colour are set on each bind, so a recycled row follows a theme switch
        // made since it was inflated.
        convertView.setBackgroundResource(ThemeManager.getInstance().getDrawableRes(R.drawable.feed_item_background));
        // Every non-ad item must be a TingInfo, or this cast throws ClassCastException.
        title.setText(((TingInfo) item).getTitle());
        title.setTextColor(ThemeManager.getInstance().getColor(context, R.color.common_text_color));
        return convertView;
    }
}
