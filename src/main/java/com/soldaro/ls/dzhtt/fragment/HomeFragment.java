/*
 * Builds the home tab: four text columns from Constants.getData(1) sit above a pager of four
 * fragments in the same order, so column i belongs to page i. Tapping a column moves the pager,
 * and a page change recolors the columns and scrolls the strip to center the selected one. The
 * region label starts the region list; the chosen id and name are saved, shown and passed to the
 * regional page.
 */
package com.soldaro.ls.dzhtt.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaro.ls.dzhtt.adapter.NewsFragmentPagerAdapter;
import com.soldaro.ls.dzhtt.bean.NewsClassify;
import com.soldaro.ls.dzhtt.util.Constants;
import com.soldaro.ls.dzhtt.util.DisplayUtil;
import com.soldaro.ls.dzhtt.util.SharedPreXML;
import com.soldaro.ls.dzhtt.view.ColumnHorizontalScrollView;
import com.soldaro.ls.dzhtt.view.ViewPagerView;
import com.soldaro.ls.wy.activity.R;
import com.soldaro.ls.wy.activity.SelectCityActivity;

import java.util.ArrayList;

/**
 * 首页: the hot events and the news channels (热点新闻 1, 政务动态 2, 地域要情 4) as pages under a
 * column strip. The region label opens the region list; the region picked there is stored and
 * shown by the regional page.
 */
public class HomeFragment extends Fragment {
	/** The region label; RDXWFragment writes the located region into it. */
	public static TextView dyNameTextView;

	private static final int REGION = 1231;
	private final SharedPreXML xml = SharedPreXML.getInstance();
	private final ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private LinearLayout columns;
	private ColumnHorizontalScrollView columnScroll;
	private ViewPagerView pager;
	private RDXWFragment regional;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home_fragment, null);
		dyNameTextView = (TextView) view.findViewById(R.id.dyname);
		String name = xml.getString("dyyq_dyname");
		// With an empty stored name, 北京 is shown.
		dyNameTextView.setText("".equals(name) ? "北京" : name);
		dyNameTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(getActivity(), SelectCityActivity.class), REGION);
			}
		});

		String city = xml.getString("dyyq_dyid");
		// The fragments field outlives the view, so they are created only the first time; a
		// rebuilt view reuses them.
		if (fragments.isEmpty()) {
			// Without a stored region id the regional page starts with 11.
			regional = RDXWFragment.newInstance("4", "".equals(city) ? "11" : city);
			fragments.add(new RDShPFragment());
			fragments.add(RDXWFragment.newInstance("1"));
			fragments.add(RDXWFragment.newInstance("2"));
			fragments.add(regional);
		}

		columnScroll = (ColumnHorizontalScrollView) view.findViewById(R.id.mColumnHorizontalScrollView);
		columns = (LinearLayout) view.findViewById(R.id.mRadioGroup_content);
		int screenWidth = DisplayUtil.getScreenW(getActivity());
		columnScroll.setParam(getActivity(), screenWidth, columns, null, null, null, null);
		ArrayList<NewsClassify> classifies = Constants.getData(1);
		for (int i = 0; i < classifies.size(); i++) {
			TextView column = new TextView(getActivity());
			column.setText(classifies.get(i).getTitle());
			column.setGravity(Gravity.CENTER);
			column.setTextSize(16);
			column.setTextColor(getResources().getColor(R.color.textblack));
			column.setBackgroundResource(R.drawable.column_bg);
			final int index = i;
			column.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// pager is assigned further down; the listener reads the field only when
					// tapped, so it is set by then.
					pager.setCurrentItem(index);
				}
			});
			// Each column takes a quarter of the screen width, so the four columns fill one
			// screen: with 1080 px each is 270 px.
			columns.addView(column, new LinearLayout.LayoutParams(screenWidth / 4, LinearLayout.LayoutParams.MATCH_PARENT));
		}

		pager = (ViewPagerView) view.findViewById(R.id.mViewPager);
		// The limit equals the page count, so every page stays alive while another is selected.
		pager.setOffscreenPageLimit(fragments.size());
		pager.setAdapter(new NewsFragmentPagerAdapter(getChildFragmentManager(), fragments));
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectColumn(position);
			}
		});
		// Colors the current column at start, since the listener fires only on later changes; the
		// columns must already exist.
		selectColumn(pager.getCurrentItem());
		return view;
	}

	private void selectColumn(int position) {
		for (int i = 0; i < columns.getChildCount(); i++) {
			TextView column = (TextView) columns.getChildAt(i);
			column.setSelected(i == position);
			column.setTextColor(getResources().getColor(i == position ? R.color.textred : R.color.textblack));
		}
		View selected = columns.getChildAt(position);
		// Centers the selected column: with a 1080 px strip and 270 px columns, column 2 has left
		// 540, so it scrolls to 540 + 135 - 540 = 135.
		columnScroll.smoothScrollTo(selected.getLeft() + selected.getWidth() / 2 - columnScroll.getWidth() / 2, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 with data counts as a pick.
		if (requestCode == REGION && resultCode == 1 && data != null) {
			String cityId = data.getStringExtra("cityId");
			String cityName = data.getStringExtra("cityName");
			// Saved before the refresh, so the label keeps this region when the view is rebuilt.
			xml.setString("dyyq_dyid", cityId);
			xml.setString("dyyq_dyname", cityName);
			dyNameTextView.setText(cityName);
			pager.setCurrentItem(fragments.indexOf(regional));
			regional.refreshPage(cityId);
		}
	}
}
