/*
 * Runs the form for adding or editing a topic, whose mode is chosen by the "title" extra. When
 * editing, getData loads the topic by id and fills the six fields, while setTopicNumberText shows
 * the total and used topic counts. moveClick checks the title and requires at least two of the
 * four keyword boxes. It then picks the save or update endpoint, and toAddSubmit packs the fields
 * into a map and opens the preview for a result. onActivityResult tells the two results apart by
 * result code: the preview's 9 closes this page, and the city picker's 1 appends a city.
 */
package com.soldaro.ls.wy.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.soldaro.ls.dzhtt.config.Confign;
import com.soldaro.ls.dzhtt.util.Constants;
import com.soldaro.ls.dzhtt.util.LogUtils;
import com.soldaro.ls.dzhtt.util.SharedPreXML;
import com.soldaro.ls.dzhtt.util.ToastUtil;
import com.soldaro.ls.dzhtt.util.XUtils;
import com.soldaro.ls.dzhtt.util.XUtilsResult;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShJZhTUpdActivity extends AllNavFragActivity{
	
	/**
	 * The same six keys (name, abstruct, area, main_keywords, deputy_keywords, ruleout_keywords)
	 * are read by getData and written by toAddSubmit.
	 */
	private EditText title,abs,regional,body,event,filter;//专题名称、摘要、地域、主体关键词、主体相关事件、过滤
	private Button move1;
	private SharedPreXML xml=SharedPreXML.getInstance();
	private TextView tsgjcTextView;
	/**
	 * Stays empty when adding; in edit mode it holds the "id" extra, which getData requests and
	 * the submit map carries.
	 */
	private String id="";
	private FrameLayout frame;
	private ProgressDialog dialog;
	/**
	 * Holds the preview intent built in toAddSubmit; the local variable in onCreate shadows it.
	 */
	private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent=getIntent();
	  String title_name=	intent.getStringExtra("title");//添加/编辑专题
		setContentViewWithBack(R.layout.sjzt_upd, title_name);
		tsgjcTextView=(TextView) findViewById(R.id.tsgjc);
		setTopicNumberText();
		title=(EditText) findViewById(R.id.title1);
		abs=(EditText) findViewById(R.id.abs);
		regional=(EditText) findViewById(R.id.regional);
		body=(EditText) findViewById(R.id.body);
		event=(EditText) findViewById(R.id.event);
		filter=(EditText) findViewById(R.id.filter);
		move1=(Button) findViewById(R.id.nav_move1);
		move1.setVisibility(View.VISIBLE);
		// Only this exact title means add mode; any other title is treated as editing and loads
		// data at once.
		if("添加专题".equals(title_name)){
			move1.setText("下一步");
			
		}else{
			id=intent.getStringExtra("id");
			move1.setText("下一步");
			getData();
		}
		frame=(FrameLayout) findViewById(R.id.frame);
		// A tap hides the frame for good, since nothing here shows it again.
		frame.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
			}
		});
		setTiShi();
	}
	private void setTiShi(){
		TextView tishi=(TextView) findViewById(R.id.tishi3);
		tishi.setText(Html.fromHtml("例如：治理乱收费<br/>满足上述条件，但包含“治理乱收费”的信息<font color=\"red\" >除外</font>"));
	}
	/**
	 * 设置话题数
	 */
	private void setTopicNumberText() {
		// Asks for up to 100 topics in one page; the list length counts as used and the message
		// field is parsed as the total, so message "10" with 3 items reads total 10, used 3.
		String urll= Confign.urlTop+"topic/listTopic?userId="+xml.getString("userId")+"&comboid="+xml.getString("comboid")+"&machineCode="+xml.getString("macid")+"&pageSize=100&pageNo=1";
		XUtils.addSend(this, urll, new XUtilsResult() {
			@Override
			public void onResult(String result) {
				if(result!=null){
					try {
						JSONObject object=new JSONObject(result);
						if(object!=null){
							JSONArray array = object.getJSONObject("data").getJSONArray("list");
							int used=array.length();
							int total=Integer.parseInt(object.getString("message").toString());
							tsgjcTextView.setText("总专题数为"+total+"个，已使用专题"+used+"个。");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	private void getData(){
		String url=Confign.urlTop+"topic/editTopic?id="+id+"&machineCode="+xml.getString("macid");
		LogUtils.showLog(url);
		// The returned dialog is kept so the callback can dismiss it. A null result or a parse
		// failure closes the page, while a code other than "200" leaves the fields blank and the
		// page open.
		dialog=XUtils.addDialogSend(this, url, "正在加载数据...", false, true, new XUtilsResult() {
					
					@Override
					public void onResult(String result) {
						if(result!=null){
							dialog.dismiss();
							try {
								JSONObject object=new JSONObject(result);
								if(object!=null&&TextUtils.equals(object.getString("code"), "200")){
									JSONObject data = object.getJSONObject("data");
									title.setText(data.getString("name"));
									abs.setText(data.getString("abstruct"));
									regional.setText(data.getString("area"));
									body.setText(data.getString("main_keywords"));
									event.setText(data.getString("deputy_keywords"));
									filter.setText(data.getString("ruleout_keywords"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								ToastUtil.popupMessage(ShJZhTUpdActivity.this, "解析失败");
								finish();
							}
						}else{
							dialog.dismiss();
							ToastUtil.popupMessage(ShJZhTUpdActivity.this, "加载失败");
							finish();
						}
							
					}
				});
		
		
	}
	/**
	 * 下一步
	 * @param view
	 */
	public void moveClick(View view) {
		// For example, filled region and body with blank event and filter gives count 2, which
		// passes; region alone gives 1, which is refused.
		if(ToastUtil.isDataPresent(this, title.getText().toString(), "标题不能为空！")){
			int count=0;
			// trim makes a box holding only spaces count as empty.
			if(!("".equals(regional.getText().toString().trim()))){
				++count;
			}
			if(!("".equals(body.getText().toString().trim()))){
				++count;
			}
			if(!("".equals(event.getText().toString().trim()))){
				++count;
			}
			if(!("".equals(filter.getText().toString().trim()))){
				++count;
			}
			if(count<2){
				ToastUtil.popupMessage(this, "请在至少2个方框里填写您的关键词");
			}else{
				// Any title containing this character selects saveTopic with type 1; any other
				// title uses updateTopic with type 2.
				String btn_name=getIntent().getStringExtra("title");
				String url=Confign.urlTop+"topic/updateTopic?machineCode="+xml.getString("macid");
				if(btn_name.contains("添")){
					url=Confign.urlTop+"topic/saveTopic?machineCode="+xml.getString("macid");
					toAddSubmit(url,1);
					
				}else{
					toAddSubmit(url,2);
				}
			}
			
		}
	}
	/**
	 * 地域点击事件
	 * @param view
	 */
	public void dyClick(View view) {
		Intent intent=new Intent(ShJZhTUpdActivity.this,SelectCityActivity.class);
		startActivityForResult(intent, 1231);
	}
	/**
	 * 提交前预览（1 添加，2 编辑）
	 * @param url
	 * @param type
	 */
	private void toAddSubmit(String url,final int type){
		intent=new Intent(ShJZhTUpdActivity.this,ZTPreviewActivity.class);
		if(ToastUtil.isDataPresent(this, title.getText().toString(), "名称不能为空")){
			HashMap<String, String> map=new HashMap<String, String>();
			map.put("userId",xml.getString("userId").trim());
			map.put("name", title.getText().toString().trim());
			map.put("abstruct",abs.getText().toString().trim());
			map.put("area", regional.getText().toString().trim());
			map.put("main_keywords", body.getText().toString().trim());
			map.put("deputy_keywords", event.getText().toString().trim());
			map.put("ruleout_keywords", filter.getText().toString().trim());
			// id is the empty string when adding a new topic.
			map.put("id",id);

			intent.putExtra("type", type);
			intent.putExtra("map", map);
			intent.putExtra("dy", regional.getText().toString().trim());
			intent.putExtra("gjc", body.getText().toString().trim());
			intent.putExtra("event", event.getText().toString().trim());
			// pc carries the untrimmed filter text, while the map holds the trimmed value.
			intent.putExtra("pc",filter.getText().toString());
			intent.putExtra("url",url);
			// Request code 9; the preview reports success through result code 9, which
			// onActivityResult checks.
			startActivityForResult(intent,9);
		}
		
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on resultCode rather than requestCode, so the preview and the city picker must
		// return distinct codes (9 and 1).
		if(resultCode==9){
			// Counts one more topic in the shared static counter, then tells the caller (result 88)
			// before closing.
			Constants.topicChildCont++;
			setResult(88);
			finish();
		}else if(resultCode==1){
			Bundle bun=data.getExtras();
			String result=bun.getString("cityName");
			String a=regional.getText().toString();
			// A space separates cities: "A" plus "B" gives "A B". An empty field does not end with
			// a space, so it becomes " B".
			if(regional.getText().toString().endsWith(" ")){
				a=a+result;
			}else{
				a=a+" "+result;
			}
			regional.setText(a);
			regional.setSelection(a.length());
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
