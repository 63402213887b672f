/*
 * Binds NewsData items to rdxw_item rows with a selection checkbox and an optional polarity label,
 * and reports each checkbox change to an AllSelectListener. The first constructor takes the
 * listener from a WarningFragment and sets hasPolarity, leaving isSummary false; the second casts
 * the Context to the listener and sets isSummary, leaving hasPolarity false. getView reuses rows
 * through a ViewHolder kept as the view's tag and writes each tick straight into the item's
 * checked flag, so the list itself carries the selection state. The public isCheckBoxShow field is
 * read on each bind.
 */
package com.soldaro.ls.dzhtt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaro.ls.dzhtt.bean.news.NewsData;
import com.soldaro.ls.dzhtt.fragment.WarningFragment;
import com.soldaro.ls.dzhtt.util.OtherUtil;
import com.soldaro.ls.wy.activity.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WDShCAdapter extends BaseAdapter{
    private List<NewsData> list ;
    private LayoutInflater inflater;
    public boolean isCheckBoxShow;
    private AllSelectListener listener;
    private boolean hasPolarity;
    private Map<String, String> polarityMap = new HashMap<>();
    private boolean isSummary ;
    public WDShCAdapter(Context context, List<NewsData> list, WarningFragment fragment, boolean hasPolarity){
        this.list = list;
        this.hasPolarity = hasPolarity;
        inflater = LayoutInflater.from(context);
        listener = fragment;
        polarityMap.put("-1", "负面");
        polarityMap.put("1", "正面");
        polarityMap.put("0", "争议");
    }
    public WDShCAdapter(Context context, List<NewsData> list, boolean isSummary){
        this.isSummary=isSummary;
        this.list = list;
        inflater = LayoutInflater.from(context);
        // Throws ClassCastException when the Context does not implement AllSelectListener, so this
        // constructor needs a context that does.
        listener =((AllSelectListener)context);
        polarityMap.put("-1", "负面");
        polarityMap.put("1", "正面");
        polarityMap.put("0", "争议");
    }
    @Override
    public int getCount() {
        return list!=null && list.size()>0?list.size():0;
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        NewsData bean = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.rdxw_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
              holder = (ViewHolder) convertView.getTag();
        }
        bean = list.get(position);
        // publishdate is a long, turned into its decimal string before it is passed on.
        holder.time.setText(OtherUtil.getDayTime(bean.getPublishdate()+""));
        holder.title.setText(bean.getTitle());
        holder.source.setText(bean.getWebsite());
        // With isSummary the summary is shown as stored; otherwise it first goes through
        // OtherUtil.filter.
        if (isSummary)
            holder.abstarts1.setText(bean.getSummary());
        else
            holder.abstarts1.setText(OtherUtil.filter(bean.getSummary()));

        if (hasPolarity){
            holder.polarityLayout.setVisibility(View.VISIBLE);
            // Codes -1, 0 and 1 set their label; any other code leaves the text that a recycled
            // row already had.
            switch (bean.getPolarity()){
                case -1:
                    holder.polarityTextView.setText("负面");
                    break;
                case 0:
                    holder.polarityTextView.setText("争议");
                    break;
                case 1:
                    holder.polarityTextView.setText("正面");
                    break;
            }
        }else{
            holder.polarityLayout.setVisibility(View.INVISIBLE);
        }
        // The listener is replaced on every bind before setChecked below, so a recycled checkbox
        // never writes into the item it showed earlier; a setChecked that changes the state fires
        // this listener, which stores the same value and reports the list.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                list.get(position).setChecked(b);
                listener.callSelectStatus(list);
            }
        });
        if (isCheckBoxShow) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(bean.isChecked());
        }
        else{
            // A hidden checkbox is not reset, so it keeps whatever checked state its last item
            // gave it.
            holder.checkBox.setVisibility(View.GONE);
        }
        return convertView;
    }


    class ViewHolder {
        private TextView title;
        private TextView time;
        private TextView source;
        private TextView abstarts1;
        private CheckBox checkBox;
        private LinearLayout polarityLayout;
        private TextView polarityTextView;

        public ViewHolder(View root) {
            title = (TextView) root.findViewById(R.id.title);
            time = (TextView) root.findViewById(R.id.time);
            source = (TextView) root.findViewById(R.id.source);
            abstarts1 = (TextView) root.findViewById(R.id.abstract1);
            checkBox = (CheckBox) root.findViewById(R.id.checkBox);
            polarityLayout = (LinearLayout) root.findViewById(R.id.polarityLinear);
            polarityTextView = (TextView)root.findViewById(R.id.polarity);
        }
    }

    /**
     * Receives the whole backing list after each checkbox change, not just the changed item.
     */
    public interface AllSelectListener {
        public void callSelectStatus(List<NewsData> list);
    }

}
