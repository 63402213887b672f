/*
 * Builds a dialog pinned to the bottom of the screen from plain TextViews in one vertical
 * LinearLayout. builder() must run first, because it creates the layout, the hidden title row, the
 * cancel row and the dialog that every other method uses. Items are inserted between the title row
 * and the cancel row. Each item keeps the number it got when it was added, and a tap dismisses the
 * dialog before the listener is called.
 */
package com.soldaro.ls.dzhtt.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 底部选择框: a title, one row per item and a cancel row at the bottom of the screen. Tapping an
 * item reports its number (from 1) and closes the sheet.
 */
public class ActionSheetDialog {

	public enum SheetItemColor {
		Blue("#037BFF");

		private final String color;

		SheetItemColor(String color) {
			this.color = color;
		}
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	private final Context context;
	private Dialog dialog;
	private LinearLayout content;
	private TextView title;

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(Color.WHITE);
		// The title row always stays at child 0, even while hidden, so items are numbered the same
		// way with or without a title.
		title = row("", Color.GRAY);
		title.setVisibility(View.GONE);
		content.addView(title);
		TextView cancel = row("取消", Color.BLACK);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		content.addView(cancel);
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(content);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return this;
	}

	private TextView row(String text, int color) {
		TextView row = new TextView(context);
		row.setText(text);
		row.setTextColor(color);
		row.setTextSize(18);
		row.setGravity(Gravity.CENTER);
		// 12dp of padding converted to pixels, so at density 2 each side gets 24 px.
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		row.setPadding(pad, pad, pad, pad);
		return row;
	}

	public ActionSheetDialog setTitle(String text) {
		title.setText(text);
		title.setVisibility(View.VISIBLE);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancelable) {
		dialog.setCancelable(cancelable);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog addSheetItem(String text, SheetItemColor color, final OnSheetItemClickListener listener) {
		// The child count is read before insertion, minus one. With only the title and cancel rows
		// present it is 2, so the first item gets 1, the second 2, and so on.
		final int which = content.getChildCount() - 1;
		TextView item = row(text, Color.parseColor(color.color));
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.onClick(which);
			}
		});
		// Inserting just before the last child keeps the cancel row at the bottom.
		content.addView(item, content.getChildCount() - 1);
		return this;
	}

	public void show() {
		dialog.show();
	}
}
