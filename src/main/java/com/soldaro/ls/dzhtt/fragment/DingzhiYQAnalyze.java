/*
 * Draws four statistics charts for one subject inside a WebView page loaded from the app's assets.
 * RefreshData, or a pull-down refresh that reuses the last subjectid, fires four independent
 * requests. For requests 1 to 3, loadData reshapes the response into a JSON array of name, value
 * and color objects and calls the page's show1, show2 or show3 function. For request 4, getShow4
 * regroups the data into one series per polarity plus a label array before calling show4. Every
 * payload passes through toJsString so it can sit inside a single-quoted JavaScript literal;
 * getName and getZF return label and color pairs joined by an underscore, which callers split.
 */
package com.soldaro.ls.dzhtt.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldaro.ls.dzhtt.config.Confign;
import com.soldaro.ls.dzhtt.util.DisplayUtil;
import com.soldaro.ls.dzhtt.util.LogUtils;
import com.soldaro.ls.dzhtt.util.OtherUtil;
import com.soldaro.ls.dzhtt.util.SharedPreXML;
import com.soldaro.ls.dzhtt.util.ToastUtil;
import com.soldaro.ls.dzhtt.util.XUtils;
import com.soldaro.ls.dzhtt.util.XUtilsResult;
import com.soldaro.ls.dzhtt.view.AnalysisWeb;
import com.soldaro.ls.dzhtt.view.PullToRefreshView;
import com.soldaro.ls.wy.activity.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分析
 *
 */
public class DingzhiYQAnalyze extends Fragment implements PullToRefreshView.OnHeaderRefreshListener {

    private SharedPreXML xml = SharedPreXML.getInstance();
    /**
     * Stays empty until RefreshData runs, then is kept so that pull-down refresh repeats the same
     * four requests.
     */
    private String subjectid = "";

    private AnalysisWeb webView;
    private PullToRefreshView mPullToRefreshView;

    public static DingzhiYQAnalyze newInstance() {
        return new DingzhiYQAnalyze();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.analysis, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        webView = (AnalysisWeb) view.findViewById(R.id.webView);
        // This page must be loaded before any javascript: call, since every response calls a
        // function that the page defines.
        webView.loadUrl("file:///android_asset/analysis.html");

        mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.main_pull_refresh_view);
        mPullToRefreshView.setNoDown();
        // The listener is registered before headerRefreshing, so any refresh callback that
        // headerRefreshing triggers reaches onHeaderRefresh.
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.headerRefreshing();
    }

    public void RefreshData(String subjectId) {
        subjectid = subjectId;
        // A caller passing the literal string "null" is treated as passing no subject, and the
        // parameter is sent empty.
        if ("null".equals(subjectid)) {
            subjectid = "";
        }
        // The number given to loadData picks the chart: 1 counts by source type, 2 by website, 3
        // by polarity, and 4 by polarity within type. The four requests run independently and may
        // finish in any order.
        String url1 = Confign.urlTop + "subject/countSubjectTypeByUserId?userId=" + xml.getString("userId") + "&subjectid=" + subjectid + "&newslevel=0"
                + "&machineCode="
                + xml.getString("macid");
        loadData(url1, 1);
        String url2 = Confign.urlTop + "subject/countSubjectWebSiteByUserId?userId=" + xml.getString("userId") + "&subjectid=" + subjectid + "&newslevel=0"
                + "&machineCode="
                + xml.getString("macid");
        loadData(url2, 2);
        String url3 = Confign.urlTop + "subject/countSubjectPolarityByUserId?userId=" + xml.getString("userId") + "&subjectid=" + subjectid + "&newslevel=0"
                + "&machineCode="
                + xml.getString("macid");
        loadData(url3, 3);
        String url4 = Confign.urlTop + "subject/countSubjectPolarityAndTypeByUserId?userId=" + xml.getString("userId") + "&subjectid=" + subjectid + "&newslevel=0"
                + "&machineCode="
                + xml.getString("macid");
        loadData(url4, 4);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {// 下拉刷新
        // Builds the same four requests as RefreshData, using the stored subjectid without the
        // null-string check.
        String url1 = Confign.urlTop + "subject/countSubjectTypeByUserId?userId=" + xml.getString("userId") + "&subjectid=" + subjectid + "&newslevel=0"
                + "&machineCode="
                + xml.getString("macid");
        loadData(url1, 1);
        String url2 = Confign.urlTop + "subject/countSubjectWebSiteByUserId?userId=" + xml.getString("userId") + "&subjectid=" + subjectid + "&newslevel=0"
                + "&machineCode="
                + xml.getString("macid");
        loadData(url2, 2);
        String url3 = Confign.urlTop + "subject/countSubjectPolarityByUserId?userId=" + xml.getString("userId") + "&subjectid=" + subjectid + "&newslevel=0"
                + "&machineCode="
                + xml.getString("macid");
        loadData(url3, 3);
        String url4 = Confign.urlTop + "subject/countSubjectPolarityAndTypeByUserId?userId=" + xml.getString("userId") + "&subjectid=" + subjectid + "&newslevel=0"
                + "&machineCode="
                + xml.getString("macid");
        loadData(url4, 4);
    }

    private void loadData(final String url, final int type) {
        LogUtils.showLog(url);
        XUtils.addSend(getActivity(), url, new XUtilsResult() {

            @Override
            public void onResult(String result) {
                try {
                    if (result != null) {
                        JSONObject obj = new JSONObject(result);
                        if (obj != null) {
                            if (TextUtils.equals(obj.getString("code"), "200")) {
                                // Refresh completes on the first response, not after all four
                                // arrive.
                                mPullToRefreshView.onHeaderRefreshComplete();
                                // Width is the screen width minus 20 and height is the dip280
                                // dimension, each passed through DisplayUtil.px2dip before being
                                // handed to the page.
                                int width = DisplayUtil.px2dip(getActivity(), OtherUtil.getScreenW(getActivity())) - DisplayUtil.px2dip(getActivity(), 20);
                                int height = DisplayUtil.px2dip(getActivity(), getResources().getDimension(R.dimen.dip280));
                                JSONArray array = obj.getJSONArray("data");

                                if (type == 4) {
                                    JSONArray lable = new JSONArray();
                                    String str = getShow4(array, lable);
                                    // show4 receives the polarity series and the label array as
                                    // two separately escaped strings, followed by width and
                                    // height.
                                    webView.loadUrl("javascript:show4('" + toJsString(str) + "','" + toJsString(lable.toString()) + "'," + width + "," + height + ")");
                                } else {
                                    JSONArray array_copy = new JSONArray();
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject object = array.getJSONObject(i);
                                        // Entries whose type or srctype is above 7 are dropped, so
                                        // only the seven named kinds are drawn; i still counts the
                                        // dropped entries, which affects the colors chosen in case
                                        // 2.
                                        if ((object.has("type")) && (object.getInt("type") > 7)) {
                                            continue;
                                        }
                                        if ((object.has("srctype")) && (object.getInt("srctype") > 7)) {
                                            continue;
                                        }

                                        JSONObject object_copy = new JSONObject();
                                        String name = "";
                                        String color = "";
                                        String[] name_color = null;
                                        if (type == 1) {
                                            // For chart 1, the label and color come from getName,
                                            // and type is preferred over srctype when both are
                                            // present.
                                            if (object.has("type")) {
                                                name_color = getName(object.getInt("type")).split("_");
                                            } else if (object.has("srctype")) {
                                                name_color = getName(object.getInt("srctype")).split("_");
                                            }
                                            name = name_color[0];
                                            color = name_color[1];
                                        } else if (type == 2) {
                                            // Websites take their label from the data but their
                                            // color from getName by position. For example, i = 0
                                            // falls to the default color, i = 1 gets the first
                                            // named color, and i of 8 or more gets the default
                                            // again.
                                            name_color = getName(i).split("_");
                                            name = object.getString("website");
                                            color = name_color[1];
                                        } else if (type == 3) {
                                            // Polarity -1, 0 and 1 map to their own label and
                                            // color, and any other value gets the default pair.
                                            name_color = getZF(object.getInt("polarity")).split("_");
                                            name = name_color[0];
                                            color = name_color[1];
                                        }
                                        String value = object.getString("count");
                                        object_copy.put("name", name);
                                        object_copy.put("value", value);
                                        object_copy.put("color", color);
                                        array_copy.put(object_copy);
                                    }
                                    // The function name is built from type, so request 1 calls
                                    // show1, request 2 calls show2 and request 3 calls show3.
                                    webView.loadUrl("javascript:show" + type + "('" + toJsString(array_copy.toString()) + "'," + width + "," + height + ")");
                                }
                            } else {
                                // A code other than 200 still ends the refresh, then shows the
                                // server's message field.
                                mPullToRefreshView.onHeaderRefreshComplete();
                                ToastUtil.popupMessage(getActivity(), obj.getString("message"));
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse error also ends the refresh, so the indicator does not stay visible.
                    mPullToRefreshView.onHeaderRefreshComplete();
                    ToastUtil.popupMessage(getActivity(), "解析失败");
                }

            }
        });
    }

    /**
     * 返回数据
     *
     * @param array 所有数据
     * @param lable 类型名称
     * @return
     * @throws JSONException
     */
    private String getShow4(JSONArray array, JSONArray lable) throws JSONException {
        // Maps each polarity to its list of counts; one count is appended per input entry.
        Map<Integer, JSONArray> zfm = new HashMap<Integer, JSONArray>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            JSONArray array2 = object.getJSONArray("list");
            String jl = "";
            // Exactly three slots are filled per entry: first the first three list items, then
            // zero-count padding for whichever of 0, -1 and 1 is still missing from jl. For
            // example, a list holding only polarity 1 gives jl "1"; 0 is padded next (jl "10"),
            // then -1, so every polarity gets one count for this entry. Items after the third are
            // never read.
            for (int j = 0; j < 3; j++) {
                int polarity;
                if (j < array2.length()) {
                    JSONObject object2 = array2.getJSONObject(j);
                    polarity = object2.getInt("polarity");
                    int count = object2.getInt("count");
                    toAddShow4(zfm, polarity, count);
                } else {
                    if (!jl.contains("" + 0)) {
                        polarity = 0;
                    } else if (!jl.contains("" + -1)) {
                        polarity = -1;
                    } else {
                        polarity = 1;
                    }
                    toAddShow4(zfm, polarity, 0);
                }
                jl += polarity;
            }
            // Labels are appended in entry order, so label k lines up with the k-th count in each
            // polarity's list.
            if (object.has("type")) {
                String name = getName(object.getInt("type")).split("_")[0];
                lable.put(name);
            } else if (object.has("srctype")) {
                String name = getName(object.getInt("srctype")).split("_")[0];
                lable.put(name);
            }
        }

        JSONArray array_copy = new JSONArray();
        // Series are emitted in the order -1, 0, 1, each with its fixed name, its color from
        // getZF, and the count list gathered above as its value.
        for (int i = -1; i < 2; i++) {
            JSONArray zfm_item = zfm.get(i);
            JSONObject object_copy = new JSONObject();
            if (i == 1) {
                object_copy.put("name", "正面");
            } else if (i == -1) {
                object_copy.put("name", "负面");
            } else if (i == 0) {
                object_copy.put("name", "争议");
            }
            object_copy.put("color", getZF(i).split("_")[1]);
            object_copy.put("value", zfm_item);
            array_copy.put(object_copy);
        }
        return array_copy.toString();
    }

    /**
     * 转义为 JavaScript 单引号字符串内容
     *
     * @param s
     * @return
     */
    private static String toJsString(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                default:
                    if (c < 0x20 || c == '%' || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
                    break;
            }
        }
        return sb.toString();
    }

    private void toAddShow4(Map<Integer, JSONArray> zfm, int polarity, int count) {
        // Creates the list for a polarity on first use, then appends the count to it.
        JSONArray zfm_item = zfm.get(polarity);
        if (zfm_item == null) {
            zfm_item = new JSONArray();
            zfm.put(polarity, zfm_item);
        }
        zfm_item.put(count);
    }

    /**
     * 根据type获取描述及颜色
     *
     * @param type
     * @return
     */
    private String getName(int type) {
        // Types 1 to 7 each have a named pair, and any other value, including 0, gets the default
        // pair.
        String s = "";
        switch (type) {
            case 1:
                s = "新闻_#4572a7";
                break;
            case 2:
                s = "论坛_#aa4643";
                break;
            case 3:
                s = "微博_#89a54e";
                break;
            case 4:
                s = "博客_#80699b";
                break;
            case 5:
                s = "报刊_#92a8cd";
                break;
            case 6:
                s = "twiter_#db843d";
                break;
            case 7:
                s = "微信_#236fd5";
                break;
            default:
                s = "其他_#a47d7c";
                break;
        }
        return s;
    }

    /**
     * 根据正负面，获取描述及颜色
     *
     * @param type
     * @return
     */
    private String getZF(int type) {
        String s = "";
        switch (type) {
            case -1:
                s = "负面_#89a54e";
                break;
            case 0:
                s = "争议_#aa4643";
                break;
            case 1:
                s = "正面_#4572a7";
                break;
            default:
                s = "其他_#a47d7c";
                break;
        }
        return s;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any page load still in progress when the fragment is destroyed.
        webView.stopLoading();
    }
}
