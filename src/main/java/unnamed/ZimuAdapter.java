/*
 * Shows the spelling test's letter tiles. The constructor wraps each letter string in a SpellZimu.
 * getView draws the letter in the theme's text colour, with a background chosen by the tile's
 * checked flag. getItems exposes the live SpellZimu list, so the caller can flip checked flags and
 * then refresh the adapter.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrevan.kaoyanword.R;
import com.selrevan.kaoyanword.model.SpellZimu;

import java.util.ArrayList;

/**
 * Letter tiles of the spelling test; a checked tile gets the "right" colour as background.
 */
public class ZimuAdapter extends BaseAdapter {
    private Context context;
    /**
     * Filled once in the constructor; later changes to the caller's letter list do not reach it.
     */
    private ArrayList<SpellZimu> items = new ArrayList<>();

    public ZimuAdapter(Context context, ArrayList<String> letters) {
        this.context = context;
        // One tile per entry in order, duplicates included. Letters "e","e" give two tiles, each
        // with its own checked flag.
        for (String letter : letters) {
            SpellZimu zimu = new SpellZimu();
            zimu.setZimu(letter);
            items.add(zimu);
        }
    }

    public ArrayList<SpellZimu> getItems() {
        return items;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_zimu, parent, false);
        }
        SpellZimu zimu = items.get(position);
        TextView text = (TextView) convertView.findViewById(R.id.zimu_text);
        text.setText(zimu.getZimu());
        text.setTextColor(ThemeManager.getInstance().getColor(context, R.color.common_text_color));
        // Both branches set a background on every bind, so a recycled tile never keeps the
        // previous tile's colour.
        if (zimu.isChecked()) {
            text.setBackgroundColor(ThemeManager.getInstance().getColor(context, R.color.ceshi_item_ok));
        } else {
            text.setBackgroundResource(ThemeManager.getInstance().getDrawableRes(R.drawable.icon_index));
        }
        return convertView;
    }
}
