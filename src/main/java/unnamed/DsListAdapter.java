/*
 * Shows a RecyclerView list that mixes daily sentences (Ds) with native ad views, all kept in one
 * list of Object. Each item's class sets its view type, and the type decides whether the row is
 * the ad container layout or a sentence row. The caller adds and removes ads through addAdView and
 * removeAdView and keeps adPositionMap in step. dropAd and showAd are static so that the other
 * list adapters share the same ad handling.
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
import com.selrevan.kaoyanword.DsDetailActivity;
import com.selrevan.kaoyanword.R;
import com.selrevan.kaoyanword.model.Ds;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Daily-sentence rows and native ad views, which the caller inserts into the same list.
 */
public class DsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_DS = 0;
    private static final int TYPE_AD = 1;
    private Context context;
    /**
     * The caller owns this list and shares it with the adapter. Binding casts any item that is not
     * an ad to Ds, so only those two kinds are expected.
     */
    private List<Object> items;
    /** Ad view -> its position in the list. */
    public HashMap<NativeExpressADView, Integer> adPositionMap = new HashMap<>();

    public DsListAdapter(Context context, List<Object> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * This does not touch adPositionMap and does not shift the stored positions of ads after the
     * insertion point. The caller keeps those up to date.
     */
    public void addAdView(int position, NativeExpressADView adView) {
        items.add(position, adView);
        notifyItemInserted(position);
    }

    public void removeAdView(int position, NativeExpressADView adView) {
        dropAd(items, adPositionMap, position, adView);
        notifyItemRemoved(position);
        // Every row from position to the end has moved up one, so all of them are rebound.
        // items.size() is read after the removal: with 10 items and a removal at 3, 9 remain and 6
        // rows starting at 3 are rebound.
        notifyItemRangeChanged(position, items.size() - position);
    }

    /** Takes the ad at position out of the list and the map; the ads after it move up a row. */
    static void dropAd(List<Object> items, Map<NativeExpressADView, Integer> positions, int position,
                       NativeExpressADView adView) {
        // The item is removed by index, not by object, so position must be the ad's real index;
        // otherwise a different row is dropped.
        items.remove(position);
        positions.remove(adView);
        // Example: ads at 2, 5 and 8. Dropping the ad at 5 leaves positions 2 and 7. The entry at
        // 2 stays because only larger values move.
        for (Map.Entry<NativeExpressADView, Integer> e : positions.entrySet()) {
            if (e.getValue() > position) {
                e.setValue(e.getValue() - 1);
            }
        }
    }

    /** Puts the ad view into the row's container, taking it out of any earlier one. */
    static void showAd(FrameLayout container, NativeExpressADView adView) {
        // If the ad is already in this container, rebinding does nothing and the view is not
        // removed and added again.
        if (adView.getParent() == container) {
            return;
        }
        // A view can have only one parent. A recycled holder may have shown this ad at another
        // row, so the ad is detached from that earlier parent first.
        container.removeAllViews();
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        container.addView(adView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's class, not its position, picks the type, so ads can sit at any index.
        return items.get(position) instanceof NativeExpressADView ? TYPE_AD : TYPE_DS;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_AD ? R.layout.item_ad : R.layout.item_ds;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        // The holder is an empty anonymous subclass, so each bind finds the child views by id
        // again instead of caching them.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        if (item instanceof NativeExpressADView) {
            showAd((FrameLayout) holder.itemView, (NativeExpressADView) item);
            return;
        }
        Ds ds = (Ds) item;
        View row = holder.itemView;
        // Background and text colour come from ThemeManager on every bind, so a theme change shows
        // on each row the next time it is bound.
        row.setBackgroundResource(ThemeManager.getInstance().getDrawableRes(R.drawable.feed_item_background));
        int textColor = ThemeManager.getInstance().getColor(context, R.color.common_text_color);
        TextView content = (TextView) row.findViewById(R.id.ds_item_content);
        content.setText(ds.getContent());
        content.setTextColor(textColor);
        TextView note = (TextView) row.findViewById(R.id.ds_item_note);
        note.setText(ds.getNote());
        note.setTextColor(textColor);
        ImageLoader.getInstance().displayImage(ds.getPicture2(), (ImageView) row.findViewById(R.id.ds_item_img));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent carries no extra that names the tapped sentence.
                // FLAG_ACTIVITY_NEW_TASK lets the start work even when context is not an Activity.
                Intent intent = new Intent(context, DsDetailActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }
}
