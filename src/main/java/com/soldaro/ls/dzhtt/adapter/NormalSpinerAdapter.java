/*
 * A spinner adapter over String items that only passes the context to its generic base class.
 */
package com.soldaro.ls.dzhtt.adapter;

import android.content.Context;

/**
 * Spiner适配器.
 *
 */
public class NormalSpinerAdapter extends AbstractSpinerAdapter<String> {
	public NormalSpinerAdapter(Context context) {
		super(context);
	}

}
