/*
 * Feeds a ViewPager one page per daily sentence, showing the sentence's content, note and picture.
 * instantiateItem builds a page, attaches it to the container and returns the view itself as the
 * page key. destroyItem removes that view, and isViewFromObject matches views to keys by identity.
 */
package unnamed;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrevan.kaoyanword.R;
import com.selrevan.kaoyanword.model.Ds;

import java.util.ArrayList;

/**
 * One page a daily sentence: picture, content, note. A null list shows no pages.
 */
public class DsPagerAdapter extends PagerAdapter {
    private Activity activity;
    private ViewPager viewPager;
    private ArrayList<Ds> items;

    public DsPagerAdapter(Activity activity, ViewPager viewPager, ArrayList<Ds> items) {
        this.activity = activity;
        this.viewPager = viewPager;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // viewPager is passed only so the layout params can be worked out; false keeps the view
        // unattached, and container.addView below attaches it.
        View view = LayoutInflater.from(activity).inflate(R.layout.ds_pic_item, viewPager, false);
        Ds ds = items.get(position);
        TextView content = (TextView) view.findViewById(R.id.ds_content);
        content.setText(ds.getContent());
        TextView note = (TextView) view.findViewById(R.id.ds_note);
        note.setText(ds.getNote());
        ImageLoader.getInstance().displayImage(ds.getPicture2(), (ImageView) view.findViewById(R.id.dsImg));
        // The pager expects instantiateItem to add the page itself. A view that is only returned
        // would never appear on screen.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
