/*
 * Lets the user pick a combo plan and a count, then checks the total against the stored points.
 * getData loads plans from the server, builds one checkbox row per plan and then calls getJf to
 * refresh the points balance. The TextWatcher methods keep the count between 1 and 1200 and
 * recompute the total on each edit from price and the count held in time. mainClick with tag jx
 * either sends the user to buy points or hands the selected plan, the count and the total to
 * BuyComboActivityQueren.
 */
package com.soldaro.ls.wy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaro.ls.dzhtt.config.Confign;
import com.soldaro.ls.dzhtt.util.SerializableMap;
import com.soldaro.ls.dzhtt.util.SharedPreXML;
import com.soldaro.ls.dzhtt.util.ToastUtil;
import com.soldaro.ls.dzhtt.util.XUtils;
import com.soldaro.ls.dzhtt.util.XUtilsResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyComboActivity extends AllNavActivity implements TextWatcher
{
	private LinearLayout comboLine;
	private SharedPreXML xml = SharedPreXML.getInstance();
	private EditText number;
	private TextView allPrice;
	private TextView jifen;
	/**
	 * The selected plan row, shared between the row click listeners and mainClick, which
	 * serialises it.
	 */
	private Map nowCombo;
	/**
	 * Points per unit of the selected plan before the "00" suffix is added, so a price of 5 is
	 * shown as 500.
	 */
	private int price;
	/**
	 * Latest count text read by setAllPrice; mainClick parses it to build the total it passes on.
	 */
	private String time;
	/**
	 * Text before the latest edit, which onTextChanged puts back when a value goes past 1200.
	 */
	private String beforeTest;// 记录改变之前的字符串
	private List<CheckBox> checkBoxViews = new ArrayList<CheckBox>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentViewWithBack(R.layout.buy, "套餐购买");
		number = (EditText) findViewById(R.id.number);
		number.addTextChangedListener(this);
		allPrice = (TextView) findViewById(R.id.allPrice);
		jifen = (TextView) findViewById(R.id.jifen);
		comboLine = (LinearLayout) findViewById(R.id.combo_line);
		findViewById(R.id.morejf).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(BuyComboActivity.this, JFActivity.class);
				startActivity(intent);
			}
		});
		getData();
	}

	private void getData()
	{
		String url = Confign.urlTop + "combo/findCombo?machineCode=" + xml.getString("macid");
		XUtils.addDialogSend(BuyComboActivity.this, url, "正在加载套餐...", false, true, new XUtilsResult()
		{
			@Override
			public void onResult(String rel)
			{
				if (rel != null)
				{
					try
					{
						JSONObject obj = new JSONObject(rel);
						if (obj != null)
						{
							JSONArray array = obj.getJSONArray("data");
							// The loop starts at index 1, so the plan at index 0 of data gets no
							// row. The row built at index 1 starts checked and sets the initial
							// price.
							for (int i = 1; i < array.length(); i++)
							{
								JSONObject object = array.getJSONObject(i);
								final HashMap<String, String> map = new HashMap<String, String>();
								map.put("id", object.getString("id"));
								map.put("introduce", object.getString("introduce"));
								map.put("keywordnumber", object.getString("keywordnumber"));
								map.put("name", object.getString("name"));
								map.put("price", object.getString("price"));
								map.put("topicnumber", object.getString("topicnumber"));
								if (i == 1)
								{
									map.put("isCheck", "1");
									nowCombo = map;
									price = Integer.parseInt(object.getString("price"));
									setAllPrice();
								} else
								{
									map.put("isCheck", "0");
								}
								View Line = LayoutInflater.from(getApplicationContext()).inflate(R.layout.buy_item, null, false);
								CheckBox box = (CheckBox) Line.findViewById(R.id.name);
								box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
								{
									@Override
									public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
									{
									}
								});
								box.setOnClickListener(new View.OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
										// Clearing every box before checking the tapped one makes
										// the rows act as a single-choice group.
										for (CheckBox box : checkBoxViews)
										{
											box.setChecked(false);
										}
										((CheckBox) v).setChecked(true);
										nowCombo = map;
										setPrice(map);
									}
								});
								// The plan with id 4 keeps its row and labels, but its checkbox is
								// hidden, so it cannot be picked.
								if ("4".equals(map.get("id")))
								{
									box.setVisibility(View.INVISIBLE);
								}
								checkBoxViews.add(box);
								TextView comboName = (TextView) Line.findViewById(R.id.comboName);
								TextView comboInfo = (TextView) Line.findViewById(R.id.comboInfo);
								TextView comboInfo2 = (TextView) Line.findViewById(R.id.textView1);
								TextView jg = (TextView) Line.findViewById(R.id.jg);
								comboName.setText(map.get("name"));
								comboInfo.setText("关键词:" + map.get("keywordnumber"));
								comboInfo2.setText("事件专题" + map.get("topicnumber"));
								// A zero price gets no suffix, and any other price has "00"
								// appended, so "5" shows as 500 points per unit.
								if ("0".equals(map.get("price")))
								{
									jg.setText(map.get("price") + "积分/月");
								} else
								{
									jg.setText(map.get("price") + "00积分/月");
								}
								if (map.get("isCheck").equals("1"))
								{
									box.setChecked(true);
								} else
								{
									box.setChecked(false);
								}
								comboLine.addView(Line);
							}
							// Points are fetched only after the plan rows are built, so the two
							// requests run one after the other.
							getJf();
						}
					} catch (JSONException e)
					{
						e.printStackTrace();
						finish();
						ToastUtil.popupMessage(BuyComboActivity.this, "解析失败...");
					}
				} else
				{
					// A null response closes the screen and toasts a load failure.
					finish();
					ToastUtil.popupMessage(BuyComboActivity.this, "加载失败...");
				}
			}
		});
	}

	private void getJf()
	{
		String url = Confign.urlTop + "points/findPointsByUserId?userId=" + xml.getString("userId") + "&machineCode=" + xml.getString("macid");
		XUtils.addDialogSend(BuyComboActivity.this, url, "正在加载积分...", false, true, new XUtilsResult()
		{

			@Override
			public void onResult(String rel)
			{
				if (rel != null)
				{
					try
					{
						JSONObject obj = new JSONObject(rel);
						if (obj != null)
						{
							JSONObject object = obj.getJSONObject("data");
							// This cached points value is what mainClick compares the total
							// against.
							xml.setString("points", object.getString("points"));
							jifen.setText("您剩余积分:" + object.getString("points"));
							xml.setString("points", object.getString("points"));
						}
					} catch (JSONException e)
					{
						e.printStackTrace();
						BuyComboActivity.this.finish();
						ToastUtil.popupMessage(BuyComboActivity.this, "解析失败");
					}
				}
			}
		});
	}

	public void mainClick(View view)
	{
		String tag = view.getTag().toString();
		if (tag.equals("jx"))
		{
			// "0" is what setAllPrice writes for an empty count, and that value is refused before
			// any parsing.
			if ("0".equals(allPrice.getText().toString()))
			{
				ToastUtil.popupMessage(this, "购买价格不能为空");
			} else
			{
				// 判断积分是否够用
				if (Integer.parseInt(allPrice.getText().toString()) > Integer.parseInt(xml.getString("points")))
				{
					ToastUtil.popupMessage(this, "积分不足");
					Intent intent = new Intent(this, BuyPointsActivity.class);
					startActivity(intent);
				} else
				{
					// 进入确认界面
					Bundle bundle = new Bundle();
					SerializableMap nowSerializableMap = new SerializableMap(nowCombo);
					bundle.putSerializable("nowCombo", nowSerializableMap);
					bundle.putString("number", time);
					// The total passed on is rebuilt from time and price with the same "00" suffix
					// the screen shows.
					bundle.putString("prize", Integer.parseInt(time) * price + "00");
					Intent intent = new Intent(this, BuyComboActivityQueren.class);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				}
			}
		} else if (tag.equals("jian"))
		{
			// 减
			checkEdit(-1);
		} else if (tag.equals("jia"))
		{
			// 加
			checkEdit(1);
		}
	}

	/**
	 * Steps the count by num. An empty field becomes 1, and a count of 1 is not lowered, so the
	 * minus button never goes below 1.
	 */
	private void checkEdit(int num)
	{
		String numberS = number.getText().toString();
		if ("".equals(numberS))
		{
			number.setText("1");
		} else
		{
			if (("1".equals(numberS)) && (num < 0))
			{
				number.setText("1");
			} else
			{
				number.setText(Integer.parseInt(numberS) + num + "");
			}
		}
	}

	public void setPrice(HashMap<String, String> map)
	{
		price = Integer.parseInt(map.get("price"));
		setAllPrice();
	}

	private void setAllPrice()
	{
		// Example: a count of "4" at price 3 gives "12" plus "00", which shows as 1200.
		time = number.getText().toString();
		if ("".equals(time))
		{
			allPrice.setText("0");
		} else
		{
			allPrice.setText((Integer.parseInt(time) * price) + "00");
			// Keeps the cursor after the last digit of the count.
			number.setSelection(time.length());
		}
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		// Every edit, including the corrections made in onTextChanged, recomputes the total.
		setAllPrice();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		beforeTest = s.toString();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		if (!"".equals(s.toString()))
		{
			// Above 1200 the previous text is put back, and that setText runs this watcher again
			// with the older value.
			if (Integer.parseInt(s.toString()) > 1200)
			{
				number.setText(beforeTest);
			}
		}
		// A lone "0" is replaced by 1, which keeps the count at least 1.
		if ("0".equals(s.toString()))
		{
			number.setText("1");
		}
	}

}
