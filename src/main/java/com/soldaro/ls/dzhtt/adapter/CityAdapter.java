/*
 * Lists regions with letter headers: a row's position indexes letterCharList, whose value is
 * either an index into titleList, giving the letter shown above that row, or negative for no
 * header.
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
import java.util.List;

/**
 * 地域列表: one row per region ("city"); the first row of each letter shows the letter above it.
 */
public class CityAdapter extends BaseAdapter {
	private final ArrayList<HashMap<String, String>> list;
	private final List<Integer> letterCharList;
	private final ArrayList<String> titleList;
	private final LayoutInflater inflater;

	public CityAdapter(Context context, ArrayList<HashMap<String, String>> list, List<Integer> letterCharList,
			ArrayList<String> titleList) {
		this.list = list;
		this.letterCharList = letterCharList;
		this.titleList = titleList;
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
		View view = convertView != null ? convertView : inflater.inflate(R.layout.city_item, parent, false);
		TextView letter = (TextView) view.findViewById(R.id.letter);
		// Rows past the end of letterCharList get no header. With letterCharList [0, -1, 1] and
		// titleList [A, B], row 0 shows A, row 1 none and row 2 B.
		int index = position < letterCharList.size() ? letterCharList.get(position) : -1;
		if (index >= 0) {
			letter.setText(titleList.get(index));
			letter.setVisibility(View.VISIBLE);
		} else {
			// Hidden explicitly because a recycled row may still show the header of its earlier
			// item.
			letter.setVisibility(View.GONE);
		}
		((TextView) view.findViewById(R.id.city)).setText(list.get(position).get("city"));
		return view;
	}
}
