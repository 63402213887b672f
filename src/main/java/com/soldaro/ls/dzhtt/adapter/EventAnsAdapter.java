/*
 * Fills the rows of a news list from NewsData items and picks one of two looks per item from its
 * isSubject flag. A subject item ("1") hides the small image, source, summary and time and shows
 * only a wide long image. An ordinary item ("0") shows the small image and the text fields
 * instead. Every row gets its title, and rows are reused through a ViewHolder whose views xUtils
 * injects by annotation.
 */
package com.soldaro.ls.dzhtt.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaro.ls.dzhtt.bean.news.NewsData;
import com.soldaro.ls.dzhtt.config.Confign;
import com.soldaro.ls.dzhtt.util.OtherUtil;
import com.soldaro.ls.wy.activity.R;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class EventAnsAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<NewsData> list;

	public EventAnsAdapter(Context context, List<NewsData> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;

	}

	@Override
	public int getCount() {
		// A null or empty list gives 0 rows, so getItem and getView are only called when the list
		// has items.
		return (list != null && list.size() != 0) ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.rdsp_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NewsData item = list.get(position);
		// Because rows are reused, each branch sets visibility on every view it touches. An item
		// whose flag is neither "1" nor "0" gets only its title set and keeps the rest of the
		// reused row as it was.
		if (TextUtils.equals(item.getIsSubject(), "1")) {
			this.setGone(holder, View.GONE, View.VISIBLE);
			ImageOptions imageOptions = getImageOptions(R.drawable.sltlong,
					R.drawable.sltlong);
			x.image().bind(holder.long_image,
					Confign.imageTop + item.getLongImage(), imageOptions);
		} else if (TextUtils.equals(item.getIsSubject(),"0")) {
			this.setGone(holder, View.VISIBLE, View.GONE);
			ImageOptions imageOptions = getImageOptions(R.drawable.sltsmail,
					R.drawable.sltsmail);
			x.image().bind(holder.image,
					Confign.imageTop + item.getSmallImage(), imageOptions);
			// The time value is turned into a string before OtherUtil.getDay formats it for
			// display.
			holder.time.setText(OtherUtil.getDay(String.valueOf(item.getTime())));
			holder.source.setText(item.getAuthor());
			holder.abstarts1.setText(item.getSummary());
		}
		holder.title.setText(item.getTitle());
		return convertView;
	}

	/**
	 * Builds a new options object on each call, showing the same drawable while the image loads
	 * and when loading fails.
	 */
	private ImageOptions getImageOptions(int failure, int loading) {
		ImageOptions imageOptions = new ImageOptions.Builder()
				.setFailureDrawableId(failure).setLoadingDrawableId(loading)
				.build();
		return imageOptions;
	}

	/**
	 * 设置item
	 * 
	 * @param holder
	 * @param state
	 * @param long_state
	 */
	private void setGone(ViewHolder holder, int state, int long_state) {
		// state applies to the small image and the three text fields. long_state applies only to
		// the long image, so callers pass opposite values.
		holder.image.setVisibility(state);
		holder.source.setVisibility(state);
		holder.abstarts1.setVisibility(state);
		holder.time.setVisibility(state);
		holder.long_image.setVisibility(long_state);
	}

	/**
	 * 缓存
	 * 
	 * 
	 */
	private class ViewHolder {

		@ViewInject(R.id.title)
		private TextView title;
		@ViewInject(R.id.time)
		private TextView time;
		@ViewInject(R.id.image)
		private ImageView image;
		@ViewInject(R.id.long_image)
		private ImageView long_image;
		@ViewInject(R.id.source)
		private TextView source;
		@ViewInject(R.id.abstract1)
		private TextView abstarts1;

		public ViewHolder(View view) {
			// Fills the annotated fields from the row by view id, so the inflated layout must
			// contain all six ids.
			x.view().inject(this, view);
		}
	}

}
