/*
 * Shows a paged news list for one channel, loaded ten items at a time through XUtils requests. A
 * pull refresh resets the page and builds the URL prefix from the channel and city, and a bottom
 * load reuses that prefix with the next page number; both go through getData, which replaces or
 * appends to the list the adapter shows. Tapping a row opens NewsDetailActivity with that item and
 * a copy of the whole list. For channel 4, the first time the page becomes visible it runs a
 * one-time location lookup, may offer to switch region, saves the choice in SharedPreXML and
 * reloads through refreshPage.
 */
package com.soldaro.ls.dzhtt.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.soldaro.ls.dzhtt.adapter.NewsCommonAdapter;
import com.soldaro.ls.dzhtt.bean.news.NewsData;
import com.soldaro.ls.dzhtt.bean.news.NewsEntity;
import com.soldaro.ls.dzhtt.config.Confign;
import com.soldaro.ls.dzhtt.util.Constants;
import com.soldaro.ls.dzhtt.util.LogUtils;
import com.soldaro.ls.dzhtt.util.SharedPreXML;
import com.soldaro.ls.dzhtt.util.ToastUtil;
import com.soldaro.ls.dzhtt.util.XUtils;
import com.soldaro.ls.dzhtt.util.XUtilsResult;
import com.soldaro.ls.dzhtt.view.MyListView;
import com.soldaro.ls.wy.activity.NewsDetailActivity;
import com.soldaro.ls.wy.activity.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class RDXWFragment extends Fragment{
	private MyListView listView;
	/**
	 * Request prefix ending in "pageNo=", with the page number appended on each call; it is set by
	 * onRefresh or refreshPage, and onLoad reuses it unchanged.
	 */
	private String url;
	/**
	 * getData reads this to decide between clearing and appending, so it must be set before the
	 * request is sent.
	 */
	private int page = 1;// 页码
	private String channelid = "1";//频道id --默认时    1
	private NewsCommonAdapter newsAdapter;
	private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	/**
	 * The same instance is handed to the adapter in onCreate, so getData changes it in place and
	 * then calls notifyDataSetChanged.
	 */
	private List<NewsData> newsList = new ArrayList<NewsData>();
	private SharedPreXML xml = SharedPreXML.getInstance();
	private Callback.Cancelable cancelable;
	/**
	 * Set by setUserVisibleHint and read in onCreateView to decide whether channel 1 refreshes.
	 */
	private boolean isMainPage = false;
	public MyListView getListView() {
		return listView;
	}

	public void setListView(MyListView listView) {
		this.listView = listView;
	}

	private boolean isFreeNav = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created in onCreate so the adapter and newsList already exist when onCreateView attaches
		// them to the list view.
		newsAdapter = new NewsCommonAdapter(newsList, getActivity());

	}

	/**
	 * @param channelid 频道id 默认是   1
	 * @return
	 */
	public static RDXWFragment newInstance(String channelid) {
		Bundle args = new Bundle();
		args.putString("channelid", channelid);
		// City "11" is the same id the code falls back to when no city or region is known.
		args.putString("city", "11");
		RDXWFragment instance = new RDXWFragment();
		instance.setArguments(args);
		return instance;
	}

	/**
	 * @param channelid 频道id 默认是   1
	 * @param city 用户看到的 城市id 默认是   11 （北京）
	 * @return
	 */
	public static RDXWFragment newInstance(String channelid,String city) {
		Bundle args = new Bundle();
		args.putString("channelid", channelid);
		args.putString("city", city);
		RDXWFragment instance = new RDXWFragment();
		instance.setArguments(args);
		return instance;
	}

	/**
	 * city 用户看到的 城市id 北京  11
	 */
	private String city;
	
	
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Arguments are read on every view creation; without them channelid keeps its default "1"
		// and city stays null.
		Bundle arguments = getArguments();
		if (null != arguments) {
			channelid = arguments.getString("channelid");
			city = arguments.getString("city");
		}
		
		View view = inflater.inflate(R.layout.rdxw_fragment, null);
		listView = (MyListView) view.findViewById(R.id.mListView);
		listView.setAdapter(newsAdapter);
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Page 1 tells getData to clear the old items when the response arrives.
				page = 1;
				if(channelid.equals("1") || channelid.equals("2")){
					// Channels 1 and 2 send their own channel id to findCrawlerByPage.
					url = Confign.newsUrl+"hotnews/findCrawlerByPage?channelid="+channelid+"&machineCode="+xml.getString("macid")+"&pageSize=10&pageNo=";
				}
				// Channel 4 sends the city id as the channel id; a null or empty city becomes
				// "11".
				if(channelid.equals("4")){
					if(city==null || "".equals(city)){
						city = "11";
					}
					// The endpoint depends on the city id's length: "11" has two characters and
					// goes to findHotnews, while an id longer than three characters goes to
					// findCrawlerByPage.
					if (city.length() > 3) {
						url = Confign.newsUrl+"hotnews/findCrawlerByPage?channelid="+city+"&machineCode="+xml.getString("macid")+"&pageSize=10&pageNo=";
					} else {
						url = Confign.newsUrl+"hotnews/findHotnews?channelid="+city+"&machineCode="+xml.getString("macid")+"&pageSize=10&pageNo=";
					}
				}
				LogUtils.showLog(url+page);
				getData(url+page);
			}
		});
		listView.setonLoadListener(new MyListView.OnLoadListener() {
			
			@Override
			public void onLoad(LinearLayout mLoadLayout) {
				// Cleared before loading and set true again in getData only when a non-empty page
				// arrives.
				listView.isBoottomRefresh = false;
				// After page 1 has loaded, this requests url+"2", and so on.
				page ++ ;
				getData(url+page);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
											long arg3) {
				Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
				// Channel 1 gets "rdxw" here, and the else branch below puts "rdxw" again only
				// when isFreeNav is true.
				if (channelid.equals("1")) {
					intent.putExtra("type", "rdxw");
				}
				if(channelid.equals("4")){
					intent.putExtra("type", "dyyq");//地域圈 频道id 为 4
				} else if(channelid.equals("2")){
					intent.putExtra("type", "zwdt");//政务动态  频道id 为 2
				} else {
					if (isFreeNav) {//轻松一下
						intent.putExtra("type", "rdxw");
					}
				}
				//点击时 position = (arg2-1)
				intent.putExtra("arg2", arg2-1);
				//传递 选择的对象
				intent.putExtra("data", (Serializable) newsList.get(arg2-1));
				//集合大小
				intent.putExtra("size", newsList.size());
				// A new ArrayList is passed, so the extra is an ArrayList holding the current
				// items rather than newsList itself.
				intent.putExtra("list", new ArrayList<>(newsList));
				startActivityForResult(intent, 0);
			}
		});
		//如果是主页 热点新闻  刷新
		if (isMainPage && channelid.equals("1")) {
			listView.startRefresh();
		}
		// When the view is rebuilt with items already loaded, a count that is a multiple of ten
		// means the last page was full, so bottom loading is re-enabled. For example, 20 items
		// re-enable it and 15 do not.
		if(newsList.size() > 0 && newsList.size()%10==0){
			listView.isBoottomRefresh = true;
		}
		// An empty list always triggers a refresh, even when the main-page refresh above has
		// already started one.
		if(newsList.size() == 0){
			listView.startRefresh();
		}
		
		
		return view;
	}
	

	/**
	 * 城市定位
	 */
	private void getLocation(){
		BDLocationListener myListener = new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Set before the result is checked, so setUserVisibleHint does not start another
				// lookup whatever the outcome.
				Constants.hasGetLocation = 1;
				// Only GPS or network fixes are used; any other result type goes to the
				// stored-region fallback below.
				if (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation) {
					String cityName = location.getCity();
					if (cityName != null) {
						String url = Confign.newsUrl+"hotnews/findRegion?machineCode="+xml.getString("macid");
						XUtils.addSend(getActivity(), url, new XUtilsResult() {
							@Override
							public void onResult(String result) {
								try {
									if(result != null){
										JSONObject obj = new JSONObject(result);
										if(obj != null){
											// getJSONArray throws JSONException when "data" is
											// missing, which leads to the fallback in the catch
											// block.
											JSONArray array = obj.getJSONArray("data");
											//成功去定位       失败以后去取用户选中的地域 ，没有的话吧暂定北京
											if (xml.getString("dyyq_dyname") != null && (!"".equals(xml.getString("dyyq_dyname").trim()))) {
												HomeFragment.dyNameTextView.setText(xml.getString("dyyq_dyname"));
											}
											for (int i = 0; i < array.length(); i++) {
												JSONObject object = array.getJSONObject(i);
												// A region matches when its abbreviation appears
												// inside the located city name; the break after the
												// dialog means only the first match is offered.
												if (cityName.indexOf(object.getString("regionabbr"))>=0) {
													// If the saved location already equals the matched
													// region, the method returns without prompting.
													if (xml.getString("user_location_name") != null && (!"".equals(xml.getString("user_location_name").trim()))) {
														 if (xml.getString("user_location_name").equals(object.getString("regionabbr"))) {
															return;
														}
													}
													AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
													builder.setTitle("提示");
													builder.setMessage("系统定位到您在" + object.getString("regionabbr")+"，需要切换至"+object.getString("regionabbr")+"吗？");
													builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
																@Override
																public void onClick(DialogInterface arg0, int arg1) {
																	try {
																		// Confirming saves the region both as the user's
																		// location and as the selected region, updates the
																		// header label, and reloads the list for that region
																		// id.
																		xml.setString("user_location_name", object.getString("regionabbr"));
																		xml.setString("user_location_id", object.getString("regionid"));
																		xml.setString("dyyq_dyid", object.getString("regionid"));
																		xml.setString("dyyq_dyname", object.getString("regionabbr"));
																		HomeFragment.dyNameTextView.setText(object.getString("regionabbr"));
																		refreshPage(object.getString("regionid"));
																	} catch (JSONException e) {
																		e.printStackTrace();
																	}
																}
															});
												    // Cancel only closes the dialog; nothing is saved.
												    builder.setNegativeButton("取消",null);
												    AlertDialog create = builder.create();
												    create.show();
												    break;
												}
											}
										} else {
											//失败以后去取用户选中的地域 ，没有的话吧暂定北京
											if (xml.getString("dyyq_dyname")!=null && (!"".equals(xml.getString("dyyq_dyname").trim()))) {
												//如果用户改变过地域
												HomeFragment.dyNameTextView.setText(xml.getString("dyyq_dyname"));
											} else {
												//暂定北京地域
												xml.setString("dyyq_dyid", "11");
												xml.setString("dyyq_dyname", "北京");
												HomeFragment.dyNameTextView.setText("北京");
											}
											ToastUtil.popupMessage(getActivity(), "定位失败!");
										}								
									}							
								} catch (JSONException e) {
									e.printStackTrace();
									//失败以后去取用户选中的地域 ，没有的话吧暂定北京
									if (xml.getString("dyyq_dyname") != null &&(!"".equals(xml.getString("dyyq_dyname").trim()))) {
										//如果用户改变过地域
										HomeFragment.dyNameTextView.setText(xml.getString("dyyq_dyname"));
									} else {
										//暂定北京地域
										xml.setString("dyyq_dyid", "11");
										xml.setString("dyyq_dyname", "北京");
										HomeFragment.dyNameTextView.setText("北京");
									}
									ToastUtil.popupMessage(getActivity(), "定位失败!");
								}
							}
						});
					}
					//失败以后去取用户选中的地域 ，没有的话吧暂定北京
				} else {
					// Fallback: show the stored region name if there is one; otherwise store id
					// "11" with the name 北京.
					if (xml.getString("dyyq_dyname") != null && (!"".equals(xml.getString("dyyq_dyname").trim()))) {
						//如果用户改变过地域
						HomeFragment.dyNameTextView.setText(xml.getString("dyyq_dyname"));
					} else {
						//暂定北京地域
						xml.setString("dyyq_dyid", "11");
						xml.setString("dyyq_dyname", "北京");
						HomeFragment.dyNameTextView.setText("北京");
					}
					Toast.makeText(getActivity(), "定位失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
		// The client is kept in a field so onDestroy can stop it.
		mLocationClient = new LocationClient(getActivity());
		mLocationClient.registerLocationListener(myListener);
		initLocation();
		mLocationClient.start();
	}
	
	private LocationClient mLocationClient = null;
	private void initLocation(){
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
		option.setCoorType("bd09ll");//设置返回的定位结果坐标系
		int span=0;
		option.setScanSpan(span);//设置发起定位请求的间隔
		option.setIsNeedAddress(true);//设置是否需要地址信息
		option.setOpenGps(true);//设置是否使用gps
		option.setLocationNotify(false);//设置是否当gps有效时按照1S1次频率输出GPS结果
		option.setIsNeedLocationDescribe(true);//设置是否需要位置语义化结果
		option.setIsNeedLocationPoiList(true);//设置是否需要POI结果
		option.setIgnoreKillProcess(true);//设置是否在stop的时候杀死定位服务进程
		option.SetIgnoreCacheException(false);//设置是否收集CRASH信息
		option.setEnableSimulateGps(false);//设置是否需要过滤gps仿真结果
		mLocationClient.setLocOption(option);
	}
	
	private void getData(String url) {
		LogUtils.showLog(url);
		// Only the most recent request is kept, so requestCancel can cancel only that one.
		cancelable = XUtils.addSend(getActivity(), url, new XUtilsResult() {
			@Override
			public void onResult(String result) {
				if(result != null){
					NewsEntity newsEntity = NewsEntity.parse(result);
					// Any code other than "200" leaves the list unchanged, and the server's
					// message is shown.
					if(newsEntity != null && TextUtils.equals(newsEntity.getCode(),"200")){
						List<NewsData> data = newsEntity.getData();
						// Page 1 means a pull-to-refresh or a city switch, so the old items are
						// replaced, even by an empty page. Any higher page comes from onLoad and
						// is appended. An empty or missing data list does not re-enable bottom
						// loading.
						if(page == 1){
							newsList.clear();
						}
						if(data != null && data.size() != 0){
							newsList.addAll(data);
							if (data.size() != 0) {
								listView.isBoottomRefresh = true;
							}
						}
						newsAdapter.notifyDataSetChanged();
					}else if(newsEntity != null){
						ToastUtil.popupMessage(getActivity(),newsEntity.getMessage());
					}

				}
				// Both completion calls run after every callback, including null results and error
				// codes, so the refresh and load indicators always end.
				listView.onRefreshComplete();
				listView.onLoadComplete();
			}
			
		});
	}


	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The location lookup starts only when channel 4 becomes visible and no lookup has run
		// yet; becoming hidden cancels any in-flight request.
		if (isVisibleToUser) {// 首页
			isMainPage = true;
		if("4".equals(channelid) && Constants.hasGetLocation==0){
			getLocation();
		}
		} else {
			isMainPage = false;
			requestCancel();
		}
	}
	
	/**
	 * 地域圈  页 去切换城市时  修改 列表的 地址  
	 * @param city
	 */
	public void refreshPage(String city){
		// A null or empty id falls back to "11".
		if(city==null || "".equals(city)){
			city = "11";
		}
		// Cancelled before the URL changes, so a pending response for the old region is dropped.
		requestCancel();
		// This URL has no machineCode and always uses findHotnews, whatever the length of the city
		// id.
		url = Confign.newsUrl+"hotnews/findHotnews?channelid="+city+"&pageSize=10&pageNo=";
		this.city = city;
		LogUtils.showLog("refreshPage  url=  " + url);
		// listView is null until onCreateView has run; before that, only url and city are updated.
		if (listView != null) {
			listView.startRefresh();
		}
		
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels any pending request so its callback does not touch the list after the fragment
		// is destroyed, and stops the location client.
		requestCancel();
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
	}
	
	/**
	 * xutils取消请求
	 */
	private void requestCancel(){
		// Only the request stored in cancelable is cancelled; requests started earlier are not
		// tracked.
		if (cancelable != null) {
			cancelable.cancel();
		}
	}
}
