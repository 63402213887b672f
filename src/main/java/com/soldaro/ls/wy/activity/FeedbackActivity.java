/*
 * Collects a feedback text and an optional contact line, then submits both to the server in one
 * GET request sent through XUtils behind a progress dialog. A blank contact line is replaced by a
 * fixed placeholder before sending. The feedback text must be present. Only a non-null reply opens
 * a confirmation dialog that closes the screen.
 */
package com.soldaro.ls.wy.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.soldaro.ls.dzhtt.config.Confign;
import com.soldaro.ls.dzhtt.util.LogUtils;
import com.soldaro.ls.dzhtt.util.OtherUtil;
import com.soldaro.ls.dzhtt.util.SharedPreXML;
import com.soldaro.ls.dzhtt.util.ToastUtil;
import com.soldaro.ls.dzhtt.util.XUtils;
import com.soldaro.ls.dzhtt.util.XUtilsResult;

/**
 * 意见反馈
 */
public class FeedbackActivity extends AllNavActivity{


	private SharedPreXML xml=SharedPreXML.getInstance();
	private EditText editText,userInfoText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewWithBack(R.layout.pop_feedback,"意见反馈");

		editText=(EditText) findViewById(R.id.feedbook);
		userInfoText=(EditText) findViewById(R.id.qq);
		kjClick();
	}

	private void kjClick() {
		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String feedback=editText.getText().toString();
				// Only the contact line is trimmed, so a contact of just spaces becomes empty and
				// gets the placeholder.
				String userInfo=userInfoText.getText().toString().trim();
				if(userInfo == null || TextUtils.equals(userInfo, "")){
					userInfo = "这个家伙很懒，并没有留下联系方式。";
				}
				// On empty input isDataPresent shows the toast and nothing is sent.
				if(ToastUtil.isDataPresent(FeedbackActivity.this, feedback, "反馈内容不能为空！")){
					// Both typed values pass through OtherUtil.getUTF8 before going into the query
					// string, while userId and macid go in exactly as stored in SharedPreXML.
					String url=Confign.newsUrl+"points/addMessage?userId="+xml.getString("userId")+"&content="+OtherUtil.getUTF8(feedback)
							+"&userName="+OtherUtil.getUTF8(userInfo)+"&machineCode="+xml.getString("macid");
					LogUtils.showLog(url);
					XUtils.addDialogSend(FeedbackActivity.this, url, "正在提交...", true, false,new XUtilsResult() {
						
						@Override
						public void onResult(String result) {
							// A null reply leaves the screen open with no message, so the user can
							// press submit again.
							if(result!=null){
								new AlertDialog.Builder(FeedbackActivity.this).setTitle("提示").setMessage("反馈提交成功")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The activity closes only when the dialog's button is
										// pressed, not when the reply arrives.
										finish();
										
									}
								}).show();
							}
							
						}
					});
					
					
				}
				
			}
		});
	}
}
