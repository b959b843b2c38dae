/*
 * Binds a list of mixed items to a ViewPager, one page per item; each page shows an image, a title
 * and a note taken from a Ds or a WbArticle. Tapping the image opens a detail screen or the
 * article's link, and logs a click event. instantiateItem reuses a view parked by destroyItem when
 * there is one, otherwise it inflates a new one. A ViewHolder stored as the view's tag keeps its
 * child views, so a reused page skips the lookups.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrevan.kaoyanword.DsDetailActivity;
import com.selrevan.kaoyanword.R;
import com.selrevan.kaoyanword.model.Ds;
import com.selrevan.kaoyanword.model.WbArticle;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedList;

public class DsPicAdapter extends PagerAdapter {
	private Activity activity;
	/**
	 * Pool of removed pages; destroyItem empties it before adding, so it holds at most one view.
	 */
	LinkedList<View> recycledViews = new LinkedList<View>();
	/**
	 * Raw list; each element is checked against Ds and WbArticle when its page is built.
	 */
	private ArrayList items;
	private ViewPager viewPager;
	DisplayImageOptions displayOptions;
	
	public DsPicAdapter(Activity activity, ViewPager viewPager,ArrayList items) {
		this.items=items;
		this.viewPager = viewPager;
		this.activity=activity;
		// Images are cached in memory and on disk, so a revisited page can take its image from the
		// cache.
		displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if(recycledViews.size()>0){
			recycledViews.clear();
		}
		View view = (View) object;
		container.removeView(view);
		this.recycledViews.add(view);
	}

	class ViewHolder 
	{
		ImageView image;
		TextView title;
		TextView note;		
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view=null;
		final ViewHolder holder;
		// With no parked view, inflate one and store its child views in a ViewHolder set as the
		// view's tag; the reuse branch reads that tag back.
		if(recycledViews.size()==0){
			view = LayoutInflater.from(viewPager.getContext()).inflate(R.layout.ds_pic_item, null);
			holder=new ViewHolder();
			holder.image=(ImageView)view.findViewById(R.id.dsImg);
			holder.title=(TextView) view.findViewById(R.id.ds_content);
			holder.note=(TextView) view.findViewById(R.id.ds_note);
			view.setTag(holder);
		}else{
			view = recycledViews.removeFirst();
			//取出view对应的跟列表项相关的属性设置
			holder = (ViewHolder)view.getTag();
		}
		
		Object obj=items.get(position);
		if( obj instanceof Ds ){
			final Ds ds=(Ds)obj;
			holder.title.setText(ds.getContent());
			holder.note.setText(ds.getNote());
			ImageLoader.getInstance().displayImage(ds.getPicture2(), holder.image, displayOptions);
			holder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 跳转到Activity
					activity.startActivity(new Intent(activity,DsDetailActivity.class));
					EventTracker.onEvent(activity, "word_ds_click");
				}
			});
		}else if( obj instanceof WbArticle){
			final WbArticle article=(WbArticle)obj;
			holder.title.setText(article.getTitle());
			holder.note.setText(article.getDesc());
			ImageLoader.getInstance().displayImage(article.getImg(), holder.image, displayOptions);
			holder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AnswerFeedback.openUrl(activity, article.getUrl());
					EventTracker.onEvent(activity, "word_article_click");
				}
			});
		}
		// The page must be added to the container here; the same view is returned as the key that
		// isViewFromObject compares by identity.
		container.addView(view);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
