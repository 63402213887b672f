/*
 * Shows the user's saved news items in a pull-to-refresh list that loads more pages on demand, and
 * lets the user select and delete items. onCreate builds the list URL once from the stored user id
 * and machine code. getData appends a page number, fetches that page and merges the reply into
 * newsList, which the adapter and the detail screen share. A nav button toggles a selection mode
 * that shows the adapter's checkboxes and a bottom bar with a select-all box and a delete button.
 * The adapter calls callSelectStatus so that the select-all box follows the individual checks.
 */
package com.soldaro.ls.wy.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.soldaro.ls.R;
import com.soldaro.ls.dzhtt.adapter.WDShCAdapter;
import com.soldaro.ls.dzhtt.bean.news.NewsData;
import com.soldaro.ls.dzhtt.bean.news.NewsEntity;
import com.soldaro.ls.dzhtt.config.Confign;
import com.soldaro.ls.dzhtt.util.SharedPreXML;
import com.soldaro.ls.dzhtt.util.ToastUtil;
import com.soldaro.ls.dzhtt.util.XUtils;
import com.soldaro.ls.dzhtt.util.XUtilsResult;
import com.soldaro.ls.dzhtt.view.MyListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WDShCActivity extends AllNavActivity implements
		WDShCAdapter.AllSelectListener {


	private MyListView listView;

	/**
	 * Backing list shared with the adapter; refreshing, paging and deleting all change it in place
	 * and then notify the adapter.
	 */
	private List<NewsData> newsList = new ArrayList<>();
	private WDShCAdapter adapter;
	private String url;
	/**
	 * Page number appended to url. It is reset to 1 on refresh, on resume and after a deletion,
	 * and incremented on each load-more.
	 */
	private int page = 1;
	private SharedPreXML xml = SharedPreXML.getInstance();
	private RelativeLayout buttomlaLayout;
	private CheckBox allCheck;
	private Button deleteButton;
	/**
	 * Set false by callSelectStatus while it syncs the select-all box, so that change does not
	 * rewrite every item's checked state.
	 */
	private boolean isClick = true;
	private Button navMove;
	/**
	 * Items that the last getCheckedId call found checked; they are removed from newsList once a
	 * deletion succeeds.
	 */
	private List<NewsData> checkedNews = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewWithBack(R.layout.wdsc,"收藏");
		// Ends with pageNo= so each request only appends the page number; for example, url + 2
		// asks for the second page.
		url = Confign.urlTop + "attentionInfo/findAttentionInfoByUserId?userId="
				+ xml.getString("userId") + "&machineCode="
				+ xml.getString("macid") + "&pageNo=";

		navMove = (Button)findViewById(R.id.nav_move);
		listView = (MyListView) findViewById(R.id.mListView);
		buttomlaLayout = (RelativeLayout) findViewById(R.id.buttom);
		allCheck = (CheckBox) findViewById(R.id.checkBox1);
		deleteButton = (Button) findViewById(R.id.button1);

		adapter = new WDShCAdapter(this, newsList, true);
		listView.setAdapter(adapter);
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				page = 1;
				getData(url + page);
			}
		});

		navMove.setVisibility(View.VISIBLE);
		navMove.setText("选择");
		navMove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button's text doubles as the mode flag. "选择" means selection mode is off, so
				// pressing the button turns it on, and any other text turns it off. In both
				// branches clearCheck notifies the adapter, which redraws the rows with the new
				// checkbox visibility.
				if (TextUtils.equals(navMove.getText().toString(), "选择")) {
					navMove.setText("完成");
					adapter.isCheckBoxShow = true;
					clearCheck();
					buttomlaLayout.setVisibility(View.VISIBLE);
				} else {
					navMove.setText("选择");
					adapter.isCheckBoxShow = false;
					clearCheck();
					buttomlaLayout.setVisibility(View.GONE);
				}
			}
		});

		allCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Skipped when callSelectStatus changes the box; otherwise unchecking select-all
				// because one item was unchecked would clear every item.
				if (isClick) {
					int len = newsList.size();
					for (int i = 0; i < len; i++) {
						newsList.get(i).setChecked(isChecked);
					}
					adapter.notifyDataSetChanged();
				}
			}
		});
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null result means nothing is checked. The call also fills checkedNews, which
				// is used for the local removal after success.
				final String checkedId = getCheckedId(newsList);
				if (checkedId == null){
					ToastUtil.popupMessage(getApplicationContext(),"没有待删除选项");
					return;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(
						WDShCActivity.this);
				builder.setTitle("提示");
				builder.setMessage("确定删除?");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// checkedId keeps a trailing comma; for example, items with ids 5
								// and 9 give id=5,9,
								String deleteUrl = Confign.urlTop + "attentionInfo/deleteAttentionInfo?id="
										+ checkedId + "&userId=" + xml.getString("userId") + "&machineCode="
										+ xml.getString("macid");
								XUtils.addDialogSend(WDShCActivity.this, deleteUrl, "正在删除...", false, false, new XUtilsResult() {
									@Override
									public void onResult(String result) {
										// Only a reply with code "200" counts as success.
										if (result != null){
											JSONObject obj = null;
											try {
												obj = new JSONObject(result);
												if ("200".equals(obj.optString("code"))){
													// Removes the deleted items locally, leaves
													// selection mode, then reloads page 1 from the
													// server.
													newsList.removeAll(checkedNews);
													adapter.isCheckBoxShow = false;
													navMove.setText("选择");
													buttomlaLayout.setVisibility(View.GONE);
													page = 1;
													getData(url + page);
													// isClick is true here, so the select-all listener
													// runs and unchecks every remaining item.
													allCheck.setChecked(false);
												}
											} catch (JSONException e) {
												e.printStackTrace();
												ToastUtil.popupMessage(WDShCActivity.this, "删除失败");
											}

										}
									}
								});
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Cancelling unchecks select-all, and through its listener that
								// also unchecks every item.
								allCheck.setChecked(false);
							}
						});
				builder.create().show();

			}
		});

		listView.setonLoadListener(new MyListView.OnLoadListener() {
			@Override
			public void onLoad(LinearLayout mLoadLayout) {
				// Blocks further load-more until getData sees the total reach a multiple of ten
				// again.
				listView.isBoottomRefresh = false;
				page++;
				getData(url + page);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(WDShCActivity.this,
						NewsDetailActivity.class);
				intent.putExtra("type", "wdsc");
				// Row positions are one ahead of newsList indexes, so row 1 maps to
				// newsList.get(0).
				intent.putExtra("arg2", position - 1);
				intent.putExtra("data", (Serializable) newsList.get(position - 1));
				intent.putExtra("size", newsList.size());
				// Passes an ArrayList copy so that the extra is Serializable.
				intent.putExtra("list", new ArrayList<>(newsList));
				startActivity(intent);
			}
		});
		listView.startRefresh();
		initSelectButton();
	}

	/**
	 * Joins the ids of the checked items, each followed by a comma: checked ids 3 and 7 give
	 * "3,7,". Returns null when no item is checked, and refills checkedNews with the checked
	 * items.
	 */
	private String getCheckedId(List<NewsData> list){
		String result = "";
		int count = 0;
		int len = list.size();
		checkedNews.clear();
		for (int i = 0; i < len; i++){
			if (newsList.get(i).isChecked()){
				count++;
				result += list.get(i).getAttentionInfoId();
				result += ",";
				checkedNews.add(list.get(i));
			}
		}

		if (count == 0){
			result = null;
		}
		return result;
	}

	private void clearCheck() {
		int len = newsList.size();
		for (int i = 0; i < len; i++) {
			newsList.get(i).setChecked(false);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Fetches one page and merges it into newsList. Whatever the reply, it then updates the select
	 * button and ends both the refresh and the load-more indicators.
	 */
	private void getData(String url) {
		XUtils.addSend(this, url, new XUtilsResult() {
			@Override
			public void onResult(String result) {
				if (result != null) {
					NewsEntity newsEntity = NewsEntity.parse(result);
					if (newsEntity != null) {
						List<NewsData> data = newsEntity.getData();
						// A first page that the server answers replaces the list, even when it is
						// empty, and later pages append to it.
						if (page == 1 && "200".equals(newsEntity.getCode())) {
							newsList.clear();
						}
						if (data == null || data.size() == 0) {
						} else {
							newsList.addAll(data);
							// Load-more is re-enabled only when the total is a multiple of 10. A
							// total of 23 stops further loading, while 20 or 30 allows it.
							if (newsList.size() % 10 == 0) {
								listView.isBoottomRefresh = true;
							}
						}
						adapter.notifyDataSetChanged();
					}
				}
				// Runs even when the request or the parse fails, so the list view does not stay in
				// its refreshing or loading state.
				initSelectButton();
				listView.onRefreshComplete();
				listView.onLoadComplete();
			}
		});
	}

	/**
	 * Hides the select button while there is nothing to select.
	 */
	private void initSelectButton(){
		if (newsList.size() == 0){
			navMove.setVisibility(View.GONE);
		}else {
			navMove.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from the first page on every return to the screen, including the first start, so
		// that a page loaded before is not appended again.
		page = 1;
		getData(url + page);
	}

	@Override
	public void callSelectStatus(List<NewsData> list) {
		boolean b = getListCheckStatus(list);
		isClick = false;
		allCheck.setChecked(b);
		isClick = true;
	}

	/**
	 * Returns true only if no item is unchecked, so an empty list yields true.
	 */
	private boolean getListCheckStatus(List<NewsData> list){
		boolean b = true;
		int len = list.size();
		for (int i = 0; i < len; i++){
			if (!list.get(i).isChecked()){
				b = false;
				break;
			}
		}
		return b;
	}
}
