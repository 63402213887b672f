package com.soldaro.ls.dzhtt.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages from a list of fragments, kept by reference: after the list changes,
 * notifyDataSetChanged shows the new pages. A page is known by its fragment, so a new fragment at
 * the same position is shown instead of the old one.
 */
public class NewsFragmentPagerAdapter extends FragmentPagerAdapter {
	private final ArrayList<Fragment> fragments;

	public NewsFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Each fragment gets its own id, so a new fragment at a position is not taken for the old
		// one.
		return System.identityHashCode(fragments.get(position));
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// Every page is treated as changed, so notifyDataSetChanged rebuilds them all.
		return POSITION_NONE;
	}
}
