/*
 * Lets the user create or edit a monitoring subject's keyword groups and then opens a preview
 * screen with everything entered. The "title" extra picks the mode: text containing "修改" means
 * edit, any other means add, which also picks the submit URL and the type passed on. getData loads
 * the subject by id, fills the fields and reads the keyword quota. A TextChangeWatcher then keeps
 * the used-keyword label current as three of the fields are edited. The intent field is created in
 * getData and filled in toAddSubmit, so the load must run before moveClick can submit.
 * onActivityResult closes the screen when the preview returns code 9 and appends a city name when
 * the city picker returns code 1.
 */
package com.soldaro.ls.wy.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaro.ls.dzhtt.config.Confign;
import com.soldaro.ls.dzhtt.util.LogUtils;
import com.soldaro.ls.dzhtt.util.SharedPreXML;
import com.soldaro.ls.dzhtt.util.ToastUtil;
import com.soldaro.ls.dzhtt.util.XUtils;
import com.soldaro.ls.dzhtt.util.XUtilsResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DZhYQUpdActivity extends AllNavFragActivity {

    private LinearLayout hidden;
    private FrameLayout frame;
    private TextView tsgjc;
    private EditText regional, body, qxx, qxx1textarea, qxx2textarea, filter,
            glc1textarea, glc2textarea, title;

    /**
     * total and used come from the server message. current is the word count of the watched fields
     * at load time, so the watcher can show used minus current plus the live count.
     */
    private int total = 0, used = 0, current = 0;
    private Button btn, btn1, move1;
    private ProgressDialog dialog;
    private SharedPreXML xml;
    /**
     * Created in getData and reused by toAddSubmit, which only adds extras and starts it.
     */
    private Intent intent;
    private String id, title_name;
    /**
     * Only regional, body and qxx are counted toward the keyword total; the filter and extra text
     * areas are not watched.
     */
    private List<EditText> contents = new ArrayList<EditText>();

    public DZhYQUpdActivity() {
        this.xml = SharedPreXML.getInstance();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        title_name = intent.getStringExtra("title");
        if (title_name.contains("新增")) {
            setContentViewWithBack(R.layout.dzyq_upd, "添加舆情");
        } else if (title_name.contains("修改")) {
            setContentViewWithBack(R.layout.dzyq_upd, "修改舆情");
        }

        tsgjc = (TextView) findViewById(R.id.tsgjc);
        btn = (Button) findViewById(R.id.btn);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each click goes one step through a cycle. The first shows the first extra area,
                // the second shows the second area and swaps in the delete icon, and the third
                // hides both and restores the add icon. btn1 cycles the filter areas the same way.
                if (qxx1textarea.getVisibility() == View.GONE) {
                    qxx1textarea.setVisibility(View.VISIBLE);
                } else {
                    if (qxx2textarea.getVisibility() == View.GONE) {
                        qxx2textarea.setVisibility(View.VISIBLE);
                        v.setBackgroundResource(R.drawable.dz_upd_del);
                    } else {
                        v.setBackgroundResource(R.drawable.dz_upd_add);
                        qxx1textarea.setVisibility(View.GONE);
                        qxx2textarea.setVisibility(View.GONE);
                    }
                }
            }
        });

        btn1 = (Button) findViewById(R.id.btn1);
        btn1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (glc1textarea.getVisibility() == View.GONE) {
                    glc1textarea.setVisibility(View.VISIBLE);
                } else {
                    if (glc2textarea.getVisibility() == View.GONE) {
                        glc2textarea.setVisibility(View.VISIBLE);
                        v.setBackgroundResource(R.drawable.dz_upd_del);
                    } else {
                        v.setBackgroundResource(R.drawable.dz_upd_add);
                        glc1textarea.setVisibility(View.GONE);
                        glc2textarea.setVisibility(View.GONE);
                    }
                }
            }
        });


        title = (EditText) findViewById(R.id.title1);
        move1 = (Button) findViewById(R.id.nav_move1);
        move1.setText("下一步");
        move1.setVisibility(View.VISIBLE);
        // Edit mode prefills the subject name from the "titles" extra.
        if (title_name.contains("修改")) {
            title.setText(intent.getStringExtra("titles"));
        }

        regional = (EditText) findViewById(R.id.regional);
        body = (EditText) findViewById(R.id.body);
        qxx = (EditText) findViewById(R.id.qxx);
        qxx1textarea = (EditText) findViewById(R.id.qxx1textarea);
        qxx2textarea = (EditText) findViewById(R.id.qxx2textarea);
        filter = (EditText) findViewById(R.id.filter);
        glc1textarea = (EditText) findViewById(R.id.glc1textarea);
        glc2textarea = (EditText) findViewById(R.id.glc2textarea);

        // The list is cleared before the three fields are added, and a single watcher instance is
        // shared by them.
        contents.clear();
        contents.add(regional);
        contents.add(body);
        contents.add(qxx);
        TextChangeWatcher changeWatcher = new TextChangeWatcher();
        for (EditText editText : contents) {
            editText.addTextChangedListener(changeWatcher);
        }
        hidden = (LinearLayout) findViewById(R.id.hidden);
        frame = (FrameLayout) findViewById(R.id.frame);
        frame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The overlay frame hides itself on the first tap.
                v.setVisibility(View.GONE);
            }
        });
        setTiShi();
        getData();
    }

    private void setTiShi() {
        TextView tishi3 = (TextView) findViewById(R.id.tishi3);
        // Html.fromHtml renders the line break and the colored span in the hint text.
        tishi3.setText(Html.fromHtml("例如：治理乱收费<br/>满足上述条件，但包含“治理乱收费”的信息<font color=\"#f72e30\" >除外</font>"));

    }

    private void getData() {
        intent = new Intent(DZhYQUpdActivity.this, PreviewActivity.class);
        String url = Confign.urlTop + "system/toViewSubject?id=" + id
                + "&userId=" + xml.getString("userId") + "&machineCode="
                + xml.getString("macid");
        LogUtils.showLog(url);
        // The dialog returned here is dismissed first thing in the callback, before the reply is
        // checked.
        dialog = XUtils.addDialogSend(DZhYQUpdActivity.this, url, "正在加载数据...",
                true, false, new XUtilsResult() {

                    @Override
                    public void onResult(String result) {
                        dialog.dismiss();
                        if (result != null) {
                            try {
                                JSONObject obj = new JSONObject(result);
                                if (obj != null
                                        && TextUtils.equals(obj.getString("code"),
                                        "200")) {
                                    JSONObject object = obj.getJSONObject("data");
                                    String ischildnodes = "";
                                    // ischildnodes is optional; only the value "1" reveals the
                                    // hidden section.
                                    if (object.has("ischildnodes")) {
                                        ischildnodes = object
                                                .getString("ischildnodes");
                                    }
                                    if (ischildnodes.equals("1")) {
                                        hidden.setVisibility(View.VISIBLE);
                                    }

                                    // The message holds the quota as two numbers joined by "&", so
                                    // "50&12" gives total 50 and used 12.
                                    String[] msg = obj.getString("message").split(
                                            "&");
                                    JSONObject object2 = object
                                            .getJSONObject("subjectKeywords");
                                    // Each setText below fires the watcher while total, used and
                                    // current still hold their old values. The label written
                                    // afterwards replaces whatever the watcher showed.
                                    body.setText(object2.getString("main"));
                                    regional.setText(object2.getString("area"));
                                    qxx.setText(object2.getString("qxx"));
                                    qxx1textarea.setText(object2
                                            .getString("qxx1textarea"));
                                    qxx2textarea.setText(object2
                                            .getString("qxx2textarea"));
                                    filter.setText(object2.getString("glc"));
                                    glc1textarea.setText(object2
                                            .getString("glc1textarea"));
                                    glc2textarea.setText(object2
                                            .getString("glc2textarea"));
                                    total = Integer.parseInt(msg[0]);
                                    used = Integer.parseInt(msg[1]);
                                    // Measured after the fields are filled, so with no edits the
                                    // watcher computes used - current + num = used.
                                    current = getContentsWordsNum();
                                    tsgjc.setText("总关键词" + msg[0]
                                            + "个，已用关键词" + msg[1] + "个。");
                                }

                            } catch (JSONException e) {

                                e.printStackTrace();
                                ToastUtil.popupMessage(DZhYQUpdActivity.this,
                                        "数据解析失败！");
                            }
                        }

                    }
                });
    }

    // 选择地域
    public void dyClick(View view) {
        Intent intent = new Intent(DZhYQUpdActivity.this, SelectCityActivity.class);
        // The picker is started with request code 1231, but onActivityResult branches on the
        // result code, not the request code.
        startActivityForResult(intent, 1231);
    }

    // 下一步
    public void moveClick(View view) {
        // Continues only when ToastUtil.isDataPresent accepts the title text, and passes the
        // title-missing message for it to use.
        if (ToastUtil.isDataPresent(DZhYQUpdActivity.this, title.getText()
                .toString(), "标题不能为空！")) {
            // Counts the non-blank fields among region, main, qxx and filter. For example, filling
            // only region and main gives 2, which is enough to go on.
            int i = 0;
            if (!"".equals(regional.getText().toString().trim())) {
                i++;
            }
            if (!"".equals(body.getText().toString().trim())) {
                i++;
            }
            if (!"".equals(qxx.getText().toString().trim())) {
                i++;
            }
            if (!"".equals(filter.getText().toString().trim())) {
                i++;
            }
            if (i < 2) {
                ToastUtil.popupMessage(DZhYQUpdActivity.this, "请在至少2个方框里填写您的关键词");
            } else {
                // Add mode submits to doAddSubject with type 1; edit mode submits to
                // doUpdateSubjectKeyWords with type 2.
                if (!title_name.contains("修改")) {
                    String url = Confign.urlTop
                            + "system/doAddSubject?machineCode="
                            + xml.getString("macid");
                    toAddSubmit(url, 1);
                } else {
                    String url = Confign.urlTop
                            + "system/doUpdateSubjectKeyWords?machineCode="
                            + xml.getString("macid");
                    toAddSubmit(url, 2);
                }
            }
        }
    }

    /**
     * 计算总字数
     */
    private int getContentsWordsNum() {
        // Splits each trimmed, non-blank field on runs of whitespace. "a  b c" counts 3, and a
        // blank field counts 0. The string b is built only for the log line.
        int nums = 0;
        String aString;
        String b;
        for (EditText editText : contents) {
            aString = editText.getText().toString().trim();
            if (!"".equals(aString)) {
                String[] aStrings = aString.split("\\s+");
                nums += aStrings.length;
                b = "";
                for (int i = 0; i < aStrings.length; i++) {
                    b += aStrings[i] + " ";
                }
                LogUtils.showLog(editText.getId() + "   "
                        + aStrings.length + " " + b);
            }
        }
        return nums;
    }

    private void toAddSubmit(String url, int type) {
        // The title is checked again here with a different message before the parameters are
        // collected.
        if (ToastUtil.isDataPresent(DZhYQUpdActivity.this, title.getText().toString(),
                "名称不能为空")) {
            // The untrimmed field texts go into the map, while the separate preview extras below
            // are trimmed.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("userId", xml.getString("userId"));
            params.put("userType", "1");
            params.put("area", regional.getText().toString());
            params.put("main", body.getText().toString());
            params.put("gjc", "1");
            params.put("qxx", qxx.getText().toString());
            params.put("qxx1textarea", qxx1textarea.getText().toString());
            params.put("qxx2textarea", qxx2textarea.getText().toString());
            params.put("glc", filter.getText().toString());
            params.put("glc1textarea", glc1textarea.getText().toString());
            params.put("glc2textarea", glc2textarea.getText().toString());
            params.put("id", id);
            params.put("subjectName", title.getText().toString());
            intent.putExtra("type", type);
            intent.putExtra("map", params);
            intent.putExtra("dy", regional.getText().toString().trim());
            intent.putExtra("gjc", body.getText().toString().trim());
            intent.putExtra("qxx", qxx.getText().toString().trim());
            intent.putExtra("pc", filter.getText().toString().trim());
            intent.putExtra("url", url);
            // The preview is started with request code 9, and a result code of 9 from it finishes
            // this screen.
            startActivityForResult(intent, 9);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultcode, Intent data) {
        super.onActivityResult(requestCode, resultcode, data);
        // Result code 9 closes this screen. Result code 1 expects extras holding "cityName", and a
        // null data intent there would fail on getExtras.
        if (resultcode == 9) {
            finish();
        } else if (resultcode == 1) {
            Bundle bundle = data.getExtras();
            String cityName = bundle.getString("cityName");
            String str = regional.getText().toString();
            // Adds exactly one space before the new city: "A" plus "B" gives "A B", and "A " plus
            // "B" also gives "A B".
            if (regional.getText().toString().endsWith(" ")) {
                str += cityName;
            } else {
                str += " " + cityName;
            }
            regional.setText(str);
            // Moves the cursor to the end so the user continues typing after the appended city.
            regional.setSelection(str.length());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    class TextChangeWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            int num = getContentsWordsNum();
            // Recounts all three watched fields on every edit. Example: used 10 and current 4;
            // typing two more words gives num 6, so the label shows 12.
            int temp = used - current + num;
            tsgjc.setText("总关键词" + total + "个，已用关键词" + temp + "个。");
        }
    }
}
