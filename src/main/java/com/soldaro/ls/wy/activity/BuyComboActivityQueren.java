/*
 * Confirmation screen for buying a combo. It shows the chosen combo from the intent extras, then
 * loads the combo catalogue into comboInfo, and then loads the user's current combos. Message 5 on
 * mHandler fires only after the catalogue is stored, because getUserCombo and initUserCombo look
 * up combo details there. The purchase is merged into the user's list, either by extending an
 * owned combo or by starting a new one now, and each entry is rendered with its service period.
 * Tapping "jx" reports the purchase with action "1" and repeats the request until a response
 * arrives.
 */
package com.soldaro.ls.wy.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaro.ls.dzhtt.bean.Combo;
import com.soldaro.ls.dzhtt.config.Confign;
import com.soldaro.ls.dzhtt.util.Constants;
import com.soldaro.ls.dzhtt.util.LogUtils;
import com.soldaro.ls.dzhtt.util.OtherUtil;
import com.soldaro.ls.dzhtt.util.SerializableMap;
import com.soldaro.ls.dzhtt.util.SharedPreXML;
import com.soldaro.ls.dzhtt.util.ToastUtil;
import com.soldaro.ls.dzhtt.util.XUtils;
import com.soldaro.ls.dzhtt.util.XUtilsResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyComboActivityQueren extends AllNavActivity{
	private TextView allPrice;
	private EditText number;
	private Map<String,String> nowCombo;
	private double allPricedou;
	private String comboNumber,prize;
	private SharedPreXML xml = SharedPreXML.getInstance();
	private LayoutInflater inflater;
	private LinearLayout userComboLine,comboLine;
	/**
	 * Catalogue keyed by combo id, filled by getComboInfo. Entries are mutated in place when user
	 * dates are attached, so a comboid missing from the catalogue yields null here.
	 */
	Map<String,Combo> comboInfo = new HashMap<String, Combo>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewWithBack(R.layout.buy_queren, "套餐购买");
		number = (EditText) findViewById(R.id.number);
		allPrice = (TextView) findViewById(R.id.allPrice);
		userComboLine = (LinearLayout) findViewById(R.id.user_combo_line);
		comboLine = (LinearLayout) findViewById(R.id.combo_line);
		inflater  = LayoutInflater.from(getApplicationContext());
		getData();
		getComboInfo();
	}
	
	/**
	 * Expects extras "nowCombo" (a SerializableMap), "number" and "prize". Only one map is put in
	 * the list, so the loop inflates exactly one row into comboLine.
	 */
	private void getData(){
		Bundle bundle = getIntent().getExtras();
		nowCombo = ((SerializableMap) bundle.getSerializable("nowCombo")).getMap();
		comboNumber = bundle.getString("number");
		prize = bundle.getString("prize");
		// prize is divided by 100, so "1500" gives allPricedou 15.0; updatePay multiplies it back
		// before sending.
		allPricedou = Double.parseDouble(prize)/100;
		List<Map<String,String>> maps= new ArrayList<Map<String,String>>();
		maps.add(nowCombo);
		number.setText(comboNumber);
		allPrice.setText(prize);
		for (Map<String,String>map:maps) {
			View convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.buy_item, null, false);
			CheckBox box = (CheckBox) convertView.findViewById(R.id.name);
			// Combo id "4" hides the checkbox but keeps its space, since it is INVISIBLE rather
			// than GONE.
			if ("4".equals(map.get("id"))) {
				box.setVisibility(View.INVISIBLE);
			}else {
				box.setButtonDrawable(R.drawable.ico_xuanzhong);
			}
			TextView comboName = (TextView) convertView.findViewById(R.id.comboName);
			TextView comboInfo = (TextView) convertView.findViewById(R.id.comboInfo);
			TextView comboInfo2 = (TextView) convertView.findViewById(R.id.textView1);
			TextView jg = (TextView) convertView.findViewById(R.id.jg);
			comboName.setText(map.get("name"));
			comboInfo.setText("关键词:"+map.get("keywordnumber"));
			comboInfo2.setText("事件专题" + map.get("topicnumber"));
			// A zero price is shown as "0积分/月"; any other value gets "00" appended, so "3" is
			// shown as "300积分/月".
			if ("0".equals(map.get("price"))) {
				jg.setText(map.get("price")+"积分/月");
			}else {
				jg.setText(map.get("price")+"00积分/月");
			}
			comboLine.addView(convertView);
		}
	}
	
	/**
	 * Created as a field, so it binds to the looper of the thread building the activity, and
	 * getUserCombo runs there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 5:
				getUserCombo();
				break;
			default:
				break;
			}
		};
	};
	public void getUserCombo(){
		String url = Confign.urlTop + "points/findUserByUserId?"
				+ "userId=" + xml.getString("userId")
				+ "&machineCode=" + xml.getString("macid");
		LogUtils.showLog(url);
		XUtils.addDialogSend(BuyComboActivityQueren.this,url, "正在加载...", true, true, new XUtilsResult() {
			
			@Override
			public void onResult(String result) {
				if (result != null) {
					JSONObject obj;
					try {
						obj = new JSONObject(result);
						if (obj != null) {
							// Only platformType "1" reads userCombo; any other value just clears
							// "isBuy" and renders no user combos.
							if(obj.getJSONObject("data").getString("platformType").equals("1")){
								JSONArray recordsArray = obj.getJSONArray("userCombo");
								String comboids = "";
								List<Combo> combos = new ArrayList<Combo>();
								for (int i = 0; i < recordsArray.length(); i++) {
									JSONObject record = recordsArray.getJSONObject(i);
									Combo combo = comboInfo.get(record.getString("comboid"));
									combo.setBegintime(record.getString("begintime"));
									combo.setExpiretime(record.getString("expiretime"));
									// Builds a comma-terminated id list such as "2,3,", which is
									// saved under "comboid".
									comboids = comboids+((JSONObject)recordsArray.get(i)).getString("comboid")+",";
									combos.add(combo);
								}
								initUserCombo(combos);
								xml.setString("comboid", comboids);
							}else {
								xml.setBoolean("isBuy", false);
							}
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtil.popupMessage(BuyComboActivityQueren.this, "解析失败");
						finish();
					}
				}
			}
		});
	}

	/**
	 * If the user already owns the purchased combo, its expiry is pushed back by comboNumber × 30
	 * days. Otherwise the catalogue entry is started now and added. Every combo in the list is
	 * then rendered.
	 */
	private void initUserCombo(List<Combo> combos){
		boolean contain = false;
		for (Combo combo : combos) {
			if (nowCombo.get("id").equals(combo.getId())) {
				contain = true;
				Long expireTimeLong = Long.parseLong(combo.getExpiretime());
				// The 30L keeps the product in long arithmetic: for comboNumber "2" it adds
				// 2×30×24×3600×1000 = 5,184,000,000 ms, which would overflow an int.
				combo.setExpiretime((expireTimeLong+Integer.parseInt(comboNumber)*30L*24*3600*1000l)+"");
				break;
			}
		}
		if (!contain) {
			Combo combo = comboInfo.get(nowCombo.get("id"));
			Long beginL = new Date().getTime();
			combo.setBegintime(beginL.toString());
			Long endLong = beginL+Integer.parseInt(comboNumber)*30L*24*3600*1000l;
			combo.setExpiretime(endLong.toString());
			combos.add(combo);
		}
		for (Combo combo : combos) {
			getMember(combo);
		}
	}
	
	private void getMember(Combo object){
		Long nowDate = new Date().getTime();
		View view = inflater.inflate(R.layout.buy_queren_item, null);
		TextView info = (TextView) view.findViewById(R.id.textView1);
		TextView time = (TextView) view.findViewById(R.id.textView2);
		info.setText(object.getName()+"-"+object.getKeywordnumber()+"个关键词 "+object.getTopicnumber()+"个事件关键词");
		if ("4".equals(object.getId())) {
			time.setText("无使用期限");
		}else {
			time.setText("服务期限:" + OtherUtil.getTime(object.getBegintime(), "yyyy-MM-dd") + " 至 " +  OtherUtil.getTime(object.getExpiretime(), "yyyy-MM-dd"));
		}
		// Remaining days round up: 1.5 days left gives 2. Zero or negative time leaves day at 0,
		// and the "已到期" text then overrides the period text, even for id "4".
		Long cha = Long.parseLong(object.getExpiretime())-nowDate;
		int day = 0;
		
		if(cha > 0){
			day = (int)(cha/(1000*24*3600))+1;
		}
		
		if(day < 1){
			time.setText("服务期限：已到期");
		}
		userComboLine.addView(view);
	}
	
	/**
	 * A null response or a JSON error finishes the activity. Success sends message 5 to start the
	 * user-combo load.
	 */
	private void getComboInfo(){
		String url = Confign.urlTop + "combo/findCombo?machineCode=" + xml.getString("macid");
		XUtils.addSend(BuyComboActivityQueren.this, url, new XUtilsResult() {
			
			@Override
			public void onResult(String result) {
				if (result != null) {
					JSONObject obj;
					try {
						obj = new JSONObject(result);
						if (obj != null) {
							JSONArray array = obj.getJSONArray("data");
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.getJSONObject(i);
								Combo combo = new Combo();
								combo.setId(object.getString("id"));
								combo.setKeywordnumber(object.getString("keywordnumber"));
								combo.setName(object.getString("name"));
								combo.setTopicnumber(object.getString("topicnumber"));
								comboInfo.put(object.getString("id"), combo);
							}
							mHandler.sendEmptyMessage(5);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						finish();
						ToastUtil.popupMessage(BuyComboActivityQueren.this, "解析失败...");
					}
				}else {
					finish();
					ToastUtil.popupMessage(BuyComboActivityQueren.this, "加载失败...");
				}
			}
		});
	}
	
	public void mainClick(View view) {
		if (view.getTag().toString().equals("jx")) {
			updatePay("1");
		}
	}
	
	/**
	 * With action "1", totalprice returns to the prize scale as a double string, so 15.0 becomes
	 * "1500.0". A null response reissues the same request, so the activity stays open until the
	 * server answers.
	 */
	private void updatePay(final String action){
		Constants.pointsRefresh = true;
		String totalprice = ""+allPricedou;
		if (action.equals("1")) {
			totalprice = ""+allPricedou*100;
		}
		String url = Confign.urlTop + "points/addPointsByAction?type=4&time="+comboNumber+"&userId="+xml.getString("userId")+"&comboid="+nowCombo.get("id")+"&totalprice="+totalprice+"&action="+action+"&machineCode="+xml.getString("macid");
		LogUtils.showLog("buy>>>>>"+url);


		XUtils.addDialogSend(BuyComboActivityQueren.this,url, "正在与服务同步您支付的记录，请保持网络畅通...", false, false, new XUtilsResult() {

			@Override
			public void onResult(String result) {
				if (result != null) {
						xml.setString("userStatus", "1");
						xml.setBoolean("isBuy", true);
						finish();
				}else {
					updatePay(action);
				}
			}
		});
	}
}
