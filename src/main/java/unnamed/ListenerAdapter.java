/*
 * Shows listening entries (ListenerList) and native ad views from one list of Object in a
 * RecyclerView. Ads use the shared item_ad layout and DsListAdapter's static helpers, so they are
 * inserted, removed and attached the same way as in the daily-sentence list. removeAd updates
 * adPositions through DsListAdapter.dropAd, while addAd leaves that map to the caller.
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
import com.selrevan.kaoyanword.ListenerDetailActivity;
import com.selrevan.kaoyanword.R;
import com.selrevan.kaoyanword.model.ListenerList;

import java.util.HashMap;
import java.util.List;

/**
 * Listening rows (title, description, picture) and native ad views inserted into the same list.
 */
public class ListenerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_LISTENER = 0;
    private static final int TYPE_AD = 1;
    private Context context;
    /**
     * The caller owns and shares this list. Any item that is not an ad is cast to ListenerList
     * when bound.
     */
    private List<Object> items;
    /** Ad view -> its position in the list. */
    public HashMap<NativeExpressADView, Integer> adPositions = new HashMap<>();

    public ListenerAdapter(Context context, List<Object> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * The new ad moves every later item down by one, but ad entries already in adPositions are not
     * shifted here.
     */
    public void addAd(int position, NativeExpressADView adView) {
        items.add(position, adView);
        notifyItemInserted(position);
    }

    public void removeAd(int position, NativeExpressADView adView) {
        DsListAdapter.dropAd(items, adPositions, position, adView);
        notifyItemRemoved(position);
        // items.size() is read after the removal, so the range covers exactly the rows that moved
        // up.
        notifyItemRangeChanged(position, items.size() - position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the item's class, so ads may sit anywhere among the entries.
        return items.get(position) instanceof NativeExpressADView ? TYPE_AD : TYPE_LISTENER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_AD ? R.layout.item_ad : R.layout.item_listener;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        if (item instanceof NativeExpressADView) {
            DsListAdapter.showAd((FrameLayout) holder.itemView, (NativeExpressADView) item);
            return;
        }
        // final so the click listener below can keep the entry it was bound to.
        final ListenerList listener = (ListenerList) item;
        View row = holder.itemView;
        row.setBackgroundResource(ThemeManager.getInstance().getDrawableRes(R.drawable.feed_item_background));
        int textColor = ThemeManager.getInstance().getColor(context, R.color.common_text_color);
        TextView title = (TextView) row.findViewById(R.id.listener_title);
        title.setText(listener.getListener_title());
        title.setTextColor(textColor);
        TextView desc = (TextView) row.findViewById(R.id.listener_desc);
        desc.setText(listener.getListener_desc());
        desc.setTextColor(textColor);
        // The background picture is loaded by Universal Image Loader into the row's image view.
        ImageLoader.getInstance().displayImage(listener.getListener_bg(), (ImageView) row.findViewById(R.id.listener_bg));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ListenerDetailActivity.class);
                // Only the entry's id is passed, under "listener_id". The intent has no
                // FLAG_ACTIVITY_NEW_TASK, unlike the sentence list, so context has to be one that
                // can start activities directly.
                intent.putExtra("listener_id", listener.getListener_id());
                context.startActivity(intent);
            }
        });
    }
}
