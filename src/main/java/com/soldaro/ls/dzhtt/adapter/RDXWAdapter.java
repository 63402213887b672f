/*
 * Shows a list of string maps as rows of the rdxw_item layout: title, time, source, summary, an
 * optional checkbox and an optional polarity label. getView inflates a row only when no recycled
 * view is given, keeps its child views in a HanderItem set as the view's tag, then fills them from
 * the map at that position. The isDel flag from setDel is read on each bind, so rows already on
 * screen change only when they are rebound.
 */
package com.soldaro.ls.dzhtt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaro.ls.wy.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RDXWAdapter extends BaseAdapter {
    /**
     * Replaced in the constructor by the caller's own list reference, not a copy, so later changes
     * to that list show on the next bind.
     */
    private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
    private LayoutInflater inflater;
    private boolean isDel = false;
    /**
     * Gains one entry per newly inflated row, not per item, because recycled rows reuse their
     * holder and skip the add.
     */
    private List<CheckBox> checkBoxs = new ArrayList<>();
    private  Map<String, String> polarityMap = new HashMap<>();


    public  RDXWAdapter(Context context, List<HashMap<String, String>> list) {
        this.list = list;
        inflater = LayoutInflater.from(context);
        // Maps an item's string polarity code to its label; a code outside these three keys looks
        // up null.
        polarityMap.put("-1", "负面");
        polarityMap.put("1", "正面");
        polarityMap.put("0", "争议");
    }

    public void setDel(boolean isDel) {
        this.isDel = isDel;
    }
    public boolean isDel(){
        return isDel;
    }
    @Override
    public int getCount() {

        if (list != null && list.size() > 0) {
            return list.size();
        }
        return 0;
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
            convertView = inflater.inflate(R.layout.rdxw_item, null);
            item.title = (TextView) convertView.findViewById(R.id.title);
            item.time = (TextView) convertView.findViewById(R.id.time);
            item.source = (TextView) convertView.findViewById(R.id.source);
            item.abstarts1 = (TextView) convertView.findViewById(R.id.abstract1);
            item.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            item.polarityLayout = (LinearLayout) convertView.findViewById(R.id.polarityLinear);
            item.polarityTextView= (TextView)convertView.findViewById(R.id.polarity);
            checkBoxs.add(item.checkBox);
            convertView.setTag(item);
        } else {
            item = (HanderItem) convertView.getTag();
        }
        Map<String, String> maps = list.get(position);

        // Set both ways on every bind, since a recycled row keeps the visibility it had for the
        // item it showed before.
        if (isDel)
            item.checkBox.setVisibility(View.VISIBLE);
        else
            item.checkBox.setVisibility(View.GONE);

        item.time.setText(maps.get("time"));
        item.title.setText(maps.get("title"));
        item.source.setText(maps.get("source"));
        item.abstarts1.setText(maps.get("summary"));
        // A present code such as "1" is shown as 正面; with no polarity key the layout becomes
        // INVISIBLE, which keeps its space in the row, unlike GONE.
        if (maps.containsKey("polarity")){
            item.polarityLayout.setVisibility(View.VISIBLE);
            item.polarityTextView.setText(polarityMap.get(maps.get("polarity")));
        }else
            item.polarityLayout.setVisibility(View.INVISIBLE);

        return convertView;

    }

    class HanderItem {
        protected TextView title;
        protected TextView time;
        protected TextView source;
        protected TextView abstarts1;
        protected CheckBox checkBox;
        protected LinearLayout polarityLayout;
        protected TextView polarityTextView;
    }

}
