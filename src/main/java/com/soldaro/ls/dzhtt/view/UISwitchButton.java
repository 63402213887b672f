/*
 * Turns a check box into an on/off switch by replacing its button with a two-state drawable, built
 * in the constructor from one rounded track per state.
 */
package com.soldaro.ls.dzhtt.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * 开关: a check box drawn as an on/off switch, green when on and grey when off.
 */
public class UISwitchButton extends CheckBox {

	public UISwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		StateListDrawable states = new StateListDrawable();
		// A StateListDrawable uses the first entry whose states match, and the empty array matches
		// every state, so the checked entry must be added before it.
		states.addState(new int[] { android.R.attr.state_checked }, track(Color.rgb(0x4c, 0xd9, 0x64)));
		states.addState(new int[0], track(Color.rgb(0xbd, 0xbd, 0xbd)));
		setButtonDrawable(states);
	}

	private GradientDrawable track(int color) {
		float density = getResources().getDisplayMetrics().density;
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		// The radius is half the 28 dp height, so both ends are fully round: at density 2 the
		// track is 96 by 56 px with a 28 px radius.
		drawable.setCornerRadius(14 * density);
		drawable.setSize((int) (48 * density), (int) (28 * density));
		return drawable;
	}
}
