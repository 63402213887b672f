package com.soldaro.ls.dzhtt.view;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Input box that takes at most setMaxTextSize characters from typing; text set by code is kept
 * whole.
 */
public class LimitedEditText extends EditText {

	public LimitedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxTextSize(int max) {
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(max) });
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		InputFilter[] filters = getFilters();
		// Filters are lifted only for this call so code-set text is kept whole; putting the same
		// array back keeps the limit for typing.
		setFilters(new InputFilter[0]);
		super.setText(text, type);
		setFilters(filters);
	}
}
