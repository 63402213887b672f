/*
 * Shows a user's topics in a dropdown, with two pages under it in a ViewPager: a paged news list
 * filtered by media type, time range and polarity, and an analysis page whose WebView gets chart
 * and table data through javascript: URLs. getSpinnerData fetches the topics into names,
 * spinnerList and topicInfo, picks the first topic and starts a list refresh. That refresh builds
 * the request from the filter fields and calls loadData. The analysis refresh runs loadZhX, which
 * sends two requests and, from the line-chart reply, calls loadTable, which reads topicInfo for
 * the current topicId. Static flags in Constants decide when dealSpinner reloads the topics on
 * resume or when the fragment becomes visible.
 */
package com.soldaro.ls.dzhtt.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soldaro.ls.dzhtt.adapter.AbstractSpinerAdapter;
import com.soldaro.ls.dzhtt.adapter.DZhYQPagerView;
import com.soldaro.ls.dzhtt.adapter.NewsCommonAdapter;
import com.soldaro.ls.dzhtt.bean.news.NewsData;
import com.soldaro.ls.dzhtt.bean.news.NewsEntity;
import com.soldaro.ls.dzhtt.config.Confign;
import com.soldaro.ls.dzhtt.util.Constants;
import com.soldaro.ls.dzhtt.util.DisplayUtil;
import com.soldaro.ls.dzhtt.util.LogUtils;
import com.soldaro.ls.dzhtt.util.OtherUtil;
import com.soldaro.ls.dzhtt.util.SharedPreXML;
import com.soldaro.ls.dzhtt.util.ToastUtil;
import com.soldaro.ls.dzhtt.util.XUtils;
import com.soldaro.ls.dzhtt.util.XUtilsResult;
import com.soldaro.ls.dzhtt.view.AnalysisWeb;
import com.soldaro.ls.dzhtt.view.MyListView;
import com.soldaro.ls.dzhtt.view.PullToRefreshView;
import com.soldaro.ls.dzhtt.view.SpinerPopWindow;
import com.soldaro.ls.dzhtt.view.ViewPagerView;
import com.soldaro.ls.wy.activity.MainOfAllActivity;
import com.soldaro.ls.wy.activity.NewsDetailActivity;
import com.soldaro.ls.wy.activity.R;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class DingzhiZhuantiFragment extends Fragment {

    private TextView textSpinnerTextView;//专题下来框
    private MyListView listView;

    private TextView newslistTextView;//新闻列表
    private TextView analyzeTextView;//数据专题

    private ViewPagerView viewPager;

    private AnalysisWeb webView;
    private SpinerPopWindow mSpinerPopWindow;
    private ProgressDialog dialog;
    private View newsPage;
    private View analysisPage;
    /**
     * The list request prefix, ending in "pageNo=". Only the pull-to-refresh listener rebuilds it,
     * so load-more keeps the filters of the last refresh and only appends the next page number.
     */
    private String url;//请求url
    private NewsCommonAdapter newsAdapter;
    private LinearLayout nodataLayout;

    /**
     * The spinners report positions within these arrays. Media positions are sent as the type
     * value, time positions as the time value, and polarity positions are mapped to codes in
     * initSpinnerPopWindow.
     */
    String[] polarity = new String[]{"全部", "正面", "争议", "负面"};//数据专题－－下拉框数据
    String[] media = new String[]{"全部", "新闻", "论坛", "微博", "博客", "报刊", "twitter", "微信"};
    String[] time = new String[]{"全部时间", "今天", "最近24小时", "最近三天", "最近七天"};
    private TextView mediasSpinnerTextView;//媒体类型下拉框
    private TextView timeSpinnerTextView;//时间下拉框
    private TextView polaritySpinnerTextView;//正负面下拉框
    private SpinerPopWindow mMediaSpinerPopWindow;
    private SpinerPopWindow mTimeSpinnerPopWindow;
    private SpinerPopWindow mPolaritySpinnerPopWindow;
    /**
     * Sent as the id parameter of every request. It stays empty until a topic list arrives or a
     * topic is picked in selectSpinner.
     */
    private String topicId = "";
    private SharedPreXML xml = SharedPreXML.getInstance();
    private PullToRefreshView mPullToRefreshView;
    private List<String> names = new ArrayList<String>();
    private List<NewsData> newsList = new ArrayList<NewsData>();
    /**
     * Starts at 1 and is reset to 1 on each refresh. Load-more increments it before building its
     * URL, so the first load-more asks for page 2.
     */
    private int pageNo = 1;
    private int pageSize = 15;
    /**
     * Handles of in-flight requests for the topic list, news list, line chart and bar charts.
     * stopRequest and requestCancel use them to cancel work.
     */
    private Callback.Cancelable cancelable, cancelableNews, cancelableLine, cancelableBars;
    /**
     * Kept in the same order as names, because both lists are appended together per topic. That
     * lets a dropdown position index either one.
     */
    private ArrayList<HashMap<String, String>> spinnerList = new ArrayList<HashMap<String, String>>();
    /**
     * Maps a topic id to the same map that is stored in spinnerList. loadTable reads the per-day
     * type1 to type7 values from it for the current topicId.
     */
    private Map<String, Map<String, String>> topicInfo = new HashMap<String, Map<String, String>>();//专题分析信息
    private LinearLayout thirdLayout;//第四层三层布局
    /**
     * True while the fragment is the visible page, as reported to setUserVisibleHint. onResume
     * reloads only in that case.
     */
    private boolean isMain = false;

    public static DingzhiZhuantiFragment newInstance() {
        DingzhiZhuantiFragment fragment = new DingzhiZhuantiFragment();
        return fragment;
    }

    /**
     * The filter lists are declared further down but are still initialised before this body runs,
     * because Java runs all field initializers before the constructor code. The addAll calls
     * therefore never see null lists.
     */
    public DingzhiZhuantiFragment() {

        Collections.addAll(medialiList, media);
        Collections.addAll(timeList, time);
        Collections.addAll(polarityList, polarity);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. The fragment framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_dingzhizhuanti, null);

        textSpinnerTextView = (TextView) view.findViewById(R.id.textspinner);
        newslistTextView = (TextView) view.findViewById(R.id.TextView2);
        nodataLayout = (LinearLayout) view.findViewById(R.id.nodata);
        analyzeTextView = (TextView) view.findViewById(R.id.TextView1);

        mSpinerPopWindow = new SpinerPopWindow(getActivity());//专题内容下拉框

        newslistTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setNewslistTextViewSelected();
                // Restyles the tab labels before switching pages. onPageSelected restyles them
                // again once the page change is reported.
                viewPager.setCurrentItem(0);
            }
        });
        analyzeTextView.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceAsColor")
            public void onClick(View v) {
                setAnalyzeTextViewSelected();
                viewPager.setCurrentItem(1);
                // Each tap on the analysis tab reloads all charts for the current topicId, even
                // when that page is already shown.
                loadZhX();
            }
        });
        viewPager = (ViewPagerView) view.findViewById(R.id.pager);
        viewPager.setEnabled(false);
        viewPager.setOffscreenPageLimit(2);//ViewPager的缓存为2帧
        // Both pages are inflated up front and their views are looked up at once, so every later
        // handler can assume these fields are set.
        newsPage = inflater.inflate(R.layout.dzyq_xx, null);//监测的新闻列表
        analysisPage = inflater.inflate(R.layout.analysis_sjzt, null);//数据专题页

        mMediaSpinerPopWindow = new SpinerPopWindow(getActivity());//媒体类型下拉框
        mTimeSpinnerPopWindow = new SpinerPopWindow(getActivity());//时间范围下拉框
        mPolaritySpinnerPopWindow = new SpinerPopWindow(getActivity());//正负面下拉框

        mediasSpinnerTextView = (TextView) newsPage.findViewById(R.id.spinner1);
        timeSpinnerTextView = (TextView) newsPage.findViewById(R.id.spinner2);
        polaritySpinnerTextView = (TextView) newsPage.findViewById(R.id.spinner3);

        initSpinnerPopWindow();

        thirdLayout = (LinearLayout) newsPage.findViewById(R.id.linear);
        mediasSpinnerTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mMediaSpinerPopWindow.showAsDropDown(mediasSpinnerTextView);
                // A shared overlay in the host activity is shown while any dropdown is open. Each
                // popup's dismiss listener hides it again.
                MainOfAllActivity.frameLayout.setVisibility(View.VISIBLE);
            }
        });
        timeSpinnerTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mTimeSpinnerPopWindow.showAsDropDown(timeSpinnerTextView);
                MainOfAllActivity.frameLayout.setVisibility(View.VISIBLE);
            }
        });
        polaritySpinnerTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mPolaritySpinnerPopWindow.showAsDropDown(polaritySpinnerTextView);
                MainOfAllActivity.frameLayout.setVisibility(View.VISIBLE);
            }
        });

        textSpinnerTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The topic dropdown opens only once topics are loaded. A tap before that requests
                // the topic list and refreshes the analysis page instead.
                if (names != null && names.size() != 0) {
                    // The listener is set again on every tap. A pick updates the label, switches
                    // topicId and reloads both pages through selectSpinner, then marks the picked
                    // row in the popup.
                    mSpinerPopWindow.setItemListener(new AbstractSpinerAdapter.IOnItemSelectListener() {
                        public void onItemClick(int pos) {
                            if (pos >= 0 && pos <= names.size()) {
                                textSpinnerTextView.setText(names.get(pos));
                                selectSpinner(pos);
                                mSpinerPopWindow.refreshData(names, pos);
                            }
                        }
                    });
                    mSpinerPopWindow.setWidth(DisplayUtil.getScreenW(getActivity()));

                    mSpinerPopWindow.showAsDropDown(textSpinnerTextView);
                    MainOfAllActivity.frameLayout.setVisibility(View.VISIBLE);

                    mSpinerPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        public void onDismiss() {
                            MainOfAllActivity.frameLayout.setVisibility(View.GONE);
                        }
                    });
                } else {
                    getSpinnerData();
                    initCache();
                }
            }
        });
        viewPager.addOnPageChangeListener(pageListener);

        // The order added here sets the page indexes: 0 is the news list and 1 is the analysis
        // page. The tab handlers and onPageSelected depend on that.
        pageViews.add(newsPage);
        pageViews.add(analysisPage);
        viewPager.setAdapter(new DZhYQPagerView(pageViews));
        webView = (AnalysisWeb) analysisPage.findViewById(R.id.webView);
        // The javascript: URLs sent later call show, show1, show2 and showTable in whatever page
        // is loaded here.
        webView.loadUrl("file:///android_asset/analysis_sjzt.html");

        mPullToRefreshView = (PullToRefreshView) analysisPage.findViewById(R.id.main_pull_refresh_view);
        mPullToRefreshView.setNoDown();
        // A header pull on the analysis page reloads every chart through loadZhX.
        mPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                loadZhX();
            }
        });

        listView = (MyListView) newsPage.findViewById(R.id.mylistView);
        newsAdapter = new NewsCommonAdapter(newsList, getActivity(), true);//新闻列表适配器

        listView.setAdapter(newsAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Setting this flag before opening the detail screen makes the next dealSpinner
                // call skip the topic reload, which keeps the list and its position on return.
                // dealSpinner clears the flag afterwards.
                Constants.ztread = true;
                Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
                // Tapped rows are expected one position after their newsList index, so position -
                // 1 is passed and used. For example, a tap at position 3 opens newsList.get(2).
                intent.putExtra("arg2", position - 1);
                intent.putExtra("type", "sjzt");
                intent.putExtra("size", newsList.size());
                // A new ArrayList holding the current items is passed, so the extra is built from
                // a plain ArrayList rather than from the adapter's list field.
                intent.putExtra("list", new ArrayList<>(newsList));
                intent.putExtra("data", (Serializable) newsList.get(position - 1));
                startActivityForResult(intent, 1);
            }
        });

        // 去刷新
        listView.setonRefreshListener(new MyListView.OnRefreshListener() {
            public void onRefresh() {
                // A refresh always goes back to page 1. The URL is rebuilt from the current
                // filters, so with type "2", timeInt 3 and polarityInt -1 it carries polarity=-1,
                // type=2 and time=3, and "1" is appended as the page.
                pageNo = 1;
                url = Confign.urlTop + "topicpage/listTopicPage?polarity=" + polarityInt + "&id=" + topicId + "&type=" + type + "&time=" + timeInt + "&machineCode=" +
                        xml.getString("macid") + "&pageSize=" + pageSize + "&userId=" + xml.getString(
                        "userId") + "&pageNo=";
                loadData(url + pageNo, true);
            }
        });
        // 实现加载更多
        listView.setonLoadListener(new MyListView.OnLoadListener() {
            public void onLoad(LinearLayout mLoadLayout) {
                // Turns bottom loading off until loadData receives a non-empty page and turns it
                // back on. An empty page therefore leaves load-more off.
                listView.isBoottomRefresh = false;
                pageNo++;
                loadData(url + pageNo, false);
            }
        });
        return view;
    }

    /**
     * 初始化下拉菜单
     */
    public void initSpinnerPopWindow() {

        // The dropdown position becomes the media type directly as a string. Picking the fourth
        // entry, position 3, sends type=3, and position 0 sends "0", the default.
        mMediaSpinerPopWindow.setItemListener(new AbstractSpinerAdapter.IOnItemSelectListener() {
            public void onItemClick(int pos) {
                if (pos >= 0 && pos <= medialiList.size()) {
                    mediasSpinnerTextView.setText(medialiList.get(pos));
                    refreshListByType(pos + "");
                    mMediaSpinerPopWindow.refreshData(medialiList, pos);
                }

            }
        });
        // Marks position 0 in the popup as selected, while the label shows a placeholder text
        // rather than the first entry.
        mMediaSpinerPopWindow.refreshData(medialiList, 0);
        mediasSpinnerTextView.setText("媒体类型");
        mMediaSpinerPopWindow.setWidth(DisplayUtil.getScreenW(getActivity()));
        mMediaSpinerPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                MainOfAllActivity.frameLayout.setVisibility(View.GONE);
            }
        });

        // The time position is stored as-is in timeInt, so position 0, the first entry, sends
        // time=0.
        mTimeSpinnerPopWindow.setItemListener(new AbstractSpinerAdapter.IOnItemSelectListener() {
            public void onItemClick(int pos) {
                if (pos >= 0 && pos <= timeList.size()) {
                    timeSpinnerTextView.setText(timeList.get(pos));
                    refreshListByTime(pos);
                    mTimeSpinnerPopWindow.refreshData(timeList, pos);
                }
            }
        });
        mTimeSpinnerPopWindow.refreshData(timeList, 0);
        timeSpinnerTextView.setText("时间");
        mTimeSpinnerPopWindow.setWidth(DisplayUtil.getScreenW(getActivity()));
        mTimeSpinnerPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                MainOfAllActivity.frameLayout.setVisibility(View.GONE);
            }
        });

        mPolaritySpinnerPopWindow.setItemListener(new AbstractSpinerAdapter.IOnItemSelectListener() {
            public void onItemClick(int pos) {
                if (pos >= 0 && pos <= polarityList.size()) {
                    polaritySpinnerTextView.setText(polarityList.get(pos));
                    // Maps the polarity positions to request codes: 0 to -2, 1 to 1, 2 to 0 and 3
                    // to -1. The value -2 is also polarityInt's starting value, matching the first
                    // entry.
                    switch (pos) {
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
            public void onDismiss() {
                MainOfAllActivity.frameLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 触发数据专题页的下拉刷新
     */
    private void initCache() {
        // Puts the analysis page's pull view into its header-refresh state. Callers use it to
        // reload the analysis page together with the topic list.
        mPullToRefreshView.headerRefreshing();
    }

    @Override
    public void onResume() {
        super.onResume();
        Constants.DZZTOnresume = 1;
        LogUtils.showLog("dingzhizhuanti fragment onresume");
        // isMain is set only in setUserVisibleHint, so a resume reloads only when this fragment
        // was last reported visible.
        if (isMain) {
            dealSpinner();
        }
    }

    public void dealSpinner() {
        LogUtils.showLog("deal Spinner" + Constants.dealSpinner + " " + Constants.ztread);
        // Runs only when some code has set topicChildRefresh and no topic load is in progress.
        // dealSpinner is set to true here and cleared once the topic reply arrives, which blocks
        // repeat loads. Both failure paths of getSpinnerData set the flags back so the next call
        // retries.
        if (!Constants.dealSpinner && Constants.topicChildRefresh) {
            Constants.topicChildRefresh = false;
            Constants.dealSpinner = true;
            // When returning from a news detail opened from this list, the reload is skipped. The
            // flag is still cleared below so the next visit reloads normally.
            if (!Constants.ztread) {
                // Avoids stacking a second dialog over one already showing. It is dismissed by a
                // news list reply or by an empty or failed topic reply.
                if (dialog == null || !dialog.isShowing()) {
                    dialog = ProgressDialog.show(getActivity(), "", "加载中", false, false);
                }
                getSpinnerData();

                initCache();
                //判断当前页面是新闻列表页还是数据专题页，进行相应的初始化
                if (viewPager != null) {
                    if (viewPager.getCurrentItem() == 0) {
                        setNewslistTextViewSelected();
                    } else {
                        setAnalyzeTextViewSelected();
                    }
                }
            }
            Constants.ztread = false;
        }
    }

    /**
     * Starting values that mean "no filter". loadData compares against them, together with type
     * "0", to decide whether to hide the filter bar.
     */
    private int timeInt = 0;//时间下标
    private int polarityInt = -2;//正负面下标

    //下拉菜单选中后刷新新闻列表按媒体类型
    public void refreshListByType(String type) {
        // The media, time and polarity handlers only change the filter field and call
        // startRefresh. The news request itself is built by the list's refresh listener,
        // which reads these fields.
        requestCancel();
        this.type = type;

        listView.startRefresh();

    }

    //下拉菜单选中后刷新新闻列表按时间
    public void refreshListByTime(int time) {
        requestCancel();
        timeInt = time;
        listView.startRefresh();

    }

    //下拉菜单选中后刷新新闻列表按正负面
    public void refreshListByPolarity(int polarity) {
        requestCancel();
        polarityInt = polarity;
        listView.startRefresh();


    }

    /**
     * 设置新闻列表TextView选中情况
     */
    private void setNewslistTextViewSelected() {
        newslistTextView.setTextColor(getResources().getColor(R.color.textred));

        newslistTextView.setBackground(getResources().getDrawable(R.drawable.dingzhi_sankuang));
        analyzeTextView.setTextColor(getResources().getColor(R.color.textblack));
        analyzeTextView.setBackground(getResources().getDrawable(R.drawable.dingzhi_sikuang));
    }

    /**
     * 设置数据专题TextView选中情况
     */
    private void setAnalyzeTextViewSelected() {
        analyzeTextView.setTextColor(getResources().getColor(R.color.textred));
        analyzeTextView.setBackground(getResources().getDrawable(R.drawable.dingzhi_sankuang));
        newslistTextView.setTextColor(getResources().getColor(R.color.textblack));
        newslistTextView.setBackground(getResources().getDrawable(R.drawable.dingzhi_sikuang));
    }

    /**
     * "0" is the first media entry. It is sent as type until a media type is picked.
     */
    private String type = "0";
    public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        public void onPageScrollStateChanged(int arg0) {

        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        public void onPageSelected(int arg0) {
            viewPager.setCurrentItem(arg0);
            // Keeps the tab label styles in step with the page, whichever way the page changed.
            if (arg0 == 0) {
                setNewslistTextViewSelected();
            } else if (arg0 == 1) {
                setAnalyzeTextViewSelected();
            }
        }
    };
    private ArrayList<View> pageViews = new ArrayList<View>();

    public void selectSpinner(int pos) {
        // pos indexes spinnerList in the same order as names. A missing id becomes an empty string
        // so that "null" is never sent as the topic id.
        topicId = spinnerList.get(pos).get("id");
        if (topicId == null || "".equals(topicId)) {
            topicId = "";
        }
        // Reloads both the analysis page and the news list for the new topic. loadZhX is also
        // called directly after them.
        mPullToRefreshView.headerRefreshing();
        listView.startRefresh();
        loadZhX();
    }

    private List<String> medialiList = new ArrayList<String>();
    private List<String> timeList = new ArrayList<String>();
    private List<String> polarityList = new ArrayList<String>();

    /**
     * 加载数据
     */
    private void loadData(String url, final boolean isRefresh) {
        LogUtils.showLog(url);
        // Stored so that stopRequest and requestCancel can cancel it when the fragment is hidden
        // or a filter changes.
        cancelableNews = XUtils.addSend(getActivity(), url, new XUtilsResult() {

            @Override
            public void onResult(String result) {
                // Both indicators are stopped and the dialog dismissed before the reply is
                // checked, so they end even when the reply is null or unusable.
                listView.onRefreshComplete();
                listView.onLoadComplete();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (result != null) {
                    NewsEntity newsEntity = NewsEntity.parse(result);
                    if (newsEntity != null) {
                        if (TextUtils.equals(newsEntity.getCode(), "200")) {
                            // A refresh replaces the list, while load-more appends to it. A
                            // non-"200" code leaves the list as it was and shows the server
                            // message.
                            if (isRefresh) {
                                newsList.clear();
                            }
                            List<NewsData> data = newsEntity.getData();
                            if (data != null && data.size() != 0) {
                                newsList.addAll(data);
                                listView.isBoottomRefresh = true;
                            }

                        } else {
                            ToastUtil.popupMessage(getActivity(), newsEntity.getMessage());
                        }

                        if (newsList.size() == 0) {
                            listView.setBackground(getResources().getDrawable(R.drawable.no_zhuanti));
                            // The filter bar is hidden only when the list is empty with every
                            // filter at its default. An empty result under a chosen filter keeps
                            // the bar visible so the user can change it.
                            if ("0".equals(type) && polarityInt == -2 && timeInt == 0) {
                                thirdLayout.setVisibility(View.GONE);
                            }
                        } else {
                            listView.setBackground(null);
                            thirdLayout.setVisibility(View.VISIBLE);
                        }
                        newsAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    private void getSpinnerData() {
        // Both lists are emptied before the request is sent, so until the reply arrives a tap on
        // the topic label starts yet another topic load.
        spinnerList.clear();
        names.clear();
        String url_nav = Confign.urlTop + "topic/listTopic?userId=" + xml.getString("userId") + "&machineCode="
                + xml.getString("macid") + "&pageSize=" + 1000 + "&pageNo=1";
        LogUtils.showLog(url_nav);
        cancelable = XUtils.addSend(getActivity(), url_nav, new XUtilsResult() {

            @Override
            public void onResult(String result) {
                if (result != null) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        if (obj != null) {
                            // Cleared as soon as the reply parses as JSON, so a later dealSpinner
                            // call can start a new load.
                            Constants.dealSpinner = false;
                            // A missing "data" object or "list" array throws JSONException, which
                            // goes to the catch block below.
                            JSONArray array = obj.getJSONObject("data").getJSONArray("list");
                            if (array == null || array.length() == 0) {
                                // topicChildCont records how many topics arrived. The nodata
                                // layout below is shown when it is 0. After a parse failure the
                                // value from the previous load stays.
                                Constants.topicChildCont = 0;
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            } else {
                                Constants.topicChildCont = array.length();
                                for (int i = 0; i < array.length(); i++) {
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    JSONObject object = array.getJSONObject(i);
                                    map.put("name", object.getString("name"));
                                    map.put("id", object.getString("id"));
                                    // The summary is read from the server key "abstruct".
                                    map.put("summary", object.getString("abstruct"));
                                    map.put("createTime", object.getString("createTime"));
                                    map.put("endTime", object.getString("endTime"));
                                    map.put("startTime", OtherUtil.getTime(object.getString("startTime"), "yyyy-MM-dd"));
                                    JSONObject dayMap = object.getJSONObject("dayMap");
                                    map.put("type1", dayMap.getString("type1"));
                                    map.put("type2", dayMap.getString("type2"));
                                    map.put("type3", dayMap.getString("type3"));
                                    map.put("type4", dayMap.getString("type4"));
                                    map.put("type5", dayMap.getString("type5"));
                                    map.put("type6", dayMap.getString("type6"));
                                    map.put("type7", dayMap.getString("type7"));
                                    // The sum of the seven per-day values, stored as a string and
                                    // also shown in the "time" entry.
                                    String count = getCounType(dayMap) + "";
                                    map.put("countType", count);
                                    map.put("time", "今日总量：" + count);
                                    // Keyed by id. A duplicate id replaces the earlier map here,
                                    // while names and spinnerList still get one row per entry.
                                    topicInfo.put(object.getString("id"), map);
                                    names.add(object.getString("name"));
                                    spinnerList.add(map);
                                }
                            }
                            Constants.topicChildRefresh = false;
                            // Selects the first topic, then starts a list refresh, which builds
                            // its URL with this topicId.
                            if (names.size() != 0) {

                                mSpinerPopWindow.refreshData(names, 0);

                                textSpinnerTextView.setText(names.get(0));
                                topicId = spinnerList.get(0).get("id");

                                listView.startRefresh();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse failure sets topicChildRefresh back on and clears dealSpinner,
                        // so the next dealSpinner call tries the load again.
                        Constants.topicChildRefresh = true;
                        Constants.dealSpinner = false;
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        ToastUtil.popupMessage(getActivity(), "解析失败");
                    }
                    // Runs after both the success path and the parse-failure path, using whatever
                    // count was last stored.
                    if (Constants.topicChildCont == 0) {
                        nodataLayout.setVisibility(View.VISIBLE);
                    } else {
                        nodataLayout.setVisibility(View.GONE);
                    }
                } else {
                    // No reply: the next dealSpinner call tries the load again.
                    Constants.topicChildRefresh = true;
                    Constants.dealSpinner = false;
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
        });

    }

    /**
     * Adds up the integer values of type1 to type7 in dayMap. For example,
     * "3","0","5","1","0","0","2" gives 11. Throws NumberFormatException if any value is not an
     * integer, and JSONException if a key is missing.
     */
    private int getCounType(JSONObject dayMap) throws NumberFormatException, JSONException {
        return Integer.parseInt(dayMap.getString("type1")) + Integer.parseInt(dayMap.getString("type2")) +
                Integer.parseInt(dayMap.getString("type3"))
                + Integer.parseInt(dayMap.getString("type4")) + Integer.parseInt(dayMap.getString("type5"))
                + Integer.parseInt(dayMap.getString("type6"))
                + Integer.parseInt(dayMap.getString("type7"));
    }

    /**
     * 专题接口
     */
    private void loadZhX() {

        // The chart width in dip: the screen width converted from pixels, minus 20 pixels also
        // converted to dip.
        int width = DisplayUtil.px2dip(getActivity(), OtherUtil.getScreenW(getActivity())) - DisplayUtil.px2dip
                (getActivity(), 20.0F);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Both entries of getEndTime hold the current moment, so startTime and endTime format to
        // the same date.
        Calendar[] cal = getEndTime();
        final String endTime = format.format(cal[0].getTime());
        final String startTime = format.format(cal[1].getTime());

        final JSONArray labels = new JSONArray();
        // The start date is fixed in the URL and the end date is always today.
        String url = Confign.urlTop + "topicpage/selectByCount?id=" + topicId + "&stime=2014-05-06&etime=" + endTime +
                "&machineCode=" + xml.getString("macid");
        LogUtils.showLog(url);
        // 折线图
        cancelableLine = XUtils.addSend(getActivity(), url, new XUtilsResult() {

            @Override
            public void onResult(String result) {
                if (result != null) {
                    // The header refresh is completed only when a reply arrives. A null result
                    // leaves the pull view in its refreshing state.
                    mPullToRefreshView.onHeaderRefreshComplete();
                    JSONArray array = new JSONArray();
                    try {
                        JSONObject obj = new JSONObject(result);
                        if (obj != null) {
                            JSONObject data = obj.getJSONObject("data");
                            String countFg = "";
                            // Builds eight series. Series 1 to 7 come from count1 to count7, and
                            // the sum of each is appended to countFg. Series 8 comes from "zonghe"
                            // and takes getName's default label and color.
                            for (int i = 1; i < 9; i++) {
                                JSONObject count = new JSONObject();
                                // getName returns "label_color". Index 0 of the split is the
                                // series name and index 1 is the color.
                                count.put("name", getName(i).split("_")[0]);
                                if (i != 8) {
                                    JSONArray arrayCount = new JSONArray(data.getString("count" + i));
                                    count.put("value", arrayCount);
                                    countFg += "-" + getLxCount(arrayCount);
                                } else {
                                    count.put("value", new JSONArray(data.getString("zonghe")));
                                }
                                count.put("color", getName(i).split("_")[1]);
                                count.put("line_width", 2);
                                array.put(count);
                            }
                            // Drops the leading dash. Sums 4, 0, 2, 1, 0, 0, 3 become
                            // "4-0-2-1-0-0-3", the seven values that loadTable reads by index.
                            countFg = countFg.substring(1);
                            loadTable(startTime, endTime, countFg);
                            LogUtils.showLog("loadTable");
                            int height = DisplayUtil.px2dip(getActivity(), getResources().getDimension(R.dimen.dip400));
                            // The x-axis labels are filled only when the reply has etime.
                            // Otherwise an empty label array is passed to show.
                            if (obj.has("etime")) {
                                getDates(labels, getCalen(obj.getString("stime")), getCalen(obj.getString("etime")));
                            }
                            String fenxi = "javascript:show(" + jsString(array.toString()) + "," + jsString(labels.toString()) + "," +
                                    width + "," + height + "," + jsString(data.getString("fenxi")) + ")";
                            LogUtils.showLog(fenxi);
                            webView.loadUrl(fenxi);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // 四个柱状图
        url = Confign.urlTop + "topicpage/selectByMedia?id=" + topicId + "&stime=2016-05-06&etime=" + endTime +
                "&machineCode=" + xml.getString("macid");
        LogUtils.showLog(url);
        cancelableBars = XUtils.addSend(getActivity(), url, new XUtilsResult() {

            @Override
            public void onResult(String result) {
                if (result != null) {
                    mPullToRefreshView.onHeaderRefreshComplete();
                    int height = DisplayUtil.px2dip(getActivity(), getResources().getDimension(R.dimen.dip280));
                    try {
                        JSONObject obj = new JSONObject(result);
                        if (obj != null) {
                            JSONObject data = obj.getJSONObject("data");
                            // Colors are assigned by array index from 0. The first element
                            // therefore gets getName(0)'s default color, and element i gets the
                            // color of type i.
                            JSONArray array = new JSONArray(data.getString("result1"));
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                object.put("color", getName(i).split("_")[1]);
                            }
                            String webUrl = "javascript:show1(" + jsString(array.toString()) + "," + width + "," + height + ")";
                            LogUtils.showLog(webUrl);
                            webView.loadUrl(webUrl);
                            // Draws three charts with chart numbers 2, 3 and 4. Each takes a names
                            // array and a values array: result2/result3, result4/result5 and
                            // result6/result7. Java evaluates the two j++ arguments left to right,
                            // which keeps each pair in order.
                            for (int i = 2, j = 2; i < 5; i++) {
                                webUrl = "javascript:show2(" + jsString(loadTu(new JSONArray(data.getString("result" + (j++)))
                                        , new JSONArray(data.getString("result" + (j++))))) + "," +
                                        width + "," + height + "," + i + ")";
                                LogUtils.showLog(webUrl);
                                webView.loadUrl(webUrl);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Parses a yyyy-MM-dd string to a Calendar at midnight of that day. Throws ParseException when
     * the text does not start with that pattern.
     */
    private Calendar getCalen(String dateText) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = sdf.parse(dateText);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * Appends one MM-dd label per day from start through end inclusive. For example, a start on a
     * Monday and an end on the Wednesday of the same week give three labels. An end on or before
     * start gives the start label alone. Both inputs come from getCalen at midnight, so stepping a
     * day at a time lands exactly on end and then stops.
     */
    public void getDates(JSONArray array, Calendar start, Calendar end) {
        // Calendar类是一个抽象类，里面提供了众多操作日历字段的方法
        Calendar temp = (Calendar) start.clone();
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
        array.put(sdf.format(temp.getTime()));
        while (temp.before(end)) {
            temp.add(Calendar.DAY_OF_YEAR, 1);
            array.put(sdf.format(temp.getTime()));
        }
    }

    /**
     * Returns two calendars for the current moment: index 0 is read as the end date and index 1 as
     * the start date.
     */
    private Calendar[] getEndTime() {
        Calendar[] cal = new Calendar[2];
        Calendar endTime = Calendar.getInstance();
        Calendar startTime = new GregorianCalendar();
        cal[0] = endTime;
        cal[1] = startTime;
        return cal;
    }

    /**
     * 加载表格
     */
    private void loadTable(String start, String end, String countAll) {
        // countAll holds the seven series sums built by loadZhX.
        String[] count = countAll.split("-");
        StringBuffer buffer = new StringBuffer();
        // topicId must be a key of topicInfo, that is, a topic from the last loaded list.
        // Otherwise map is null and the get calls below fail.
        Map<String, String> map = topicInfo.get(topicId);
        LogUtils.showLog("topicId   --  " + topicId);
        // Builds 14 dash-separated values in this fixed order: per-day type1 to type6, series sums
        // 1 to 6, per-day type7, then series sum 7. showTable receives them as one string.
        buffer.append(map.get("type1") + "-");
        buffer.append(map.get("type2") + "-");
        buffer.append(map.get("type3") + "-");
        buffer.append(map.get("type4") + "-");
        buffer.append(map.get("type5") + "-");
        buffer.append(map.get("type6") + "-");
        buffer.append(count[0] + "-");
        buffer.append(count[1] + "-");
        buffer.append(count[2] + "-");
        buffer.append(count[3] + "-");
        buffer.append(count[4] + "-");
        buffer.append(count[5] + "-");
        buffer.append(map.get("type7") + "-");
        buffer.append(count[6]);

        String webUrl = "javascript:showTable(" + jsString(buffer.toString()) + "," + jsString(start) + "," + jsString(end) + ")";
        LogUtils.showLog(webUrl);
        webView.loadUrl(webUrl);
    }

    private static String jsString(String value) {
        return JSONObject.quote(value).replace("%", "\\u0025");
    }

    /**
     * 加载饼图
     */
    private String loadTu(JSONArray name, JSONArray value) {
        JSONArray array = new JSONArray();
        try {
            // Pairs names with values by index and colors each entry with getName(i), starting
            // from the default color at 0. If values is shorter, getString throws and the entries
            // built so far are returned.
            for (int i = 0; i < name.length(); i++) {
                JSONObject object = new JSONObject();
                object.put("name", name.getString(i));
                object.put("value", value.getString(i));
                object.put("color", getName(i).split("_")[1]);
                array.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array.toString();
    }

    /**
     * 计算总量
     */
    private int getLxCount(JSONArray array) throws JSONException {
        // Sums the array with getInt, which also accepts numeric strings. An empty array gives 0.
        int count = 0;
        for (int i = 0; i < array.length(); i++) {
            count += array.getInt(i);
        }
        return count;
    }

    /**
     * Maps types 1 to 7 to a "label_color" string. Any other value, including 0 and 8, gets the
     * default entry. Callers split the result on "_", so labels and colors must not contain that
     * character.
     */
    private String getName(int type) {
        String label = "";
        switch (type) {
            case 1:
                label = "新闻_#4572a7";
                break;
            case 2:
                label = "论坛_#aa4643";
                break;
            case 3:
                label = "微博_#89a54e";
                break;
            case 4:
                label = "博客_#80699b";
                break;
            case 5:
                label = "报刊_#92a8cd";
                break;
            case 6:
                label = "twiter_#db843d";
                break;
            case 7:
                label = "微信_#236fd5";
                break;
            default:
                label = "全部_#a47d7c";
        }
        return label;
    }

    /**
     * 当前页面对用户是否可见的监听
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtils.showLog("dingzhizhuanti fragment setuservisibleHint" + isVisibleToUser);
        // dealSpinner runs before isMain is set to true. Later resumes then repeat the check only
        // while the fragment stays visible.
        if (!isVisibleToUser) {
            isMain = false;
        } else {
            dealSpinner();
            isMain = true;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        LogUtils.showLog("dingzhizhuanti fragment onHiddenChanged" + hidden);
        // Hiding stops the running list requests and clears isMain, so a resume while hidden does
        // not reload.
        if (hidden) {
            stopRequest();
            isMain = false;
        }
    }

    /**
     * Cancels the news, line-chart and bar-chart requests and ends the list's refresh indicator.
     * The topic-list request is not cancelled. Each field is checked for null because it stays
     * null until its first request or until the view exists.
     */
    public void stopRequest() {
        if (listView != null)
            listView.onRefreshComplete();
        if (cancelableNews != null)
            cancelableNews.cancel();
        if (cancelableLine != null)
            cancelableLine.cancel();
        if (cancelableBars != null)
            cancelableBars.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Cancels the news list request, before a filter change asks for the list again. The topic
     * list request is left to finish.
     */
    private void requestCancel() {
        if (cancelableNews != null)
            cancelableNews.cancel();
    }
}
