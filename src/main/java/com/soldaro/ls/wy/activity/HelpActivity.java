/*
 * Shows a fixed help screen of four question-and-answer entries. It builds one map per entry from
 * two parallel string arrays and hands the list to FAQAdapter for the ListView.
 */
package com.soldaro.ls.wy.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.soldaro.ls.dzhtt.adapter.FAQAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 帮助
 */
public class HelpActivity extends AllNavActivity {

	/**
	 * Filled once in onCreate and shared with the adapter, which receives this same list object.
	 */
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private ListView mListView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewWithBack(R.layout.pop_help,"帮助");
		
		mListView = (ListView) findViewById(R.id.listView1);
		
		// Entry i pairs title[i] with content[i], so both arrays must stay the same length. The
		// loop is bounded by content, so a shorter title array would throw
		// ArrayIndexOutOfBoundsException.
		String[] title = {
				"Q：如何使用舆情和专题监测功能？",
				"Q：如何设置舆情关键词？",
				"Q：签到后系统未赠送积分怎么办？",
				"Q：手机注册后忘记登录密码怎么办？"
		};
		String[] content = {
				"A：登录后，在套餐页面兑换相应套餐，即可使用定制里的舆情和专题监测功能。",
				"A：点击舆情页面右上角的添加按钮，设置关键词分类名称、地域名称、主关键词、过滤词等信息，配置完成后点击下一步即可预览监测效果，确认无误后点击保存即可。（注意：关键词个数不要超过套餐限制个数。）",
				"A：签到后若系统未赠送积分，可稍等片刻，或到【我的】—【积分】—【积分明细】中进行查看。",
				"A：在登录页面的右下方点击【忘记密码？】，可通过手机验证码进行密码修改。"
		};
		
		for(int i=0;i<content.length;i++){
			// Each entry uses the keys "q" and "a", the keys handed to FAQAdapter.
			HashMap<String, String> map=new HashMap<String, String>();
			map.put("q", title[i]);
			map.put("a", content[i]);
			list.add(map);
		}
		
		FAQAdapter faqAdapter = new FAQAdapter(this,list);
		mListView.setAdapter(faqAdapter);
	}
}
