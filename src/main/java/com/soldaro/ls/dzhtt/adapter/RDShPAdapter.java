/*
 * Fills rows of the rdsp_item layout from string maps and switches the look on each map's
 * "isSubject" value. For "1" only the long image and the title show. For "0" the small image,
 * time, source and summary show with their text. No images are loaded here; the image views only
 * change visibility.
 */
package com.soldaro.ls.dzhtt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaro.ls.wy.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RDShPAdapter extends BaseAdapter {
	
	private ArrayList<HashMap<String, String>> data ;
	private LayoutInflater inflater ;

	public RDShPAdapter(Context context,ArrayList<HashMap<String, String>> data) {
		super();
		this.data = data ;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return (data != null && data.size() > 0 ) ? data.size() : 0;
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
	public View getView(int postion, View view, ViewGroup parent) {
		HanderItem handerItem ;
		
		if (view == null){
			handerItem = new HanderItem();
			view = inflater.inflate(R.layout.rdsp_item, parent, false);
			
			handerItem.title = (TextView) view.findViewById(R.id.title);
			handerItem.time = (TextView) view.findViewById(R.id.time);
			handerItem.image = (ImageView) view.findViewById(R.id.image);
			handerItem.long_image = (ImageView) view.findViewById(R.id.long_image);
			handerItem.source = (TextView) view.findViewById(R.id.source);
			handerItem.abstarts1 = (TextView) view.findViewById(R.id.abstract1);
			
			view.setTag(handerItem);
		}else{
			handerItem = (HanderItem) view.getTag() ;
		}
		Map<String, String> map = data.get(postion);
		// Each map must have an "isSubject" entry, because equals is called on the value itself.
		if (map.get("isSubject").equals("1")){
			this.setGone(handerItem, View.GONE,View.VISIBLE);
		}else if ("0".equals(map.get("isSubject"))){
			this.setGone(handerItem, View.VISIBLE,View.GONE);
			handerItem.time.setText(map.get("time"));
			handerItem.source.setText(map.get("source"));
			handerItem.abstarts1.setText(map.get("summary"));
		}
		handerItem.title.setText(map.get("title"));
		return view;
	}
	
	/**
	 * 
	 * @param handerItem
	 * @param state
	 */
	private void setGone(HanderItem handerItem, int state, int long_state) {
		// state controls the small image and the three text fields, and long_state controls the
		// long image, so the two always come in as opposite values.
		handerItem.image.setVisibility(state);
		handerItem.source.setVisibility(state);
		handerItem.abstarts1.setVisibility(state);
		handerItem.time.setVisibility(state);
		handerItem.long_image.setVisibility(long_state);
	}
	
	/**
	 * Holds the six views looked up once per inflated row and stored as its tag.
	 */
	class HanderItem{
		// title time image long_image source abstract1
		protected TextView title, time, source, abstarts1;
		protected ImageView image, long_image;
	}

}
