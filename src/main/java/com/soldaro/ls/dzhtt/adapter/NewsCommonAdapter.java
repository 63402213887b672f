/*
 * Adapter for a list of focus news. Each row shows the title, the formatted publish date, the
 * website and the filtered summary. When the adapter is built with hasPolarity true, the row also
 * shows a label taken from the item's polarity: -1 is negative, 0 is disputed and 1 is positive.
 */
package com.soldaro.ls.dzhtt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaro.ls.dzhtt.bean.news.NewsData;
import com.soldaro.ls.dzhtt.util.OtherUtil;
import com.soldaro.ls.wy.activity.R;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 正反面焦点新闻适配器
 * 
 */
public class NewsCommonAdapter extends BaseAdapter {

	private List<NewsData> list;
	private LayoutInflater inflater;
	/**
	 * Stays false with the two-argument constructor, which keeps the label area hidden on every
	 * row.
	 */
	private boolean hasPolarity; //有无正反面字样

	public NewsCommonAdapter(List<NewsData> list, Context context) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	public NewsCommonAdapter(List<NewsData> list, Context context,
			boolean hasPolarity) {
		// Delegates to the two-argument constructor so the list and inflater are set up in one
		// place.
		this(list, context);
		this.hasPolarity = hasPolarity;
	}

	@Override
	public int getCount() {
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
			convertView = inflater.inflate(R.layout.rdxw_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NewsData item = list.get(position);
		holder.time.setText(OtherUtil.getDayTime(String.valueOf(item
				.getPublishdate())));
		holder.title.setText(item.getTitle());
		holder.source.setText(item.getWebsite());
		holder.abstarts1.setText(OtherUtil.filter(item.getSummary()));
		// These resets run on every call because rows are reused. INVISIBLE keeps the label area's
		// space, so rows have the same height whether or not a label shows.
		holder.polarityLayout.setVisibility(View.INVISIBLE);
		holder.checkBox.setVisibility(View.GONE);
		if (hasPolarity) {
			holder.polarityLayout.setVisibility(View.VISIBLE);
			// Any polarity other than -1, 0 or 1 leaves the label text the reused row already had.
			switch (item.getPolarity()) {
			case -1:
				holder.polarityTextView.setText("负面");
				break;
			case 0:
				holder.polarityTextView.setText("争议");
				break;
			case 1:
				holder.polarityTextView.setText("正面");
				break;

			default:
				break;
			}
		} else {
			holder.polarityLayout.setVisibility(View.INVISIBLE);
		}
		return convertView;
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
		@ViewInject(R.id.source)
		private TextView source;
		@ViewInject(R.id.abstract1)
		private TextView abstarts1;
		@ViewInject(R.id.polarity)
		private TextView polarityTextView;
		@ViewInject(R.id.polarityLinear)
		private LinearLayout polarityLayout;
		@ViewInject(R.id.checkBox)
		private  CheckBox checkBox;
		public ViewHolder(View view) {
			// Fills the annotated fields from the row by id, including the checkbox that getView
			// always hides.
			x.view().inject(this, view);
		}
	}

}
