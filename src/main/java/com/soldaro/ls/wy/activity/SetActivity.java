/*
 * Settings screen that reads stored preferences into its controls and writes each change back at
 * once. A quiet-mode switch shows or hides the quiet-hours row. A warning switch enables or
 * disables that quiet-mode switch. The screen also offers a three-step font-size choice, a dialog
 * for picking quiet hours, and the installed version with an update check that can open an upgrade
 * dialog. Values live in SharedPreXML under "isQuietMode", "isYJ", "textSize", "startTime" and
 * "endTime".
 */
package com.soldaro.ls.wy.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.soldaro.ls.dzhtt.util.OtherUtil;
import com.soldaro.ls.dzhtt.util.SharedPreXML;
import com.soldaro.ls.dzhtt.util.ToastUtil;
import com.soldaro.ls.dzhtt.util.XUtils;
import com.soldaro.ls.dzhtt.util.XUtilsResult;
import com.soldaro.ls.dzhtt.view.ActionSheetDialog;
import com.soldaro.ls.dzhtt.view.UISwitchButton;
import com.soldaro.ls.dzhtt.view.UpdateView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置页面
 */

public class SetActivity extends AllNavActivity {

    /**
     * Quiet-hours row, visible only while quiet mode is on.
     */
    private LinearLayout setTimeShowRl;
    private SharedPreXML xml = SharedPreXML.getInstance();
    private LayoutInflater inflater;
    /**
     * Shows the saved quiet-hours range; it is also updated after the time dialog is confirmed.
     */
    private TextView wr_time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithBack(R.layout.pop_set, "设置");
        inflater = LayoutInflater.from(this);
        setTimeShowRl = (LinearLayout) findViewById(R.id.set_time_show_rl);
        final UISwitchButton setTimeSwitch = (UISwitchButton) findViewById(R.id.set_time_switch);
        UISwitchButton switch1 = (UISwitchButton) findViewById(R.id.switch1);
        // The row is made visible only here when quiet mode is stored as on; otherwise it keeps
        // the visibility set by the layout.
        if (xml.getBoolean("isQuietMode", false)) {
            setTimeShowRl.setVisibility(View.VISIBLE);
        }
        // The stored state is applied before the listener is attached, so restoring it does not
        // write it back.
        setTimeSwitch.setChecked(xml.getBoolean("isQuietMode", false));
        setTimeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true) {
                    setTimeShowRl.setVisibility(View.VISIBLE);
                } else {
                    setTimeShowRl.setVisibility(View.GONE);
                }
                xml.setBoolean("isQuietMode", isChecked);
            }
        });

        //预警
        switch1.setChecked(xml.getBoolean("isYJ", true));
        // The quiet-mode switch can only be changed while warnings are on (default true);
        // disabling it leaves its stored value untouched.
        setTimeSwitch.setEnabled(xml.getBoolean("isYJ", true));
        switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    setTimeSwitch.setEnabled(true);
                } else {
                    setTimeSwitch.setEnabled(false);
                }
                xml.setBoolean("isYJ", isChecked);
            }
        });
        kjClick();

    }

    /**
     * Wires the font-size, quiet-hours, version, update and welcome rows.
     */
    private void kjClick() {
        final Button big = (Button) findViewById(R.id.text_big);
        // Stored sizes "1", "2" and "3" map to small, medium and large, with "2" as the default;
        // any other value leaves the button text as the layout set it.
        if (xml.getString("textSize", "2").equals("2")) {
            big.setText("中");
        } else if (xml.getString("textSize", "2").equals("3")) {
            big.setText("大");
        } else if (xml.getString("textSize", "2").equals("1")) {
            big.setText("小");
        }

        wr_time = (TextView) findViewById(R.id.set_time_show_text);

        // The range is shown only when the stored start time is not the empty string.
        if (!"".equals(xml.getString("startTime"))) {
            wr_time.setText("从  " + xml.getString("startTime") + "  至  " + xml.getString("endTime"));
        }

        findViewById(R.id.set_time_show_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toSetTime();
            }
        });

        TextView set_version = (TextView) findViewById(R.id.set_version);
        set_version.setText("当前版本:v " + OtherUtil.getAppVersionName(this));

        findViewById(R.id.checkUpdate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkToRefresh();
            }
        });

        findViewById(R.id.welcome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens StartFirstActivity on top of this screen without finishing it.
                Intent intent = new Intent(SetActivity.this, StartFirstActivity.class);
                startActivity(intent);
            }
        });

        View pop_lin = findViewById(R.id.pop_lin);
        // When the stored device model contains this marker, the block gets a fixed 300 px width
        // and a 270 px top margin.
        if (xml.getString("model").contains("EBEN")) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(300, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 270, 0, 0);
            pop_lin.setLayoutParams(lp);
        }
        findViewById(R.id.textsize).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each sheet item updates the button and stores its size code right away; there is
                // no confirm step.
                new ActionSheetDialog(SetActivity.this)
                        .builder()
                        .setTitle("请选择字体大小")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(true)
                        .addSheetItem("小", ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        big.setText("小");
                                        xml.setString("textSize", "1");
                                    }
                                })
                        .addSheetItem("中", ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        big.setText("中");
                                        xml.setString("textSize", "2");
                                    }
                                })
                        .addSheetItem("大", ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        big.setText("大");
                                        xml.setString("textSize", "3");
                                    }
                                }).show();
            }
        });
    }


    /**
     * 去检查刷新
     */
    private void checkToRefresh() {
        // The update endpoint can be overridden through the "setUpdateUrl" system property;
        // otherwise the built-in default is used.
        String url = System.getProperty("setUpdateUrl", "https://update.example/android_wy_phone.jsp");
        // Runs the request behind a progress dialog showing the given message.
        XUtils.addDialogSend(SetActivity.this, url, "正在检查新版本...", true, false, new XUtilsResult() {

            @Override
            public void onResult(String result) {
                if (result != null) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        if (obj != null) {
                            // The server's "ver" is parsed as a number and compared with the
                            // installed version. Only a strictly greater value opens the upgrade
                            // dialog, passing "msg", "url" and "ver". A null result shows nothing.
                            if (Double.parseDouble(obj.getString("ver")) > OtherUtil.getAppVersionName(SetActivity.this)) {
                                upgrade(obj.getString("msg"), obj.getString("url"), obj.getString("ver"));
                            } else {
                                ToastUtil.popupMessage(SetActivity.this, "您的版本已经是最新版了！");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.popupMessage(SetActivity.this, "解析失败!");
                    }
                }
            }
        });
    }

    /**
     * Builds a non-cancelable dialog through UpdateView, which is given the download URL. No click
     * listeners are attached to either button here.
     */
    public void upgrade(String message, String url, String version) {
        AlertDialog.Builder builder = new UpdateView(this, url);
        builder.setCancelable(false);
        builder.setTitle("资讯客户端新版本 " + version);
        builder.setMessage(message);
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("更新", null);
        builder.create().show();
    }

    /**
     * Preloads both pickers from the stored "H:mm" strings, defaulting to "0". For example,
     * "22:30" splits into hour 22 and minute 30. "0" splits into just ["0"], so the hour is 0 and
     * the equals check avoids reading a missing minute part.
     */
    private void toSetTime() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = inflater.inflate(R.layout.set_time, null);
        final TimePicker startTime = (TimePicker) view
                .findViewById(R.id.startTime);
        startTime.setIs24HourView(true);
        // Blocking focus on the picker's children keeps their inner text fields from taking focus.
        startTime.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
        String startTime_all = xml.getString("startTime", "0");
        startTime.setCurrentHour(Integer.parseInt(startTime_all.split(":")[0]));
        startTime.setCurrentMinute(startTime_all.equals("0") ? 0 : Integer
                .parseInt(startTime_all.split(":")[1]));
        final TimePicker endTime = (TimePicker) view
                .findViewById(R.id.entTime);
        endTime.setIs24HourView(true);
        String endTime_all = xml.getString("endTime", "0");
        // Same parsing as the start picker, applied to the end time.
        endTime.setCurrentHour(Integer.parseInt(xml.getString("endTime", "0").split(":")[0]));
        endTime.setCurrentMinute(endTime_all.equals("0") ? 0 : Integer.parseInt(endTime_all.split(":")[1]));
        endTime.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
        builder.setTitle("免打扰设置");
        builder.setView(view);
        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // "HH:mm" zero-pads the result, so 7:05 is stored as "07:05" and splits back into
                // hour and minute on ":" when the dialog opens again.
                SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, startTime.getCurrentHour());
                calendar.set(Calendar.MINUTE, startTime.getCurrentMinute());
                String startTime1 = format.format(calendar.getTime());
                Calendar calendar1 = Calendar.getInstance();
                calendar1.set(Calendar.HOUR_OF_DAY, endTime.getCurrentHour());
                calendar1.set(Calendar.MINUTE, endTime.getCurrentMinute());
                String endTime1 = format.format(calendar1.getTime());
                // Both times are saved only on confirm; cancel leaves the stored range unchanged.
                // The end time may be earlier than the start.
                xml.setString("startTime", startTime1);
                xml.setString("endTime", endTime1);
                // Uses the same display format as the initial text, so the row matches what is
                // shown after a restart.
                wr_time.setText("从  " + startTime1 + "  至  " + endTime1);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

}
