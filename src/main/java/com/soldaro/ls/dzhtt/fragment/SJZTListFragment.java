/*
 * Shows the user's topics in a swipeable, pull-to-refresh list loaded page by page from a server,
 * and lets the user open one to edit it, add a new one, or swipe one away to delete it after
 * confirming. Pulling the header or resuming the fragment sets page to 1 and calls getData. Its
 * callback clears the list on page 1, appends the parsed rows, sets isAdd once the listed count
 * reaches the server's total, and notifies the adapter. Pulling the footer asks for the next page
 * unless isAdd is set. onViewCreated must run first, because it builds url and wires the views
 * that the callbacks use.
 */
package com.soldaro.ls.dzhtt.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.soldaro.ls.dzhtt.adapter.SJZTLIstAdapter;
import com.soldaro.ls.dzhtt.config.Confign;
import com.soldaro.ls.dzhtt.util.Constants;
import com.soldaro.ls.dzhtt.util.DisplayUtil;
import com.soldaro.ls.dzhtt.util.LogUtils;
import com.soldaro.ls.dzhtt.util.OtherUtil;
import com.soldaro.ls.dzhtt.util.SharedPreXML;
import com.soldaro.ls.dzhtt.util.ToastUtil;
import com.soldaro.ls.dzhtt.util.XUtils;
import com.soldaro.ls.dzhtt.util.XUtilsResult;
import com.soldaro.ls.dzhtt.view.PullToRefreshView;
import com.soldaro.ls.wy.activity.R;
import com.soldaro.ls.wy.activity.ShJZhTUpdActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to both ends of the PullToRefreshView, so header and footer pulls land in
 * onHeaderRefresh and onFooterRefresh below.
 */
public class SJZTListFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	private SwipeMenuListView listView;
	private SJZTLIstAdapter adapter;
	private PullToRefreshView toRefreshView;
	private SharedPreXML xml=SharedPreXML.getInstance();
	private boolean isMainPage=false;
	/**
	 * Shared by the adapter and every callback: rows are added in getData and removed by delete,
	 * and a row's position here is the position the list view reports.
	 */
	private ArrayList<HashMap<String, String>> list=new ArrayList<HashMap<String,String>>();
	/**
	 * Starts at 0, but a header refresh sets it to 1 before any request, so page numbers sent are
	 * 1, 2, 3 and so on.
	 */
	private int page=0;
	private String url;
	/**
	 * True once list.size() reaches the total the server reports; it then blocks further footer
	 * loads.
	 */
	public boolean isAdd=false;
	private OnBackToPre onBackToPre;//后退接口
	//删除事件
	private SwipeMenuCreator creator = new SwipeMenuCreator() {

		@Override
		public void create(SwipeMenu menu) {
			// create "delete" item
			SwipeMenuItem openItem = new SwipeMenuItem(
					getActivity());

			// set item background
			openItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
					0x3F, 0x25)));
			// set item width
			openItem.setWidth(DisplayUtil.dip2px(getActivity(), 80));
			// set item title
			openItem.setTitleSize(18);
			openItem.setTitleColor(Color.WHITE);
			openItem.setTitle("删除");
			// add to menu
			menu.addMenuItem(openItem);
		}
	};
	private int used;

	public void setOnBackToPre(OnBackToPre onBackToPre) {
		this.onBackToPre = onBackToPre;
	}
	public static SJZTListFragment newInstance() {
		return new SJZTListFragment();
	}
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// The shared popup view is shown while this list is on screen and hidden again by the back
		// button.
		CustomFragment.pop_show.setVisibility(View.VISIBLE);
		return inflater.inflate(R.layout.sjzt_fragment_new, null);
	}
	@Override
	public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		TextView nav_title=(TextView) view.findViewById(R.id.nav_title);
		nav_title.setText("专题列表");
		listView=(SwipeMenuListView)view.findViewById(R.id.listView);
		listView.setMenuCreator(creator);
		view.findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomFragment.pop_show.setVisibility(View.GONE);
				// setOnBackToPre must have been called before the back button is tapped, since the
				// listener is used here without a check.
				onBackToPre.onback();//页面返回必须调用的方法
			}
		});
		// pageNo is left empty at the end so a page number can be appended; url+2 asks for the
		// second block of 100 topics.
		url=Confign.urlTop+"topic/listTopic?userId="+xml.getString("userId")+"&comboid="+xml.getString("comboid")+"&machineCode="+xml.getString("macid")+"&pageSize=100"+"&pageNo=";
		adapter=new SJZTLIstAdapter(getActivity(),list);
		listView.setAdapter(adapter);
		//下拉刷新
		toRefreshView = (PullToRefreshView) view.findViewById(R.id.pullto);
		toRefreshView.setOnHeaderRefreshListener(this);
		toRefreshView.setOnFooterRefreshListener(this);
		toRefreshView.setVisibility(View.VISIBLE);
		view.findViewById(R.id.imageView1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),ShJZhTUpdActivity.class);
				intent.putExtra("title", "添加专题");
				intent.putExtra("id", "1");
				// Started without a result code, so a newly added topic appears through the reload
				// in onResume instead of through onActivityResult.
				startActivity(intent);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent=new Intent(getActivity(),ShJZhTUpdActivity.class);
				intent.putExtra("title", "修改专题");
				intent.putExtra("id", list.get(position).get("id"));//从列表得到的id
				// Request code 88 is matched in onActivityResult to reload the list after an edit.
				startActivityForResult(intent, 88);
			}
		});
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu,
										int index) {
				delbtnClick(position);
			}
		});
		list.clear();
		// Only when both isMainPage and the stored isBuy flag are true does this start a refresh
		// and show the prompt popup.
		if (isMainPage&&xml.getBoolean("isBuy")) {
			//下拉刷新
			toRefreshView.headerRefreshing();
			//提示
			OtherUtil.PopPrompt(getActivity(), xml,R.drawable.pop_dzyq_ts,"pop_dzyq","1");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every return to the fragment, including from the add and edit screens, reloads from page
		// 1.
		headerRefreshing();
	}

	/**自动刷新*/
	public void headerRefreshing() {
		toRefreshView.headerRefreshing();
	}
	//删除
	private void delbtnClick(final int index) {
		// 添加弹窗
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setTitle("提示");
		alert.setMessage("确定要删除该项?");
		alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// This local url is the delete request and shadows the list url field, which stays
				// unchanged; index is the swiped row's position when the dialog opened.
				String url=Confign.urlTop+"topic/deleteTopic?id="+list.get(index).get("id")+"&userId="+xml.getString("userId")+"&machineCode="+xml.getString("macid");
				LogUtils.showLog(url);
				XUtils.addDialogSend(getActivity(), url, "正在删除...", false, false, new XUtilsResult() {
					@Override
					public void onResult(String result) {
						// Set before the result is checked, so it is raised after every reply,
						// successful or not.
						Constants.topicChildRefresh=true;
						try {
							if(result!=null){
								JSONObject obj=new JSONObject(result);
								if("200".equals(obj.optString("code"))){
									// The row is dropped locally rather than reloaded, and isAdd
									// is cleared so the next footer pull may ask the server again.
									list.remove(index);
									isAdd=false;
									adapter.notifyDataSetChanged();
									Constants.topicChildCont--;
								}else{
									ToastUtil.popupMessage(getActivity(), "删除失败");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.popupMessage(getActivity(), "删除失败");
						}
					}
				});
			}
		});
		alert.setNegativeButton("取消", null);
		AlertDialog dialog = alert.create();
		dialog.show();
	}
	/**
	 * 主要获取列表内容的方法
	 */
	private void getData(String url){
		LogUtils.showLog(url);
		XUtils.addSend(getActivity(), url, new XUtilsResult() {
			@Override
			public void onResult(String result) {
				// Both indicators are closed whichever pull started the request, so a reply always
				// ends the spinner.
				toRefreshView.onHeaderRefreshComplete();
				toRefreshView.onFooterRefreshComplete();
				try {
					if(result!=null){
						JSONObject obj=new JSONObject(result);
						if(obj!=null){
							// The list is cleared only when the reply arrives, so old rows stay
							// visible while page 1 loads.
							if(page==1){//首页时，刷新页面
								list.clear();
							}
							JSONArray ary= obj.getJSONObject("data").getJSONArray("list");
							// used holds the size of the latest page; with the rows already listed it
							// gives topicChildCont the number of topics listed in all.
							used=ary.length();
							//专题的个数
							Constants.topicChildCont=list.size()+used;
							for (int i = 0; i < ary.length(); i++) {
								HashMap<String, String> map=new HashMap<String, String>();
								JSONObject json=ary.getJSONObject(i);
								// The name is padded with a space on each side before it is stored
								// as the row title.
								map.put("title", " "+json.getString("name")+" ");
								map.put("id", json.getString("id"));
								map.put("summary", json.getString("abstruct"));
								map.put("createTime", json.getString("createTime"));
								map.put("endTime", json.getString("endTime"));
								map.put("startTime", OtherUtil.getTime(json.getString("startTime"),"yyyy-MM-dd"));
								JSONObject jsonMap=json.getJSONObject("dayMap");
								map.put("type1", jsonMap.getString("type1"));
								map.put("type2", jsonMap.getString("type2"));
								map.put("type3", jsonMap.getString("type3"));
								map.put("type4", jsonMap.getString("type4"));
								map.put("type5", jsonMap.getString("type5"));
								map.put("type6", jsonMap.getString("type6"));
								map.put("type7", jsonMap.getString("type7"));
								// The summed view count is stored under both countType and time.
								String counType=getCounType(jsonMap)+"";
								//总观看次数
								map.put("countType",counType);
								map.put("time",counType);
								list.add(map);
							}
							// The message field is read as the total number of topics. With 100
							// rows listed and a message of 250, isAdd stays false and the next
							// footer pull asks for page 2.
							if(list.size()<obj.getInt("message")){
								isAdd=false;
							}else{
								isAdd=true;
							}
							adapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.popupMessage(getActivity(), "解析失败");
				}
			}
		});
	}
	private int getCounType(JSONObject jsonMap) throws NumberFormatException,
			JSONException {
		// Adds the seven daily counts. For values 3, 0, 5, 1, 0, 2 and 4 it returns 15. Each value
		// must be an integer string, or parseInt throws NumberFormatException.
		return Integer.parseInt(jsonMap.getString("type1"))+
				Integer.parseInt(jsonMap.getString("type2"))+
				Integer.parseInt(jsonMap.getString("type3"))+
				Integer.parseInt(jsonMap.getString("type4"))+
				Integer.parseInt(jsonMap.getString("type5"))+
				Integer.parseInt(jsonMap.getString("type6"))+
				Integer.parseInt(jsonMap.getString("type7"));
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Once every topic is listed (isAdd) there is no further page to ask for.
		if(isAdd){
			view.onFooterRefreshComplete();
			return;
		}
		// The page counter is advanced before the request is sent.
		page++;
		getData(url+page);
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		page=1;
		getData(url+page);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must be 88, so the edit screen has to finish with result code 88 to trigger
		// the reload.
		if(resultCode==88&&requestCode==88){
			toRefreshView.headerRefreshing();
		}
	}
	//后退接口
	public  interface OnBackToPre
	{
		public void onback();
	}
}
