/*
 * Binds each map in the list to one faq_item row, reusing the recycled view when given, and writes
 * the question and answer texts on every call so a recycled row shows the current item.
 */
package com.soldaro.ls.dzhtt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soldaro.ls.wy.activity.R;

import java.util.HashMap;
import java.util.List;

/**
 * 帮助: one row per question ("q") and its answer ("a").
 */
public class FAQAdapter extends BaseAdapter {
	private final List<HashMap<String, String>> list;
	private final LayoutInflater inflater;

	public FAQAdapter(Context context, List<HashMap<String, String>> list) {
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
		// The row is inflated with the parent for its layout params but not attached; the list
		// attaches it.
		View view = convertView != null ? convertView : inflater.inflate(R.layout.faq_item, parent, false);
		((TextView) view.findViewById(R.id.q)).setText(list.get(position).get("q"));
		((TextView) view.findViewById(R.id.a)).setText(list.get(position).get("a"));
		return view;
	}
}
