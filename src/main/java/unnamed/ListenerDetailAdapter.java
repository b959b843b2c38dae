/*
 * Lists the detail entries of one listening item below a header row that shows its background
 * picture. Adapter position 0 is the header, and any adapter position p greater than 0 maps to
 * items[p - 1]. Every list index is therefore shifted by one before it is reported to
 * RecyclerView. Ads share the item_ad layout and the DsListAdapter helpers, and tapping a detail
 * opens its url in WordWebViewActivity.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.selrevan.kaoyanword.R;
import com.selrevan.kaoyanword.WordWebViewActivity;
import com.selrevan.kaoyanword.model.ListenerDetail;

import java.util.HashMap;
import java.util.List;

/**
 * Row 0 is the page's background picture; then the detail rows and native ad views of the list.
 * Positions given to addAdView/removeAdView and kept in adPositionMap are list indexes: the
 * adapter position is one more because of the header.
 */
public class ListenerDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_DETAIL = 1;
    private static final int TYPE_AD = 2;
    private Context context;
    private List<Object> items;
    private String bg;
    /** Ad view -> its index in the list. */
    public HashMap<NativeExpressADView, Integer> adPositionMap = new HashMap<>();

    public ListenerDetailAdapter(Context context, List<Object> items, String bg) {
        this.context = context;
        this.items = items;
        this.bg = bg;
    }

    public void addAdView(int position, NativeExpressADView adView) {
        items.add(position, adView);
        // List index 0 is adapter row 1, so an ad inserted at list index 4 appears as row 5.
        notifyItemInserted(position + 1);
    }

    public void removeAdView(int position, NativeExpressADView adView) {
        DsListAdapter.dropAd(items, adPositionMap, position, adView);
        notifyItemRemoved(position + 1);
        // After the removal items holds size entries, and adapter rows position+1 through size are
        // rebound. Example: 8 items left and a removal at 3 rebinds 5 rows, 4 through 8.
        notifyItemRangeChanged(position + 1, items.size() - position);
    }

    @Override
    public int getItemCount() {
        // One more than the list, for the header. With an empty list only the header shows.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        // Shift back by one to reach the list entry behind this row.
        return items.get(position - 1) instanceof NativeExpressADView ? TYPE_AD : TYPE_DETAIL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The detail layout is the default; only the header and ad types replace it.
        int layout = R.layout.item_listener_detail;
        if (viewType == TYPE_HEADER) {
            layout = R.layout.item_listener_header;
        } else if (viewType == TYPE_AD) {
            layout = R.layout.item_ad;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View row = holder.itemView;
        if (position == 0) {
            // The header shows only bg, which is set once in the constructor. It gets no theme
            // colours and no click handler.
            ImageLoader.getInstance().displayImage(bg, (ImageView) row.findViewById(R.id.listener_header_bg));
            return;
        }
        // Any position above 0 maps to index position - 1, so row 1 is the list's first item.
        Object item = items.get(position - 1);
        if (item instanceof NativeExpressADView) {
            DsListAdapter.showAd((FrameLayout) row, (NativeExpressADView) item);
            return;
        }
        final ListenerDetail detail = (ListenerDetail) item;
        row.setBackgroundResource(ThemeManager.getInstance().getDrawableRes(R.drawable.feed_item_background));
        int textColor = ThemeManager.getInstance().getColor(context, R.color.common_text_color);
        TextView name = (TextView) row.findViewById(R.id.detail_name);
        name.setText(detail.getDetail_name());
        name.setTextColor(textColor);
        TextView desc = (TextView) row.findViewById(R.id.detail_desc);
        desc.setText(detail.getDetail_desc());
        desc.setTextColor(textColor);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail's url is passed as the "url" extra. The intent has no
                // FLAG_ACTIVITY_NEW_TASK, so context has to be one that can start activities
                // directly.
                Intent intent = new Intent(context, WordWebViewActivity.class);
                intent.putExtra("url", detail.getDetail_url());
                context.startActivity(intent);
            }
        });
    }
}
