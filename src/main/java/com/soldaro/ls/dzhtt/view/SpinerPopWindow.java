/*
 * Shows a ListView fed by a NormalSpinerAdapter in a focusable popup. refreshData passes the
 * strings and the selected index straight to the adapter, and onItemClick forwards the tapped
 * position to the listener.
 */
package com.soldaro.ls.dzhtt.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.soldaro.ls.dzhtt.adapter.AbstractSpinerAdapter;
import com.soldaro.ls.dzhtt.adapter.NormalSpinerAdapter;

import java.util.List;

/**
 * 下拉选择框: a list of strings under its anchor; a pick is reported by index and closes it.
 */
public class SpinerPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {
	private final NormalSpinerAdapter adapter;
	private AbstractSpinerAdapter.IOnItemSelectListener itemListener;

	public SpinerPopWindow(Context context) {
		super(context);
		ListView listView = new ListView(context);
		adapter = new NormalSpinerAdapter(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		setContentView(listView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// The background drawable is set along with outside-touchable, so a touch outside the
		// popup can close it.
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	public void setItemListener(AbstractSpinerAdapter.IOnItemSelectListener listener) {
		itemListener = listener;
	}

	public void refreshData(List<String> list, int selIndex) {
		adapter.refreshData(list, selIndex);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Dismissing first means the popup is already closed when the listener runs.
		dismiss();
		if (itemListener != null) {
			itemListener.onItemClick(pos);
		}
	}
}
