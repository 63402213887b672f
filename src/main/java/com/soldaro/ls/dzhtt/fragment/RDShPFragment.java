/*
 * Shows a paged news list under a rotating banner header, both filled from the same recommend
 * endpoint under Confign.newsUrl. Creating the view or pulling to refresh sets page to 1 and sends
 * two requests: one for banner items (subjectRecommend=1) and one for a page of ten list items
 * (subjectRecommend=0). Each response is written into the list its adapter was built around, and
 * then that adapter is notified. Visibility changes, recorded in isMainPage, start or stop banner
 * rotation and cancel pending requests. Tapping a list row or a banner opens NewsDetailActivity
 * with a copy of the matching list.
 */
package com.soldaro.ls.dzhtt.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaro.ls.dzhtt.adapter.BannerAdapter;
import com.soldaro.ls.dzhtt.adapter.EventAnsAdapter;
import com.soldaro.ls.dzhtt.bean.news.NewsData;
import com.soldaro.ls.dzhtt.bean.news.NewsEntity;
import com.soldaro.ls.dzhtt.config.Confign;
import com.soldaro.ls.dzhtt.util.LogUtils;
import com.soldaro.ls.dzhtt.util.SharedPreXML;
import com.soldaro.ls.dzhtt.util.XUtils;
import com.soldaro.ls.dzhtt.util.XUtilsResult;
import com.soldaro.ls.dzhtt.view.FlingPageView;
import com.soldaro.ls.dzhtt.view.MyListView;
import com.soldaro.ls.wy.activity.NewsDetailActivity;
import com.soldaro.ls.wy.activity.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;

public class RDShPFragment extends Fragment {
    private int page; // 分页加载的当前页
    private MyListView listView;
    private List<NewsData> newsList = new ArrayList<>();
    private List<NewsData> bannerList = new ArrayList<>();
    // 广告页
    private FlingPageView gl_ad;
    private EventAnsAdapter eventAdapter;
    private BannerAdapter bannerAdapter;
    private TextView header_index;
    private TextView nav_title;
    /**
     * Index last written to the banner counter; it is reset to 0 whenever the banner is put back
     * on its first slide.
     */
    private int header_selectedIndex;
    /**
     * Handles of the latest banner and list requests, kept so requestCancel can stop them.
     */
    private Callback.Cancelable cancelableTop;
    private Callback.Cancelable cancelablelist;
    /**
     * True while this fragment is the page the user sees; it gates banner rotation in onResume and
     * after banners load, and decides whether onPause stops work.
     */
    private boolean isMainPage = false;
    private SharedPreXML xml = SharedPreXML.getInstance();

    public RDShPFragment() {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both adapters wrap the field lists themselves, so later clear/addAll calls plus
        // notifyDataSetChanged are what refresh the views; the lists are never reassigned.
        eventAdapter = new EventAnsAdapter(getActivity(), newsList);
        bannerAdapter = new BannerAdapter(bannerList, getActivity());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtils.showLog("rd", isVisibleToUser + "");
        if (isVisibleToUser) {
            isMainPage = true;
            if (bannerList.size() != 0) {
                gl_ad.startGD();
            } else {
                // With no banners yet, pending requests are cancelled and a refresh is started
                // again (startRefresh loads page 1), so the page loads once it is shown.
                requestCancel();
                if (listView != null)
                    listView.startRefresh();
            }
        } else {
            // Leaving the page stops rotation and drops any in-flight requests.
            isMainPage = false;
            // 停止轮播
            if (gl_ad != null) {
                gl_ad.stopGD();
            }
            requestCancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if ((bannerList.size() != 0) && isMainPage) { // 开始轮播
            gl_ad.startGD();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.showLog("事件分析 pause");
        // While the fragment is still the visible page, pausing leaves rotation and requests
        // running.
        if (!isMainPage) {
            if (gl_ad != null) {
                gl_ad.stopGD(); // 停止轮播
            }
            requestCancel();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fl_header_container = inflater.inflate(R.layout.header_layout,
                null);
        setFlingPageView(fl_header_container); // 设置 广告页
        header_index = (TextView) fl_header_container
                .findViewById(R.id.header_index_textview2);
        nav_title = (TextView) fl_header_container
                .findViewById(R.id.nav_title);
        View fragment = LayoutInflater.from(getActivity()).inflate(
                R.layout.rdsp_fragment, null);
        listView = (MyListView) fragment.findViewById(R.id.mListView);
        listView.addHeaderView(fl_header_container);
        listView.setAdapter(eventAdapter);

        listView.setonRefreshListener(new MyListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                page = 1;
                getData();
            }

        });

        listView.setonLoadListener(new MyListView.OnLoadListener() {

            @Override
            public void onLoad(LinearLayout mLoadLayout) {
                // Load-more is switched off until a response shows a full page again.
                listView.isBoottomRefresh = false;
                page++;
                getListData();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // Rows below position 2 are not news items, so position 2 maps to newsList index 0
                // and a tap at 5 opens item 3; the upper bound skips rows past the data, such as a
                // footer.
                if (arg2 >= 2 && arg2 - 2 < newsList.size()) {
                    toNextView("rdsp", arg2 - 2);
                }
            }
        }); // 设置点击事件处理

        // The lists outlive the view, so the load-more flag is restored here: with 20 items it is
        // set, with 25 it is not, because the count is not a multiple of ten.
        if (newsList.size() != 0 && (newsList.size() % 10 == 0)) {
            listView.isBoottomRefresh = true;
        }
        if (bannerList.size() != 0) {
            getFrameLayout(); // 展示轮播图
        }
        // A new view always reloads page 1, even when data is already held.
        page = 1;
        getData();
        return fragment;
    }

    /**
     * 获取热点数据
     */
    private void getTopData() {
        // The value saved under "macid" is sent as machineCode.
        String url1 = Confign.newsUrl + "hotreview/getRecommend?subjectRecommend=1"
                + "&machineCode=" + xml.getString("macid");
        cancelableTop = XUtils.addSend(getActivity(), url1,
                new XUtilsResult() {

                    @Override
                    public void onResult(String result) {
                        if (result != null) {
                            NewsEntity newsEntity = NewsEntity.parse(result);
                            if (newsEntity != null) {

                                List<NewsData> data = newsEntity
                                        .getData();
                                // An empty or missing result keeps the old banners, yet the
                                // counter and title below are still reset to the first slide.
                                if (data != null && data.size() != 0) {
                                    bannerList.clear();
                                    bannerList.addAll(data);
                                }

                                bannerAdapter.notifyDataSetChanged();
                                getFrameLayout(); // 展示轮播图
                                if ((bannerList.size() != 0) && isMainPage) { // 开始轮播
                                    gl_ad.startGD();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 分页获取数据
     */
    private void getListData() {
        String url = Confign.newsUrl + "hotreview/getRecommend?pageSize=10"
                + "&subjectRecommend=0&pageNo=" + page;
        LogUtils.showLog(url);
        cancelablelist = XUtils.addSend(getActivity(), url, new XUtilsResult() {

            @Override
            public void onResult(String result) {
                if (result != null) {
                    NewsEntity newsEntity = NewsEntity.parse(result);
                    if (newsEntity != null) {
                        List<NewsData> data = newsEntity
                                .getData();
                        if (data != null && data.size() != 0) {
                            // Page 1 replaces the list; later pages append to it.
                            if (page == 1) {
                                newsList.clear();
                            }
                            newsList.addAll(data);

                            // A count that is a multiple of ten re-enables load-more; a short page
                            // leaves it off.
                            if (newsList.size() % 10 == 0) {
                                listView.isBoottomRefresh = true;
                            }
                            eventAdapter.notifyDataSetChanged();
                        }

                    }
                }
                // Both loading indicators are ended whatever the response, including null or
                // unparsable results, so a failed request does not leave them showing.
                listView.onRefreshComplete();
                listView.onLoadComplete();
            }
        });
    }

    /**
     * 获取热点和列表数据
     */
    private void getData() {
        // The two requests run independently; each callback updates only its own list, so either
        // may finish first.
        getTopData();
        getListData();
    }

    /**
     * 为 flingPageView 设置 点击事件 处理
     */
    private void setFlingPageView(View fl_header_container) {

        gl_ad = (FlingPageView) fl_header_container
                .findViewById(R.id.gl_ad);
        gl_ad.setAdapter(bannerAdapter);

        gl_ad.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                LogUtils.showLog("=-=-=-=-" + bannerList.size());
                if (bannerList.size() != 0 && header_index != null) {
                    // The banner position can exceed the item count, so it is wrapped: position 7
                    // with 3 banners gives index 1, shown as 2/3.
                    int posi = position % bannerList.size();

                    // The counter text is rewritten only when the raw position differs from the
                    // stored index, while the title is set on every selection.
                    if (position != header_selectedIndex) { // 图片发生变化
                        header_index.setText((posi + 1) + "/"
                                + bannerList.size());
                        header_selectedIndex = posi;
                    }
                    nav_title
                            .setText(bannerList.get(posi).getTitle());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        gl_ad.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Clicks use the same wrap-around mapping as selection, so position 7 with 3
                // banners opens banner 1.
                if (bannerList.size() != 0) {
                    // 跳转到 NewsDetailActivity
                    toNextView("rdsp_nav", position % bannerList.size());
                }
            }
        });
    }

    /**
     * 展示轮播图
     */
    private void getFrameLayout() {
        // Resets the counter to the first slide; with no banners only this index changes and the
        // texts keep their old values.
        header_selectedIndex = 0;
        if (bannerList.size() != 0) {
            header_index.setText((1) + "/" + bannerList.size());
            gl_ad.setSelection(0);
            nav_title.setText(bannerList.get(0).getTitle());
        }
    }


    /**
     * 跳转到新闻详情页面
     *
     * @param type 代表是哪个fragment的item点击事件
     * @param arg2 点击的position
     */
    private void toNextView(String type, int arg2) {
        Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("arg2", arg2);
        // The type chooses which list is sent; the extras carry the tapped item, the list size and
        // a new ArrayList copy of that list. Any other type sends only type and arg2.
        if ("rdsp".equals(type)) {
            intent.putExtra("data", newsList.get(arg2));
            intent.putExtra("size", newsList.size());
            intent.putExtra("list", new ArrayList<>(newsList));

        } else if ("rdsp_nav".equals(type)) {
            intent.putExtra("data", bannerList.get(arg2));
            intent.putExtra("size", bannerList.size());
            intent.putExtra("list", new ArrayList<>(bannerList));
        }
        startActivityForResult(intent, 0);
    }

    /**
     * Cancels whichever requests have been started; the handles are not cleared, so later calls
     * cancel the same objects again.
     */
    private void requestCancel() {
        if (cancelableTop != null) {
            cancelableTop.cancel();
        }
        if (cancelablelist != null) {
            cancelablelist.cancel();
        }
    }
}
