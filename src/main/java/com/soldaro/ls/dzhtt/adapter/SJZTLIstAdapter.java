/*
 * Shows a list of string maps as rows of the sjztlist_item layout with title, time and summary.
 * getView inflates a row only when no recycled view is passed, keeps its three text views in a
 * HanderItem set as the view's tag, and rebinds all three from the map at the given position on
 * each call.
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
import java.util.List;
import java.util.Map;

public class SJZTLIstAdapter extends BaseAdapter {
    private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
    private LayoutInflater inflater;
    public SJZTLIstAdapter(Context context, List<HashMap<String, String>> list){
        this.list = list;
        inflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        return list.size()>0?list.size():0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HanderItem item = null;
        if (convertView == null) {
            item = new HanderItem();
            // Passing the parent with attachToRoot false lets the row's own layout parameters be
            // resolved against the list view without adding the row to it; the list view attaches
            // the row itself.
            convertView = inflater.inflate(R.layout.sjztlist_item, parent, false);
            item.title = (TextView) convertView.findViewById(R.id.title);
            item.time = (TextView) convertView.findViewById(R.id.time);
            item.abstarts1 = (TextView) convertView.findViewById(R.id.abstract1);
            convertView.setTag(item);
        } else {
            item = (HanderItem) convertView.getTag();
        }
        Map<String, String> maps = list.get(position);
        item.time.setText(maps.get("time"));
        item.title.setText(maps.get("title"));
        item.abstarts1.setText(maps.get("summary"));
        return convertView;
    }
    class HanderItem {
        protected TextView title;
        protected TextView time;
        protected TextView abstarts1;
    }
}
