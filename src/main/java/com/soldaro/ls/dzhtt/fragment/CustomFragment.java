/*
 * Shows a two-page subscription screen, a title strip over a ViewPager, when the stored "isLogin"
 * flag is set, and a placeholder layout otherwise. setChangelView builds the strip from
 * Constants.getData(2) and creates the pages once. selectTab, the strip click handlers and
 * pageListener keep currentItem, the selected strip item and the pager in step. The top icon
 * either opens a list fragment in R.id.popview or starts an add screen, depending on child counts
 * in Constants. Static Constants flags and the shared SharedPreXML instance drive re-prompting and
 * rebuilds on resume and when the fragment is shown or hidden.
 */
package com.soldaro.ls.dzhtt.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaro.ls.dzhtt.adapter.NewsFragmentPagerAdapter;
import com.soldaro.ls.dzhtt.bean.NewsClassify;
import com.soldaro.ls.dzhtt.config.Confign;
import com.soldaro.ls.dzhtt.util.Constants;
import com.soldaro.ls.dzhtt.util.DisplayUtil;
import com.soldaro.ls.dzhtt.util.LogUtils;
import com.soldaro.ls.dzhtt.util.OtherUtil;
import com.soldaro.ls.dzhtt.util.SharedPreXML;
import com.soldaro.ls.dzhtt.util.XUtils;
import com.soldaro.ls.dzhtt.util.XUtilsResult;
import com.soldaro.ls.dzhtt.view.ColumnHorizontalScrollView;
import com.soldaro.ls.dzhtt.view.ListFrameLayoutView;
import com.soldaro.ls.dzhtt.view.ViewPagerView;
import com.soldaro.ls.wy.activity.DZhYQUpdActivity;
import com.soldaro.ls.wy.activity.Login;
import com.soldaro.ls.wy.activity.R;
import com.soldaro.ls.wy.activity.ShJZhTUpdActivity;

import java.util.ArrayList;

import org.xutils.common.Callback;

public class CustomFragment extends Fragment{
	private LinearLayout mRadioGroup_content;
	private ColumnHorizontalScrollView mColumnHorizontalScrollView;
	private ArrayList<NewsClassify> newsClassify = new ArrayList<NewsClassify>();
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private LayoutInflater inflater;
	// 当前频道的选择
	private int columnSelectIndex = 0;
	private ViewPagerView mViewPager;
	// 屏幕宽度
	private int mScreenWidth = 0;
	// Item宽度
	private int mItemWidth = 0;

	private NewsFragmentPagerAdapter mAdapetr;
	/**
	 * imageView and des are static, so the views inflated most recently by any instance are the
	 * ones updated.
	 */
	private static ImageView imageView;
	// 请求方法
	private Callback.Cancelable cancelable;

	/**
	 * Public static handle to the popup container, replaced each time a view is created.
	 */
	public static ListFrameLayoutView pop_show;
	private LinearLayout yj_bj;

	/**
	 * 实例化Fragment
	 * 
	 * @return new CustomFragment
	 */
	public static CustomFragment newInstance() {
		CustomFragment fragment = new CustomFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragment_custom_View = inflater.inflate(
				R.layout.fragment_custom_dingzhi, null);

		return fragment_custom_View;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Sends the warning request before the views are set up; it needs only the preference
		// store, which is a field set at construction.
		checkUser();
		inflater = LayoutInflater.from(getActivity());
		mScreenWidth = DisplayUtil.getScreenW(getActivity());
		// Each strip item takes a fifth of the screen width: 1080 px gives 216 px items.
		mItemWidth = mScreenWidth / 5;
		// 实例化控件
		initView(view);
	}


	// 遮盖层
	private void initView(View customView) {
		// A logged-in user with no subject children gets the overlay prompt; onResume and
		// onHiddenChanged repeat this check.
		if (Constants.subjectChildCont == 0 && xml.getBoolean("isLogin")) {
			OtherUtil.PopPrompt(getActivity(), xml, R.drawable.mengban, "custom", "1");
		}

		// title容器
		mColumnHorizontalScrollView = (ColumnHorizontalScrollView) customView
				.findViewById(R.id.mColumnHorizontalScrollView);
		mRadioGroup_content = (LinearLayout) customView
				.findViewById(R.id.mRadioGroup_content);

		// Starts login with type "1" for a result; onActivityResult acts only on result code 77.
		customView.findViewById(R.id.button1).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), Login.class);
						intent.putExtra("type", "1");
						startActivityForResult(intent, 0);
					}
				});
		rl_column = (RelativeLayout) customView.findViewById(R.id.rl_column);
		yj_bj = (LinearLayout) customView.findViewById(R.id.yj_bj);

		imageView = (ImageView) customView.findViewById(R.id.imageView1);
		pop_show = (ListFrameLayoutView) customView.findViewById(R.id.popview);

		des = (ImageView) customView.findViewById(R.id.des);

		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When logged out, the icon opens login. When logged in, page 0 opens the DZYQ
				// list popup if subjects exist and the add screen if not; page 1 does the same for
				// topics.
				if (xml.getBoolean("isLogin")) {
					if (mViewPager.getCurrentItem() == 0) {
						if (Constants.subjectChildCont != 0) {
							DZYQListFragment dzyqFragment = DZYQListFragment
									.newInstance();
							initPopupWindow(dzyqFragment);
							// Clearing isRefresh makes the next logged-out reveal in
							// onHiddenChanged keep the pages once and then reset the flag.
							isRefresh = false;
						} else {
							// 开启添加页面
							Intent intent = new Intent(getActivity(),
									DZhYQUpdActivity.class);
							intent.putExtra("title", "新增");
							intent.putExtra("id", "1");
							startActivity(intent);
						}
					} else if (mViewPager.getCurrentItem() == 1) {
						if (Constants.topicChildCont != 0) {
							SJZTListFragment sjztListFragment = SJZTListFragment
									.newInstance();
							initPopupWindow(sjztListFragment);
						} else {
							// 开启添加页面
							Intent intent = new Intent(getActivity(),
									ShJZhTUpdActivity.class);
							intent.putExtra("title", "添加专题");
							intent.putExtra("id", "1");
							startActivity(intent);
						}
					}
				} else {
					Intent intent = new Intent(getActivity(), Login.class);
					startActivity(intent);
				}
			}
		});

		// Assigned only after the click listeners are set; they read it only when clicked, and
		// initImageView must not run before this point.
		mViewPager = (ViewPagerView) customView.findViewById(R.id.mViewPager);

		mViewPager.setOffscreenPageLimit(2);

		// 设置视图
		setChangelView();
	}

	private RelativeLayout rl_column;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Ignored unless the result code is 77 and pages exist. In that case the current tab is
		// reselected and page 0 is refreshed with the returned id and position (0 if absent).
		if (resultCode == 77 && fragments != null && fragments.size() != 0) {
			selectTab(currentItem);

			((DingzhiYQFragment) fragments.get(0)).refreshDZYQ(
					data.getStringExtra("id"), data.getIntExtra("position", 0));
		}
	}

	/**
	 * 当栏目项发生变化时候调用
	 */
	private void setChangelView() {
		// 初始化栏目数据
		initColumnData();
		// 初始化头部标题
		initTabColumn();
		// 初始化fragment
		initFragment();
		// Strip selection is restored only after a new login.
		if (Constants.newLogin) {
			selectTab(currentItem);
		}
	}

	/**
	 * 获取Column栏目 数据
	 */
	private void initColumnData() {
		newsClassify = Constants.getData(2);
	}

	/**
	 * 初始化Column栏目项
	 */
	@SuppressLint("ResourceAsColor")
	private void initTabColumn() {
		// Cleared first so that rebuilding on resume does not duplicate items.
		mRadioGroup_content.removeAllViews();
		int count = newsClassify.size();
		mColumnHorizontalScrollView.setParam(getActivity(), mScreenWidth,
				mRadioGroup_content, null, null, null, rl_column);
		for (int i = 0; i < count; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					mItemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			View localTextView = inflater.inflate(
					R.layout.cuntom_nav_textview, null);
			// The tag holds the item's index, which the click handler reads back as the page to
			// show.
			localTextView.setTag(i);
			TextView nav_title = (TextView) localTextView
					.findViewById(R.id.textView1);
			ImageView nav_image = (ImageView) localTextView
					.findViewById(R.id.imageView1);
			nav_title.setText(newsClassify.get(i).getTitle());
			// main_nav holds two icons, so more than two columns would throw here.
			nav_image.setImageResource(main_nav[i]);

			if (columnSelectIndex == i) {
				localTextView.setSelected(true);
			}
			localTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					initImageView();
					currentItem = (Integer) v.getTag();
					
					// When logged out, tapping tab 0 or tab 1 sets that tab's own placeholder
					// drawable on des.
					if (!xml.getBoolean("isLogin") && (Integer) v.getTag() == 0) {
						des.setImageResource(R.drawable.yuqing_no);
					}
					if (!xml.getBoolean("isLogin") && (Integer) v.getTag() == 1) {
						des.setImageResource(R.drawable.zhuanti_no);
					}

					// Selects only the tapped item and moves the pager to its index.
					for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
						View localView = mRadioGroup_content.getChildAt(i);
						if (localView != v)
							localView.setSelected(false);
						else {
							localView.setSelected(true);
							mViewPager.setCurrentItem(i);
						}
					}

				}
			});
			mRadioGroup_content.addView(localTextView, i, params);
		}
	}

	/**
	 * 选择的Column里面的Tab
	 */
	private void selectTab(int tab_postion) {
		currentItem = tab_postion;
		columnSelectIndex = tab_postion;
		// Centres the chosen item: left + width/2 - screenWidth/2. With 216 px items on a 1080 px
		// screen, item 1 gives 216 + 108 - 540 = -216, a target left of the start.
		for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
			View checkView = mRadioGroup_content.getChildAt(tab_postion);
			int k = checkView.getMeasuredWidth();
			int l = checkView.getLeft();
			int i2 = l + k / 2 - mScreenWidth / 2;
			mColumnHorizontalScrollView.smoothScrollTo(i2, 0);
		}
		// 判断是否选中
		for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
			View checkView = mRadioGroup_content.getChildAt(j);
			boolean ischeck;
			if (j == tab_postion) {
				ischeck = true;
			} else {
				ischeck = false;
			}
			checkView.setSelected(ischeck);
		}
	}

	private SharedPreXML xml = SharedPreXML.getInstance();

	/**
	 * 初始化fragment
	 */
	private void initFragment() {
		// Pages, adapter and listeners are created only while the list is empty. The page listener
		// is removed before it is added, so it is registered once.
		if (xml.getBoolean("isLogin")) {
			yj_bj.setVisibility(View.GONE);
			mViewPager.setVisibility(View.VISIBLE);
			if (fragments.size() == 0) {
				fragments.add(DingzhiYQFragment.newInstance());
				fragments.add(DingzhiZhuantiFragment.newInstance());

				mAdapetr = new NewsFragmentPagerAdapter(
						getChildFragmentManager(), fragments);

				mViewPager.setAdapter(mAdapetr);

				mViewPager.removeOnPageChangeListener(pageListener);
				mViewPager.addOnPageChangeListener(pageListener);

				// After every layout pass the pager is put back on currentItem, so a tab chosen
				// before layout still shows.
				mViewPager.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

					@Override
					public void onLayoutChange(View v, int left, int top,
							int right, int bottom, int oldLeft, int oldTop,
							int oldRight, int oldBottom) {
						mViewPager.setCurrentItem(currentItem);
					}
				});
			}
		} else {
			yj_bj.setVisibility(View.VISIBLE);
			mViewPager.setVisibility(View.GONE);
			// Logging out empties the page list; mAdapetr exists here because pages are only added
			// in the same block that creates it.
			if (fragments.size() != 0) {
				fragments.clear();
				mAdapetr.notifyDataSetChanged();
			}
		}
	}

	/**
	 * ViewPager切换监听方法
	 */
	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {

			// Keeps strip selection, currentItem and the icon in step with a swipe; returning to
			// page 0 also calls its clickRefresh.
			mViewPager.setCurrentItem(position);
			mViewPager.setEnabled(true);
			selectTab(position);
			currentItem = position;
			initImageView();
			if (position == 0) {
				((DingzhiYQFragment) fragments.get(0)).clickRefresh();
			}
		}
	};

	// 频道图片
	private int[] main_nav = { R.drawable.cuntom_nav_yuqing,
			R.drawable.cuntom_nav_zhuanti };
	private static ImageView des;

	@Override
	public void onResume() {
		super.onResume();

		LogUtils.showLog("custom fragment onresume");
		// The overlay prompt repeats on resume only when Constants.isCustom is set; a new login
		// rebuilds the strip and pages.
		if (Constants.isCustom) {
			if (Constants.subjectChildCont == 0 && xml.getBoolean("isLogin")) {
				OtherUtil.PopPrompt(getActivity(), xml, R.drawable.mengban, "custom", "1");
			}
		}

		if (Constants.newLogin) {

			setChangelView();
		}
		initImageView();
	}

	private boolean isRefresh = true;

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		LogUtils.showLog("custom fragment onhiddenchanged");
		// When shown, logged-in users see the pager and logged-out users see the placeholder, with
		// pages cleared unless the icon handler cleared isRefresh. When hidden, both pages stop
		// polling, and the casts rely on the page order from initFragment.
		if (!hidden) {
			if (Constants.subjectChildCont == 0 && xml.getBoolean("isLogin")) {
				OtherUtil.PopPrompt(getActivity(), xml, R.drawable.mengban, "custom", "1");
			}
			initImageView();
			if (xml.getBoolean("isLogin")) {
				yj_bj.setVisibility(View.GONE);
				mViewPager.setVisibility(View.VISIBLE);
			} else {
				yj_bj.setVisibility(View.VISIBLE);
				mViewPager.setVisibility(View.GONE);
				if (fragments.size() != 0 && isRefresh) {
					fragments.clear();
					mAdapetr.notifyDataSetChanged();
				} else {
					isRefresh = true;
				}
			}
		} else {
			// 停止轮询
			if (fragments != null && fragments.size() != 0) {
				((DingzhiYQFragment) fragments.get(0)).stopRequest();
				((DingzhiZhuantiFragment) fragments.get(1)).stopRequest();
			}
		}
	}

	/**
	 * Shows yuqinglist when logged out or when the current page has no children in Constants, and
	 * icon_liebiao otherwise.
	 */
	private void initImageView() {
		if (xml.getBoolean("isLogin")) {
			if (mViewPager.getCurrentItem() == 0) {
				if (Constants.subjectChildCont == 0) {
					imageView.setImageResource(R.drawable.yuqinglist);
				} else {
					imageView.setImageResource(R.drawable.icon_liebiao);
				}
			} else if (mViewPager.getCurrentItem() == 1) {
				if (Constants.topicChildCont == 0) {
					imageView.setImageResource(R.drawable.yuqinglist);
				} else {
					imageView.setImageResource(R.drawable.icon_liebiao);
				}
			}
		} else {
			imageView.setImageResource(R.drawable.yuqinglist);
		}
	}

	private int currentItem = 0;

	/**
	 * Uses the activity's fragment manager rather than the child manager. The back callback
	 * returns the pager to the matching page and refreshes it.
	 */
	private void initPopupWindow(Fragment fragment) {
		FragmentTransaction transaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		if (fragment instanceof DZYQListFragment) {
            ((DZYQListFragment) fragment).setOnBackToPre(new DZYQListFragment.OnBackToPre() {
				@Override
				public void onback() {
					mViewPager.setCurrentItem(0);
					initImageView();
					((DingzhiYQFragment) fragments.get(0)).refreshSpinner();
				}
			});
		} else if (fragment instanceof SJZTListFragment) {
			((SJZTListFragment) fragment)
					.setOnBackToPre(new com.soldaro.ls.dzhtt.fragment.SJZTListFragment.OnBackToPre() {
						@Override
						public void onback() {
							LogUtils.showLog("onback click");
							mViewPager.setCurrentItem(1);
							((DingzhiZhuantiFragment) fragments.get(1))
									.dealSpinner();
							// dealSpinner runs a second time when DZZTOnresume is 0; any other
							// value is only reset to 0.
							if (Constants.DZZTOnresume == 0)
								((DingzhiZhuantiFragment) fragments.get(1))
										.dealSpinner();
							else {
								Constants.DZZTOnresume = 0;
							}
							initImageView();
						}
					});
		}
		transaction.replace(R.id.popview, fragment);
		transaction.commit();
	}

	
	
	// 登录用户的预警信息请求
	private void checkUser() {
		// Only logged-in users send the request for page 1 with one item, using the stored userId
		// and macid. The response is only logged, and the cancelable is kept for onDestroy.
		if (xml.getBoolean("isLogin")) {
			String url = Confign.urlTop
					+ "warning/getWarningsByUserId?pageSize=1&userId="
					+ xml.getString("userId") + "&machineCode="
					+ xml.getString("macid") + "&pageNo=1";
			cancelable = XUtils.addSend(getActivity(), url, new XUtilsResult() {

				@Override
				public void onResult(String result) {
					LogUtils.showLog(result);
				}

			});
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels a checkUser request that is still running when the fragment is destroyed.
		if(cancelable != null){
			cancelable.cancel();
		}
	}
}
