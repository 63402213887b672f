/*
 * Binds each map in the list to one dzyq_item row, reusing the recycled view when there is one,
 * and sets both the title and the expired mark on every call so a recycled row keeps nothing of
 * its earlier item.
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
import java.util.HashMap;

/**
 * 舆情列表: one row per subject ("title"), marked when it has expired ("isExpired" is "1").
 */
public class DZYQAdapter extends BaseAdapter {
	private final ArrayList<HashMap<String, String>> list;
	private final LayoutInflater inflater;

	public DZYQAdapter(Context context, ArrayList<HashMap<String, String>> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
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
		View view = convertView != null ? convertView : inflater.inflate(R.layout.dzyq_item, parent, false);
		((TextView) view.findViewById(R.id.title)).setText(list.get(position).get("title"));
		// "1".equals also covers a missing key: null, "0" or any other value hide the mark.
		view.findViewById(R.id.expired).setVisibility(
				"1".equals(list.get(position).get("isExpired")) ? View.VISIBLE : View.GONE);
		return view;
	}
}
