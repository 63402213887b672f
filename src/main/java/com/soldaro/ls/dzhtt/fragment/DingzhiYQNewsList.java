/*
 * Shows a paged, pull-to-refresh list of subject sentiment news, filtered by three drop-down
 * pickers for media type, time range and polarity. Picking a filter, calling refreshPage or
 * becoming visible with an empty list cancels the pending request and calls startRefresh on the
 * list. The list's refresh callback resets page to 1, builds the query url from the current filter
 * fields and stored ids, and getData sends it; load-more increments page and reuses that url.
 * Replies fill newsList, which the adapter reads directly, and switch an empty-state background
 * and the filter bar.
 */
package com.soldaro.ls.dzhtt.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soldaro.ls.dzhtt.adapter.AbstractSpinerAdapter;
import com.soldaro.ls.dzhtt.adapter.NewsCommonAdapter;
import com.soldaro.ls.dzhtt.bean.news.NewsData;
import com.soldaro.ls.dzhtt.bean.news.NewsEntity;
import com.soldaro.ls.dzhtt.config.Confign;
import com.soldaro.ls.dzhtt.util.Constants;
import com.soldaro.ls.dzhtt.util.DisplayUtil;
import com.soldaro.ls.dzhtt.util.LogUtils;
import com.soldaro.ls.dzhtt.util.SharedPreXML;
import com.soldaro.ls.dzhtt.util.XUtils;
import com.soldaro.ls.dzhtt.util.XUtilsResult;
import com.soldaro.ls.dzhtt.view.MyListView;
import com.soldaro.ls.dzhtt.view.SpinerPopWindow;
import com.soldaro.ls.wy.activity.MainOfAllActivity;
import com.soldaro.ls.wy.activity.NewsDetailActivity;
import com.soldaro.ls.wy.activity.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.xutils.common.Callback;

public class DingzhiYQNewsList extends Fragment {
    private MyListView listView;
    private NewsCommonAdapter newsAdapter;
    private TextView mediasSpinnerTextView;
    private SpinerPopWindow mMediaSpinerPopWindow;
    private TextView timeSpinnerTextView;
    private SpinerPopWindow mTimeSpinnerPopWindow;
    private TextView polaritySpinnerTextView;
    private SpinerPopWindow mPolaritySpinnerPopWindow;
    private LinearLayout thirdLayout;
    /**
     * One-based page number appended to url; getData replaces the list when it is 1 and appends
     * for any higher value.
     */
    private int page = 1;
    private int pageSize = 15;
    /**
     * Holds the query up to "&pageNo=" and is set only in the refresh callback, so load-more pages
     * always use the filters of the last refresh.
     */
    private String url;
    /**
     * Never reassigned in this class; getData and setUserVisibleHint compare it with "5".
     */
    private String channelid = "5";
    private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
    /**
     * The same list object is handed to the adapter in onCreate, so every add or clear here shows
     * on screen after notifyDataSetChanged.
     */
    private List<NewsData> newsList = new ArrayList<NewsData>();
    private SharedPreXML xml = SharedPreXML.getInstance();
    /**
     * Mirrors the last visibility hint; onCreateView starts a refresh only when it is true.
     */
    private boolean isMainPage = false;
    /**
     * Sent as subjectid; replaced by refreshPage.
     */
    private String tree = "1";
    /**
     * Media picker position as a string, sent as type; "0" is the first entry.
     */
    private String type = "0";
    /**
     * Polarity code sent to the server; -2 is what picker position 0 maps to, so it is the
     * unfiltered default.
     */
    private int polarityInt = -2;
    /**
     * Time picker position sent as time; 0 is the first entry.
     */
    private int timeInt = 0;
    /**
     * Array order matters: media and time positions are sent as-is, and polarity positions are
     * mapped to codes in initSpinnerPopWindow.
     */
    String[] media = {"全部", "新闻", "论坛", "微博", "博客", "报刊", "twitter", "微信"};
    String[] time = {"全部时间", "今天", "最近24小时", "最近三天", "最近七天"};
    String[] polarity = {"全部", "正面", "争议", "负面"};

    private List<String> medialiList = new ArrayList<String>();
    private List<String> timeList = new ArrayList<String>();
    private List<String> polarityList = new ArrayList<String>();

    {
        // Instance initializer runs before the constructor body, so the three picker lists are
        // filled before any view is built.
        Collections.addAll(medialiList, media);
        Collections.addAll(timeList, time);
        Collections.addAll(polarityList, polarity);

    }

    /**
     * Handle of the latest request only; each getData call overwrites it, so requestCancel can
     * cancel just the most recent one.
     */
    private Callback.Cancelable cancelable;

    public DingzhiYQNewsList() {
    }

    public static DingzhiYQNewsList newInstance() {
        DingzhiYQNewsList fragment = new DingzhiYQNewsList();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate rather than onCreateView, so the adapter and its backing list outlive
        // view recreation.
        newsAdapter = new NewsCommonAdapter(newsList, getActivity(), true);

    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dingzhi_news, null);
        listView = (MyListView) view.findViewById(R.id.mListView);
        thirdLayout = (LinearLayout) view.findViewById(R.id.linear);
        //筛选器
        mediasSpinnerTextView = (TextView) view.findViewById(R.id.spinner1);
        timeSpinnerTextView = (TextView) view.findViewById(R.id.spinner2);
        polaritySpinnerTextView = (TextView) view.findViewById(R.id.spinner3);
        mMediaSpinerPopWindow = new SpinerPopWindow(getActivity());
        mTimeSpinnerPopWindow = new SpinerPopWindow(getActivity());
        mPolaritySpinnerPopWindow = new SpinerPopWindow(getActivity());
        // Must follow the three popup constructions above, since it configures them, and precedes
        // any click that shows them.
        initSpinnerPopWindow();
        mediasSpinnerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMediaSpinerPopWindow.showAsDropDown(mediasSpinnerTextView);
                // Shows a layer in the hosting activity while the drop-down is open; the dismiss
                // listeners set in initSpinnerPopWindow hide it again.
                MainOfAllActivity.frameLayout.setVisibility(View.VISIBLE);

            }
        });
        timeSpinnerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTimeSpinnerPopWindow.showAsDropDown(timeSpinnerTextView);
                MainOfAllActivity.frameLayout.setVisibility(View.VISIBLE);
            }
        });
        polaritySpinnerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPolaritySpinnerPopWindow.showAsDropDown(polaritySpinnerTextView);
                MainOfAllActivity.frameLayout.setVisibility(View.VISIBLE);
            }
        });

        listView.setAdapter(newsAdapter);
        listView.setonRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts at page 1 and rebuilds the url from the current
                // filters, so a filter change only takes effect through this path. A pending
                // load-more is cancelled, so its late reply is not taken for page 1.
                requestCancel();
                page = 1;
                //定制舆情
                url = Confign.urlTop + "subject/toListSubjectSentimentOld?polarity="+polarityInt+"&type="+type+"&time="+timeInt+"&pageSize="+pageSize+
                        "&subjectid="+tree+"&machineCode="+xml.getString("macid")+"&userId="+xml.getString("userId")+
                        "&pageNo=";
                LogUtils.showLog(url + page);
                getData(url + page);
            }
        });
        listView.setonLoadListener(new MyListView.OnLoadListener() {
            @Override
            public void onLoad(LinearLayout mLoadLayout) {
                // Cleared before each load; getData sets it true again only when a page returns
                // rows, so an empty page leaves it false.
                listView.isBoottomRefresh = false;
                // Advanced before the request; a failed or null reply does not step it back.
                page++;
                getData(url + page);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Constants.read = true;
                Intent intent = new Intent(getActivity(),
                        NewsDetailActivity.class);
                intent.putExtra("type", "dzyq");
                // Row positions run one ahead of newsList indexes, so position 1 opens
                // newsList.get(0).
                intent.putExtra("arg2", position - 1);
                intent.putExtra("size", newsList.size());
                // The whole list is copied into a new ArrayList for the detail screen, along with
                // its size and the tapped index.
                intent.putExtra("list", new ArrayList<>(newsList));
                intent.putExtra("data", (Serializable) newsList.get(position - 1));
                startActivityForResult(intent, 0);
            }
        });
        // A freshly built view always starts empty; the adapter is attached to this same list, so
        // no stale rows show.
        newsList.clear();
        // When the fragment is already visible, setUserVisibleHint may have run while listView was
        // null, so the first refresh is started here instead.
        if (isMainPage) {
            listView.startRefresh();
        }
        if (newsList.size() != 0) {
            listView.isBoottomRefresh = true;
        }
        return view;
    }

    public void initSpinnerPopWindow() {
        mMediaSpinerPopWindow.setItemListener(new AbstractSpinerAdapter.IOnItemSelectListener() {
            @Override
            public void onItemClick(int pos) {
                if (pos >= 0 && pos <= medialiList.size()) {
                    String value = medialiList.get(pos);
                    mediasSpinnerTextView.setText(value);
                    // The position itself becomes the type, e.g. picking the fourth entry (pos 3)
                    // sends type=3.
                    refreshListByType(pos + "");
                    mMediaSpinerPopWindow.refreshData(medialiList, pos);
                }
            }
        });
        // Selection starts at 0, but the text view shows a heading label until the user picks an
        // item.
        mMediaSpinerPopWindow.refreshData(medialiList, 0);
        mediasSpinnerTextView.setText("媒体类型");
        // Each popup spans the full screen width.
        mMediaSpinerPopWindow.setWidth(DisplayUtil.getScreenW(getActivity()));
        mMediaSpinerPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                MainOfAllActivity.frameLayout.setVisibility(View.GONE);
            }
        });
        mTimeSpinnerPopWindow.setItemListener(new AbstractSpinerAdapter.IOnItemSelectListener() {
            @Override
            public void onItemClick(int pos) {
                if (pos >= 0 && pos <= timeList.size()) {
                    String value = timeList.get(pos);
                    timeSpinnerTextView.setText(value);
                    // Time position is sent unchanged, e.g. pos 2 sends time=2.
                    refreshListByTime(pos);
                    mTimeSpinnerPopWindow.refreshData(timeList, pos);
                }
            }
        });
        mTimeSpinnerPopWindow.refreshData(timeList, 0);
        timeSpinnerTextView.setText("时间");
        mTimeSpinnerPopWindow.setWidth(DisplayUtil.getScreenW(getActivity()));
        mTimeSpinnerPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                MainOfAllActivity.frameLayout.setVisibility(View.GONE);
            }
        });
        mPolaritySpinnerPopWindow.setItemListener(new AbstractSpinerAdapter.IOnItemSelectListener() {
            @Override
            public void onItemClick(int pos) {
                if (pos >= 0 && pos <= polarityList.size()) {
                    String value = polarityList.get(pos);
                    polaritySpinnerTextView.setText(value);
                    // Maps picker position to polarity code: 0 to -2, 1 to 1, 2 to 0, 3 to -1;
                    // e.g. the third entry sends polarity=0.
                    switch (pos){
                        case 0:
                            refreshListByPolarity(-2);
                            break;
                        case 1:
                            refreshListByPolarity(1);
                            break;
                        case 2:
                            refreshListByPolarity(0);
                            break;
                        case 3:
                            refreshListByPolarity(-1);
                            break;
                        default:
                            refreshListByPolarity(-2);
                            break;
                    }
                    mPolaritySpinnerPopWindow.refreshData(polarityList, pos);
                }
            }
        });
        mPolaritySpinnerPopWindow.refreshData(polarityList, 0);
        polaritySpinnerTextView.setText("正负面");
        mPolaritySpinnerPopWindow.setWidth(DisplayUtil.getScreenW(getActivity()));
        mPolaritySpinnerPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                MainOfAllActivity.frameLayout.setVisibility(View.GONE);
            }
        });
    }

    // 头条的数据加载
    private void getData(String url) {
        cancelable = XUtils.addSend(getActivity(), url,
                new XUtilsResult() {

                    @Override
                    public void onResult(String result) {
                        // A null reply skips parsing, and any reply other than code "200" leaves
                        // the list unchanged, but both still end the spinners below.
                        if (result != null) {
                            NewsEntity newsEntity = NewsEntity.parse(result);
                            if (newsEntity != null && TextUtils.equals(newsEntity.getCode(), "200")) {
                                List<NewsData> data = newsEntity.getData();
                                // Page 1 replaces the list, even when it is empty; later pages
                                // append.
                                if (page == 1) {
                                    newsList.clear();
                                }
                                if (data != null && data.size() != 0) {
                                    newsList.addAll(data);
                                    listView.isBoottomRefresh = true;
                                }

                                // Empty-state handling: the filter bar is hidden only while every
                                // filter is at its default, so a list emptied by a chosen filter
                                // keeps the bar visible to change it.
                                if (TextUtils.equals(channelid, "5") && newsList.size() == 0) {
                                    listView.setBackground(getResources().getDrawable(R.drawable.no_yuqing));
                                    if (TextUtils.equals("0", type) && polarityInt == -2 && timeInt == 0) {
                                        thirdLayout.setVisibility(View.GONE);
                                    }
                                } else {
                                    listView.setBackground(null);
                                    thirdLayout.setVisibility(View.VISIBLE);
                                }

                                newsAdapter.notifyDataSetChanged();

                            }
                        }
                        // One handler serves both refresh and load-more, so both completion calls
                        // run for every reply.
                        listView.onRefreshComplete();
                        listView.onLoadComplete();
                    }
                });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            isMainPage = true;
            // On becoming visible, a refresh starts only when the list is empty; existing rows are
            // kept as they are.
            if (channelid.equals("5") && newsList.size() == 0) {
                requestCancel();
                // The hint can arrive before onCreateView, when listView is still null; the
                // isMainPage check in onCreateView covers that case.
                if (listView != null) {
                    listView.startRefresh();
                }
            }
        } else {
            isMainPage = false;
            // Leaving the page cancels the pending request and ends any refresh spinner.
            stopRequest();
        }
    }

    public void refreshPage(String city) {
        requestCancel();
        // tree is sent as subjectid; the new value applies through the refresh that
        // startRefresh starts.
        tree = city;
        if (listView != null) {
            listView.startRefresh();
        }
    }

    public void refreshListByType(String type) {
        // Each filter setter cancels first, then stores the value; startRefresh runs the refresh
        // callback, which rebuilds url from the new value.
        requestCancel();
        this.type = type;
        listView.startRefresh();
    }

    public void refreshListByTime(int time) {
        requestCancel();
        this.timeInt = time;
        listView.startRefresh();
    }

    public void refreshListByPolarity(int p) {
        requestCancel();
        this.polarityInt = p;
        listView.startRefresh();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending request so its reply is not handled after the fragment is destroyed.
        requestCancel();
    }

    /**
     * 停止请求
     */
    public void stopRequest() {
        requestCancel();
        if (listView != null) {
            listView.onRefreshComplete();
        }
    }

    public void clickRefreshPage(String city) {
        // Only refreshes when nothing is shown; with rows present the call does nothing.
        if (newsList == null || newsList.size() == 0) {
            refreshPage(city);
        }
    }

    private void requestCancel() {
        if (cancelable != null) {
            cancelable.cancel();
        }
    }
}
