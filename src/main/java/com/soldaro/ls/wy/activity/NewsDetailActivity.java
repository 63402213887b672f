/*
 * Shows one news, review or warning item in an embedded web view and lets the user add it as a
 * favourite, share it or go on to add a topic. onCreate reads the launching intent's "type" extra,
 * which decides how the item id is found, which server address supplies the content and which
 * module number addRZ logs. Content is either fetched as JSON and rendered into generated HTML
 * (getData, getTSYYData) or shown from the NewsData itself through setWeb, often only after
 * isAttentioned has answered. isAttentioned also sets the shared isAttention flag and favourite
 * icon that addSc later reads and updates. Clicks are sent through mainClick and shareClick by the
 * clicked view's tag, and onStart/onStop open and close an app-indexing view session on the Google
 * API client.
 */
package com.soldaro.ls.wy.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.soldaro.ls.dzhtt.bean.news.NewsData;
import com.soldaro.ls.dzhtt.config.Confign;
import com.soldaro.ls.dzhtt.util.LogUtils;
import com.soldaro.ls.dzhtt.util.OtherUtil;
import com.soldaro.ls.dzhtt.util.SharedPreXML;
import com.soldaro.ls.dzhtt.util.ToastUtil;
import com.soldaro.ls.dzhtt.util.XUtils;
import com.soldaro.ls.dzhtt.util.XUtilsResult;
import com.soldaro.ls.dzhtt.view.MyWebView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The layout comes from the ContentView annotation; the ViewInject fields stay null until
 * x.view().inject(this) runs in onCreate.
 */
@ContentView(R.layout.rdsq_detail)
public class NewsDetailActivity extends AllNavActivity {

    /**
     * Source key from the intent's "type" extra; the id lookup, content address, log module,
     * favourite endpoint, back behaviour and result handling all switch on it.
     */
    private String                      type;
    @ViewInject(R.id.backico)
    private ImageView                   backImg;

    @ViewInject(R.id.linearLayout3)
    private LinearLayout                scLl;
    @ViewInject(R.id.imageView2)
    private ImageView                   scImg;

    @ViewInject(R.id.webView)
    private MyWebView                   webView;

    /**
     * Item id sent to the server: the "uuid" extra for "tcyj", otherwise taken from newsData by
     * the fallback chain in onCreate.
     */
    private String                      id;
    /**
     * Share popup, built on the first showShareView call and reused after that; shareClick
     * dismisses it.
     */
    private PopupWindow                 pop;
    private SharedPreXML                xml                 = SharedPreXML.getInstance();
    /**
     * Whether the current user already has this item as a favourite; set from the isAttentioned
     * reply and by a successful addSc, and read by addSc to skip a second request.
     */
    private boolean                     isAttention         = false;
    /**
     * CSS colour spliced into every generated HTML body, for the headings and the main text.
     */
    private String                      textColor           = "#333333";
    /**
     * getTSYYData appends one map per loaded warning, with the keys content, id, warningId, time,
     * title, url and source.
     */
    public ArrayList<HashMap<String, String>> list          = new ArrayList<HashMap<String, String>>();

    /**
     * Index in the launching list, from the "arg2" extra (-1 when absent, fixed at 0 for "tcyj");
     * item() uses it to pick the entry and setWebView receives it.
     */
    private int                         position;
    /**
     * Item being shown; for "tcyj" an empty NewsData, because that content comes from the server
     * by uuid.
     */
    private NewsData                    newsData;
    /**
     * List length from the "size" extra (-1 when absent); stays 0 for "tcyj". Passed to setWebView
     * with position.
     */
    private int                         allSize;
    /**
     * Content address that getData loads, built per type in onCreate; the "tcyj" branch uses a
     * local variable instead and leaves this unset.
     */
    private String                      url;
    /**
     * Built in onCreate, connected in onStart and disconnected in onStop.
     */
    private GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setWebViewTextSize and initListener, since both use injected views.
        x.view().inject(this);
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
        OtherUtil.PopPrompt(this, xml, R.drawable.help_pop_detail, "detailPro", "1");
        // Applies the stored zoom before any content is loaded.
        setWebViewTextSize();

        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        // "tcyj" carries only a "uuid" extra, so the id comes straight from it and no list
        // position applies.
        if (TextUtils.equals(type, "tcyj")) {
            position = 0;
            newsData = new NewsData();
            id = intent.getStringExtra("uuid");
        } else if (TextUtils.equals(type, "yqyj")) {
            // Warning items: the id is getId, falling back to getWarningId when that is null.
            position = intent.getIntExtra("arg2", -1);
            if (intent.hasExtra("data")) {
                // item() picks the "arg2" entry of a "list" extra when one is present, else the
                // single "data" item.
                newsData = item(intent);
            }
            allSize = intent.getIntExtra("size", -1);
            id = newsData.getId();
            if (id == null) {
                id = newsData.getWarningId();
            }
        } else {
            position = intent.getIntExtra("arg2", -1);
            if (intent.hasExtra("data")) {
                newsData = item(intent);
            }
            allSize = intent.getIntExtra("size", -1);
            // Other types try the pubinfo id first; "0" counts as none, then getId, then the
            // attention-info id. Example: pubinfoId 0, id null, attentionInfoId 42 gives id "42".
            id = String.valueOf(newsData.getPubinfoId());
            if (TextUtils.equals(id, "0")) {
                id = newsData.getId();
                if (id == null) {
                    id = String.valueOf(newsData.getAttentionInfoId());
                }
            }
        }

        initListener();

        // Each case logs an open with action 1 and a module number from 1 to 7 ("yqyj" and "tcyj"
        // share 7) and then picks how content is shown; "wdsc" logs nothing.
        switch (type) {
        case "rdsp_nav":
        case "rdsp":
            addRZ(1, 1);
            // Hot reviews check the favourite state against a fixed address built from the pubinfo
            // id, not against the item's own url.
            url = Confign.newsUrl + "hotreview/loadRecommend?id=" + id + "&userId=" + xml.getString("userId") + "&machineCode=" + xml.getString("macid");
            isAttentioned("http://mobile.newsapp.example/ereb/hotreview/getInfoPubinfo?pubinfoId=" + newsData.getPubinfoId(), false, null);
            getData();
            break;
        case "rdxw":
            addRZ(1, 2);
            // Title and url go through OtherUtil.getUTF8 before being appended as query values;
            // loginName is sent along with userId.
            url = Confign.newsUrl + "hotnews/findHotnewsCnt?id=" + id + "&userId=" + xml.getString("userId") + "&loginName=" + xml.getString("loginName") + "&url=" + OtherUtil.getUTF8(newsData.getUrl()) + "&title=" + OtherUtil.getUTF8(newsData.getTitle()) + "&machineCode=" + xml.getString("macid");
            isAttentioned(newsData.getUrl(), false, null);
            getData();
            break;
        case "zwdt":
            addRZ(1, 3);
            url = Confign.newsUrl + "hotnews/findHotnewsCnt?id=" + id + "&userId=" + xml.getString("userId") + "&loginName=" + xml.getString("loginName") + "&url=" + OtherUtil.getUTF8(newsData.getUrl()) + "&title=" + OtherUtil.getUTF8(newsData.getTitle()) + "&machineCode=" + xml.getString("macid");
            isAttentioned(newsData.getUrl(), false, null);
            getData();
            break;
        case "dyyq":
            addRZ(1, 4);
            url = Confign.newsUrl + "hotnews/findRegionHotnewsCnt?id=" + id + "&userId=" + xml.getString("userId") + "&loginName=" + xml.getString("loginName") + "&url=" + OtherUtil.getUTF8(newsData.getUrl()) + "&title=" + OtherUtil.getUTF8(newsData.getTitle()) + "&machineCode=" + xml.getString("macid");
            isAttentioned(newsData.getUrl(), false, null);
            getData();
            break;
        case "sjzt":
            addRZ(1, 5);
            // For "sjzt", "dzyq" and "yqyj" no content is fetched here: isAttentioned is called
            // with flag true and shows the page through setWeb once it answers, on success or on
            // error.
            getSJZTType(newsData);
            break;
        case "dzyq":
            addRZ(1, 6);
            getDZGZType(newsData);
            break;
        case "wdsc":
            // Favourites list: the favourite bar is hidden, and an item with a pageId is rendered
            // from the NewsData alone, while one without it is fetched through getData.
            findViewById(R.id.linearLayout3).setVisibility(View.GONE);
            url = Confign.urlTop + "attentionInfo/loadAttentionInfoCnt?id=" + id + "&userId=" + xml.getString("userId") + "&loginName=" + xml.getString("loginName") + "&url=" + OtherUtil.getUTF8(newsData.getUrl()) + "&title=" + OtherUtil.getUTF8(newsData.getTitle()) + "&machineCode=" + xml.getString("macid");
            if (newsData.getPageId() != null) {
                setWeb(newsData);
            } else {
                getData();
            }
            break;
        case "yqyj":
            addRZ(1, 7);
            getWarningType(newsData);
            break;
        case "tcyj":
            addRZ(1, 7);
            // Local url shadows the field; the warning is loaded by getTSYYData, not getData.
            String url = Confign.urlTop + "warning/oneWarning?id=" + id + "&machineCode=" + xml.getString("macid");
            getTSYYData(url);
            break;
        }

    }

    /**
     * Fetches one warning by id and expects an object under "data". waringType 3 or 6 renders
     * source, time and summary as HTML, and any other value loads the warning's url. A missing key
     * throws JSONException, which shows the "加载失败" (load failed) toast.
     */
    private void getTSYYData(String url) {
        XUtils.addSend(this, url, new XUtilsResult() {
            @Override
            public void onResult(String result) {
                if (result != null) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        if (obj != null) {
                            JSONObject object = obj.getJSONObject("data");
                            // The map is built and added to list before the display branch, so it
                            // is kept whichever way the page is shown.
                            HashMap<String, String> map = new HashMap<String, String>();
                                map.put("content", object.getString("summary"));
                                map.put("id", id);
                                map.put("warningId", object.getString("warningId"));
                                map.put("time", OtherUtil.getTime(object.getString("warnTime")));
                                map.put("title", object.getString("title"));
                                map.put("url", object.getString("url"));
                                map.put("source", object.getString("website"));
                                list.add(map);
                                // 仅含概括
                                if (3 == object.getInt("waringType") || 6 == object.getInt("waringType")) {
                                    String html_s = "<br /><div style=\"margin-top:5px; margin-left:10px; color:#999999; font-size:13px;\">"
                                            + map.get("source") + "     " + map.get("time")
                                            + "</div><div style=\"width:100%; margin-top:5px; line-height:150%; color:"
                                            + textColor + "; font-size:15px; margin-left:6px; margin-left:6px;  \">"
                                            + object.getString("summary") + "</div>";
                                    // A null base URL, so the HTML is loaded as plain data with no
                                    // origin of its own.
                                    webView.loadDataWithBaseURL(null, html_s, "text/html", "UTF-8", null);
                                } else {
                                    // 正文加载地址
                                    webView.loadUrl(object.getString("url"));
                                }
                            }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.popupMessage(NewsDetailActivity.this, "加载失败");
                    }
                }
            }
        });
    }

    private void getWarningType(NewsData newsData) {
        isAttentioned(newsData.getUrl(), true, newsData);
    }

    private void getSJZTType(NewsData newsData) {
        isAttentioned(newsData.getUrl(), true, newsData);

    }

    private void getDZGZType(NewsData newsData) {
        isAttentioned(newsData.getUrl(), true, newsData);

    }

    /**
     * Types 3 and 6 are shown as a generated summary page; other types load the item's url. Called
     * from the isAttentioned callbacks and for "wdsc" items that have a pageId.
     */
    private void setWeb(NewsData newsData) {
        // 仅含概括
        if (3 == newsData.getType() || 6 == newsData.getType()) {
            // publishdate is turned into a string and formatted by OtherUtil.getDayTime, and the
            // summary goes through OtherUtil.filter before it is spliced in.
            String html_s = "<div style=\"margin-top:5px; color:#999999; margin-left:10px; font-size:13px;\">"
                    + newsData.getWebsite() + "    " + OtherUtil.getDayTime(String.valueOf(newsData.getPublishdate()))
                    + "</div><div style=\"width:100%; line-height:150%; color:" + textColor
                    + "; margin-top:5px; font-size:15px; margin-left:6px; margin-left:6px;  \">"
                    + OtherUtil.filter(newsData.getSummary()) + "</div>";
            webView.loadDataWithBaseURL(null, html_s, "text/html", "UTF-8", null);
        } else {
            // 正文加载地址
            if (newsData.getNewslevel() != 0 && newsData.getNewslevel() != 1 || newsData.getNewslevel() != 2) {
                webView.loadUrl(newsData.getUrl());
            }
        }
        // Runs for both branches and hands the list position, type and list size to the web view.
        webView.setWebView(NewsDetailActivity.class,position, type, allSize, true);
    }

    /** The item at arg2 of the list the screen was opened from, or else the item it was given. */
    @SuppressWarnings("unchecked")
    private NewsData item(Intent intent) {
        if (intent.hasExtra("list")) {
            // The "list" extra must be a serializable List of NewsData and position a valid index
            // in it, or the cast or get throws.
            return ((java.util.List<NewsData>) intent.getSerializableExtra("list")).get(position);
        }
        return (NewsData) intent.getSerializableExtra("data");
    }

    private void initListener() {
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A "tcyj" screen starts the main screen before finishing, so back leads there;
                // every other type just finishes back to its caller.
                if ("tcyj".equals(type)) {
                    Intent intent = new Intent(NewsDetailActivity.this, MainOfAllActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        });
    }

    /**
     * Loads the url field behind a "正在加载..." (loading) dialog. When "data" has a "title", the
     * header comes from the reply (title, author, time); otherwise it comes from newsData. In both
     * layouts the content is passed through OtherUtil.updImgWidth.
     */
    private void getData() {
        LogUtils.showLog(url);
        XUtils.addDialogSend(this, url, "正在加载...", true, true, new XUtilsResult() {
            @Override
            public void onResult(String result) {
                if (result != null) {
                    try {
                        JSONObject object = new JSONObject(result);
                        if (object != null) {
                            JSONObject obj = object.getJSONObject("data");
                            String html = "";
                            if (obj.has("title")) {
                                html = "<div style=\"margin-top:15px; \"> </div><center ><h4 style=\"word-break:break-all; margin-left:6px; color:"
                                        + textColor + "; margin-left:6px;  \" >" + obj.get("title") + "</h4></center>";
                                // The author line is left out when author is the empty string; a
                                // missing author key throws and ends in the catch.
                                if (!"".equals(obj.get("author"))) {
                                    html += "<div style=\"margin-top:5px; margin-left:15px; color:#999999; font-size:13px;\">"
                                            + obj.get("author") + "       "
                                            + OtherUtil.getTime(obj.get("time").toString()) + "</div>";
                                }
                                html += "<div style=\"margin-top:5px; line-height:150%; color:" + textColor + "; font-size:15px; margin-left:10px; margin-left:10px;  \">"
                                        + OtherUtil.updImgWidth(NewsDetailActivity.this, obj.getString("content")) + "</div>";
                            } else {
                                String s = "";
                                // Items whose website is "新浪微博" (Sina Weibo) get an empty heading,
                                // so only the source line and content show.
                                if (!TextUtils.equals(newsData.getWebsite(), "新浪微博")) {
                                    s = newsData.getTitle();
                                }
                                html = "<div style=\"margin-top:15px; \"> </div><center ><h4 style=\"word-break:break-all; margin-left:6px; color:"
                                        + textColor + "; margin-left:6px;  \" >" + s + "</h4></center>" + "<div style=\"margin-top:5px; margin-left:15px; color:#999999; font-size:13px; \">"
                                        + newsData.getWebsite() + "    "
                                        + OtherUtil.getDayTime(String.valueOf(newsData.getPublishdate()))
                                        + "</div><div style=\"margin-top:5px; font-size:15px; line-height:150%; color:"
                                        + textColor + "; margin-left:10px; margin-left:10px;  \">"
                                        + OtherUtil.updImgWidth(NewsDetailActivity.this, obj.getString("content")) + "</div>";
                            }
                            // No MIME type is given, unlike the "text/html" used elsewhere.
                            webView.loadDataWithBaseURL(null, html, null, "UTF-8", null);
                            webView.setWebView(NewsDetailActivity.class,position,type, allSize,true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.popupMessage(NewsDetailActivity.this, "解析失败...");
                        // A reply that cannot be parsed closes the screen after the toast.
                        finish();
                    }
                }
            }
        });

    }

    /**
     * Posts userId and the item url and reads a boolean from "data". When flag is true, the page
     * is shown through setWeb(newsData) after the answer. A reply that cannot be parsed shows a
     * toast and closes the screen.
     */
    private void isAttentioned(String url, final boolean flag, final NewsData newsData) {
        String urlString = Confign.urlTop + "attentionInfo/isAttentionedInfo";
        LogUtils.showLog(urlString);
        RequestParams params = new RequestParams(urlString);
        params.addBodyParameter("userId", xml.getString("userId"));
        params.addBodyParameter("url", url);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    if (result != null) {
                        JSONObject obj = new JSONObject(result);
                        if (obj != null) {
                            isAttention = obj.getBoolean("data");
                            if (isAttention) {
                                // A favourited item's bar is disabled and shows the filled icon;
                                // an item that is not favourited keeps the bar enabled.
                                scLl.setEnabled(false);
                                scImg.setImageResource(R.drawable.tianjiashoucangok);
                            } else {
                                scImg.setImageResource(R.drawable.tianjiashoucang);
                            }
                            if (flag) {
                                setWeb(newsData);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.popupMessage(NewsDetailActivity.this, "解析失败...");
                    finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Logs the failure; isAttention keeps its previous value.
                LogUtils.showLog(ex.toString());
                // The page is still shown when the saved state cannot be had.
                if (flag) {
                    setWeb(newsData);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Fire-and-forget GET to subject/addLog with id, userId, action and module; the reply is
     * ignored. Action 1 is sent when the screen opens and 3 when a favourite is added.
     */
    private void addRZ(int action, int module) {
        String url = Confign.urlTop + "subject/addLog?id=" + id + "&userId=" + xml.getString("userId") + "&action=" + action + "&module=" + module;
        LogUtils.showLog(url);
        XUtils.addSend(this, url, new XUtilsResult() {
            @Override
            public void onResult(String result) {
            }
        });
    }

    private void setWebViewTextSize() {
        // Stored "textSize" with default "2": "1" gives 75%, "2" 100% and "3" 150%; any other
        // value leaves the zoom unchanged.
        switch (xml.getString("textSize", "2")) {
        case "1":
            webView.getSettings().setTextZoom(75);
            break;
        case "2":
            webView.getSettings().setTextZoom(100);
            break;
        case "3":
            webView.getSettings().setTextZoom(150);
            break;
        }
    }

    public void shareClick(View view) {
        // Maps the tag to a ShareSDK platform name; an unknown tag opens nothing, but the popup is
        // still dismissed.
        switch (view.getTag().toString()) {
        case "sina":
            toNextPage(SinaWeibo.NAME);
            break;
        case "QQweibo":
            toNextPage(TencentWeibo.NAME);
            break;
        case "QQ":
            toNextPage(QQ.NAME);
            break;
        case "Wechat":
            toNextPage(Wechat.NAME);
            break;
        case "WechatMoment":
            toNextPage(WechatMoments.NAME);
            break;
        }
        pop.dismiss();
    }

    private void toNextPage(String name) {
        // Passes the current item as "data", the platform name as "type" and this screen's own
        // type as "type1".
        Intent intent = new Intent(this, SharePage.class);
        intent.putExtra("data", newsData);
        intent.putExtra("type", name);
        intent.putExtra("type1", type);
        startActivity(intent);
    }

    public void mainClick(View view) {
        // "sc" adds a favourite, "fx" opens the share popup and "yj" goes on to adding a topic;
        // "sc" and "yj" open Login instead when the stored isLogin flag is false.
        switch (view.getTag().toString()) {
        case "sc":
            if (xml.getBoolean("isLogin")) {
                addSc();
            } else {
                Intent intent = new Intent(this, Login.class);
                startActivity(intent);
            }
            break;
        case "fx":
            showShareView(view);
            break;
        case "yj":
            if (xml.getBoolean("isLogin")) {
                toYJTJ();
            } else {
                Intent intent = new Intent(this, Login.class);
                startActivity(intent);
            }
            break;
        }
    }

    private void toYJTJ() {
        // Fetches the first page of up to 20 topics and compares the list length with the number
        // in "message". Example: 3 topics against a message of 5 opens the editor with request
        // code 88; 5 against 5 shows the "添加套餐个数已超过购买的个数" toast (more than the purchased number).
        String url = Confign.urlTop + "topic/listTopic?userId=" + xml.getString("userId") + "&comboid="
                + xml.getString("comboid") + "&machineCode=" + xml.getString("macid") + "&pageSize=20&pageNo=1";
        XUtils.addDialogSend(this, url, "正在加载...", true, false, new XUtilsResult() {
            @Override
            public void onResult(String result) {
                if (result != null) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        if (obj != null) {
                            JSONArray array = obj.getJSONObject("data").getJSONArray("list");
                            if ((array.length() < obj.getInt("message"))) {
                                Intent intent = new Intent(NewsDetailActivity.this, ShJZhTUpdActivity.class);
                                intent.putExtra("title", "添加专题");
                                startActivityForResult(intent, 88);
                            } else {
                                ToastUtil.popupMessage(NewsDetailActivity.this, "添加套餐个数已超过购买的个数");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.popupMessage(NewsDetailActivity.this, "解析失败");
                    }
                }
            }
        });
    }

    private void showShareView(View v) {
        // Dims the web view to half opacity while the popup is up; the dismiss listener puts it
        // back to 1.0.
        setWindowAlpha(0.5f);

        if (pop == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.pop_share_pick, null);
            // Not focusable at construction; setFocusable(true) below makes it focusable before it
            // is first shown.
            pop = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, false);
            pop.setOutsideTouchable(true);
            pop.setBackgroundDrawable(getResources().getDrawable(R.drawable.hs));
            pop.setAnimationStyle(R.style.mypopwindow_anim_style);
            pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setWindowAlpha(1.0f);
                }
            });
            pop.setFocusable(true);
        }
        pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 设置网页视图的透明度
     *
     * @param alpha 透明度值
     */
    private void setWindowAlpha(float alpha) {
        // Only the web view's alpha changes; the rest of the window keeps its opacity.
        webView.setAlpha(alpha);
    }

    private void addSc() {
        // A known favourite just gets a toast, with no request sent.
        if (isAttention) {
            ToastUtil.popupMessage(this, "已经收藏成功");
        } else {
            // Default endpoint for "rdxw", "zwdt", "dyyq", "wdsc" and "tcyj"; the switch below
            // replaces it for review, subject, topic and warning items.
            String url = Confign.urlTop + "attentionInfo/addAttentionInfo?userId=" + xml.getString("userId")
                    + "&id=" + id + "&machineCode=" + xml.getString("macid");
            switch (type) {
            case "rdsp_nav":
            case "rdsp":
                url = Confign.urlTop + "attentionInfo/addAttentionInfoByPubinfo?userId=" + xml.getString("userId")
                + "&id=" + id + "&machineCode=" + xml.getString("macid");
                break;
            case "dzyq":
                url = Confign.urlTop + "attentionInfo/addAttentionInfoBySubject?userId=" + xml.getString("userId")
                + "&id=" + id + "&machineCode=" + xml.getString("macid");
                break;
            case "sjzt":
                url = Confign.urlTop + "attentionInfo/addAttentionInfoByTopic?userId=" + xml.getString("userId")
                + "&id=" + id + "&machineCode=" + xml.getString("macid");
                break;
            case "yqyj":
                url = Confign.urlTop + "attentionInfo/addAttentionInfoByWarning?userId=" + xml.getString("userId")
                + "&id=" + id + "&machineCode=" + xml.getString("macid");
                break;
            }

            XUtils.addDialogSend(this, url, "正在添加...", false, false, new XUtilsResult() {
                @Override
                public void onResult(String result) {
                    if (result != null) {
                        try {
                            JSONObject obj = new JSONObject(result);
                            if (obj != null) {
                                // Only the string code "200" counts as success; any other code
                                // shows the server's own message.
                                if(obj.getString("code").equals("200")){
                                    isAttention = true;
                                    scLl.setEnabled(false);
                                    scImg.setImageResource(R.drawable.tianjiashoucangok);
                                    ToastUtil.popupMessage(NewsDetailActivity.this, "添加收藏成功");
                                    // Logs action 3 for the same module number used when the
                                    // screen opened.
                                    addSCLog();
                                }else{
                                    ToastUtil.popupMessage(NewsDetailActivity.this, obj.getString("message"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.popupMessage(NewsDetailActivity.this, "添加收藏失败");
                        }
                    }
                }
            });
        }
    }

    private void addSCLog() {
        // Module numbers match those in onCreate: 1 reviews, 2 hot news, 3 "zwdt", 4 "dyyq", 5
        // topics, 6 subjects, 7 warnings; "wdsc" logs nothing.
        switch (type) {
        case "rdsp_nav":
        case "rdsp":
            addRZ(3, 1);
            break;
        case "rdxw":
            addRZ(3, 2);
            break;
        case "zwdt":
            addRZ(3, 3);
            break;
        case "dyyq":
            addRZ(3, 4);
            break;
        case "sjzt":
            addRZ(3, 5);
            break;
        case "dzyq":
            addRZ(3, 6);
            break;
        case "yqyj":
        case "tcyj":
            addRZ(3, 7);
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 88 from the topic editor started in toYJTJ is passed on to this screen's caller
        // and the screen closes; "tcyj" screens stay open.
        if (!"tcyj".equals(type) && (requestCode == 88 && resultCode == 88)) {
            setResult(88);
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The client must be connected before the view action starts; onStop ends the same action
        // before disconnecting.
        client.connect();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "RDShPDetail Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.soldaro.ls.wy.activity/http/host/path")
        );
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Built again with the same arguments so the ended action matches the one started in
        // onStart.
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "RDShPDetail Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.soldaro.ls.wy.activity/http/host/path")
        );
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }
}
