/*
 * Combo screen. It shows the user's name, account type and one card for each subscribed combo,
 * with dates, days left and a progress ring, and lets the user unsubscribe a combo. The combo
 * catalogue loads into comboInfo first. Only after it arrives does handler message 1 start
 * getData, which fetches the user's combos and builds a card for each in getMember. Unsubscribing
 * takes two steps. ChangeComboListener first asks for a refund quote, and mHandler shows a
 * confirmation, a free-combo notice or a notice that less than a month is left. A confirmed
 * unsubscribe clears and rebuilds the cards.
 */
package com.soldaro.ls.wy.activity;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.soldaro.ls.dzhtt.bean.Combo;
import com.soldaro.ls.dzhtt.config.Confign;
import com.soldaro.ls.dzhtt.util.Constants;
import com.soldaro.ls.dzhtt.util.LogUtils;
import com.soldaro.ls.dzhtt.util.OtherUtil;
import com.soldaro.ls.dzhtt.util.SharedPreXML;
import com.soldaro.ls.dzhtt.util.ToastUtil;
import com.soldaro.ls.dzhtt.util.XUtils;
import com.soldaro.ls.dzhtt.util.XUtilsResult;
import com.soldaro.ls.dzhtt.view.CircleProgressView;
import com.soldaro.ls.wy.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 套餐页面
 */
public class TaocanActivity extends AllNavActivity {
    private TextView user, member;
    private Button submit;
    private LinearLayout member_lin;
    private SharedPreXML xml = SharedPreXML.getInstance();
    /**
     * Catalogue from combo/findCombo, keyed by the id string. getMember builds no card for an id
     * missing here, so the map must be filled before getData runs.
     */
    Map<String, Combo> comboInfo = new HashMap<>();
    /**
     * Row layout shared by every card that getMember inflates.
     */
    LayoutParams lp;
    LayoutInflater inflater;
    /**
     * Display suffix indexed by numeric combo id. Ids 5, 6 and 7 give 一, 二 and 三, and lower ids
     * give an empty string.
     */
    String[] comboName = {"", "", "", "", "", "一", "二", "三"};

    /**
     * 当前套餐
     */
    private int comboid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithBack(R.layout.taocan_detail, "套餐");
        user = (TextView) findViewById(R.id.name);
        member = (TextView) findViewById(R.id.member);
        submit = (Button) findViewById(R.id.submit);
        member_lin = (LinearLayout) findViewById(R.id.member_lin);
        findViewById(R.id.morejf).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(TaocanActivity.this, JFActivity.class);
                startActivity(intent);
            }
        });

        lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        inflater = LayoutInflater.from(getApplicationContext());
        initListener();
        getComboInfo();
    }

    private void initListener() {
        // This uses request code 0, but onActivityResult reloads the cards whatever the code or
        // result.
        submit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(TaocanActivity.this, BuyComboActivity.class);
                startActivityForResult(intent, 0);
            }
        });
    }

    /**
     * 获取套餐的基本信息. 1,相应keyword 个数.topic 个数 2,页面展现基本根据keyword传递套餐
     */
    private void getComboInfo() {
        String url = Confign.urlTop + "combo/findCombo?machineCode=" + xml.getString("macid");
        XUtils.addSend(this, url, new XUtilsResult() {

            @Override
            public void onResult(String result) {
                if (result != null) {
                    try {
                        JSONObject obj = new JSONObject(result);

                        if (obj != null) {

                            JSONArray array = obj.getJSONArray("data");

                            // A later entry with the same id replaces an earlier one.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                Combo combo = new Combo();
                                combo.setId(object.getString("id"));
                                combo.setKeywordnumber(object.getString("keywordnumber"));
                                combo.setName(object.getString("name"));
                                combo.setTopicnumber(object.getString("topicnumber"));
                                comboInfo.put(object.getString("id"), combo);
                            }
                            // Loading the cards waits until the whole catalogue is stored, because
                            // getMember looks names up in it.
                            mHandler.sendEmptyMessage(1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // No card can be built without the catalogue, so the screen closes when
                        // the catalogue cannot be parsed.
                        finish();
                        ToastUtil.popupMessage(TaocanActivity.this, "解析失败...");

                    }
                } else {
                    finish();
                    ToastUtil.popupMessage(TaocanActivity.this, "加载失败...");
                }
            }
        });

    }

    /**
     * Click handler bound to one card's combo. Its constructor also writes the activity's comboid.
     * After all cards are built, comboid holds the last card's id until a click changes it.
     */
    class ChangeComboListener implements OnClickListener {
        int comBoId;

        public ChangeComboListener(int k) {
            comBoId = k;
            comboid = k;
        }

        @Override
        public void onClick(View arg0) {
            // Combo 4 is the free combo. It sends no request and only shows the cannot-unsubscribe
            // notice (message 4).
            if (comBoId == 4) {
                Message m = new Message();
                m.what = 4;
                mHandler.sendMessage(m);
            } else {
                // Asks how many months and how many points cancelling this combo would return.
                String url = Confign.urlTop + "points/returnComboInfo" + "?userId=" + xml.getString("userId") + "&comboId=" + comBoId;

                comboid = comBoId;
                LogUtils.showLog(url);
                XUtils.addDialogSend(TaocanActivity.this, url, "正在加载", true, true, new XUtilsResult() {

                    @Override
                    public void onResult(String result) {
                        try {
                            if (result != null) {
                                JSONObject obj = new JSONObject(result);

                                if (obj != null) {
                                    JSONObject o = obj.getJSONObject("data");
                                    Message message = new Message();

                                    // A number of "0" means less than a month is left (message 5).
                                    // Otherwise months, points and the id go to the confirmation
                                    // dialog (message 3).
                                    if ("0".equals(o.getString("number"))) {
                                        message.what = 5;
                                    } else {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("number", o.getString("number"));
                                        bundle.putString("totalprice", o.getString("totalprice"));
                                        bundle.putInt("comBoId", comBoId);
                                        message.setData(bundle);
                                        message.what = 3;
                                    }
                                    mHandler.sendMessage(message);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.popupMessage(TaocanActivity.this, "解析失败...");
                        }


                    }
                });
            }

        }
    }


    /**
     * Built with the activity on the main thread, so replies posted here update views and show
     * dialogs on that thread. Codes: 1 loads cards, 3 confirms, 4 shows the free-combo notice, 5
     * shows the less-than-a-month notice, 6 shows the failure toast.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://加载getData
                    getData();
                    break;
                case 3:
                    Bundle bundle = msg.getData();
                    AlertDialog.Builder builder = new Builder(TaocanActivity.this);
                    builder.setTitle("退订信息");
                    // For example, number "2", totalprice "300" and comBoId 6 ask whether to
                    // cancel 2 months of combo 二 for a refund of 300 points.
                    builder.setMessage("该套餐可退" + bundle.getString("number") + "个月，可退还积分" + bundle.getString("totalprice") + "分，确认退"
                            + bundle.getString("number") + "个月的套餐" + comboName[bundle.getInt("comBoId")] + "？");
                    comboid = bundle.getInt("comBoId");
                    // The buttons are swapped: the positive slot is labelled cancel and does
                    // nothing, and the negative slot confirms.
                    builder.setPositiveButton("取消", null);
                    builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            String url = Confign.urlTop + "points/returnCombo?userId=" + xml.getString("userId") + "&comboId=" + bundle.getInt("comBoId");

                            // The points refresh flag is raised before the unsubscribe request's
                            // outcome is known.
                            Constants.pointsRefresh = true;
                            XUtils.addDialogSend(TaocanActivity.this, url,
                                    "正在加载", true, true, new XUtilsResult() {

                                        @Override
                                        public void onResult(String result) {
                                            if (result != null) {

                                                try {
                                                    JSONObject obj = new JSONObject(result);

                                                    if (obj != null) {
                                                        // Code 400 leads to the failure toast (message 6).
                                                        // Any other code rebuilds the cards from fresh data.
                                                        if ("400".equals(obj.getString("code"))) {
                                                            Message message = new Message();
                                                            message.what = 6;
                                                            mHandler.sendMessage(message);
                                                        } else {
                                                            // Cards must be cleared first, because getData
                                                            // appends one card for each record.
                                                            member_lin.removeAllViews();
                                                            getData();
                                                        }
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    ToastUtil.popupMessage(TaocanActivity.this, "解析失败...");
                                                }

                                            }
                                        }
                                    });
                        }
                    });
                    builder.create().show();
                    break;
                case 4:
                    AlertDialog.Builder builder2 = new Builder(TaocanActivity.this);
                    builder2.setTitle("退订信息");
                    builder2.setMessage("免费套餐不能退订");
                    builder2.setPositiveButton("确定", null);
                    builder2.create().show();
                    break;
                case 5:
                    AlertDialog.Builder builder1 = new Builder(TaocanActivity.this);
                    builder1.setTitle("退订信息");
                    builder1.setMessage("该套餐剩余时间不足一个月，不可变更");
                    builder1.setPositiveButton("确定", null);
                    builder1.create().show();
                    break;
                case 6:
                    ToastUtil.popupMessage(getApplicationContext(),"退订失败，请稍后重试");
                    break;

            }
        }
    };


    public void getData() {
        String url = Confign.urlTop + "points/findUserByUserId?userId=" + xml.getString("userId") + "&machineCode=" + xml.getString("macid");

        LogUtils.showLog(url);
        XUtils.addDialogSend(this, url, "正在加载...", true, true, new XUtilsResult() {

            @Override
            public void onResult(String result) {

                if (result != null) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        if (obj != null) {

                            JSONObject object = obj.getJSONObject("data");

                            // The name comes from local storage, not from the reply.
                            user.setText(xml.getString("loginName"));
                            if (object.getString("platformType").equals("1")) {
                                member.setText("正式用户");
                            } else {
                                member.setText("注册用户");
                            }

                            String nowDate = object.getString("nowDate");

                            // userCombo sits at the top level of the reply, beside data.
                            JSONArray recordsArray = obj.getJSONArray("userCombo");

                            // Builds an id list with a trailing comma. For example, combos 4 and 6
                            // give "4,6,". This replaces the single comboid that StartActivity
                            // stores.
                            String comboids = "";
                            for (int i = 0; i < recordsArray.length(); i++) {
                                JSONObject record = recordsArray.getJSONObject(i);

                                comboids += ((JSONObject) recordsArray.get(i)).getString("comboid") + ",";

                                getMember(record.getString("comboid"), record.getString("expiretime"), nowDate, record.getString("begintime"));
                            }
                            xml.setString("comboid", comboids);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.popupMessage(TaocanActivity.this, "解析失败");
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Builds one card. endofday, beforeTime and nowDate are numeric strings treated as
     * milliseconds, since their differences are divided by 86,400,000 to get days.
     */
    private void getMember(String id, String endofday, String nowDate, String beforeTime) {

        View view = inflater.inflate(R.layout.taocan_detail_cell, null);
        view.setLayoutParams(lp);
        CircleProgressView circleProgressbar = (CircleProgressView) view
                .findViewById(R.id.circleProgressbar);
        TextView time = (TextView) view.findViewById(R.id.time);
        TextView timecha = (TextView) view.findViewById(R.id.timecha);
        Button changcombo = (Button) view.findViewById(R.id.changecombo);
        TextView tc_title = (TextView) view.findViewById(R.id.tc_title);

        // The free combo 4 hides its frame, ring and days-left text. Its button is made invisible
        // but keeps its space in the layout.
        if ("4".equals(id)) {
            view.findViewById(R.id.fram).setVisibility(View.GONE);

            circleProgressbar.setVisibility(View.GONE);

            time.setVisibility(View.GONE);

            changcombo.setVisibility(View.INVISIBLE);

        }
        Combo object = comboInfo.get(id);
        // A combo that the catalogue does not (yet) hold gets no row.
        if (object == null) {
            return;
        }

        // The catalogue id must parse as an integer, because it also indexes comboName when the
        // quote dialog is built.
        changcombo.setOnClickListener(new ChangeComboListener(Integer.parseInt(object.getId())));
        tc_title.setText(object.getName() + "-" + object.getKeywordnumber() + "个关键词 " + object.getTopicnumber() + "个事件专题");

        if ("4".equals(id)) {
            timecha.setText("无使用期限");
        } else {
            // Shows the service span as start and end dates in yyyy-MM-dd form.
            timecha.setText(OtherUtil.getTime(beforeTime, "yyyy-MM-dd") + " 至 " + OtherUtil.getTime(endofday, "yyyy-MM-dd"));

        }

        // zong is the full service span; cha is the time left until expiry.
        double zong = Double.parseDouble(endofday) - Double.parseDouble(beforeTime);

        double cha = Double.parseDouble(endofday) - Double.parseDouble(nowDate);

        int day = 0;

        // A positive remainder rounds up to whole days, so 1.2 days left shows 2. No time or a
        // past expiry leaves day at 0, and the card shows as expired with an empty ring.
        if (cha > 0) {
            day = (int) (cha / (1000 * 60 * 60 * 24)) + 1;
        }

        if (day < 1) {
            time.setText("服务期限：已到期");
            circleProgressbar.setProgress(0);
        } else {
            // The percentage of time left is truncated, one is added, and the ring shows 100 minus
            // that. For a 30-day combo with 12 days left: 12*100/30 = 40, plus 1 is 41, so the
            // ring shows 59.
            int process = (int) (cha / (1000 * 60 * 60 * 24) * 100 / (zong / (1000 * 60 * 60 * 24))) + 1;
            circleProgressbar.setProgress(100 - process);
            time.setText(day + "天后到期");
        }

        // Cards are appended in the order of the reply's records.
        member_lin.addView(view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return rebuilds all cards from the server, whether or not a purchase happened.
        member_lin.removeAllViews();
        getData();
    }
}
