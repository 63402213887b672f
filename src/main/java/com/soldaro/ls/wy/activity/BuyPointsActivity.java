/*
 * Points top-up screen. Three radio tiers set a unit price (in tenths of a yuan) and points per
 * unit, and setAllPrice multiplies them by the count in the edit text to get price and jifen. "jx"
 * opens a payment popup that routes to Alipay (PayTask on a background thread, result via
 * mHandler) or WeChat (server prepay parameters, then a PayReq). WeChat's outcome comes back
 * through the shared Constants.wxpay, read in onResume, where -100 means nothing pending. After
 * either payment succeeds, updatePay reports jifen to the server.
 */
package com.soldaro.ls.wy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.demo.PayUtil;
import com.alipay.sdk.pay.demo.Result;
import com.soldaro.ls.dzhtt.config.Confign;
import com.soldaro.ls.dzhtt.util.Constants;
import com.soldaro.ls.dzhtt.util.LogUtils;
import com.soldaro.ls.dzhtt.util.OtherUtil;
import com.soldaro.ls.dzhtt.util.SharedPreXML;
import com.soldaro.ls.dzhtt.util.ToastUtil;
import com.soldaro.ls.dzhtt.util.XUtils;
import com.soldaro.ls.dzhtt.util.XUtilsResult;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyPointsActivity extends AllNavActivity{
	private EditText numberEditText;
	private TextView allPriceTextView;
	/**
	 * Total to pay in yuan; jifen is the matching number of points sent to the server.
	 */
	private float price = 0;
	private int jifen = 0;
	private SharedPreXML xml = SharedPreXML.getInstance();
	private RadioButton radioButton1,radioButton2,radioButton3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewWithBack(R.layout.buypoints, "积分充值");
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		numberEditText = (EditText) findViewById(R.id.number);
		allPriceTextView = (TextView) findViewById(R.id.allPrice);
		radioButton1 = (RadioButton) findViewById(R.id.radio0);
		radioButton2 = (RadioButton) findViewById(R.id.radio1);
		 radioButton3  = (RadioButton) findViewById(R.id.radio2);
		radioButton1.setOnCheckedChangeListener(new onChangeListener());
		radioButton2.setOnCheckedChangeListener(new onChangeListener());
		 radioButton3.setOnCheckedChangeListener(new onChangeListener());
		// Checking fires the listener and runs setAllPrice, which parses the count with
		// Integer.parseInt, so the count field must already hold a number here.
		radioButton1.setChecked(true);
		
		findViewById(R.id.morejf).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(BuyPointsActivity.this,JFActivity.class);
				startActivity(intent);
			}
		});
		
		setAllPrice();
	}
	
	/**
	 * Fires for the button being unchecked as well as the one being checked, so a tier switch
	 * recomputes the total twice with the same result.
	 */
	class onChangeListener implements CompoundButton.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
			setAllPrice();
		}
		
	}
	
	private PopupWindow pop;
	
	/**
	 * Dims the window to 0.3 alpha until the popup is dismissed. radio2 and radio3 come from the
	 * popup layout, not the main screen; radio2, the Alipay choice, starts checked.
	 */
	private void showShareView(View v) {
		OtherUtil.setWindowAlpha(this, 0.3f);
		View view = LayoutInflater.from(this).inflate(R.layout.pop_payment, null);
		radio2 = (RadioButton) view.findViewById(R.id.radio1);
		radio2.setChecked(true);
		radio3 = (RadioButton) view.findViewById(R.id.radio2);
		TextView zfbIntro = (TextView)view.findViewById(R.id.zfbIntrod);
		TextView wxIntro = (TextView) view.findViewById(R.id.wxIntrod);
		// -2 is WRAP_CONTENT for both width and height.
		pop = new PopupWindow(view, -2, -2, false);
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				OtherUtil.setWindowAlpha(BuyPointsActivity.this, 1);
			}
		});
		pop.setFocusable(true);

		zfbIntro.setText("您需要用支付宝支付"+price+"元");
		wxIntro.setText("您需要用微信支付"+price+"元");
		pop.showAtLocation(v, Gravity.CENTER, 0, 0);
	}

	/**
	 * Both tags dismiss the popup; "submit" then pays with whichever popup radio is checked.
	 */
	public void popClick(View view) {
		String tag = view.getTag().toString();
		if (tag.equals("close")) {
			pop.dismiss();
		} else if (tag.equals("submit")) {
			pop.dismiss();
			if (radio2.isChecked()) {
				PayUtil payUtil = new PayUtil();
				String payInfo = payUtil.pay("微舆", "微舆商品","" + price );
				pay(payInfo);
			}else if (radio3.isChecked()) {
				wxPay();
			}
		}
	}
	
	/**
	 * Sends jifen as totalprice. On success it resets Constants.wxpay to -100 so onResume stops
	 * reacting to the old WeChat result. A null response repeats the call.
	 */
	private void updatePay(){
		String url = Confign.urlTop + "points/buyPoint?userId="+xml.getString("userId")+"&totalprice="+jifen;
		XUtils.addDialogSend(BuyPointsActivity.this,url, "正在与服务同步您支付的记录，请保持网络畅通...", false, false, new XUtilsResult() {
			@Override
			public void onResult(String result) {
				if (result != null) {
					JSONObject obj;
					try {
						obj = new JSONObject(result);
						if (obj != null) {
							Constants.wxpay = -100;
							xml.setString("userStatus", "1");
							xml.setBoolean("isBuy", true);
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					updatePay();
				}
			}
		});
	}

	
	public void mainClick(View view) {
		String tag = view.getTag().toString();
		if (tag.equals("jx")) {
			// Guards against a zero total before the payment popup is offered.
			if (price <= 0) {
				ToastUtil.popupMessage(this, "购买价格错误");
			}else {
				Constants.pointsRefresh = true;
				showShareView(view);
			}
		}else if (tag.equals("jian")) {
			checkEdit(-1);
		}else if (tag.equals("jia")) {
			checkEdit(1);
		}
	}
	
	private int currentSinglePrice,currentSingleJifen;
	/**
	 * An empty field becomes "1", and pressing minus at "1" keeps it at "1", so the buttons never
	 * go below 1. Those two branches do not recompute the price.
	 */
	private void checkEdit(int num){
		String numberS = numberEditText.getText().toString();
		if ("".equals(numberS) || ("1".equals(numberS) && num <= 0)) {
			numberEditText.setText("1");
		}else {
			numberEditText.setText((Integer.parseInt(numberS)+num)+"");
			setAllPrice();
		}
	}
	
	private void setAllPrice(){
		int number = Integer.parseInt(numberEditText.getText().toString());
		if (radioButton1.isChecked()) {
			currentSinglePrice = 10;
			currentSingleJifen = 50;
			radioButton1.setTextColor(getResources().getColor(R.color.textred));
			radioButton2.setTextColor(getResources().getColor(R.color.textblack));
			radioButton3.setTextColor(getResources().getColor(R.color.textblack));
		}else if(radioButton2.isChecked()){
			currentSinglePrice = 199;
			 currentSingleJifen = 1000;
			radioButton1.setTextColor(getResources().getColor(R.color.textblack));
			radioButton2.setTextColor(getResources().getColor(R.color.textred));
			radioButton3.setTextColor(getResources().getColor(R.color.textblack));
		}else {
			currentSinglePrice = 990;
			currentSingleJifen = 5000;
			radioButton1.setTextColor(getResources().getColor(R.color.textblack));
			radioButton2.setTextColor(getResources().getColor(R.color.textblack));
			radioButton3.setTextColor(getResources().getColor(R.color.textred));
		}
		// Example: the second tier with count 3 gives 3×199/10 = 59.7 yuan and 1000×3 = 3000
		// points; the first tier with count 1 gives 1.0 yuan for 50 points.
		price = ((float)number)*currentSinglePrice/10;
		jifen = currentSingleJifen*number;
		allPriceTextView.setText(""+price);
		
	}

	/**
	 * PayTask.pay blocks until Alipay returns, so it runs on its own thread. The result string
	 * reaches the main thread as message 1.
	 */
	private void pay(final String payInfo){
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(BuyPointsActivity.this);
				String result = alipay.pay(payInfo);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1: 
				Result payResult = new Result((String) msg.obj);

				String resultStatus = payResult.resultStatus;
				
				LogUtils.showLog("支付后日志：" + resultStatus);
				LogUtils.showLog("Result日志：" + payResult);
				
				// Only "9000" counts as paid and triggers the server sync.
				if (TextUtils.equals(resultStatus, "9000")) {
					ToastUtil.popupMessage(BuyPointsActivity.this, "支付成功!");
					updatePay();
				} else {
					// “8000”表示支付结果仍在确认中
					if (TextUtils.equals(resultStatus, "8000")) {
						ToastUtil.popupMessage(BuyPointsActivity.this, "支付结果确认中!");
					} else {
						// 其他值视为支付失败
						ToastUtil.popupMessage(BuyPointsActivity.this, "支付失败!");
					}
				}
				break;
			}
		};
	};
	
	private IWXAPI api;
	private RadioButton radio2,radio3;
	public void wxPay(){
		// Converts yuan to an integer amount in fen by truncating the float product.
		final int wxPrice = (int)(price*100);
		String url = Confign.urlTop + "points/prepay?prize="+wxPrice;
		Toast.makeText(BuyPointsActivity.this, "获取订单中...", Toast.LENGTH_SHORT).show();
		XUtils.addSend(this, url, new XUtilsResult() {
			@Override
			public void onResult(String result) {
				if(result != null){
					try {
						JSONObject json = new JSONObject(result);
						// A response without "retcode" is taken as prepay parameters. Otherwise
						// "retmsg" is shown, and a missing field ends in the JSONException branch.
						if(null != json && !json.has("retcode") ){
							PayReq req = new PayReq();
							req.appId = json.getString("appid");
							req.partnerId = json.getString("partnerid");
							req.prepayId = json.getString("prepayid");
							req.nonceStr = json.getString("noncestr");
							req.timeStamp = json.getString("timestamp");
							req.packageValue = json.getString("package");
							req.sign = json.getString("sign");
							Toast.makeText(BuyPointsActivity.this, "正常调起支付", Toast.LENGTH_SHORT).show();
							// 将该app注册到微信
							api.registerApp("YOUR_WX_APP_ID");
							// The payment outcome does not come back here; it is read from
							// Constants.wxpay when the activity resumes.
							api.sendReq(req);
						}else{
							LogUtils.showLog("PAY_GET", "返回错误"+json.getString("retmsg"));
							Toast.makeText(BuyPointsActivity.this, "返回错误"+json.getString("retmsg"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						LogUtils.showLog("PAY_GET", "异常："+e.getMessage());
						Toast.makeText(BuyPointsActivity.this, "异常："+e.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}else{
					LogUtils.showLog("PAY_GET", "服务器请求错误");
					Toast.makeText(BuyPointsActivity.this, "服务器请求错误", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// 0 means WeChat reported success and triggers the sync; -2 means the user cancelled;
		// other values are ignored. The value stays set until updatePay succeeds and resets it.
		if (Constants.wxpay != -100) {
			if (Constants.wxpay == 0) {
				ToastUtil.popupMessage(BuyPointsActivity.this, "支付成功!");
				updatePay();
			}else if (Constants.wxpay == -2) {
				ToastUtil.popupMessage(BuyPointsActivity.this, "用户取消支付");
			}
		}
	}
}
