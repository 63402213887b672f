/*
 * Shows a list of regions loaded from the server, grouped and sorted by the pinyin of each name's
 * first character, with a letter side bar and a floating letter header. Tapping a region returns
 * its id and name to the caller. The region rows and the three letter-index lists are static, so a
 * later instance reuses a completed load instead of fetching again. The adapter and side bar are
 * given these same list objects, so the load callback only refills them in place and then notifies
 * the views.
 */
package com.soldaro.ls.wy.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaro.ls.dzhtt.adapter.CityAdapter;
import com.soldaro.ls.dzhtt.config.Confign;
import com.soldaro.ls.dzhtt.util.HanZiToPinYin;
import com.soldaro.ls.dzhtt.util.SharedPreXML;
import com.soldaro.ls.dzhtt.util.ToastUtil;
import com.soldaro.ls.dzhtt.util.XUtils;
import com.soldaro.ls.dzhtt.util.XUtilsResult;
import com.soldaro.ls.dzhtt.view.MySideBar;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class SelectCityActivity extends Activity implements
        MySideBar.OnTouchingLetterChangedListener, AdapterView.OnItemClickListener {

    private MySideBar myView;
    /**
     * Region rows, each a map with "id", "city" and "Sort" keys, in sorted order.
     */
    private static ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
    private CityAdapter cityAdapter;
    private ListView mainList;
    private TextView tv01;
    private ProgressDialog dialog;
    private Callback.Cancelable cancelable;

    /**
     * For each letter in titleList, the row where its group starts.
     */
    private static List<Integer> letterPositionList = new ArrayList<Integer>();
    /**
     * One entry per row: the row's index into titleList if the row starts a letter group,
     * otherwise -1.
     */
    private static List<Integer> letterCharList = new ArrayList<Integer>();
    /**
     * Distinct first letters of the sort keys, in row order.
     */
    private static ArrayList<String> titleList = new ArrayList<String>();

    /**
     * Last row that started a letter group while scrolling, used to pick the header when scrolling
     * back up.
     */
    private int lastFirstVisibleItem;
    private SharedPreXML xml = SharedPreXML.getInstance();

    int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_dy);
        initView();
    }

    public void initView() {

        // Fetch only when any of the shared lists is empty; otherwise show the data left by an
        // earlier load.
        if (list.size() == 0 || letterCharList.size() == 0 || letterPositionList.size() == 0 || titleList.size() == 0) {
            getData();
        }

        mainList = (ListView) findViewById(R.id.mainlist);
        myView = (MySideBar) findViewById(R.id.myview);
        tv01 = (TextView) findViewById(R.id.main_tv01);
        myView.setTitle(titleList);
        myView.setOnTouchingLetterChangedListener(this);
        cityAdapter = new CityAdapter(getApplicationContext(), list, letterCharList, titleList);
        mainList.setAdapter(cityAdapter);
        findViewById(R.id.backico).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mainList.setOnItemClickListener(this);
        mainList.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            // Keeps the floating header on the letter of the group at the top of the list.
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (letterCharList.size() > 0) {
                    if (letterCharList.get(firstVisibleItem) >= 0) {
                        tv01.setText(titleList.get(letterCharList
                                .get(firstVisibleItem)));
                        lastFirstVisibleItem = firstVisibleItem;
                    } else if (lastFirstVisibleItem > firstVisibleItem) {
                        tv01.setText(
                                titleList.get(letterCharList.get(lastFirstVisibleItem) - 1));
                    }
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The clicked position indexes the static list directly, since the adapter shows that same
        // list.
        bundle.putString("cityId", list.get(arg2).get("id"));
        bundle.putString("cityName", list.get(arg2).get("city"));
        intent.putExtras(bundle);
        // Result code 1 carries the extras "cityId" and "cityName".
        setResult(1, intent);
        finish();
    }

    /**
     * The side bar reports an index into titleList.
     */
    @Override
    public void onTouchingLetterChanged(int s) {
        // 该字母首次出现的位置
        mainList.setSelection(letterPositionList.get(s));
    }

    /**
     * Orders row maps by their "Sort" value, compared with an English-locale Collator.
     */
    public class Mycomparator implements Comparator {
        @SuppressWarnings({"unchecked", "null"})
        @Override
        public int compare(Object arg0, Object arg1) {
            Map<String, Object> c1 = (Map<String, Object>) arg0;
            Map<String, Object> c2 = (Map<String, Object>) arg1;
            java.util.Comparator cmp = Collator.getInstance(java.util.Locale.ENGLISH);
            return cmp.compare(c1.get("Sort"), c2.get("Sort"));

        }

    }

    private void getData() {
        // The dialog can be cancelled; cancelling aborts the pending request and closes the
        // screen.
        dialog = ProgressDialog.show(SelectCityActivity.this, null, "正在加载地域...", false, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (cancelable != null) {
                    cancelable.cancel();
                }
                finish();
            }
        });

        String url = Confign.urlTop + "hotnews/findRegion?machineCode=" + xml.getString("macid");

        cancelable = XUtils.addSend(SelectCityActivity.this, url, new XUtilsResult() {

            @Override
            public void onResult(String result) {
                dialog.dismiss();
                if (result != null) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        if (obj != null) {
                            JSONArray array = obj.getJSONArray("data");
                            // The static lists may hold a part of an earlier load.
                            list.clear();
                            titleList.clear();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("id", object.getString("regionid"));
                                map.put("city", object.getString("regionabbr"));
                                // This one region name gets a fixed sort key instead of the pinyin
                                // of its first character.
                                if ("厦门".equals(object.getString("regionabbr"))) {
                                    map.put("Sort", "Xiamen");
                                } else {
                                    map.put("Sort", HanZiToPinYin.toPinYin(object.getString("regionabbr").charAt(0)));
                                }
                                list.add(map);
                            }
                            Comparator comp = new Mycomparator();
                            // Sorting must happen before indexing: each letter's first row marks
                            // its whole group only because equal first letters sit next to each
                            // other after the sort.
                            Collections.sort(list, comp);

                            letterCharList.clear();
                            letterPositionList.clear();
                            int index1 = 0;
                            int posint1 = 0;
                            // Example: sort keys "Beijing", "Baoding", "Chengdu" give titleList
                            // [B, C], letterCharList [0, -1, 1] and letterPositionList [0, 2].
                            for (int i = 0; i < list.size(); i++) {
                                String sortS = list.get(i).get("Sort").substring(0, 1);
                                if (!titleList.contains(sortS)) {
                                    titleList.add(sortS);
                                    letterCharList.add(index1);
                                    letterPositionList.add(posint1);
                                    index1++;
                                } else {
                                    letterCharList.add(-1);
                                }
                                posint1++;
                            }

                            // The side bar gets the new letters and the adapter redraws from the
                            // refilled lists.
                            myView.setTitle(titleList);
                            cityAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Malformed JSON leaves the lists as far as they were filled and shows a
                        // parse-failure toast.
                        ToastUtil.popupMessage(SelectCityActivity.this.getApplicationContext(), "解析失败!");
                    }
                } else {
                    // A null result shows a load-failure toast.
                    ToastUtil.popupMessage(SelectCityActivity.this.getApplicationContext(), "加载失败!");
                }
            }
        });
    }
}
