/*
 * Points screen: a header shows the user's balance, and a two-page pager holds a tasks page and a
 * history page. The login flag in SharedPreXML is read in onCreate and decides the rest. A
 * logged-out user has the balance hidden and the history tab opens Login. A logged-in user has the
 * balance requested from the server with limited retries, and the history fetched once. The
 * history reply becomes rows of maps in the shared list that JFAdapter displays.
 */
package com.soldaro.ls.wy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaro.ls.dzhtt.adapter.DZhYQPagerView;
import com.soldaro.ls.dzhtt.adapter.JFAdapter;
import com.soldaro.ls.dzhtt.config.Confign;
import com.soldaro.ls.dzhtt.util.Constants;
import com.soldaro.ls.dzhtt.util.LogUtils;
import com.soldaro.ls.dzhtt.util.OtherUtil;
import com.soldaro.ls.dzhtt.util.SharedPreXML;
import com.soldaro.ls.dzhtt.util.ToastUtil;
import com.soldaro.ls.dzhtt.util.XUtils;
import com.soldaro.ls.dzhtt.util.XUtilsResult;
import com.soldaro.ls.dzhtt.view.ViewPagerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分
 */
public class JFActivity extends Activity {
	private TextView taskTextView,mingxiTextView,mypoint,textView4;
	private RelativeLayout pointLayout;
	
	private ViewPagerView viewPager;// viewpager对象
	private ArrayList<View> pageViews;// 存放View的集合；
	private JFAdapter adapter;
	private SharedPreXML xml=SharedPreXML.getInstance();
	// Failed replies in a row for getMypoint; the points are asked for again at most three times.
	private int pointRetries;
	/**
	 * Shared with JFAdapter. After a parsed history reply, row 0 holds the column labels and later
	 * rows hold one record each.
	 */
	private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop_jf);
		taskTextView = (TextView) findViewById(R.id.textView1);
		mingxiTextView = (TextView) findViewById(R.id.textView2);
		mypoint=(TextView) findViewById(R.id.mypoint);
		pointLayout=(RelativeLayout) findViewById(R.id.pointlinear);
		
		mypoint=(TextView) findViewById(R.id.mypoint);
		// textView4 must be looked up before getMypoint runs, because getMypoint attaches its
		// click listener.
		textView4=(TextView) findViewById(R.id.textView4);

		getMypoint();
		
		View view01 = LayoutInflater.from(this).inflate(R.layout.jifen_task, null);
		View view02 = LayoutInflater.from(this).inflate(R.layout.jifen_mingxi, null);
		listView = (ListView) view02.findViewById(R.id.listView);
		adapter = new JFAdapter(this, list);
		listView.setAdapter(adapter);

		pageViews = new ArrayList<View>();
		viewPager = (ViewPagerView) findViewById(R.id.pager);
		viewPager.setEnabled(false);
		// With only two pages, a limit of 2 keeps both page views alive, so the history list is
		// never rebuilt.
		viewPager.setOffscreenPageLimit(2);
		pageViews.add(view01);
		pageViews.add(view02);
		

		viewPager.setAdapter(new DZhYQPagerView(pageViews));
		viewPager.addOnPageChangeListener(pageListener);
		
		taskTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(0);
				taskTextView.setTextColor(getResources().getColor(R.color.textred));
				mingxiTextView.setTextColor(getResources().getColor(R.color.textblack));
			}
		});
		
		// The flag is read once here, so logging in elsewhere does not change these listeners
		// until the screen is recreated.
		if(!xml.getBoolean("isLogin")){
			mingxiTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(JFActivity.this,Login.class);
					startActivity(intent);
					// Finishing here means coming back from Login does not return to this screen.
					JFActivity.this.finish();

				}
			});	
		}else {
			mingxiTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(1);
					taskTextView.setTextColor(getResources().getColor(R.color.textblack));
					mingxiTextView.setTextColor(getResources().getColor(R.color.textred));
				}
			});	
			// History is loaded only for logged-in users and only once, from onCreate.
			getData();
		}
		
	}
	
	/**
	 * When logged in, links textView4 to BuyPointsActivity and requests the balance. Otherwise it
	 * hides the whole balance area.
	 */
	private void getMypoint(){
		if(xml.getBoolean("isLogin")){
		textView4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent intent=new Intent(JFActivity.this, com.soldaro.ls.wy.activity.BuyPointsActivity.class); 
				 startActivity(intent);
				 finish();
			}
			});	
		String url2=Confign.urlTop+"points/findPointsByUserId?userId="+xml.getString("userId")+"&machineCode="+xml.getString("macid");
		XUtils.addSend(JFActivity.this, url2, new XUtilsResult() {

			@Override
			public void onResult(String result) {
				if(result!=null){
					try {
						JSONObject object=new JSONObject(result);
						if(object!=null){
							// Any code other than "200", or a null result, calls getMypoint again
							// at once, up to three times in a row.
							if (object.getString("code").equals("200")) {
								// Resetting on success gives a later failure a fresh set of
								// retries.
								pointRetries = 0;
								// The balance string is shown with the "积分" suffix and also saved
								// under "points" in SharedPreXML.
								String points=object.getJSONObject("data").getString("points");
								LogUtils.showLog(points);
								if(points!=null){
								mypoint.setText( points+"积分");
								xml.setString("points", points);
								}
							}else if (pointRetries++ < 3) {
								getMypoint();
							}
							// Cleared whenever the reply parses, whether or not the code was
							// "200".
							Constants.pointsRefresh=false;
						}
					} catch (JSONException e) {
						// A malformed reply is only logged and is not retried.
						e.printStackTrace();
					}
				}else if (pointRetries++ < 3) {
					getMypoint();
				}
				
			}
		});
		 
		}else {
			pointLayout.setVisibility(View.GONE);
		}
	}

	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Selecting page 1 switches the pager to disabled again. Tab text colours change only
			// in the tab click handlers, not here.
			viewPager.setCurrentItem(position);
			if (position != 0) {
				if (position == 1) {
					viewPager.setEnabled(false);
				}
			}
		}

		@Override
		public void onPageScrolled(int positionOffset, float position,int positionOffsetPixels) {
			
		}

		@Override
		public void onPageScrollStateChanged(int position) {
		}

	};
	/**
	 * Asks for the user's points history and appends a label row plus one row per record to the
	 * list, then refreshes the adapter.
	 */
	private void getData() {
		String url = Confign.urlTop + "points/findPointsExchangeByUserId?userId="
				+ xml.getString("userId") + "&machineCode=" + xml.getString("macid");
		LogUtils.showLog(url);
		XUtils.addDialogSend(JFActivity.this, url, "正在加载数据", true, false,
				new XUtilsResult() {

					@Override
					public void onResult(String result) {
						if (null != result) {
							try {
								JSONObject obj = new JSONObject(result);
								if (obj != null) {
									// The label row goes in first, so the adapter's first row
									// reads as column titles.
									HashMap<String, String> infomap = new HashMap<String, String>();
									infomap.put("instructions", "事件");
									infomap.put("points", "积分");
									infomap.put("time", "时间");
									list.add(infomap);
									JSONArray array = obj.getJSONObject("data").getJSONArray("list");
									for (int i = 0; i < array.length(); i++) {
										JSONObject object2 = array.getJSONObject(i);
										HashMap<String, String> map = new HashMap<String, String>();
										map.put("instructions", object2.getString("instructions"));
										// Type "0" is shown as a gain and "1" as a loss, so points
										// "50" with type "1" becomes "-50". Any other type leaves
										// no "points" key in that row.
										if ("0".equals(object2.getString("type"))) {
											map.put("points", "+" + object2.getString("points"));
										} else if ("1".equals(object2.getString("type"))) {
											map.put("points", "-" + object2.getString("points"));
										}
										// The server time is reformatted by OtherUtil.getTime with
										// the pattern "MM-dd HH:mm".
										map.put("time", OtherUtil.getTime(object2.getString("time"), "MM-dd HH:mm"));
										list.add(map);
									}
									adapter.notifyDataSetChanged();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// A parse failure shows a toast and closes the screen. A null
								// reply does nothing.
								ToastUtil.popupMessage(JFActivity.this, "解析失败!");
								finish();
							}
						}
					}
				});
	}

	/**
	 * Public with a View argument, so it can serve as a click handler for a back control.
	 */
	public void backClick(View v) {
		finish();
	}
}
