/*
 * Base adapter for spinner popups: refreshData swaps in the items and the selected index, and
 * getView shows each item's toString(), red when selected and black otherwise.
 */
package com.soldaro.ls.dzhtt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soldaro.ls.wy.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Spiner适配器基类: one row per item, its text from toString(); the selected row is red.
 */
public abstract class AbstractSpinerAdapter<T> extends BaseAdapter {

	public interface IOnItemSelectListener {
		void onItemClick(int pos);
	}

	private final LayoutInflater inflater;
	private final Context context;
	private List<T> objects = new ArrayList<T>();
	/**
	 * Index of the highlighted row; -1, or any index outside the list, highlights none.
	 */
	private int selectItem = -1;

	public AbstractSpinerAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void refreshData(List<T> objects, int selIndex) {
		this.objects = objects;
		selectItem = selIndex;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public Object getItem(int pos) {
		return objects.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		// The row layout's root must be a TextView, since new and recycled rows are both cast to
		// it.
		TextView text = (TextView) (convertView != null ? convertView
				: inflater.inflate(R.layout.spiner_item, parent, false));
		text.setText(objects.get(pos).toString());
		// The color is set on every call because a recycled row keeps the color of the item it
		// showed before.
		text.setTextColor(context.getResources().getColor(pos == selectItem ? R.color.textred : R.color.textblack));
		return text;
	}
}
