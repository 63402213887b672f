/*
 * Launch screen that registers this device with the server and then sends the user on to the next
 * screen. On the first launch it opens StartFirstActivity and sets StartFirst. Registration then
 * runs when that screen returns with request code 2. On later launches registration runs at once.
 * A good registration reply leads to toStart. For a push-opened launch, toStart refreshes purchase
 * state directly; otherwise it checks for a newer app version first, which ends in the upgrade
 * dialog or in judgeLogin. Each request stores its handle in cancelable so the back key can cancel
 * it.
 */
package com.soldaro.ls.wy.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import com.baidu.android.pushservice.PushManager;
import com.soldaro.ls.dzhtt.config.Confign;
import com.soldaro.ls.dzhtt.util.LogUtils;
import com.soldaro.ls.dzhtt.util.OnlySign;
import com.soldaro.ls.dzhtt.util.OtherUtil;
import com.soldaro.ls.dzhtt.util.SharedPreXML;
import com.soldaro.ls.dzhtt.util.ToastUtil;
import com.soldaro.ls.dzhtt.util.Utils;
import com.soldaro.ls.dzhtt.util.XUtils;
import com.soldaro.ls.dzhtt.util.XUtilsResult;
import com.soldaro.ls.dzhtt.view.UpdateView;
import com.soldaro.ls.wy.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 开始页
 */
public class StartActivity extends Activity {
    /**
     * Key-value store shared with other screens. TaocanActivity reads the macid, userId and
     * comboid written here.
     */
    private SharedPreXML xml = SharedPreXML.getInstance();
    /**
     * Each request overwrites this handle, so the back key cancels only the most recent request.
     */
    private Callback.Cancelable cancelable;
    // Failed registration replies in a row; after three more tries the app goes on, as with no reply.
    private int registerRetries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start);
        ToastUtil.getZm(this);

        // 动态注册 百度推送
        PushManager.startWork(getApplicationContext(), 0, Utils.getMetaValue(StartActivity.this, "api_key"));
        // The machine code is generated only while none is stored, so later launches send the same
        // value.
        if("".equals(xml.getString("macid"))){
            xml.setString("macid",new OnlySign(StartActivity.this).getOnly());
        }
        // Spaces are stripped because the model goes into a query string unencoded; for example,
        // "Pixel 5" is stored as "Pixel5".
        xml.setString("model", android.os.Build.MODEL.replace(" ",  ""));

        // StartFirst is "1" once the first-launch screen has been shown.
        if (xml.getString("StartFirst").equals("1")) {
            if (xml.getBoolean("isLogin")) {
                if (!"".equals(xml.getString("userId"))) {
                    List<String> tags = new ArrayList<>();
                    tags.add(xml.getString("userId"));
                    // Tags the push registration with the stored user id, so pushes can target
                    // this user.
                    PushManager.setTags(getApplicationContext(), tags);
                }
            }
            
            toZhuCe();
        } else {
            // The flag is set at once, so this screen appears only on the first launch.
            // Registration waits for request code 2 in onActivityResult.
            Intent intent = new Intent(this, StartFirstActivity.class);
            startActivityForResult(intent, 2);
            xml.setString("StartFirst", "1");
        }

    }

    private void toZhuCe() {

        String url = Confign.urlTop + "login/addUser?machineCode=" + xml.getString("macid") + "&model=" + xml.getString("model");


        // The userId is sent only when one is stored and the user is logged in.
        if (!"".equals(xml.getString("userId"))) {
            if (xml.getBoolean("isLogin")) {
                url += "&userId=" + xml.getString("userId");

            }
        }


        LogUtils.showLog(url);

        cancelable = XUtils.addSend(this, url, new XUtilsResult() {

            @Override
            public void onResult(String result) {
                if (result != null) {
                    try {
                        JSONObject obj = new JSONObject(result);

                        if (obj != null) {
                            String userid = "";

                            // A stored userId is never replaced. Only when none exists is the id
                            // from the reply saved, under both userId and userIdCopy.
                            if ("200".equals(obj.getString("code"))) {

                                if ("".equals(xml.getString("userId"))) {
                                    userid = obj.getJSONObject("data").getString("userId");
                                    xml.setString("userId", userid);
                                    xml.setString("userIdCopy", userid);
                                }

                                toStart();//进行跳转操作
                            } else if (registerRetries++ < 3) {//没有成功
                                toZhuCe();
                            } else {
                                toNextActivity(MainOfAllActivity.class);
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply that cannot be parsed draws on the same retry budget as a
                        // non-200 code.
                        if (registerRetries++ < 3) {
                            toZhuCe();
                        } else {
                            toNextActivity(MainOfAllActivity.class);
                        }
                    }
                } else {
                    // With no reply at all there is no retry.
                    toNextActivity(MainOfAllActivity.class);
                }

            }
        });
    }

    private void toStart() {
        // A uuid extra marks a launch from a notification. Such a launch skips the version check,
        // and judgeLogin receives true.
        if (getIntent().hasExtra("uuid")) {
            judgeLogin(getIntent().hasExtra("uuid"));
        } else {
            checkToRefresh();
        }

    }


    /**
     * 是否登录
     */
    public void judgeLogin(final boolean pushIn) {
        // Only a logged-in user's purchase state is refreshed. Otherwise the app goes straight to
        // the main screen.
        if (xml.getBoolean("isLogin")) {

            String url = Confign.urlTop + "points/findUserByUserId?userId=" + xml.getString("userId") + "&machineCode=" + xml.getString("macid");

            cancelable = XUtils.addSend(this, url, new XUtilsResult() {

                @Override
                public void onResult(String result) {
                    if (result != null) {
                        try {
                            JSONObject obj = new JSONObject(result);
                            if (obj != null) {
                                JSONObject object = obj.getJSONObject("data");

                                // platformType "1" marks a paying account, whose userStatus and
                                // records.comboid are cached. For other accounts only isBuy is
                                // cleared, and any stored userStatus and comboid stay as they
                                // were.
                                if (object.getString("platformType").equals("1")) {//付费用户
                                    xml.setBoolean("isBuy", true);
                                    xml.setString("userStatus", object.getString("userStatus"));
                                    JSONObject object2 = object.getJSONObject("records");
                                    xml.setString("comboid",object2.getString("comboid"));
                                } else {
                                    xml.setBoolean("isBuy", false);
                                }

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // This runs whether or not the reply parsed, so a failed lookup still moves
                    // on.
                    if (pushIn) {
                        Intent intent = new Intent(StartActivity.this, NewsDetailActivity.class);
                        // All extras of the launching intent, including uuid, are passed to the
                        // detail screen.
                        intent.putExtras(getIntent());
                        intent.putExtra("type", "tcyj");
                        startActivity(intent);
                        finish();

                    } else {
                        toNextActivity(MainOfAllActivity.class);
                    }
                }
            });

        } else {
            toNextActivity(MainOfAllActivity.class);
        }
    }

    private void toNextActivity(Class cla) {
        Intent intent = new Intent(StartActivity.this, cla);
        startActivity(intent);
        finish();

    }

    private void checkToRefresh() {
        // A system property can override the version-check address.
        String url = System.getProperty("startUpdateUrl", "https://down.updates.example/android_wy_phone.jsp");

        cancelable = XUtils.addSend(this, url, new XUtilsResult() {

            @Override
            public void onResult(String result) {
                try {
                    if (result != null) {

                        JSONObject obj = new JSONObject(result);
                        if (obj != null) {
                            // ver is compared as a number with the installed version. For example,
                            // "2.1" against 2.0 opens the upgrade dialog, and an equal or lower
                            // value continues to judgeLogin.
                            if (Double.parseDouble(obj.getString("ver")) > OtherUtil.getAppVersionName(StartActivity.this)) {
                                upgrade(obj.getString("msg"), obj.getString("url"), obj.getString("ver"));
                            } else {
                                judgeLogin(false);
                            }
                        }
                    } else {

                        judgeLogin(false);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    judgeLogin(false);
                }
            }
        });
    }

    public void upgrade(String message, String downloadurl, final String ver) {
        // The dialog cannot be dismissed. Only its cancel button continues to judgeLogin, because
        // the positive button gets no listener here.
        AlertDialog.Builder builder = new UpdateView(this, downloadurl);
        // 设置构建器
        builder.setCancelable(false);//不可取消
        builder.setTitle("星河舆情新版本 " + ver);
        builder.setMessage(message);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                judgeLogin(false);

            }
        });
        // 设置肯定按钮
        builder.setPositiveButton("更新", null);
        AlertDialog dialog = builder.create();
        dialog.show();
        // 显示对话框
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // After cancelling the pending request, the default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && cancelable != null) {
            cancelable.cancel();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 returns from the first-launch screen. Registration, held back in onCreate
        // on that path, runs now.
        if (requestCode == 1) {
            judgeLogin(false);
        } else if (requestCode == 2) {
            toZhuCe();
        }
    }
}
