/*
 * Lists points records held as string maps. Each row shows the map's "instructions", "time" and
 * "points" values in its title, time and points text views. Rows are reused through a tag that
 * holds the three views already looked up.
 */
package com.soldaro.ls.dzhtt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soldaro.ls.wy.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

public class JFAdapter extends BaseAdapter {
	
	private ArrayList<HashMap<String, String>> data ;
	
	private LayoutInflater inflater ;
	

	public JFAdapter(Context context,ArrayList<HashMap<String, String>> data) {
		super();
		this.data = data ;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return (data !=null && data.size()>0) ? data.size() : 0 ;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view , ViewGroup parent) {
		HanderItem handerItem ;
		
		if (view == null){
			handerItem = new HanderItem();
			// With a null parent, the layout_ attributes on the root of pop_jf_item are not
			// applied.
			view = inflater.inflate(R.layout.pop_jf_item, null) ;
			
			handerItem.title = (TextView) view.findViewById(R.id.title);
			handerItem.time = (TextView) view.findViewById(R.id.time);
			handerItem.jf = (TextView) view.findViewById(R.id.jf);
			
			view.setTag(handerItem);
		}else{
			handerItem = (HanderItem) view.getTag() ;
		}
		
		HashMap<String, String> map = data.get(position);
		// A missing key gives null, and TextView shows null as empty text.
		handerItem.time.setText(map.get("time"));
		handerItem.title.setText(map.get("instructions"));
		handerItem.jf.setText(map.get("points"));
		
		return view;
	}
	
	class HanderItem{
		protected TextView title, time, jf;
	}

}
