/*
 * Shows a month calendar of a task point's dates and lets the user queue open days and register
 * for them, with pay text that depends on whether 地推报名 or 专员报名 is active. runGetDetail fetches the
 * server date and the month's records on a worker thread, stores the reply in resString, and posts
 * arg1 1 to handler, which rebuilds the grid through initDate on the main thread. Tapping a cell
 * makes it curJson and fills the detail panel, and submit and cancel add or remove it in the
 * DaySelectedAdapter list. runRegTask sends that list, and handler case 2 marks successful days as
 * registered and reports the results in a dialog.
 */
package com.evbemex.zkq;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evbemex.zkq.adapter.CalendarAdapter;
import com.evbemex.zkq.adapter.DaySelectedAdapter;
import com.evbemex.zkq.dao.TaskDetailRelDateDAO;
import com.evbemex.zkq.format.DataFormat;
import com.evbemex.zkq.util.JSONHelper;
import com.evbemex.zkq.util.SharedPreferencesUtil;
import com.evbemex.zkq.view.NoScrollGridView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：任务详情中选择报名日期的Activity，按报名类型（地推报名/专员报名）显示不同的薪资
 * */
public class TaskDetailRelDateActivity extends BaseActivity {
	/**
	 * Formats the month title shown in textMonth, with a four-digit year and a two-digit month.
	 */
	private SimpleDateFormat format1 = new SimpleDateFormat("yyyy年MM月");
	/**
	 * The pattern wraps the date in literal double quotes, so the day keys in initDate, the
	 * begin/end range sent by runGetDetail and the server date string it parses all carry those
	 * quote characters; a key built with another format would never match.
	 */
	private SimpleDateFormat format2 = new SimpleDateFormat("\"yyyy-MM-dd\"");
	/**
	 * Parses taskdate values from the server, both for the day keys and for the canreg comparison
	 * against dateNow.
	 */
	private SimpleDateFormat format3 = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss");
	/**
	 * Month prefix for day labels: it is joined with a cell's day and 日, so 3月 plus day 5 gives
	 * 3月5日; the month comes from currentDate, not from the cell.
	 */
	private SimpleDateFormat format4 = new SimpleDateFormat("M月");
	private RadioGroup userType;
	private RadioButton radio1;
	private RadioButton radio2;
	private TextView textMonth;
	private LinearLayout linearLayout1;
	private LinearLayout linearLayout2;
	/**
	 * Panel with the picked day's pay; it is shown only after a selectable cell is tapped and is
	 * hidden again whenever month data reloads.
	 */
	private RelativeLayout dateDetail;

	private RelativeLayout calRel;
	private LinearLayout linearLayout;
	private ScrollView scroller;

	private NoScrollGridView calendar;
	private CalendarAdapter adapter;

	/**
	 * Holds the days queued for registration as {date, id} objects; its list is the payload of
	 * runRegTask.
	 */
	private DaySelectedAdapter daySelected;

	private NoScrollGridView gridViewHas;

	private TaskDetailRelDateDAO dao;

	private String taskpointid;
	/**
	 * True in 专员报名 mode; initDate reads it to choose managersalary, managernum and regmanagernum
	 * over beesalary, beenum and regbeenum.
	 */
	private boolean canDoManage;
	private String usertype;
	private String servicephone;
	private TextView labJijian;
	private TextView valJijian;
	// 当前日期
	private Date currentDate;
	/**
	 * Reply buffer shared across threads: the worker in runGetDetail or runRegTask writes it, and
	 * handler reads it after the matching message; the loading-dialog check keeps two requests
	 * from running at once.
	 */
	private String resString;
	private String passWord;
	/**
	 * Today's date for canreg; it starts as device time and is replaced by the server date when
	 * getServerDate returns a parsable value.
	 */
	private Date dateNow;
	/**
	 * The calendar cell currently picked, whose toBeSelected flag marks it for the adapter; submit
	 * and cancel act on it, and handler case 1 drops it.
	 */
	private JSONObject curJson;

	/**
	 * Reads taskpointid, the initial registration type and the service phone from the intent,
	 * wires the calendar, the queued-day grid and the role radio group, then loads the current
	 * month.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_detail_rel_date);
		linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
		calRel = (RelativeLayout) findViewById(R.id.calRel);
		dateDetail = (RelativeLayout) findViewById(R.id.dateDetail);
		linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		linearLayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
		

		viewUtil.setViewLister(R.id.servicephone);

		
		scroller = (ScrollView) findViewById(R.id.scroller);

		// 判断用户是否登录
		String uid = this.getCurrentUser().getId();
		// A missing id, an empty id or one ending in null counts as logged out and opens
		// HLoginActivity.
		if (uid == null || uid.equals("") || uid.endsWith("null")) {
			// 未登录
			Intent intent = new Intent();
			intent.setClass(this, HLoginActivity.class);
			this.startActivity(intent);
			this.finish();
		}
		Intent intent = getIntent();
		taskpointid = intent.getStringExtra("taskpointid");
		usertype = intent.getStringExtra("type");
		servicephone = intent.getStringExtra("servicephone");
		// Any type other than 地推报名 is treated as 专员报名; the type extra must be present.
		if (usertype.equals("地推报名")) {
			canDoManage = false;
		} else {
			canDoManage = true;
		}

		viewUtil.setViewLister(R.id.imageBack);
		viewUtil.setViewLister(R.id.left);
		viewUtil.setViewLister(R.id.right);
		viewUtil.setViewLister(R.id.textBaoMing);

		viewUtil.setViewLister(R.id.cancle);
		viewUtil.setViewLister(R.id.submit);


		calendar = (NoScrollGridView) findViewById(R.id.calendar);
		adapter = new CalendarAdapter(TaskDetailRelDateActivity.this);

		calendar.setAdapter(adapter);
		calendar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// 如果当前数据选中
				if (curJson != null) {
					try {
						// The old mark is cleared even when the new cell turns out not to be
						// selectable; in that case curJson still points at the old cell.
						curJson.put("toBeSelected", false);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				JSONObject object = (JSONObject) adapter.getItem(arg2);

				try {
					// Only days with data, canreg "true" and not yet registered open the panel;
					// empty-day cells carry canreg "" and fail here. A day with no seats left has
					// canreg "false", so the tap only clears the old mark.
					if (object.getBoolean("hasData")
							&& (object.getString("canreg") != null && object
									.getString("canreg").equals("true"))
							&& object.getBoolean("isreg") == false) {

						dateDetail.setVisibility(View.VISIBLE);
						curJson = object;
						curJson.put("toBeSelected", true);
						// The label uses the displayed month plus the cell's day, e.g. 3月 and day
						// 5 give 3月5日.
						String date = format4.format(currentDate)
								+ object.getString("day") + "日";
						viewUtil.setTextView(R.id.dateday, date);

						if (usertype.equals("地推报名")) {
							int beesalarytype = object
									.getInt("beesalarytype");
							JSONObject beesalarydata = null;
							// beesalarydata stays null when the server sent an empty object "{}";
							// cases 2 to 5 read fields from it.
							if (!object.getString("beesalarydata")
									.equals("{}")) {
								beesalarydata = JSONHelper
										.JSONTokener(object
												.getString("beesalarydata"));
							}
							// beesalarytype picks the rows: 1 daily pay, 2 per-item bonus, 3
							// tiered bonus, 4 pay plus per-item bonus, 5 pay plus tiers, 6
							// negotiable; linearLayout1 is the pay row and linearLayout2 the bonus
							// row. Any other value leaves both rows as they were.
							switch (beesalarytype) {
							case 1:
								// 显示薪资
								linearLayout1.setVisibility(View.VISIBLE);
								linearLayout2.setVisibility(View.GONE);
								viewUtil.setTextViewFromHtml(R.id.valSalary,
										"<font color='#e68b42'>"
												+ DataFormat.formatDouble(
														object.getDouble("salary"), "##0.##")
												+ "</font>元/天");
								break;
							case 2:
								// 显示激励
								linearLayout1.setVisibility(View.GONE);
								linearLayout2.setVisibility(View.VISIBLE);
								// 显示文字
								if (object != null) {
									viewUtil.setTextViewFromHtml(
											R.id.valJijian,
											"<font color='#e68b42'>"
													+ DataFormat.formatDouble(
															beesalarydata
																	.getDouble("singlemoney"),
															"##0.##")
													+ "</font>元/个,上限<font color='#e68b42'>"
													+ beesalarydata.getString("singleMax")
													+ "</font>个");
								}
								break;
							case 3:
								// 显示阶梯激励
								linearLayout1.setVisibility(View.GONE);
								linearLayout2.setVisibility(View.VISIBLE);
								// 显示文字
								if (object != null) {
									String cengji = "";
									// Each tier adds one "N个M元," segment built from num and money,
									// so two tiers give two segments and the trailing comma is cut
									// below; an empty array leaves the text empty.
									JSONArray jsonarray = beesalarydata
											.getJSONArray("levelsalary");
									if (jsonarray != null) {
										for (int i = 0; i < jsonarray.length(); i++) {
											cengji = cengji
													+ String.format(
															"<font color='#e68b42'>%s</font>个<font color='#e68b42'>%s</font>元,",
															jsonarray
																	.getJSONObject(i)
																	.getString(
																			"num"),
															DataFormat
																	.formatDouble(

																			jsonarray
																					.getJSONObject(
																							i)
																					.getDouble(
																							"money"),
																			"##0.##"));
										}
										// 去掉尾的逗号
										if (cengji.length() > 0) {
											cengji = cengji.substring(0,
													cengji.length() - 1);
										}
									}
									viewUtil.setTextViewFromHtml(
											R.id.valJijian, cengji);
								}

								break;
							case 4:
								// 显示薪资和激励
								linearLayout1.setVisibility(View.VISIBLE);
								linearLayout2.setVisibility(View.VISIBLE);
								if (object != null) {
									// 显示薪资
									viewUtil.setTextViewFromHtml(
											R.id.valSalary,
											"<font color='#e68b42'>"
													+ DataFormat.formatDouble(
															object.getDouble("salary"),
															"##0.##")
													+ "</font>元/天");

									// 显示激励
									viewUtil.setTextViewFromHtml(
											R.id.valJijian,
											"<font color='#e68b42'>"
													+ DataFormat.formatDouble(
															beesalarydata
																	.getDouble("singlemoney"),
															"##0.##")
													+ "</font>元/个,上限<font color='#e68b42'>"
													+ beesalarydata.getString("singleMax")
													+ "</font>个");

								}
								break;
							case 5:
								// 显示薪资和阶梯激励
								linearLayout1.setVisibility(View.VISIBLE);
								linearLayout2.setVisibility(View.VISIBLE);

								if (object != null) {
									// Same tier text as case 3, shown together with the daily pay.
									String cengji = "";
									JSONArray jsonarray = beesalarydata
											.getJSONArray("levelsalary");
									if (jsonarray != null) {
										for (int i = 0; i < jsonarray.length(); i++) {
											cengji = cengji
													+ String.format(
															"<font color='#e68b42'>%s</font>个<font color='#e68b42'>%s</font>元,",
															jsonarray
																	.getJSONObject(i)
																	.getString(
																			"num"),
															DataFormat
																	.formatDouble(
																			jsonarray
																					.getJSONObject(
																							i)
																					.getDouble(
																							"money"),
																			"##0.##"));
										}
										// 去掉尾的逗号
										if (cengji.length() > 0) {
											cengji = cengji.substring(0,
													cengji.length() - 1);
										}
									}
									// 显示薪资
									viewUtil.setTextViewFromHtml(
											R.id.valSalary,
											"<font color='#e68b42'>"
													+ DataFormat.formatDouble(
															object.getDouble("salary"),
															"##0.##")
													+ "</font>元/天");
									// 显示阶梯激励
									viewUtil.setTextViewFromHtml(R.id.valJijian,
											cengji);

								}
								break;
							case 6:
								// 显示面议
								linearLayout1.setVisibility(View.VISIBLE);
								linearLayout2.setVisibility(View.GONE);
								// 显示文字
								viewUtil.setTextViewFromHtml(R.id.valSalary,
										"<font color='#e68b42'>面议</font>");
								break;
							}
						} else {
							// 显示薪资
							linearLayout1.setVisibility(View.VISIBLE);
							linearLayout2.setVisibility(View.GONE);

							// In 专员报名 mode only the pay row is shown; salary was stored as a
							// string, getDouble parses it, and zero or less shows 面议.
							if (object.getDouble("salary") > 0) {
								viewUtil.setTextViewFromHtml(
										R.id.valSalary,
										"<font color='#e68b42'>"
												+ DataFormat
														.formatDouble(
																object.getDouble("salary"),
																"##0.##")
												+ "</font>元/天");
							} else {
								viewUtil.setTextViewFromHtml(R.id.valSalary,
										"<font color='#e68b42'>面议</font>");
							}

						}
						// Redraws so the adapter picks up the changed toBeSelected flags on both
						// the old and the new cell.
						adapter.notifyDataSetChanged();
					}

				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		});

		gridViewHas = (NoScrollGridView) findViewById(R.id.gridViewDaySelected);
		daySelected = new DaySelectedAdapter(this);
		gridViewHas.setAdapter(daySelected);
		gridViewHas.setSelector(R.color.transparency);
		gridViewHas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Tapping a queued day removes it by position; the calendar cell itself is not
				// changed.
				daySelected.getList().remove(arg2);
				daySelected.notifyDataSetChanged();
			}

		});

		userType = (RadioGroup) findViewById(R.id.userType);

		radio1 = (RadioButton) findViewById(R.id.radioButton1);
		radio2 = (RadioButton) findViewById(R.id.radioButton2);

		// 读取用户是否可进行管理
		if (this.getCurrentUser().getCandomanage() != null
				&& this.getCurrentUser().getCandomanage() == true) {
			userType.check(R.id.radioButton2);
			radio2.setTextColor(getResources().getColor(R.color.white));
			radio1.setTextColor(getResources().getColor(
					R.color.title_background));
		} else {
			radio2.setEnabled(false);
		}

		userType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				// Switching to 地推报名 empties the queue, so ids picked under the other role are not
				// sent, then reloads using the bee fields.
				if (arg1 == R.id.radioButton1) {
					radio1.setTextColor(getResources().getColor(R.color.white));
					radio2.setTextColor(getResources().getColor(
							R.color.title_background));
					usertype = "地推报名";
					canDoManage = false;
					daySelected.clear();
					daySelected.notifyDataSetChanged();
					// 加载数据
					runGetDetail();
				} else {
					radio2.setTextColor(getResources().getColor(R.color.white));
					radio1.setTextColor(getResources().getColor(
							R.color.title_background));
					usertype = "专员报名";
					canDoManage = true;
					// 加载数据
					runGetDetail();
					// The queue is cleared after the reload starts, but the fetch runs on a
					// worker, so this clear still happens before handler rebuilds the grid.
					daySelected.clear();
					daySelected.notifyDataSetChanged();
					if (canDoManage == false) {
						// 不可管理
						userType.check(R.id.radioButton1);
					}
				}
			}

		});

		// dao, currentDate and dateNow are set before the first runGetDetail because its worker
		// reads them.
		dao = new TaskDetailRelDateDAO();
		textMonth = (TextView) findViewById(R.id.textMonth);
		textMonth.setText(format1.format(new Date()));
		currentDate = new Date();
		dateNow = new Date();
		// 加载数据
		runGetDetail();
	}

	/**
	 * 初始化日历数据
	 * 
	 * @param date
	 *            指定月份中的日期
	 * @param res
	 *            任务日期数据
	 */
	public void initDate(Date date, String res) {
		// Indexes the day records by taskdate reformatted with format2, giving one entry per day,
		// where a later record for the same day replaces an earlier one. Unparsable dates are
		// skipped, and malformed JSON leaves the table partly filled.
		Hashtable<String, JSONObject> ht = new Hashtable<String, JSONObject>();
		try {
			JSONArray array = new JSONArray(res);
			for (int i = 0; i < array.length(); i++) {
				String dateString = array.getJSONObject(i).getString(
						"taskdate");
				try {
					// yyyy-MM-dd'T'HH:mm:ss
					Date dateTemp = format3.parse(dateString);
					ht.put(format2.format(dateTemp), array.getJSONObject(i));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Builds the grid from the Sunday on or before the 1st through the last day of the month.
		Calendar c = Calendar.getInstance();
		// 设置一周的第一天为周日
		c.setFirstDayOfWeek(Calendar.SUNDAY);
		c.setTime(date);
		c.set(Calendar.DATE, 1); // 设置日历中月份的第1天
		// Reading the time makes Calendar recompute its fields after the day change, so the
		// DAY_OF_WEEK set that follows moves within the week that contains the 1st.
		c.getTime();
		c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek()); // 根据日历的规则，将日历调整到周开始的日子
		// Example: a 30-day month starting on a Wednesday steps back three days to Sunday and
		// yields 3 blank cells plus 30 day cells, 33 in all; no cells are added after the last
		// day.
		Date first = c.getTime();
		List<JSONObject> data = new LinkedList<JSONObject>();
		do {
			
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("toBeSelected", false);
				JSONObject jsonDate = ht.get(format2.format(first));
				if (jsonDate != null) {
					// 显示本日相关内容
					jsonObject.put("hasData", true);
					jsonObject.put("id", jsonDate.getString("id"));
					jsonObject.put("isreg", jsonDate.getBoolean("isreg"));
					
					jsonObject.put("beesalarydata",
							jsonDate.getString("beesalarydata"));
					jsonObject.put("beesalarytype",
							jsonDate.getInt("beesalarytype"));

					// The role decides which pay and quota fields feed the cell. canreg is the
					// string "true" only when seats remain and dateNow is before taskdate, so
					// managernum 5 with regmanagernum 5 leaves 0 seats and gives "false".
					if (canDoManage) {
						jsonObject.put("salary",
								jsonDate.getString("managersalary"));
						
						try {
							if((jsonDate.getInt("managernum")-jsonDate.getInt("regmanagernum")>0) && dateNow.before(format3.parse(jsonDate.getString("taskdate")))) {
								// 当前时间早于任务日,且可报数>0
								jsonObject.put("canreg", "true");
							} else {
								jsonObject.put("canreg", "false");
							}
						} catch (ParseException e) {
							// An unparsable taskdate makes the day unselectable.
							e.printStackTrace();
							jsonObject.put("canreg", "false");
						}

					} else {

						jsonObject.put("salary",
								jsonDate.getString("beesalary"));

						try {
							if((jsonDate.getInt("beenum")-jsonDate.getInt("regbeenum")>0) && dateNow.before(format3.parse(jsonDate.getString("taskdate")))) {
								// 当前时间早于任务日,且可报数>0
								jsonObject.put("canreg", "true");
							} else {
								jsonObject.put("canreg", "false");
							}
						} catch (ParseException e) {
							e.printStackTrace();
							jsonObject.put("canreg", "false");
						}
					}
				} else {
					// 本日暂无任务
					jsonObject.put("salary", "");
					jsonObject.put("canreg", "");
					jsonObject.put("isreg", false);
					jsonObject.put("hasData", false);

					jsonObject.put("id", "");

					jsonObject.put("beesalarydata", "");
				}

				// Leading cells from the previous month get an empty day and show blank.
				if (first.getMonth() == date.getMonth()) {
					jsonObject.put("day", first.getDate());
				} else {
					jsonObject.put("day", "");
				}
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			data.add(jsonObject);

			// The loop test compares month plus year times 12, so it also ends correctly across a
			// year change, stopping once the 1st of the next month is reached.
			c.add(Calendar.DATE, 1);
			first = c.getTime();

		} while (first.getMonth() + first.getYear() * 12 <= date.getMonth()
				+ date.getYear() * 12);
		// Cells are appended, so the adapter must be cleared first; handler case 1 does that
		// before calling here.
		adapter.addAll(data);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imageBack:
			this.finish();
			break;
		case R.id.submit:
			// 向已选的表格中添加数据
			if (curJson != null) {
				// Scrolls down so the queued-day grid is visible after adding.
				scroller.fullScroll(ScrollView.FOCUS_DOWN);
				try {
					// 当前选中的日期不在已选列表中时才添加
					JSONObject rmtemp = null;
					List<JSONObject> list = daySelected.getList();
					for(int i=0;i<list.size();i++){
						JSONObject temp = list.get(i);
						// Queue entries are matched by task day id, so pressing submit twice for
						// one day adds it once.
						if(temp.getString("id")!=null&&temp.getString("id").equals(curJson.getString("id"))){
							rmtemp = temp;
							break;
						}
					}
					if(rmtemp==null){
						JSONObject jo = new JSONObject();
						jo.put("date",format4.format(currentDate) + curJson.getString("day")
								+ "日");
						jo.put("id",curJson.getString("id"));
						daySelected.getList().add(jo);
					}

					daySelected.notifyDataSetChanged();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			break;
		case R.id.servicephone:
			// The dial intent only pre-fills the number; nothing happens when the extra is
			// missing, "null" or empty.
			if(servicephone != null && !servicephone.equals("null") && !servicephone.equals("")){
				Intent intentsp = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+ servicephone));       
				startActivity(intentsp);
			}
 			break;
		case R.id.textBaoMing:
			runRegTask();
			break;
		case R.id.cancle:
			// Removes only the first queue entry whose id matches the picked cell; the panel stays
			// open.
			if (curJson != null) {
				try {
					// 从选中列表中删除当前选中的数据

					List<JSONObject> list = daySelected.getList();
					JSONObject rmtemp = null;
					for(int i=0;i<list.size();i++){
						JSONObject temp = list.get(i);
						if(temp.getString("id")!=null&&temp.getString("id").equals(curJson.getString("id"))){
							rmtemp = temp;
							break;
						}
					}
					if(rmtemp!=null){
						list.remove(rmtemp);
					}
					daySelected.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.left:
			Calendar c = Calendar.getInstance();
			c.setTime(currentDate);
			// Calendar.add clamps the day, so the 31st moved into a 30-day month becomes the 30th
			// and currentDate stays inside the target month.
			c.add(Calendar.MONTH, -1);
			currentDate = c.getTime();
			// 更新日历日期
			textMonth.setText(format1.format(currentDate));
			// 加载数据
			runGetDetail();
			break;
		case R.id.right:
			Calendar cc = Calendar.getInstance();
			cc.setTime(currentDate);
			cc.add(Calendar.MONTH, 1);
			currentDate = cc.getTime();
			// 更新日历日期
			textMonth.setText(format1.format(currentDate));
			// 加载数据
			runGetDetail();
			break;
		}
	}

	/**
	 * 获取任务详情报名日期设定
	 * **/
	public void runGetDetail() {

		// A call made while the loading dialog is showing is skipped.
		if (isNetworkConnected()) {
			if (!loading.isShowing()) {
				loading.show();
				new Thread() {
					public void run() {
						String strDate = dao.getServerDate();
						if (strDate != null && !strDate.equals("null")) {
							try {
								// When parsing fails, dateNow keeps its previous value.
								dateNow = format2.parse(strDate);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						Calendar c = Calendar.getInstance();
						c.setTime(currentDate);
						// 当月第一天
						c.set(Calendar.DAY_OF_MONTH, 1);
						// The range runs from the first to the last day of currentDate's month:
						// one month forward from the 1st, then one day back, so March gives 03-01
						// and 03-31 in format2's quoted form.
						String begin = format2.format(c.getTime());
						// 下个月
						c.add(Calendar.MONTH, 1);
						// 当月最后一天
						c.add(Calendar.DAY_OF_MONTH, -1);
						String end = format2.format(c.getTime());

						resString = dao.getDetail(getCurrentUser().getId(),
								taskpointid, begin, end);

						Message msg = handler.obtainMessage();
						// arg1 1 tells handler to rebuild the calendar from resString on the main
						// thread.
						msg.arg1 = 1;
						msg.sendToTarget();
					}
				}.start();
			}
		} else {
			Toast.makeText(
					getApplicationContext(),
					getResources()
							.getString(R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 报名
	 * */
	public void runRegTask() {

		if (isNetworkConnected()) {
			if (!loading.isShowing()) {
				loading.show();
				new Thread() {
					public void run() {
						// Sends every queued day; an empty queue sends an empty array, and an
						// entry without an id is left out.
						JSONArray data = new JSONArray();
						List<JSONObject> list = daySelected.getList();
						for (JSONObject o : list) {
							JSONObject newo = new JSONObject();
							try {
								newo.put("id", o.getString("id"));
								// type is 2 for 专员报名 and 1 otherwise, so two queued days in 专员
								// mode send two objects, each with its id and type 2.
								if(usertype!=null&&usertype.equals("专员报名")){
									newo.put("type", 2);
								} else {
									newo.put("type", 1);
								}
								data.put(newo);
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						resString = dao.RegTask(getCurrentUser().getId(),
								taskpointid, data);

						Message msg = handler.obtainMessage();
						msg.arg1 = 2;
						msg.sendToTarget();
					}
				}.start();
			}
		} else {
			Toast.makeText(
					getApplicationContext(),
					getResources()
							.getString(R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and can touch
	 * views; arg1 1 is a calendar load and 2 a registration reply.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			case 1: // 获取任务详情
				if (loading.isShowing()) {
					loading.dismiss();
				}
				// 初始化日历
				// The picked cell belonged to the old month or role, so it is dropped with it.
				curJson = null;
				dateDetail.setVisibility(View.GONE);
				adapter.clear();
				initDate(currentDate, resString);
				break;
			case 2: // 报名
				loading.dismiss();
				try {
					JSONObject res = JSONHelper.JSONTokener(resString);
					if (res.getBoolean("success")) {
						List<JSONObject> list = adapter.getList();
						StringBuffer sb = new StringBuffer();
						
						// succlist holds numeric ids; each is turned into a string to match the
						// cells' id field.
						JSONArray succlist = res.getJSONObject("data").getJSONArray("succlist");
						//如果报名成功的长度大于0则说明已经报过名了
						if(succlist.length()>0){
							//已报过名的缓存
							SharedPreferencesUtil.saveValue(TaskDetailRelDateActivity.this, "hasregistered", taskpointid);
						}
						// Each successful id marks its calendar cell registered and unselected and
						// removes it from the queue; failed days stay queued.
						for(int i=0;i<succlist.length();i++){
							
							String id = Long.toString(succlist.getLong(i));
							for(JSONObject o:list){
								if(id.equals(o.getString("id"))){
									o.put("isreg", true);
									o.put("toBeSelected", false);
								}
							}
							
							List<JSONObject> dlist = daySelected.getList();
							
							JSONObject dayJson = null;
							for(JSONObject d:dlist){
								if(d.getString("id").equals(id)){
									dayJson = d;
									break;
								}
							}
							if(dayJson!=null){
								dlist.remove(dayJson);
							}
						}
						
						// The message lists successful dates joined by 、 and followed by 报名成功,
						// then failed dates, each followed by the text msg holds under that date
						// string; the first failure's pattern begins with a newline.
						JSONArray succdatelist = res.getJSONObject("data").getJSONArray("succdatelist");
						if(succdatelist!=null) {
							for(int i=0;i<succdatelist.length();i++){
								if(i == 0) {
									sb.append(DataFormat.formatDate(succdatelist.getString(i), "M月d日"));
								} else {
									sb.append("、"+DataFormat.formatDate(succdatelist.getString(i), "M月d日"));
								}
							}
						}
						
						if(sb.length()>0){
							sb.append("报名成功");
						}
						JSONArray faildatelist = res.getJSONObject("data").getJSONArray("faildatelist");
						JSONObject msgJson = res.getJSONObject("data").getJSONObject("msg");
						if(faildatelist!=null) {
							for(int i=0;i<faildatelist.length();i++){
								if(i == 0) {
									sb.append(DataFormat.formatDate(faildatelist.getString(i), "\nM月d日")+msgJson.getString(faildatelist.getString(i)));
								} else {
									sb.append("、"+DataFormat.formatDate(faildatelist.getString(i), "M月d日")+msgJson.getString(faildatelist.getString(i)));
								}
							}
						}
						
						adapter.notifyDataSetChanged();
						daySelected.notifyDataSetChanged();
						// 确定 only closes the dialog; 看看其它 returns to HomeActivity on the tabDoTask
						// tab, clearing the activities above it.
						new AlertDialog.Builder(TaskDetailRelDateActivity.this)
								.setMessage(sb.toString())
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												
											}
										})
								.setNegativeButton("看看其它",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												Intent intent = new Intent(
														TaskDetailRelDateActivity.this,
														HomeActivity.class);
												intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												intent.putExtra("tab",
														"tabDoTask");
												startActivity(intent);
											}
										}).show();
					} else {
						// A failed reply shows the server's message as a toast and leaves the
						// queue and the calendar unchanged.
						String message = res.getString("message");
						// 失败
						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			}
		}
	};

	/**
	 * Holds one String field that starts empty.
	 */
	private class MyString {
		public String string = "";
	}
}
