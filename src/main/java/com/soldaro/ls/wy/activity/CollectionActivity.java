/*
 * Shows the user's saved news items as a paged list fetched from the server, with pull-to-refresh,
 * load-more, a selection mode and batch delete. getData requests one page, parses it into
 * NewsEntity and updates newsList, which is the same list the adapter displays, then stops the
 * list view's refresh indicators. The nav button switches the adapter's check boxes on and off,
 * and the adapter reports row changes back through callSelectStatus so the select-all box follows
 * the rows. The isClick flag keeps that programmatic update from re-checking every row. Deleting
 * builds the id string and checkedNews through getCheckedId, then after the server replies it
 * leaves selection mode and reloads page 1.
 */
package com.soldaro.ls.wy.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.soldaro.ls.dzhtt.adapter.WDShCAdapter;
import com.soldaro.ls.dzhtt.bean.news.NewsData;
import com.soldaro.ls.dzhtt.bean.news.NewsEntity;
import com.soldaro.ls.dzhtt.config.Confign;
import com.soldaro.ls.dzhtt.util.SharedPreXML;
import com.soldaro.ls.dzhtt.util.ToastUtil;
import com.soldaro.ls.dzhtt.util.XUtils;
import com.soldaro.ls.dzhtt.util.XUtilsResult;
import com.soldaro.ls.dzhtt.view.MyListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CollectionActivity extends AllNavActivity implements WDShCAdapter.AllSelectListener {

    /**
     * Preferences singleton that supplies the userId and macid query values for every request this
     * screen sends.
     */
    private SharedPreXML xml;
    private Button navMove;
    private MyListView listView;
    private RelativeLayout bottomLayout;
    private CheckBox allSelect;
    private Button deleteBtn;
    private WDShCAdapter adapter;
    /**
     * 1-based page number appended to url; reset to 1 on refresh, on resume and after a delete,
     * and incremented by load-more.
     */
    private int page = 1;
    /**
     * Ends with the page parameter name and no value, so every caller appends the page number, for
     * example url + 1.
     */
    private String url;
    /**
     * The adapter is built on this same instance and the field is never reassigned, so changing it
     * and then calling notifyDataSetChanged is how rows are updated.
     */
    private List<NewsData> newsList = new ArrayList<>();
    /**
     * False only while callSelectStatus sets the select-all box from code, so that change does not
     * set every row's checked state.
     */
    private boolean isClick = true;
    /**
     * Filled by getCheckedId when delete is pressed and read again in the delete reply to remove
     * those rows.
     */
    private List<NewsData> checkedNews = new ArrayList<>();

    public CollectionActivity() {
        this.xml = SharedPreXML.getInstance();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithBack(R.layout.wdsc, "收藏");

        url = Confign.urlTop + "attentionInfo/findAttentionInfoByUserId?userId=" + xml.getString("userId") + "&machineCode=" + xml.getString("macid") + "&pageNo=";

        initView();
        initListener();
    }

    private void initListener() {
        initListViewListener();

        initCheckListener();
    }

    private void initCheckListener() {
        navMove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's text is the selection-mode state. Both directions clear all checks,
                // so no old selection carries into or out of the mode.
                if (TextUtils.equals(navMove.getText().toString(), "选择")) {
                    navMove.setText("完成");
                    adapter.isCheckBoxShow = true;
                    //取消中的状态
                    clearCheck();
                    bottomLayout.setVisibility(View.VISIBLE);
                } else {
                    navMove.setText("选择");
                    adapter.isCheckBoxShow = false;
                    //取消中的状态
                    clearCheck();
                    bottomLayout.setVisibility(View.GONE);
                }
            }
        });


        allSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isClick) {
                    // With 3 rows, checking the box marks all 3 rows checked and unchecking it
                    // clears all 3, then the adapter redraws.
                    int len = newsList.size();
                    for (int i = 0; i < len; i++) {
                        newsList.get(i).setChecked(isChecked);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null when no row is checked. Otherwise rows with ids 12 and 15 give "12,15,",
                // and checkedNews then holds those two rows.
                final String checkedId = getCheckedId(newsList);
                if (checkedId == null) {
                    ToastUtil.popupMessage(CollectionActivity.this, "没有待删除选项");
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CollectionActivity.this);
                    builder.setTitle("提示")
                            .setMessage("确定删除？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String deleteUrl = Confign.urlTop + "attentionInfo/deleteAttentionInfo?id=" + checkedId + "&userId=" + xml.getString("userId") + "&machineCode=" + xml.getString("macid");
                                    XUtils.addDialogSend(CollectionActivity.this, deleteUrl, "正在删除...", false, false, new XUtilsResult() {
                                        @Override
                                        public void onResult(String result) {
                                            // Any non-null reply is handled as a completed delete.
                                            // The rows are removed locally and then page 1 is
                                            // fetched again, which replaces the list.
                                            if (result != null) {
                                                newsList.removeAll(checkedNews);
                                                adapter.isCheckBoxShow = false;
                                                navMove.setText("选择");
                                                bottomLayout.setVisibility(View.GONE);

                                                page = 1;
                                                getData(url + page);

                                                // isClick is true here, so if the box was checked,
                                                // the listener also unchecks every remaining row.
                                                allSelect.setChecked(false);
                                            }
                                        }
                                    });
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Unchecking select-all on cancel also clears every row's
                                    // check through its listener, but only if the box was checked;
                                    // otherwise no change event fires.
                                    allSelect.setChecked(false);
                                }
                            });

                    builder.create().show();
                }
            }
        });

    }

    /**
     * Unchecks every row without touching the select-all box, and redraws so hidden or shown check
     * boxes appear empty.
     */
    private void clearCheck() {
        int len = newsList.size();
        for (int i = 0; i < len; i++) {
            newsList.get(i).setChecked(false);
        }
        adapter.notifyDataSetChanged();
    }

    private void initListViewListener() {
        listView.setonRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getData(url + page);
            }
        });
        listView.setonLoadListener(new MyListView.OnLoadListener() {
            @Override
            public void onLoad(LinearLayout mLoadLayout) {
                // Load-more is turned off before the request, and getData turns it back on only
                // when the list size is a multiple of 10. A list of 20 keeps load-more; a list of
                // 23 ends it.
                listView.isBoottomRefresh = false;
                page++;
                getData(url + page);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) { //跳转到详情页面
                Intent intent = new Intent(CollectionActivity.this, NewsDetailActivity.class);
                intent.putExtra("type", "wdsc");
                // List positions are one ahead of newsList indexes, so position 1 opens the first
                // item. The detail screen gets that item, its index and a separate copy of the
                // whole list.
                intent.putExtra("arg2", position - 1);
                intent.putExtra("data", (Serializable) newsList.get(position - 1));
                intent.putExtra("size", newsList.size());
                intent.putExtra("list", new ArrayList<>(newsList));
                startActivity(intent);
            }
        });

        listView.startRefresh();

        // With the list still empty at this point, the select button is hidden until data arrives.
        initSelectButton();
    }


    private void initView() {
        navMove = (Button) findViewById(R.id.nav_move);
        navMove.setVisibility(View.VISIBLE);
        navMove.setText("选择");

        listView = (MyListView) findViewById(R.id.mListView);

        bottomLayout = (RelativeLayout) findViewById(R.id.buttom);

        allSelect = (CheckBox) findViewById(R.id.checkBox1);
        deleteBtn = (Button) findViewById(R.id.button1);

        // The third argument is passed to WDShCAdapter as given. The adapter calls back this
        // activity through AllSelectListener.
        adapter = new WDShCAdapter(this, newsList, true);
        listView.setAdapter(adapter);
    }

    private void getData(String url) {
        // Only a reply that parses and carries code "200" changes newsList; a null or failed reply
        // leaves the list as it was.
        XUtils.addSend(this, url, new XUtilsResult() {
            @Override
            public void onResult(String result) {
                if (result != null) {
                    NewsEntity newsEntity = NewsEntity.parse(result);
                    if (newsEntity != null && TextUtils.equals(newsEntity.getCode(), "200")) {
                        List<NewsData> data = newsEntity.getData();
                        // Page 1 replaces the list, even when it is empty, and later pages append
                        // to it. A failed reply leaves the list unchanged.
                        if (page == 1) newsList.clear();
                        if (data != null && data.size() > 0) {
                            newsList.addAll(data);
                            if (newsList.size() % 10 == 0) listView.isBoottomRefresh = true;
                        }
                        adapter.notifyDataSetChanged();
                    }
                }

                // Runs after every reply, successful or not, so the refresh and load indicators
                // always stop and the select button follows the list size.
                initSelectButton();
                listView.onRefreshComplete();
                listView.onLoadComplete();
            }
        });
    }

    private void initSelectButton() {
        if (newsList.size() > 0) {
            navMove.setVisibility(View.VISIBLE);
        } else {
            navMove.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads from the first page each time the screen is shown again, including on first
        // display, so that a page loaded before is not appended again.
        page = 1;
        getData(url + page);
    }

    /**
     * 根据listview的选中状态更新下部全选按钮
     */
    @Override
    public void callSelectStatus(List<NewsData> newsList) {
        // isClick is lowered around setChecked so this update does not run the select-all
        // listener, which would overwrite the rows' own states.
        boolean listCheckStaus = getListCheckStaus(newsList);
        isClick = false;
        allSelect.setChecked(listCheckStaus);
        isClick = true;
    }

    /**
     * 从listview获取check的状态
     */
    private boolean getListCheckStaus(List<NewsData> newsList) {
        // An empty list returns true, so the select-all box is checked when no rows are shown.
        int len = newsList.size();
        for (int i = 0; i < len; i++) {
            if (!newsList.get(i).isChecked()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds a comma-joined id list of the checked rows and refills checkedNews with those rows as
     * a side effect.
     */
    private String getCheckedId(List<NewsData> newsList) {
        String ids = "";
        int i = 0;
        checkedNews.clear();

        int len = newsList.size();
        // Ids are joined in list order and each is followed by a comma, so the result always ends
        // with a comma.
        for (int j = 0; j < len; j++) {
            if (newsList.get(j).isChecked()) {
                i++;
                ids += newsList.get(j).getAttentionInfoId();
                ids += ",";
                checkedNews.add(newsList.get(j));
            }
        }

        if (i == 0) ids = null;

        return ids;
    }

}
