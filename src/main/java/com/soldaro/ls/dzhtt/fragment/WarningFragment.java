/*
 * Shows a paged list of warning news items fetched from the server, filtered by media type, time
 * range and polarity picked from three drop-down pop-ups, and lets a logged-in user check items to
 * bookmark or delete them together. onCreateView binds the views and calls init, which wires the
 * list's refresh and load-more listeners, the selection controls and the filters, then starts a
 * refresh when logged in. A refresh rebuilds the url field from the current filters and resets
 * page to 1, and getData sends url plus page, keeping a Cancelable that requestCancel aborts
 * before filter changes, when the fragment stops being visible and on destroy. newsList backs the
 * adapter and is the list that every handler reads, checks, trims or refills.
 */
package com.soldaro.ls.dzhtt.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaro.ls.dzhtt.adapter.AbstractSpinerAdapter;
import com.soldaro.ls.dzhtt.adapter.WDShCAdapter;
import com.soldaro.ls.dzhtt.bean.news.NewsData;
import com.soldaro.ls.dzhtt.bean.news.NewsEntity;
import com.soldaro.ls.dzhtt.config.Confign;
import com.soldaro.ls.dzhtt.util.Constants;
import com.soldaro.ls.dzhtt.util.DisplayUtil;
import com.soldaro.ls.dzhtt.util.LogUtils;
import com.soldaro.ls.dzhtt.util.SharedPreXML;
import com.soldaro.ls.dzhtt.util.ToastUtil;
import com.soldaro.ls.dzhtt.util.XUtils;
import com.soldaro.ls.dzhtt.util.XUtilsResult;
import com.soldaro.ls.dzhtt.view.MyListView;
import com.soldaro.ls.dzhtt.view.SpinerPopWindow;
import com.soldaro.ls.wy.activity.Login;
import com.soldaro.ls.wy.activity.MainOfAllActivity;
import com.soldaro.ls.wy.activity.NewsDetailActivity;
import com.soldaro.ls.wy.activity.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Implements AllSelectListener so the adapter, which receives this fragment, can report item check
 * changes through callSelectStatus and keep the select-all box in step.
 */
public class WarningFragment extends Fragment implements WDShCAdapter.AllSelectListener {

	private MyListView listView;
	/**
	 * Labels for the three filter pop-ups; the chosen position is turned into the request
	 * parameters polarityInt, type and timeString.
	 */
	String[] polarity = { "全部", "正面", "争议", "负面" };
	String[] media = { "全部", "新闻", "论坛", "微博", "博客", "报刊", "twitter", "微信" };
	String[] time = { "全部时间", "今天", "最近24小时", "最近三天", "最近七天" };
	private TextView mediasSpinnerTextView, timeSpinnerTextView, polaritySpinnerTextView;
	private SpinerPopWindow mMediaSpinerPopWindow, mTimeSpinnerPopWindow, mPolaritySpinnerPopWindow;
	private WDShCAdapter adapter;
	/**
	 * One-based page number: the refresh listener resets it to 1 and load-more increments it, and
	 * getData replaces rather than appends only when it is 1.
	 */
	private int page = 1;
	private ArrayList<HashMap<String, String>> list = new ArrayList<>();
	private List<NewsData> newsList = new ArrayList<>();
	private SharedPreXML xml = SharedPreXML.getInstance();
	/**
	 * Starts as "0", but picking the first time entry sets it to the empty string, and getData
	 * treats only "0" as no time filter when deciding whether to hide the filter bar.
	 */
	private String timeString = "0";
	private String type = "0";
	/**
	 * -2 stands for all polarities; the polarity switch maps the other entries to 1, 0 and -1.
	 */
	private int polarityInt = -2;
	Context context;
	private CheckBox allCheck;
	/**
	 * Set to false while callSelectStatus changes allCheck in code, so the select-all listener
	 * does not rewrite every item's checked state.
	 */
	private boolean isClick = true;
	private LinearLayout selectLayout;
	private RelativeLayout buttomlaLayout;
	private LinearLayout yj_bj;
	private List<String> medialiList = new ArrayList<>();
	private List<String> timeList = new ArrayList<>();
	private List<String> polarityList = new ArrayList<>();

	public static WarningFragment newInstance() {
		return new WarningFragment();
	}

	/**
	 * Copies the label arrays into lists because the pop-ups are filled through refreshData with a
	 * List.
	 */
	public WarningFragment() {
		Collections.addAll(medialiList, media);
		Collections.addAll(timeList, time);
		Collections.addAll(polarityList, polarity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.warning_fragment, null);
		selectLayout = (LinearLayout) view.findViewById(R.id.linear);
		buttomlaLayout = (RelativeLayout) view.findViewById(R.id.buttom);
		allCheck = (CheckBox) view.findViewById(R.id.checkBox1);
		deleteButton = (Button) view.findViewById(R.id.deleteall);
		scButton = (Button) view.findViewById(R.id.scall);
		yj_bj = (LinearLayout) view.findViewById(R.id.yj_bj);
		mMediaSpinerPopWindow = new SpinerPopWindow(getActivity());
		mTimeSpinnerPopWindow = new SpinerPopWindow(getActivity());
		mPolaritySpinnerPopWindow = new SpinerPopWindow(getActivity());
		mediasSpinnerTextView = (TextView) view.findViewById(R.id.spinner1);
		timeSpinnerTextView = (TextView) view.findViewById(R.id.spinner2);
		polaritySpinnerTextView = (TextView) view.findViewById(R.id.spinner3);
		listView = (MyListView) view.findViewById(R.id.mListView);
		// Every button used by init is assigned before init runs, since init calls into them
		// without null checks.
		navMove = (Button) view.findViewById(R.id.select);
		// This button opens the Login activity.
		view.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), Login.class);
				startActivity(intent);
			}
		});
		init();
		return view;
	}

	@SuppressLint("NewApi")
	public void init() {
		// Each call empties newsList and builds a fresh adapter over it, so calling init again
		// after a new login drops the old items.
		newsList.clear();
		adapter = new WDShCAdapter(getActivity(), newsList, this, true);
		context = getActivity();
		if (listView != null && listView.getAdapter() != null) {
			adapter.notifyDataSetChanged();
		}

		// Logged out: only the yj_bj panel shows, and none of the list, selection or filter
		// listeners below are installed.
		if (!xml.getBoolean("isLogin")) {
			yj_bj.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			navMove.setVisibility(View.GONE);
		} else {
			yj_bj.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			listView.setAdapter(adapter);
			listView.setonRefreshListener(new MyListView.OnRefreshListener() {

				@Override
				public void onRefresh() {
					page = 1;
					// The url ends in "pageNo=" with no number so callers append page, for example
					// "...&pageNo=3" for the third page; url is assigned only here, and load-more
					// and the delete handler reuse it.
					url = Confign.urlTop + "warning/getWarningsByUserId?" + "polarity=" + polarityInt + "&pageSize=" + 10 + "&userId=" + xml.getString("userId") + "&machineCode=" + xml.getString("macid") + "&time="
							+ timeString + "&type=" + type + "&pageNo=";
					LogUtils.showLog(url + page);
					getData(url + page);
				}
			});
			listView.setonLoadListener(new MyListView.OnLoadListener() {

				@Override
				public void onLoad(LinearLayout mLoadLayout) {
					// Cleared before loading; getData sets it back to true only when newsList size
					// is a multiple of the page size 10, so 20 items sets it and 23 leaves it
					// false.
					listView.isBoottomRefresh = false;
					page++;
					getData(url + page);
				}
			});

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
					intent.putExtra("type", "yqyj");
					// List positions are one ahead of newsList indexes, so position 1 opens index
					// 0; a copy of the whole list goes along as an ArrayList so it can travel in
					// the Intent.
					intent.putExtra("arg2", arg2 - 1);
					intent.putExtra("data", (Serializable) newsList.get(arg2 - 1));
					intent.putExtra("size", newsList.size());
					intent.putExtra("list", new ArrayList<>(newsList));
					// Makes the next onResume skip its checks once and set the flag back to true,
					// so returning from the detail screen changes nothing here.
					Constants.warningResume = false;
					startActivityForResult(intent, 0);
				}
			});
			allCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Only a tap by the user spreads the select-all state to every item; changes
					// made in callSelectStatus are ignored here.
					if (isClick) {
						int len = newsList.size();
						for (int i = 0; i < len; i++) {
							newsList.get(i).setChecked(isChecked);
						}
						adapter.notifyDataSetChanged();
					}
				}
			});

			scButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Null means nothing is checked; otherwise the ids are joined with trailing
					// commas and sent as one id parameter.
					final String checkedId = getCheckedId(newsList);
					if (checkedId == null) {
						ToastUtil.popupMessage(getActivity(), "没有待收藏选项");
						return;
					}
					String url = Confign.urlTop + "attentionInfo/addAttentionInfoByWarning?userId=" + xml.getString("userId") + "&id=" + checkedId + "&machineCode=" + xml.getString("macid");
					LogUtils.showLog(url);
					XUtils.addDialogSend(getActivity(), url, "正在收藏...", false, false, new XUtilsResult() {

						@Override
						public void onResult(String result) {
							if (result != null) {
								try {
									JSONObject obj = new JSONObject(result);
									if (obj != null) {
										// A "200" code leaves selection mode: the button reads
										// "选择" again, the bottom bar hides, the main tab bar
										// returns and every check is cleared.
										if (obj.getString("code").equals("200")) {
											ToastUtil.popupMessage(getActivity(), "添加收藏成功");
											navMove.setText("选择");
											buttomlaLayout.setVisibility(View.GONE);
											MainOfAllActivity.tabLinearLayout.setVisibility(View.VISIBLE);
											clearCheck();
											allCheck.setChecked(false);
											adapter.isCheckBoxShow = false;
											adapter.notifyDataSetChanged();
										} else {
											ToastUtil.popupMessage(getActivity(), obj.getString("message"));
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
				}
			});

			deleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Besides the id string this refills checkedNews, which the success handler
					// below removes from newsList.
					final String checkedId = getCheckedId(newsList);
					if (checkedId == null) {
						ToastUtil.popupMessage(getActivity(), "没有待删除选项");
						return;
					}

					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("提示").setMessage("确定删除?").setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							String deleteUrl = Confign.urlTop + "warning/delWarning?id=" + checkedId + "&userId=" + xml.getString("userId") + "&machineCode=" + xml.getString("macid");
							XUtils.addDialogSend(getActivity(), deleteUrl, "正在删除...", false, false, new XUtilsResult() {

								@Override
								public void onResult(String result) {
									if (result != null) {
										try {
											JSONObject obj = new JSONObject(result);
											// optString gives an empty string for a missing code,
											// so such a reply is treated as failure without
											// throwing.
											if ("200".equals(obj.optString("code"))) {
												// Once the server reports the delete done, the checked
												// items are removed locally, and then page 1 is fetched
												// again with the current filters.
												newsList.removeAll(checkedNews);
												adapter.isCheckBoxShow = false;

												navMove.setText("选择");
												buttomlaLayout.setVisibility(View.GONE);
												page = 1;
												// After the local removal the first page is fetched
												// again with the saved url, and getData then
												// replaces newsList with the server's copy.
												getData(url + page);
												allCheck.setChecked(false);
												MainOfAllActivity.tabLinearLayout.setVisibility(View.VISIBLE);
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
							});
						}
					}).setNegativeButton("取消", null).create().show();
				}
			});

			if (newsList.size() != 0) {

				if (newsList.size() % 10 == 0) {
					listView.isBoottomRefresh = true;
				}
			}
			if (newsList.size() == 0) {
				listView.startRefresh();
			} else {
				listView.setEnabled(true);
				navMove.setVisibility(View.VISIBLE);
			}

			// The button's label holds the mode: "选择" enters check mode with the bottom bar shown
			// and the tab bar hidden, any other label leaves it, and both paths clear all checks.
			navMove.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					allCheck.setChecked(false);
					if (TextUtils.equals(navMove.getText().toString(), "选择")) {
						navMove.setText("完成");
						adapter.isCheckBoxShow = true;
						clearCheck();
						buttomlaLayout.setVisibility(View.VISIBLE);
						MainOfAllActivity.tabLinearLayout.setVisibility(View.GONE);
					} else {
						navMove.setText("选择");
						adapter.isCheckBoxShow = false;
						clearCheck();
						buttomlaLayout.setVisibility(View.GONE);
						MainOfAllActivity.tabLinearLayout.setVisibility(View.VISIBLE);
					}
				}
			});

			initSpinnerPopWindow();
			mediasSpinnerTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mMediaSpinerPopWindow.showAsDropDown(mediasSpinnerTextView);
					// The activity's frameLayout is shown while a pop-up is open; each pop-up's
					// dismiss listener hides it again.
					MainOfAllActivity.frameLayout.setVisibility(View.VISIBLE);
				}
			});
			timeSpinnerTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mTimeSpinnerPopWindow.showAsDropDown(timeSpinnerTextView);
					MainOfAllActivity.frameLayout.setVisibility(View.VISIBLE);
				}
			});
			polaritySpinnerTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPolaritySpinnerPopWindow.showAsDropDown(polaritySpinnerTextView);
					MainOfAllActivity.frameLayout.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	/**
	 * Each pop-up gets an item listener, its list with entry 0 selected, a header label in place
	 * of a value, the full screen width and a dismiss listener that hides the overlay.
	 */
	public void initSpinnerPopWindow() {

		mMediaSpinerPopWindow.setItemListener(new AbstractSpinerAdapter.IOnItemSelectListener() {
			public void onItemClick(int pos) {
				if (pos >= 0 && pos <= medialiList.size()) {
					String value = medialiList.get(pos);
					mediasSpinnerTextView.setText(value);
					// The pending list request is cancelled before the filter changes, and the
					// media position is sent as is, so "微博" at position 3 gives type "3".
					requestCancel();
					type = "" + pos;
					listView.startRefresh();
					mMediaSpinerPopWindow.refreshData(medialiList, pos);
				}
			}
		});

		mMediaSpinerPopWindow.refreshData(medialiList, 0);
		mediasSpinnerTextView.setText("媒体类型");
		mMediaSpinerPopWindow.setWidth(DisplayUtil.getScreenW(getActivity()));
		mMediaSpinerPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				MainOfAllActivity.frameLayout.setVisibility(View.GONE);
			}
		});
		mTimeSpinnerPopWindow.setItemListener(new AbstractSpinerAdapter.IOnItemSelectListener() {
			public void onItemClick(int pos) {
				if (pos >= 0 && pos <= timeList.size()) {
					String value = timeList.get(pos);
					timeSpinnerTextView.setText(value);
					requestCancel();
					// Position 0 clears the time filter to an empty string; any other position is
					// sent as its number, so "最近三天" gives "3".
					if (pos == 0) {
						timeString = "";
					} else {
						timeString = "" + pos;
					}
					listView.startRefresh();
					mTimeSpinnerPopWindow.refreshData(timeList, pos);
				}
			}
		});

		mTimeSpinnerPopWindow.refreshData(timeList, 0);
		timeSpinnerTextView.setText("时间");
		mTimeSpinnerPopWindow.setWidth(DisplayUtil.getScreenW(getActivity()));
		mTimeSpinnerPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				MainOfAllActivity.frameLayout.setVisibility(View.GONE);
			}
		});
		mPolaritySpinnerPopWindow.setItemListener(new AbstractSpinerAdapter.IOnItemSelectListener() {
			public void onItemClick(int pos) {
				String value = polarityList.get(pos);
				polaritySpinnerTextView.setText(value);
				// 全部 maps to -2, 正面 to 1, 争议 to 0, 负面 to -1, and any other position falls back to
				// -2.
				switch (pos) {
				case 0:
					refreshListByPolarity(-2);
					break;
				case 1:
					refreshListByPolarity(1);
					break;
				case 2:
					refreshListByPolarity(0);
					break;
				case 3:
					refreshListByPolarity(-1);
					break;
				default:
					refreshListByPolarity(-2);
					break;
				}
				mPolaritySpinnerPopWindow.refreshData(polarityList, pos);
			}
		});

		mPolaritySpinnerPopWindow.refreshData(polarityList, 0);
		polaritySpinnerTextView.setText("正负面");
		mPolaritySpinnerPopWindow.setWidth(DisplayUtil.getScreenW(getActivity()));
		mPolaritySpinnerPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				MainOfAllActivity.frameLayout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Cancels the running request, stores the polarity code and starts a list refresh, which
	 * rebuilds url with the new value.
	 */
	private void refreshListByPolarity(int position) {
		requestCancel();
		polarityInt = position;
		listView.startRefresh();
	}

	private String url;
	private Callback.Cancelable cancelable;
	private Button deleteButton;
	private Button scButton;
	private Button navMove;

	/**
	 * Only the handle of the latest list request is kept, so requestCancel can stop just that one;
	 * the bookmark and delete requests are not tracked.
	 */
	private void getData(String url) {
		cancelable = XUtils.addSend(getActivity(), url, new XUtilsResult() {

			@Override
			public void onResult(String result) {

				if (result != null) {
					NewsEntity newsEntity = NewsEntity.parse(result);
					if (newsEntity != null) {
						// Any code other than "200" shows the server message and leaves newsList
						// untouched.
						if (TextUtils.equals(newsEntity.getCode(), "200")) {
							List<NewsData> data = newsEntity.getData();
							// Only a first page replaces the list, even when it is empty, and
							// later pages append.
							if (page == 1) {
								newsList.clear();
							}
							if (data != null && data.size() != 0) {
								newsList.addAll(data);
							}
							// An empty result shows the no_yujing background and hides the select
							// button; the filter bar is hidden only when no filter is set, so a
							// filtered empty result can still be changed.
							if (newsList.size() == 0) {
								listView.setBackground(getResources().getDrawable(R.drawable.no_yujing));
								if ("0".equals(type) && polarityInt == -2 && "0".equals(timeString)) {
									selectLayout.setVisibility(View.GONE);
								}
								navMove.setVisibility(View.INVISIBLE);
							} else {
								listView.setBackground(null);
								selectLayout.setVisibility(View.VISIBLE);
								navMove.setVisibility(View.VISIBLE);
							}
							if (newsList.size() % 10 == 0) {
								listView.isBoottomRefresh = true;
							}
							adapter.notifyDataSetChanged();
						} else {
							ToastUtil.popupMessage(getActivity(), newsEntity.getMessage());
						}
					}
				}
				// Both completion calls run after every reply, including a null result or a failed
				// parse, so the refresh and load indicators always stop.
				listView.onRefreshComplete();
				listView.onLoadComplete();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is false only right after opening a detail screen; in that case this resume
		// just resets it.
		if (Constants.warningResume) {
			if (!xml.getBoolean("isLogin")) {
				yj_bj.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				navMove.setVisibility(View.INVISIBLE);
			} else {
				// A fresh login rebuilds the list through init, which empties it and requests the
				// first page.
				if (Constants.newLogin) {
					init();
				}

				if (newsList.size() != 0) {
					navMove.setVisibility(View.VISIBLE);
				} else {
					navMove.setVisibility(View.INVISIBLE);
				}
				yj_bj.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		} else {
			Constants.warningResume = true;
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			if (!xml.getBoolean("isLogin")) {
				yj_bj.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				navMove.setVisibility(View.GONE);
			} else {
				if (Constants.newLogin) {
					init();
				}

				if (newsList.size() != 0) {
					navMove.setVisibility(View.VISIBLE);
				} else {
					navMove.setVisibility(View.INVISIBLE);
				}
				yj_bj.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);

			}
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Becoming visible with an empty list cancels any pending request and starts a refresh;
		// listView can be null here because this may run before onCreateView.
		if (isVisibleToUser) {
			if (newsList.size() == 0) {
				requestCancel();
				if (listView != null) {
					listView.startRefresh();
				}
			}
		} else {
			requestCancel();
			// may be called before the view has been created
			if (listView != null) {
				listView.onRefreshComplete();
			}
		}
	}

	@Override
	public void onDestroy() {
		// Cancels the pending list request so its callback does not reach views of a destroyed
		// fragment.
		super.onDestroy();
		requestCancel();
	}

	/**
	 * Filled by getCheckedId with the items checked at the moment of the last bookmark or delete
	 * tap.
	 */
	private List<NewsData> checkedNews = new ArrayList<>();

	/**
	 * Each checked item's id is followed by a comma, for example "5,9,". checkedNews is refilled
	 * with the checked items, which the delete handler later removes from newsList. The method
	 * returns null, not an empty string, when nothing is checked.
	 */
	private String getCheckedId(List<NewsData> list) {
		String ids = "";
		int index = 0;
		checkedNews.clear();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).isChecked()) {
				index++;
				ids += list.get(i).getAttentionInfoId();
				ids += ",";

				checkedNews.add(list.get(i));
			}
		}
		// index counts the checked items, so no match gives null rather than an empty string.
		if (index == 0) {
			ids = null;
		}
		return ids;
	}

	/**
	 * Unchecks every item and redraws the list; used when leaving or entering check mode and after
	 * a bookmark.
	 */
	private void clearCheck() {
		int len = newsList.size();
		for (int i = 0; i < len; i++) {
			newsList.get(i).setChecked(false);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void callSelectStatus(List<NewsData> list) {
		boolean listCheckStatus = getListCheckStatus(list);
		isClick = false;
		allCheck.setChecked(listCheckStatus);
		isClick = true;
	}

	/**
	 * True only when no item is unchecked, which also makes an empty list count as all checked.
	 */
	private boolean getListCheckStatus(List<NewsData> list) {
		boolean result = true;
		int len = list.size();
		for (int i = 0; i < len; i++) {
			if (!list.get(i).isChecked()) {
				result = false;
				break;
			}
		}
		return result;
	}

	/**
	 * The handle is not cleared after cancelling, so a later call cancels the same finished or
	 * cancelled request again.
	 */
	private void requestCancel() {
		if (cancelable != null) {
			cancelable.cancel();
		}
	}

}
