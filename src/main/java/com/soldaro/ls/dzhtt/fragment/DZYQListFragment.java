/*
 * Shows the user's subject list in a swipeable list and reloads it from the server on every
 * resume. From the list the user can open an entry for editing, start a new one, or swipe to
 * delete one. The shared list of maps backs the adapter: getNavData clears and refills it, delItem
 * removes one row after the server confirms, and the item click reads title and id from it by
 * position. The static CustomFragment.pop_show view is made visible when the view is created and
 * hidden again on back, just before the host's OnBackToPre callback runs.
 */
package com.soldaro.ls.dzhtt.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.soldaro.ls.dzhtt.adapter.DZYQAdapter;
import com.soldaro.ls.dzhtt.config.Confign;
import com.soldaro.ls.dzhtt.util.Constants;
import com.soldaro.ls.dzhtt.util.DisplayUtil;
import com.soldaro.ls.dzhtt.util.LogUtils;
import com.soldaro.ls.dzhtt.util.SharedPreXML;
import com.soldaro.ls.dzhtt.util.ToastUtil;
import com.soldaro.ls.dzhtt.util.XUtils;
import com.soldaro.ls.dzhtt.util.XUtilsResult;
import com.soldaro.ls.wy.activity.DZhYQUpdActivity;
import com.soldaro.ls.wy.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定制列表：获取，编辑，删除
 *
 */
public class DZYQListFragment extends Fragment {

    /**
     * Supplies userId and macid, which every request in this class appends to its URL.
     */
    private SharedPreXML xml = SharedPreXML.getInstance();

    private SwipeMenuListView listView;
    private DZYQAdapter adapter;
    /**
     * Backing rows for the adapter, each map holding title, id and isExpired strings; it is
     * changed in place, so every change must be followed by notifyDataSetChanged.
     */
    private ArrayList<HashMap<String, String>> list = new ArrayList<>();

    /**
     * Set by the host through setOnBackToPre; it must be set before the back button is tapped,
     * because the click handler calls it without a null check.
     */
    private OnBackToPre onBackToPre;

    public static DZYQListFragment newInstance() {
        return new DZYQListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Shown here and hidden again in the back handler, so this overlay stays visible only
        // while the list is up.
        CustomFragment.pop_show.setVisibility(View.VISIBLE);
        return inflater.inflate(R.layout.pop_dzyq, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (SwipeMenuListView) view.findViewById(R.id.listView);

        adapter = new DZYQAdapter(getActivity(), list);
        listView.setAdapter(adapter);

        // Every row gets the single delete item that creator builds below.
        listView.setMenuCreator(creator);

        ((TextView) view.findViewById(R.id.nav_title)).setText("舆情列表");

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the editor in edit mode, passing the row's title and server id, both read
                // from list at the clicked position.
                Intent intent = new Intent(getActivity(), DZhYQUpdActivity.class);
                intent.putExtra("title", "修改");
                intent.putExtra("titles", list.get(position).get("title"));
                intent.putExtra("id", list.get(position).get("id"));
                startActivityForResult(intent, 1);
            }
        });

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // index is ignored; creator adds only one menu item, so any menu tap means delete
                // for that row.
                delItem(position);
            }
        });

        view.findViewById(R.id.imageView1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the same editor in create mode; the new entry appears afterwards because
                // onResume reloads the whole list.
                Intent intent = new Intent(getActivity(), DZhYQUpdActivity.class);
                intent.putExtra("title", "新增");
                intent.putExtra("id", "1");//进入舆情创建
                startActivity(intent);
            }
        });

        view.findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CustomFragment.pop_show.setVisibility(View.GONE);
                onBackToPre.onback();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume makes edits and additions made in the editor appear when this
        // fragment comes back to the foreground.
        getNavData();
    }

    /**
     * 删除
     *
     * @param position
     */
    private void delItem(final int position) {
        // The delete request is sent only from the negative button, which carries the confirm
        // text; the positive button just closes the dialog.
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle("提示");
        dialog.setMessage("确认要删除?");
        dialog.setPositiveButton("取消", null);
        dialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // position is read when the button is tapped, so it must still point at the same
                // row in list; userType is always sent as 1.
                String url = Confign.urlTop + "system/doDeleteSubject?id=" + list.get(position).get("id") + "&userId=" + xml.getString("userId") + "&userType=" + 1
                        + "&machineCode=" + xml.getString("macid");
                XUtils.addDialogSend(getActivity(), url, "正在删除...", false, false, new XUtilsResult() {
                    @Override
                    public void onResult(String result) {
                        if (result != null) {
                            try {
                                JSONObject obj = new JSONObject(result);
                                // The row is removed only when the server reports the delete done.
                                if ("200".equals(obj.optString("code"))) {
                                    // The row is removed at the captured position, and the shared
                                    // flag Constants.isSubjectChanged is set before the adapter
                                    // refreshes.
                                    list.remove(position);
                                    Constants.isSubjectChanged = true;// 设置主题发生改变
                                    adapter.notifyDataSetChanged();
                                } else {
                                    ToastUtil.popupMessage(getActivity(), "删除失败");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtil.popupMessage(getActivity(), "删除失败");
                            }
                        }
                    }
                });

            }
        });

        dialog.create().show();
    }

    /**
     * Builds one red delete item, 80 dp wide after conversion to pixels, with a white title of
     * size 18.
     */
    private SwipeMenuCreator creator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu) {
            // create "delete" item
            SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
            // set item background
            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
            // set item width
            deleteItem.setWidth(DisplayUtil.dip2px(getActivity(), 80));
            deleteItem.setTitleSize(18);
            deleteItem.setTitleColor(Color.WHITE);
            deleteItem.setTitle("删除");
            // add to menu
            menu.addMenuItem(deleteItem);
        }
    };

    /**
     * Implemented by the host to take the user back after the back button hides the overlay.
     */
    public interface OnBackToPre {
        public void onback();
    }

    public void setOnBackToPre(OnBackToPre onBackToPre) {
        this.onBackToPre = onBackToPre;
    }

    /**
     * 获取导航数据
     */
    private void getNavData() {
        // Clearing and notifying before the request empties the screen at once, so a null response
        // leaves an empty list instead of stale rows.
        list.clear();
        adapter.notifyDataSetChanged();
        String url_nav = Confign.urlTop + "subject/findChildren?userId=" + xml.getString("userId")+ "&machineCode=" + xml.getString("macid");
        LogUtils.showLog(url_nav);
        XUtils.addDialogSend(getActivity(), url_nav, "正在加载...", true, false, new XUtilsResult() {

            @Override
            public void onResult(String result) {
                if (result != null) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        if (obj != null) {
                            // Each entry must carry name, id and isExpired; a missing key throws
                            // JSONException and shows the parse-failure toast, and entries added
                            // before it stay in list without a notify.
                            JSONArray array = obj.getJSONArray("data");
                            for (int i = 0; i < array.length(); i++) {
                                HashMap<String, String> map = new HashMap<String, String>();
                                JSONObject object = array.getJSONObject(i);
                                // The server's name is stored under the title key, which the item
                                // click handler reads.
                                map.put("title", object.getString("name"));
                                map.put("id", object.getString("id"));
                                map.put("isExpired", object.getString("isExpired"));
                                list.add(map);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.popupMessage(getActivity(), "解析失败");
                    }
                }
            }
        });
    }
}
