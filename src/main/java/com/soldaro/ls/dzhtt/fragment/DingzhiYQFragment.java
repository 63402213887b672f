/*
 * Shows a subject dropdown above a two-page pager that cannot be swiped, with a news list page at
 * index 0 and an analysis page at index 1. onResume (unless Constants.read is set) and
 * refreshSpinner fetch the user's subjects from the server, rebuild the parallel list and names
 * with a leading "全部关键词" entry whose id is "1", and attach a new adapter to the pager. Picking a
 * dropdown entry stores its id in subjectId and passes it to both child pages. The two tab
 * TextViews and pageListener keep the tab styling and the current page in step. isMain, set from
 * the visibility hint, decides whether a progress dialog is shown while loading.
 */
package com.soldaro.ls.dzhtt.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soldaro.ls.dzhtt.adapter.AbstractSpinerAdapter;
import com.soldaro.ls.dzhtt.adapter.NewsFragmentPagerAdapter;
import com.soldaro.ls.dzhtt.config.Confign;
import com.soldaro.ls.dzhtt.util.Constants;
import com.soldaro.ls.dzhtt.util.DisplayUtil;
import com.soldaro.ls.dzhtt.util.LogUtils;
import com.soldaro.ls.dzhtt.util.SharedPreXML;
import com.soldaro.ls.dzhtt.util.ToastUtil;
import com.soldaro.ls.dzhtt.util.XUtils;
import com.soldaro.ls.dzhtt.util.XUtilsResult;
import com.soldaro.ls.dzhtt.view.SpinerPopWindow;
import com.soldaro.ls.dzhtt.view.ViewPagerView;
import com.soldaro.ls.wy.activity.MainOfAllActivity;
import com.soldaro.ls.wy.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定制舆情
 */
public class DingzhiYQFragment extends Fragment{
	private ViewPagerView mViewPager;
	private TextView textSpinnerTextView;
	private TextView newslistTextView;
	private TextView analyzeTextView;
	private LinearLayout nodataLayout;
	private SpinerPopWindow mSpinerPopWindow;
	/**
	 * Starts as "1", the same id as the leading "all" entry, so the analysis tab sends that id
	 * until a subject is picked.
	 */
	private String subjectId = "1";
	private ProgressDialog dialog;
	private NewsFragmentPagerAdapter fragmentAdapter;
	private SharedPreXML xml = SharedPreXML.getInstance();
	/**
	 * list and names stay index-aligned: names.get(i) is the "name" of list.get(i), and the popup
	 * positions use the same indexes.
	 */
	private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private ArrayList<String> names = new ArrayList<String>();
	/**
	 * Index 0 is cast to DingzhiYQNewsList and index 1 to DingzhiYQAnalyze everywhere, so this
	 * order must be kept.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private boolean isMain = false;
	
	public static DingzhiYQFragment newInstance(){
        return new DingzhiYQFragment();
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }
	
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dingzhiyuqing, null);
		textSpinnerTextView = (TextView)view.findViewById(R.id.textspinner);
		newslistTextView = (TextView)view.findViewById(R.id.TextView2);
		analyzeTextView = (TextView)view.findViewById(R.id.TextView1);
		nodataLayout = (LinearLayout)view.findViewById(R.id.nodata);
		mViewPager = (ViewPagerView) view.findViewById(R.id.mViewPager);
		mSpinerPopWindow = new SpinerPopWindow(getActivity());
		mViewPager.setEnabled(false);//viewpage禁止滑动
		mViewPager.setOffscreenPageLimit(2);//viewpage滑动时保持各个fragment的状态不变
		// initView only wires the two tab clicks. The pager has no adapter until initCache runs
		// from onResume or refreshSpinner.
		initView();
		return view;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		LogUtils.showLog("dzyq onresume");
		// The size check guards the case where the hint arrives before initCache has created the
		// child pages.
		if(!isVisibleToUser){
			isMain = false;
			if(fragments!= null && fragments.size()!=0){
				((DingzhiYQNewsList)fragments.get(0)).stopRequest();
			}
		}else{
			isMain = true;
		}
	}
	
	/**
	 * 请求数据
	 */
	public void refreshSpinner(){
		// getSpinnerData returns before its response arrives, so initCache runs at once on the
		// placeholder-only lists.
		getSpinnerData();
		initCache();
		if(mViewPager!=null){
			if (mViewPager.getCurrentItem() == 0) {
				setNewslistTextViewSelected();
			} else {
				setAnalyzeTextViewSelected();
			}
		}
	}
	
	/**
	 * 生成视图
	 */
	private void initCache() {
		// Child pages are created only once, so later calls wrap the same instances in each new
		// adapter.
		if(fragments.size() == 0){
			fragments.add(DingzhiYQNewsList.newInstance());
			fragments.add(DingzhiYQAnalyze.newInstance());
		}
		// A new adapter is attached on every call; the page listener is taken off first, so the
		// pager holds it once.
		fragmentAdapter = new NewsFragmentPagerAdapter(
				getChildFragmentManager(), fragments);
		mViewPager.setAdapter(fragmentAdapter);
		mViewPager.removeOnPageChangeListener(pageListener);
		mViewPager.addOnPageChangeListener(pageListener);
		mViewPager.setEnabled(false);//viewpage禁止滑动
		textSpinnerTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtils.showLog("showSpinWindow");
				// After any load, names holds at least the placeholder. The else branch only
				// reloads when no load has happened yet.
				if(names!=null&&names.size()!=0){
					mSpinerPopWindow.setItemListener(new AbstractSpinerAdapter.IOnItemSelectListener() {
						@Override
						public void onItemClick(int pos) {
							//如果position超出数据范围
							if(pos>=0&&pos<=names.size()){
								textSpinnerTextView.setText(names.get(pos));
								selectSpinner(pos);
								mSpinerPopWindow.refreshData(names,pos);
							}
						}
					});
					mSpinerPopWindow.setWidth(DisplayUtil.getScreenW(getActivity()));
					mSpinerPopWindow.showAsDropDown(textSpinnerTextView);
					// A shared overlay in the activity is shown while the popup is open and hidden
					// again by the dismiss listener.
					MainOfAllActivity.frameLayout.setVisibility(View.VISIBLE);
					mSpinerPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							MainOfAllActivity.frameLayout.setVisibility(View.GONE);
						}
					});
				}else{
					getSpinnerData();
					initCache();
				}
			}
		});
		if (mViewPager.getCurrentItem() == 0) {
			setNewslistTextViewSelected();
		} else {
			setAnalyzeTextViewSelected();
		}
	}
	
	/**
	 * 选择某一标签时刷新页面
	 * @param position
	 */
	public void selectSpinner(int position){
		// Position 0 gives id "1", the "all" entry. Position 2 gives the id of the second server
		// subject.
		subjectId = list.get(position).get("id");//将点击的主题的id赋给subjectId
		((DingzhiYQNewsList) fragments.get(0)).refreshPage(subjectId);//刷新列表页面
		((DingzhiYQAnalyze) fragments.get(1)).RefreshData(subjectId);//刷新分析页面
	}
	
	/**
	 * 初始化所以的控件和监听
	 */
	public void initView() {
		newslistTextView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setNewslistTextViewSelected();
			}
			
		});
		analyzeTextView.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("ResourceAsColor")
			@Override
			public void onClick(View v) {
				setAnalyzeTextViewSelected();
				if (fragments.size() > 1) {
					((DingzhiYQAnalyze) fragments.get(1)).RefreshData(subjectId);
				}
			}
		});
	}
	
	/*
	 * 改变选中子页面
	 */
	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		// 当滑动状态改变时调用
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		// 当当前页面被滑动时调用
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		// 当新的页面被选中时调用
		@Override
		public void onPageSelected(int position) {
			// The select helpers also call setCurrentItem, so the tab styling matches the page
			// however the page changed.
			mViewPager.setCurrentItem(position);
			if (position == 0) {
				// 设置列表为选中状态
				setNewslistTextViewSelected();
			} else if (position == 1) {
				// 设置分析为选中状态
				setAnalyzeTextViewSelected();
			}

		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		LogUtils.showLog(String.valueOf(Constants.newLogin));
		LogUtils.showLog("dzyq onresume");
		// A true flag skips exactly one reload, because it is cleared below on every resume.
		if(!Constants.read){
			getSpinnerData();
			initCache();
			if (mViewPager != null) {
				if (mViewPager.getCurrentItem() == 0) {
					setNewslistTextViewSelected();
				} else {
					setAnalyzeTextViewSelected();
				}
			}
		}
		Constants.read = false;
	}

	
	/**
	 * 请求Spinner数据
	 */
	private void getSpinnerData() {
		// Clearing and then re-adding the placeholder keeps index 0 as the "all" entry on every
		// load.
		list.clear();
		names.clear();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("name", "全部关键词");
		map.put("id", "1");
		map.put("isExpired", "0");
		names.add("全部关键词");
		list.add(map);
		String url_nav = Confign.urlTop + "subject/findChildren?userId="
				+ xml.getString("userId") + "&machineCode="
				+ xml.getString("macid");
		LogUtils.showLog(url_nav);
		// The dialog is shown only while this fragment is visible and no dialog is already open.
		if(isMain&&(dialog==null||!dialog.isShowing())){
			dialog = ProgressDialog.show(getActivity(), "", "加载中",
					false, false);
		}
		XUtils.addSend(getActivity(), url_nav, new XUtilsResult() {
			@Override
			public void onResult(String result) {
				// The dialog is closed on every response, including a null one, before any
				// parsing.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				if (result != null) {
					try {
						JSONObject obj = new JSONObject(result);
						if (obj != null) {
							// getJSONArray throws if "data" is missing or is not an array, which
							// leads to the catch block. An empty array sets the count to 0 and
							// shows the no-data layout.
							if (obj.getJSONArray("data") != null&&obj.getJSONArray("data").length()!=0) {
								JSONArray array = obj.getJSONArray("data");
								// Counts only server subjects, not the placeholder. Three returned
								// subjects give 3, while names holds 4.
								Constants.subjectChildCont = array.length();
								for (int i = 0; i < array.length(); i++) {
									HashMap<String, String> map = new HashMap<String, String>();
									JSONObject object = array.getJSONObject(i);
									map.put("name", object.getString("name"));
									map.put("id", object.getString("id"));
									map.put("isExpired",
											object.getString("isExpired"));
									names.add(object.getString("name"));
									list.add(map);
								}
							}else{
								Constants.subjectChildCont = 0;
							}
							Constants.subjectChildRefresh = false;
							// After a reload, the popup and the label go back to the "all" entry,
							// but subjectId keeps its last value.
							mSpinerPopWindow.refreshData(names, 0);
							textSpinnerTextView.setText(names.get(0));
							if(Constants.subjectChildCont == 0){
								nodataLayout.setVisibility(View.VISIBLE);
							}else{
								nodataLayout.setVisibility(View.GONE);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtil.popupMessage(getActivity(), "解析失败");
						// The flag is set here only on a parse failure and cleared after any
						// successful parse.
						Constants.subjectChildRefresh = true;
					}
				}
			}
		});
	}

	/**
	 * 设置新闻列表按钮选中
	 */
	private void setNewslistTextViewSelected() {
		// Both helpers restyle the two tabs as a pair and move the pager, so each one leaves
		// exactly one tab red.
		newslistTextView.setTextColor(getResources().getColor(R.color.textred));
		newslistTextView.setBackground(getResources().getDrawable(R.drawable.dingzhi_sankuang));
		analyzeTextView.setTextColor(getResources().getColor(R.color.textblack));
		analyzeTextView.setBackground(getResources().getDrawable(R.drawable.dingzhi_sikuang));
		mViewPager.setCurrentItem(0);
	}

	/**
	 * 设置信息分析按钮选中
	 */
	private void setAnalyzeTextViewSelected() {
		analyzeTextView.setTextColor(getResources().getColor(R.color.textred));
		analyzeTextView.setBackground(getResources().getDrawable(R.drawable.dingzhi_sankuang));
		newslistTextView.setTextColor(getResources().getColor(R.color.textblack));
		newslistTextView.setBackground(getResources().getDrawable(R.drawable.dingzhi_sikuang));
		mViewPager.setCurrentItem(1);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 定制舆情修改后刷新该页面
	 */
	public void refreshDZYQ(String id,int position){
		((DingzhiYQNewsList) fragments.get(0)).refreshPage(id);//刷新列表页面
		((DingzhiYQAnalyze) fragments.get(1)).RefreshData(id);//刷新分析页面
		// Adds 1 so the index skips the placeholder at 0. A position of 2 highlights popup index
		// 3.
		mSpinerPopWindow.refreshData(names,position + 1);
	}
	
	/**
	 * 暂停列表请求
	 */
	public void stopRequest(){
		// Only index 0 is used, but the check needs both pages to exist.
		if(fragments.size()>1){
			((DingzhiYQNewsList) fragments.get(0)).stopRequest();
		}
	}


	/**
	 * 点击刷新列表
	 */
	public void clickRefresh() {
		// Always refreshes with id "1", the "all" entry, whatever subjectId currently holds.
		if (fragments != null&& fragments.size() != 0) {
			((DingzhiYQNewsList) fragments.get(0)).clickRefreshPage("1");//刷新列表页面
		}
	}
}
