/*
 * Shows one news or warning item in a web view, picked by the "type" intent extra, and lets the
 * user collect it, share it or add a topic. onCreate reads the type, position and list, inflates
 * the layout and either builds a content URL for getData or calls one of the getXXType or
 * getTSYYData methods; each sends an XUtils request whose callback renders into webView.
 * isAttention, list, position and the view fields are shared by these callbacks and by the click
 * handlers (mainClick, shareClick, addSc). Each render path calls setContentView before its
 * request, because the callbacks write to webView, scImageView and scLinearLayout.
 */
package com.soldaro.ls.wy.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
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

public class RDShPDetailActivity extends AllNavActivity {
	/**
	 * 分享窗口
	 */
	private PopupWindow pop;
	/**
	 * Index of the shown entry in list; 0 for "tcyj", otherwise the "arg2" extra.
	 */
	private int position;

	private SharedPreXML xml = SharedPreXML.getInstance();
	/**
	 * Entries keyed by strings such as "id", "url", "title", "source", "time" and "navtype"; for
	 * "tcyj" it starts empty and getTSYYData appends the one entry.
	 */
	public ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	/**
	 * Size of the list as received, passed to setWebView; never set for "tcyj", so it stays 0
	 * there.
	 */
	private int all_size;

	private String type, id, url;
	private String textColor = "#333333";// 文字颜色

	private MyWebView webView;
	private ImageView scImageView;
	private LinearLayout scLinearLayout;
	/**
	 * Set by whichever collection-state check runs and by a successful addSc; while true, addSc
	 * only shows a toast.
	 */
	private boolean isAttention = false;// 是否已经是收藏的

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built before any request so that onStart, which runs after onCreate, can connect it.
		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
		Intent intent = getIntent();
		OtherUtil.PopPrompt(this, xml, R.drawable.help_pop_detail,
				"detailPro", "1");
		type = intent.getStringExtra("type");
		LogUtils.showLog("type" + type);
		// "tcyj" gets its id from the "uuid" extra and no list; every other type needs a valid
		// "arg2" index into the "list" extra, since with the default -1 or an empty list
		// list.get(position) throws IndexOutOfBoundsException.
		if ("tcyj".equals(type)) {
			position = 0;
			list = new ArrayList<HashMap<String, String>>();
			id = intent.getStringExtra("uuid");

		} else {
			position = intent.getIntExtra("arg2", -1);
			if (intent.hasExtra("list"))
				list = (ArrayList<HashMap<String, String>>) intent
						.getSerializableExtra("list");
			all_size = list.size();
			id = list.get(position).get("id");
		}
		// The first three groups only set url and fall through to getData; addRZ's module number
		// matches addSCLog's (rdsp 1, rdxw 2, zwdt 3, dyyq 4, sjzt 5, dzyq 6, yqyj and tcyj 7).
		if ("rdsp_nav".equals(type) || "rdsp".equals(type)) {
			// Must run before isAttentioned, whose callback writes to scImageView and
			// scLinearLayout.
			setContentView();
			addRZ(1, 1);
			url = Confign.newsUrl + "hotreview/loadRecommend?id=" + id
					+ "&userId=" + xml.getString("userId") + "&machineCode="
					+ xml.getString("macid");
			isAttentioned(list.get(position).get("url"));
		} else if ("rdxw".equals(type) || "zwdt".equals(type)) {
			if ("rdxw".equals(type)) {
				setContentView();
				addRZ(1, 2);
			} else {
				setContentView();
				addRZ(1, 3);
			}
			// url and title go through OtherUtil.getUTF8 before being put in the query; id and the
			// stored user values are appended as they are.
			url = Confign.newsUrl + "hotnews/findHotnewsCnt?id=" + id
					+ "&userId=" + xml.getString("userId") + "&loginName="
					+ xml.getString("loginName") + "&url="
					+ OtherUtil.getUTF8(list.get(position).get("url")) + "&title="
					+ OtherUtil.getUTF8(list.get(position).get("title"))
					+ "&machineCode=" + xml.getString("macid");
			isAttentioned(list.get(position).get("url"));
		} else if ("dyyq".equals(type)) {
			setContentView();
			url = Confign.newsUrl + "hotnews/findRegionHotnewsCnt?id=" + id
					+ "&userId=" + xml.getString("userId") + "&loginName="
					+ xml.getString("loginName") + "&url="
					+ OtherUtil.getUTF8(list.get(position).get("url")) + "&title="
					+ OtherUtil.getUTF8(list.get(position).get("title"))
					+ "&machineCode=" + xml.getString("macid");
			addRZ(1, 4);
			isAttentioned(list.get(position).get("url"));
		} else if ("wdsc".equals(type)) {
			setContentView();
			// linearLayout3 is the same view as scLinearLayout, so the collect button is hidden
			// for this type and no collection check or log runs.
			findViewById(R.id.linearLayout3).setVisibility(View.GONE);
			url = Confign.urlTop + "attentionInfo/loadAttentionInfoCnt?id="
					+ id + "&userId=" + xml.getString("userId") + "&loginName="
					+ xml.getString("loginName") + "&url="
					+ OtherUtil.getUTF8(list.get(position).get("url")) + "&title="
					+ OtherUtil.getUTF8(list.get(position).get("title"))
					+ "&machineCode=" + xml.getString("macid");
			HashMap<String, String> map = list.get(position);
			// Any pageId other than "" takes this path, including a missing key, because
			// "".equals(null) is false; only "" falls through to getData.
			if (!"".equals(map.get("pageId"))) {
				setWeb(map);
				return;
			}
		} else {
			// These types render inside the callback of their collection check, after it answers,
			// so they return here instead of reaching getData.
			if ("sjzt".equals(type)) {
				setContentView();
				addRZ(1, 5);
				getSJZTType(list.get(position));
				return;
			} else if ("dzyq".equals(type)) {
				setContentView();
				getDZGZType(list.get(position));
				addRZ(1, 6);
				return;
			} else if ("yqyj".equals(type)) {
				setContentView();
				addRZ(1, 7);
				getWarningType(list.get(position));
				return;
			} else if ("tcyj".equals(type)) {
				setContentView();
				addRZ(1, 7);
				// This local url hides the field, which stays null for "tcyj".
				String url = Confign.urlTop + "warning/oneWarning?id=" + id
						+ "&machineCode=" + xml.getString("macid");
				getTSYYData(url);
				return;
			}
		}
		getData();

	}

	// 判断该网址是否已收藏
	private void isAttentioned(String url) {
		// The result only changes the icon and button; it does not render the page, unlike
		// getDZGZType and getSJZTType.
		String urlString = Confign.urlTop
				+ "attentionInfo/isAttentionedInfo?userId="
				+ xml.getString("userId") + "&url=" + OtherUtil.getUTF8(url);
		LogUtils.showLog(urlString);
		XUtils.addSend(this, urlString, new XUtilsResult() {

			@Override
			public void onResult(String result) {
				if (result != null)
					try {
						JSONObject obj = new JSONObject(result);
						if (obj != null) {
							isAttention = obj.getBoolean("data");
							// A true answer also disables the collect button, so addSc cannot run
							// again for this item.
							if (isAttention) {
								scLinearLayout.setEnabled(false);
								scImageView
										.setImageResource(R.drawable.tianjiashoucangok);
							} else {
								scImageView
										.setImageResource(R.drawable.tianjiashoucang);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtil.popupMessage(RDShPDetailActivity.this, "解析失败...");
						finish();
					}
			}
		});
	}

	/**
	 * The page is rendered only after the check answers; a null result leaves the web view empty,
	 * and a false answer keeps the layout's default icon.
	 */
	private void getDZGZType(final HashMap<String, String> map) {
		String url = Confign.urlTop
				+ "attentionInfo/IsAttentionInfoBySubject?userId="
				+ xml.getString("userId") + "&url=" + OtherUtil.getUTF8(map.get("url"));
		XUtils.addDialogSend(this, url, "正在加载...", true, true,
				new XUtilsResult() {
					@Override
					public void onResult(String result) {
						if (result != null) {
							try {
								JSONObject obj = new JSONObject(result);
								if (obj != null) {
									isAttention = obj.getBoolean("data");
									if (isAttention) {
										scLinearLayout.setEnabled(false);
										scImageView
												.setImageResource(R.drawable.tianjiashoucangok);
									}
									setWeb(map);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								ToastUtil.popupMessage(RDShPDetailActivity.this,
										"解析失败...");
								finish();
							}
						}
					}
				});
	}

	/**
	 * Same flow as getDZGZType, but against the topic-based check.
	 */
	private void getSJZTType(final HashMap<String, String> map) {
		String url = Confign.urlTop
				+ "attentionInfo/IsAttentionInfoByTopic?userId="
				+ xml.getString("userId") + "&url=" + OtherUtil.getUTF8(map.get("url"));
		XUtils.addDialogSend(this, url, "正在加载...", true, true,
				new XUtilsResult() {
					@Override
					public void onResult(String result) {
						if (result != null) {
							try {
								JSONObject obj = new JSONObject(result);
								if (obj != null) {
									isAttention = obj.getBoolean("data");
									if (isAttention) {
										scLinearLayout.setEnabled(false);
										scImageView
												.setImageResource(R.drawable.tianjiashoucangok);
									}
									setWeb(map);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								ToastUtil.popupMessage(RDShPDetailActivity.this,
										"解析失败...");
								finish();
							}
						}
					}
				});
	}

	/**
	 * The request uses map's url, but rendering reads list.get(position); onCreate passes that
	 * same entry, so they match.
	 */
	private void getWarningType(HashMap<String, String> map) {
		String url = Confign.urlTop
				+ "attentionInfo/IsAttentionInfoByWarning?userId="
				+ xml.getString("userId") + "&url=" + OtherUtil.getUTF8(map.get("url"));
		XUtils.addDialogSend(this, url, "正在加载...", true, true,
				new XUtilsResult() {
					@Override
					public void onResult(String result) {
						if (result != null) {
							try {
								JSONObject obj = new JSONObject(result);
								if (obj != null) {
									isAttention = obj.getBoolean("data");
									if (isAttention) {
										scLinearLayout.setEnabled(false);
										scImageView
												.setImageResource(R.drawable.tianjiashoucangok);
									}
									// setWeb renders the entry by its navtype, then the entry's
									// url is loaded and setWebView is called again with the same
									// arguments.
									setWeb(list.get(position));
									webView.loadUrl(list.get(position).get(
											"url"));
									webView.setWebView(
											RDShPDetailActivity.class, position,
											type, all_size, true);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								ToastUtil.popupMessage(RDShPDetailActivity.this,
										"解析失败...");
								finish();
							}
						}
					}
				});
	}

	/**
	 * A null or "other" navtype loads the entry's url; "summary" builds a small page of source,
	 * time and summary text; any other navtype loads nothing, though setWebView still runs.
	 */
	private void setWeb(HashMap<String, String> map) {
		String navType = map.get("navtype");
		if ("other".equals(navType) || navType == null) {
			webView.loadUrl(map.get("url"));
		} else if ("summary".equals(navType)) {
			String html_s = "<div style=\"margin-top:5px; color:#999999; margin-left:10px; font-size:13px;\">"
					+ map.get("source")
					+ "    "
					+ map.get("time")
					+ "</div>"
					+ "<div style=\"width:100%; line-height:150%; color:"
					+ textColor
					+ "; margin-top:5px; font-size:15px; margin-left:6px; margin-left:6px;  \">"
					+ map.get("summary") + "</div>";
			// Loaded with a base URL, so the '#' of the colours is kept and the text decoded as UTF-8.
			webView.loadDataWithBaseURL(null, html_s, "text/html", "UTF-8", null);
		}
		webView.setWebView(RDShPDetailActivity.class, position, type, all_size,
				true);
	}

	/**
	 * Replaces the whole content view and rebinds webView, scImageView and scLinearLayout, so it
	 * must run before any of them is used.
	 */
	private void setContentView() {
		setContentView(R.layout.rdsq_detail);
		webView = (MyWebView) findViewById(R.id.webView);
		scImageView = (ImageView) findViewById(R.id.imageView2);
		scLinearLayout = (LinearLayout) findViewById(R.id.linearLayout3);
		findViewById(R.id.backico).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// Stored "1", "2" or "3" map to smaller, normal or larger text; a missing value counts as
		// "2", and any other value leaves the WebView's own setting.
		if (xml.getString("textSize", "2").equals("1")) {
			webView.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
		} else if (xml.getString("textSize", "2").equals("2")) {
			webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		} else if (xml.getString("textSize", "2").equals("3")) {
			webView.getSettings().setTextSize(WebSettings.TextSize.LARGER);
		}
	}

	/**
	 * Sends a log request and ignores the reply; for example addRZ(1, 2) for "rdxw" sends
	 * action=1&module=2 with the current id and userId.
	 */
	private void addRZ(int action, int module) {
		String url = Confign.urlTop + "subject/addLog?id=" + id + "&userId="
				+ xml.getString("userId") + "&action=" + action + "&module="
				+ module;
		LogUtils.showLog(url);
		XUtils.addSend(this, url, new XUtilsResult() {
			@Override
			public void onResult(String result) {
			}
		});
	}

	/**
	 * Used only for "tcyj"; it turns the "data" object into the one list entry so that toNextPage
	 * has something to share at position 0.
	 */
	private void getTSYYData(String url) {
		XUtils.addSend(this, url, new XUtilsResult() {

			@Override
			public void onResult(String result) {
				if (result != null)
					try {
						JSONObject obj = new JSONObject(result);
						if (obj != null) {
							JSONObject object = obj.getJSONObject("data");
							HashMap<String, String> map = new HashMap<String, String>();
							// Every field is read with getString before list.add, so one missing
							// key throws JSONException, skips the add and leaves list empty;
							// toNextPage then returns without sharing.
							map.put("content", object.getString("summary"));
							map.put("id", id);
							map.put("warningId", object.getString("warningId"));
							map.put("time",
									OtherUtil.getTime(object
											.getString("warnTime")));
							map.put("title", object.getString("title"));
							map.put("url", object.getString("url"));
							map.put("source", object.getString("website"));
							list.add(map);
							// A "waringType" (the key as the server spells it) of 3 or 6 shows the
							// summary as built HTML; any other value loads the item's url.
							if (3 == object.getInt("waringType")
									|| 6 == object.getInt("waringType")) {
								String html_s = "<br /><div style=\"margin-top:5px; margin-left:10px; color:#999999; font-size:13px;\">"
										+ map.get("source")
										+ "     "
										+ map.get("time")
										+ "</div>"
										+ "<div style=\"width:100%; margin-top:5px; line-height:150%; color:"
										+ textColor
										+ "; font-size:15px; margin-left:6px; margin-left:6px;  \">"
										+ object.getString("summary") + "</div>";
								webView.loadDataWithBaseURL(null, html_s,
										"text/html", "UTF-8", null);
							} else {
								webView.loadUrl(object.getString("url"));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// Unlike the other parsers, a failure here only shows a toast and keeps
						// the screen open.
						ToastUtil.popupMessage(RDShPDetailActivity.this, "加载失败");
					}
			}
		});
	}

	private void getData() {
		LogUtils.showLog(url);
		XUtils.addDialogSend(this, url, "正在加载...", true, true,
				new XUtilsResult() {
					@Override
					public void onResult(String result) {
						try {
							if (result != null) {
								JSONObject object = new JSONObject(result);
								if (object != null) {
									JSONObject obj = object
											.getJSONObject("data");
									String html;
									String htmlEnd;
									// With a "title" in the reply, the heading and byline come
									// from the server; otherwise title, source and time come from
									// the list entry, and only the content comes from the server.
									if (obj.has("title")) {
										html = "<div style=\"margin-top:15px; \"> </div>"
												+ "<center ><h4 style=\"word-break:break-all; margin-left:6px; color:"
												+ textColor
												+ "; margin-left:6px;  \" >"
												+ obj.get("title")
												+ "</h4></center>";
										// The author/time line is left out only when "author" is
										// exactly ""; a missing "author" key throws JSONException,
										// which shows a toast and closes the screen.
										if (!"".equals(obj.get("author"))) {
											html += "<div style=\"margin-top:5px; margin-left:15px; color:#999999; font-size:13px;\">"
													+ obj.get("author")
													+ "       "
													+ OtherUtil
															.getTime(obj.get(
																	"time")
																	.toString())
													+ "</div>";
										}
										// OtherUtil.updImgWidth is applied to the content HTML
										// before it is wrapped.
										html += "<div style=\"margin-top:5px; line-height:150%; color:"
												+ textColor
												+ "; font-size:15px; margin-left:10px; margin-left:10px;  \">"
												+ OtherUtil
														.updImgWidth(
																RDShPDetailActivity.this,
																obj.getString("content"))
												+ "</div>";
									} else {
										html = "<div style=\"margin-top:15px; \"> </div>"
												+ "<center ><h4 style=\"word-break:break-all; margin-left:6px; color:"
												+ textColor
												+ "; margin-left:6px;  \" >"
												+ list.get(position).get(
														"title")
												+ "</h4></center>"
												+ "<div style=\"margin-top:5px; margin-left:15px; color:#999999; font-size:13px; \">"
												+ list.get(position).get(
														"source")
												+ "    "
												+ list.get(position).get("time")
												+ "</div>"
												+ "<div style=\"margin-top:5px; font-size:15px; line-height:150%; color:"
												+ textColor
												+ "; margin-left:10px; margin-left:10px;  \">"
												+ OtherUtil
														.updImgWidth(
																RDShPDetailActivity.this,
																obj.getString("content"))
												+ "</div>";
									}
									htmlEnd = html;

									// The MIME type is null here, while setWeb and getTSYYData
									// pass "text/html".
									webView.loadDataWithBaseURL(null, htmlEnd,
											null, "UTF-8", null);
									webView.setWebView(
											RDShPDetailActivity.class,
											position, type, all_size, true);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.popupMessage(RDShPDetailActivity.this,
									"解析失败...");
							finish();
						}
					}
				});
	}

	// 主界面点击事件，收藏，分享，加专题
	public void mainClick(View view) {
		// Tags come from the layout: "sc" collects, "fx" shares, "yj" adds a topic; other tags do
		// nothing, and a view without a tag throws NullPointerException.
		String tag = view.getTag().toString();
		LogUtils.showLog(tag);
		if ("sc".equals(tag)) {
			// Collecting and adding a topic need the stored isLogin flag; otherwise the Login
			// screen opens and the action is not retried.
			if (xml.getBoolean("isLogin")) {
				addSc();

			} else {
				Intent intent = new Intent(this, Login.class);
				startActivity(intent);
			}
		} else if ("fx".equals(tag)) {
			showShareView(view);
		} else if ("yj".equals(tag)) {
			if (xml.getBoolean("isLogin")) {
				toYJTJ();
			} else {
				Intent intent = new Intent(this, Login.class);
				startActivity(intent);
			}

		}
	}

	/**
	 * Loads the first 20 topics and compares their count with the top-level "message" value read
	 * as an int: with message 5, three topics open the add-topic screen, five show the limit
	 * toast.
	 */
	private void toYJTJ() {
		String url = Confign.urlTop + "topic/listTopic?userId="
				+ xml.getString("userId") + "&comboid="
				+ xml.getString("comboid") + "&machineCode="
				+ xml.getString("macid") + "&pageSize=20&pageNo=1";
		XUtils.addDialogSend(this, url, "正在加载...", true, false,
				new XUtilsResult() {
					@Override
					public void onResult(String result) {
						if (result != null) {
							try {
								JSONObject obj = new JSONObject(result);
								if (obj != null) {
									JSONObject obj1 = obj.getJSONObject("data");
									JSONArray array = obj1.getJSONArray("list");
									if (array.length() < obj.getInt("message")) {
										Intent intent = new Intent(
												RDShPDetailActivity.this,
												ShJZhTUpdActivity.class);
										intent.putExtra("title", "添加专题");
										// Request code 88 is matched in onActivityResult.
										startActivityForResult(intent, 88);
									} else {
										ToastUtil.popupMessage(
												RDShPDetailActivity.this,
												"添加套餐个数已超过购买的个数");
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								ToastUtil.popupMessage(RDShPDetailActivity.this,
										"解析失败");
							}
						}

					}
				});

	}

	/**
	 * 分享监听事件
	 * 
	 * @param view
	 *            view
	 */
	public void shareClick(View view) {
		String tag = view.getTag().toString();
		// "cloce" only closes the popup; unknown tags also just close it, and the dismissal
		// restores the web view's alpha through the listener set in showShareView.
		if (!tag.equals("cloce")) {
			if (tag.equals("sina")) {
				toNextPage(SinaWeibo.NAME);
			} else if (tag.equals("QQweibo")) {
				toNextPage(TencentWeibo.NAME);
			} else if (tag.equals("QQ")) {
				toNextPage(QQ.NAME);
			} else if (tag.equals("Wechat")) {
				toNextPage(Wechat.NAME);
			} else if (tag.equals("WechatMoment")) {
				toNextPage(WechatMoments.NAME);
			}
		}
		pop.dismiss();
	}

	/**
	 * 弹出分享的弹出窗口
	 * 
	 * @param v
	 *            view
	 */
	private void showShareView(View v) {
		// Dims the web view first; the popup is built on the first call only and reused
		// afterwards.
		setWindowAlpha(0.5F);
		if (pop == null) {
			LayoutInflater inflater = LayoutInflater.from(this);
			View view = inflater.inflate(R.layout.pop_share_pick, null);

			pop = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, false);
			pop.setOutsideTouchable(true);
			pop.setBackgroundDrawable(getResources().getDrawable(R.drawable.hs));
			pop.setAnimationStyle(R.style.mypopwindow_anim_style);
			pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					setWindowAlpha(1F);
				}
			});
			// Focus lets the outside-touch and back key dismiss the popup, which runs the
			// alpha-restoring listener.
			pop.setFocusable(true);
		}
		pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 分享跳转
	 * 
	 * @param type
	 *            type
	 */
	private void toNextPage(String type) {
		// The "type" extra carries the share platform name, and "type1" carries the screen's entry
		// type.
		// Nothing is shared before the item has loaded.
		if (position >= list.size()) {
			return;
		}
		Intent intent = new Intent(this, SharePage.class);

		// The whole entry map is passed, so SharePage receives its title, url and other fields.
		intent.putExtra("map", list.get(position));
		intent.putExtra("type", type);
		intent.putExtra("type1", this.type);
		startActivity(intent);
	}

	/** 设置界面透明度 */
	@SuppressLint("NewApi")
	private void setWindowAlpha(float alpha) {
		// Only the web view's alpha changes, not the window's; View.setAlpha needs API 11, hence
		// the NewApi suppression.
		webView.setAlpha(alpha);
	}

	// 返回键的返回可以返回到上层页面
	@Override
	public void backClick(View view) {
		// cleanList sets list to null, so nothing may read list after this; the activity finishes
		// right after.
		cleanList();
		// "tcyj" opens MainOfAllActivity before finishing, so the user lands on the main screen
		// instead of a previous one.
		if ("tcyj".equals(type)) {
			Intent intent = new Intent(this, MainOfAllActivity.class);
			startActivity(intent);
		}
		this.finish();
	}

	// 返回键的返回可以返回到上层页面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Same clean-up as backClick; only "tcyj" finishes here, and other types leave the
			// back key to the superclass.
			cleanList();
			if ("tcyj".equals(type)) {
				Intent intent = new Intent(this, MainOfAllActivity.class);
				startActivity(intent);
				this.finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void addSc() {
		// The default endpoint serves "rdxw", "zwdt", "dyyq", "wdsc" and "tcyj"; "dzyq",
		// "rdsp"/"rdsp_nav", "sjzt" and "yqyj" get their own add endpoint.
		if (isAttention) {
			ToastUtil.popupMessage(this, "已经收藏成功");
		} else {
			String url = Confign.urlTop + "attentionInfo/addAttentionInfo?"
					+ "userId=" + xml.getString("userId") + "&id=" + id
					+ "&machineCode=" + xml.getString("macid");
			if (type.equals("dzyq")) {
				url = Confign.urlTop
						+ "attentionInfo/addAttentionInfoBySubject?" + "userId="
						+ xml.getString("userId") + "&id=" + id
						+ "&machineCode=" + xml.getString("macid");
			} else if ("rdsp_nav".equals(type) || "rdsp".equals(type)) {
				url = Confign.urlTop + "attentionInfo/addAttentionInfoByPubinfo?"
						+ "userId=" + xml.getString("userId") + "&id=" + id
						+ "&machineCode=" + xml.getString("macid");
			} else if (type.equals("sjzt")) {
				url = Confign.urlTop + "attentionInfo/addAttentionInfoByTopic?"
						+ "userId=" + xml.getString("userId") + "&id=" + id
						+ "&machineCode=" + xml.getString("macid");
			} else if (type.equals("yqyj")) {
				url = Confign.urlTop
						+ "attentionInfo/addAttentionInfoByWarning?" + "userId="
						+ xml.getString("userId") + "&id=" + id
						+ "&machineCode=" + xml.getString("macid");
			}
			LogUtils.showLog(url);
			XUtils.addDialogSend(this, url, "正在添加...", false, false,
					new XUtilsResult() {
						@Override
						public void onResult(String result) {
							if (result != null) {
								try {
									JSONObject obj = new JSONObject(result);
									if (obj != null) {
										// Success is the string "200" in "code"; it sets
										// isAttention, disables the button and logs; any other
										// code shows the server's "message", and a JSON error is
										// only printed.
										if (obj.getString("code").equals("200")) {
											isAttention = true;
											scLinearLayout.setEnabled(false);
											scImageView
													.setImageResource(R.drawable.tianjiashoucangok);
											ToastUtil.popupMessage(
													RDShPDetailActivity.this,
													"添加收藏成功");
											addSCLog();
										} else {
											ToastUtil.popupMessage(
													RDShPDetailActivity.this,
													obj.getString("message"));
										}
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
		}
	}

	/**
	 * Logs action 3 with the same module numbers onCreate used for action 1; "wdsc" and unknown
	 * types log nothing.
	 */
	private void addSCLog() {
		if ("rdsp_nav".equals(type) || "rdsp".equals(type)) {
			addRZ(3, 1);
		} else if ("rdxw".equals(type)) {
			addRZ(3, 2);
		} else if ("zwdt".equals(type)) {
			addRZ(3, 3);
		} else if ("dyyq".equals(type)) {
			addRZ(3, 4);
		} else if ("sjzt".equals(type)) {
			addRZ(3, 5);
		} else if ("dzyq".equals(type)) {
			addRZ(3, 6);
		} else if ("yqyj".equals(type) || "tcyj".equals(type)) {
			addRZ(3, 7);
		}
	}

	/**
	 * Clears and drops the list; it is safe to call more than once because of the null check.
	 */
	private void cleanList() {
		if (list != null) {
			list.clear();
			list = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When the add-topic screen opened by toYJTJ returns 88, the result is passed on and this
		// screen closes; "tcyj" skips this.
		if (!"tcyj".equals(type)) {
			if (requestCode == 88 && resultCode == 88) {
				setResult(88);
				finish();
			}
		}
	}

	/**
	 * Client for the App Indexing API.
	 */
	private GoogleApiClient client;

	@Override
	public void onStart() {
		super.onStart();

		client.connect();
		// The same view action is built in onStop, so each start call here is paired with an end
		// call there.
		Action viewAction = Action.newAction(
				Action.TYPE_VIEW,
				"RDShPDetail Page",
				Uri.parse("http://host/path"),
				Uri.parse("android-app://com.soldaro.ls.wy.activity/http/host/path"));
		AppIndex.AppIndexApi.start(client, viewAction);
	}

	@Override
	public void onStop() {
		super.onStop();

		Action viewAction = Action.newAction(
				Action.TYPE_VIEW,
				"RDShPDetail Page",
				Uri.parse("http://host/path"),
				Uri.parse("android-app://com.soldaro.ls.wy.activity/http/host/path"));
		// The action is ended before the client disconnects, since ending it uses the connected
		// client.
		AppIndex.AppIndexApi.end(client, viewAction);
		client.disconnect();
	}
}
