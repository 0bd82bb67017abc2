/*
 * Shows a form for adding one customer to a task and sends it to the server. onCreate reads the
 * task details from the intent, draws one coloured label for each known task type, and calls
 * runGetField. That method's worker thread stores the server's field list in strFields, and the
 * handler then shows only the input rows whose keys are in that list. On submit, runAddCustomer
 * checks the same keys for empty input, a worker thread sends the form through the DAO, and the
 * handler reports the reply stored in strAdd. Both requests share the loading dialog, and a new
 * request is only started while that dialog is not showing.
 */
package com.evbemex.zkq;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evbemex.zkq.dao.DoTaskLiuDianDAO;
import com.evbemex.zkq.util.JSONHelper;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 办理任务
 */
public class DoTaskLiuDian1Activity extends BaseActivity {

	/**
	 * Task id from the intent. It is sent with both server requests and passed on to the customer
	 * list screen.
	 */
	private String taskid;
	private String url;
	private String name;
	private String regid;
	/**
	 * JSON array text of task type names from the intent. onCreate parses it only to draw the type
	 * labels.
	 */
	private String type;
	private DoTaskLiuDianDAO dao;

	private String cusType;// 客户类型（留电时提交类型为1，否则为2）

	/**
	 * Dates returned by DateSelectActivity through onActivityResult and shown on the two date
	 * buttons.
	 */
	private String dateA;
	private String dateZ;
	/**
	 * The field list from runGetField; it stays null until that reply arrives. The submit reply of
	 * runAddCustomer goes to strAdd, so the field list holds for every customer added here.
	 */
	private String strFields;
	private String strAdd;

	/**
	 * groupSex must hold radioM or radioF when "sex" is required. groupY and groupN hold the
	 * sub-choices that groupYN's listener shows or hides.
	 */
	private RadioGroup groupSex;
	private RadioGroup groupY;
	private RadioGroup groupN;
	private RadioGroup groupYN;
	private LinearLayout linearLab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_do_task_liu_dian1);

		viewUtil.setViewLister(R.id.imageBack);
		viewUtil.setViewLister(R.id.cancle);
		viewUtil.setViewLister(R.id.submint);
		viewUtil.setViewLister(R.id.imgMyCus);
		groupSex = (RadioGroup) findViewById(R.id.groupSex);
		groupY = (RadioGroup) findViewById(R.id.groupY);
		groupN = (RadioGroup) findViewById(R.id.groupN);
		groupYN = (RadioGroup) findViewById(R.id.groupYN);
		linearLab = (LinearLayout) findViewById(R.id.linearLab);

		// The listener swaps which sub-question is visible. It uses INVISIBLE rather than GONE, so
		// the hidden pair keeps its space in the layout. clearCheck reports -1, which matches
		// neither case, so after cancel the last shown pair stays visible.
		groupYN.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radioY:
					findViewById(R.id.property).setVisibility(View.VISIBLE);
					findViewById(R.id.groupY).setVisibility(View.VISIBLE);
					findViewById(R.id.situation).setVisibility(View.INVISIBLE);
					findViewById(R.id.groupN).setVisibility(View.INVISIBLE);
					break;
				// After the radioN branch, control falls into default, which only breaks, so the
				// result is the same as a break.
				case R.id.radioN:
					findViewById(R.id.property).setVisibility(View.INVISIBLE);
					findViewById(R.id.groupY).setVisibility(View.INVISIBLE);
					findViewById(R.id.situation).setVisibility(View.VISIBLE);
					findViewById(R.id.groupN).setVisibility(View.VISIBLE);
				default:
					break;
				}
			}
		});

		dao = new DoTaskLiuDianDAO();
		Intent intent = getIntent();
		taskid = intent.getStringExtra("taskid");
		url = intent.getStringExtra("url");
		name = intent.getStringExtra("name");
		regid = intent.getStringExtra("regid");
		type = intent.getStringExtra("type");

		// Compared against "留电" when the submit body is built, and passed on to the customer list
		// screen.
		cusType = intent.getStringExtra("cusType");

		viewUtil.setTextView(R.id.textProName, name);
		viewUtil.loadImageViewByUrlForCircle(R.id.imgTaskType, url, 4,
				R.drawable.default_task);

		// 解析任务类型
		try {
			// The array is built before the label row is cleared. If type is not valid JSON array
			// text, the exception skips the clearing, and the row keeps whatever the layout placed
			// there.
			JSONArray types = new JSONArray(type);
			linearLab.removeAllViews();

			String content = "";
			for (int i = 0; i < types.length(); i++) {
				String strTemp = types.getString(i);
				if (i == 0) {
					content = strTemp;
				} else {
					content += "," + strTemp;
				}
				// Each known type name adds one small label with its own background and colour. A
				// name not in this chain adds nothing, so the labels follow the array order but
				// can be fewer than its entries.
				if (strTemp.equals("广告派单")) {
					// 广告派单
					TextView text1 = new TextView(this);
					text1.setBackgroundResource(R.drawable.task_type_back2);
					text1.setTextSize(10);
					text1.setText("广告派单");
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.setMargins(0, 0, 4, 0);
					text1.setLayoutParams(lp);
					text1.setTextColor(getResources().getColor(
							R.color.text_type_2));
					linearLab.addView(text1);
				} else if (strTemp.equals("APP装机")) {
					// APP装机
					TextView text1 = new TextView(this);
					text1.setBackgroundResource(R.drawable.task_type_back5);
					text1.setTextSize(10);
					text1.setText("APP装机");
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.setMargins(0, 0, 4, 0);
					text1.setLayoutParams(lp);
					text1.setTextColor(getResources().getColor(
							R.color.text_type_5));
					linearLab.addView(text1);
				} else if (strTemp.equals("客户留电")) {
					// 客户留电
					TextView text1 = new TextView(this);
					text1.setBackgroundResource(R.drawable.task_type_back3);
					text1.setTextSize(10);
					text1.setText("客户留电");
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.setMargins(0, 0, 4, 0);
					text1.setLayoutParams(lp);
					text1.setTextColor(getResources().getColor(
							R.color.text_type_3));
					linearLab.addView(text1);
				} else if (strTemp.equals("关注公众号")) {
					// 关注公众号
					TextView text1 = new TextView(this);
					text1.setBackgroundResource(R.drawable.task_type_back4);
					text1.setTextSize(10);
					text1.setText("关注公众号");
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.setMargins(0, 0, 4, 0);
					text1.setLayoutParams(lp);
					text1.setTextColor(getResources().getColor(
							R.color.text_type_4));
					linearLab.addView(text1);
				} else if (strTemp.equals("案场拉访")) {
					// 案场拉访
					TextView text1 = new TextView(this);
					text1.setBackgroundResource(R.drawable.task_type_back6);
					text1.setTextSize(10);
					text1.setText("案场拉访");
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.setMargins(0, 0, 4, 0);
					text1.setLayoutParams(lp);
					text1.setTextColor(getResources().getColor(
							R.color.text_type_6));
					linearLab.addView(text1);
				} else if (strTemp.equals("电话销售")) {
					// 电话销售
					TextView text1 = new TextView(this);
					text1.setBackgroundResource(R.drawable.task_type_back7);
					text1.setTextSize(10);
					text1.setText("电话销售");
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.setMargins(0, 0, 4, 0);
					text1.setLayoutParams(lp);
					text1.setTextColor(getResources().getColor(
							R.color.text_type_7));
					linearLab.addView(text1);
				} else if (strTemp.equals("促销推广")) {
					// 促销推广
					TextView text1 = new TextView(this);
					text1.setBackgroundResource(R.drawable.task_type_back1);
					text1.setTextSize(10);
					text1.setText("促销推广");
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.setMargins(0, 0, 4, 0);
					text1.setLayoutParams(lp);
					text1.setTextColor(getResources().getColor(
							R.color.text_type_1));
					linearLab.addView(text1);
				} else if (strTemp.equals("展会礼仪")) {
					// 展会礼仪
					TextView text1 = new TextView(this);
					text1.setBackgroundResource(R.drawable.task_type_back8);
					text1.setTextSize(10);
					text1.setText("展会礼仪");
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.setMargins(0, 0, 4, 0);
					text1.setLayoutParams(lp);
					text1.setTextColor(getResources().getColor(
							R.color.text_type_8));
					linearLab.addView(text1);
				} else if (strTemp.equals("商户拓展")) {
					// 商户拓展
					TextView text1 = new TextView(this);
					// Uses the same background and colour as 案场拉访, so those two labels look alike.
					text1.setBackgroundResource(R.drawable.task_type_back6);
					text1.setTextSize(10);
					text1.setText("商户拓展");
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.setMargins(0, 0, 4, 0);
					text1.setLayoutParams(lp);
					text1.setTextColor(getResources().getColor(
							R.color.text_type_6));
					linearLab.addView(text1);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs even when the type parsing failed, because the field list does not depend on the
		// labels.
		runGetField();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes 1 and 2 are the ones onClick passes for the start and end date pickers. A
		// null data intent, returned when the picker closes without a result, leaves the stored
		// date and the button text unchanged.
		switch (requestCode) {
		case 1:
			if (data != null) {
				dateA = data.getStringExtra("date");
				viewUtil.setButtonText(R.id.btnDateA, dateA);
			}
			break;
		case 2:
			if (data != null) {
				dateZ = data.getStringExtra("date");
				viewUtil.setButtonText(R.id.btnDateZ, dateZ);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imageBack:
			finish();
			break;
		case R.id.imgMyCus:
			// The customer list screen gets the same cusType and taskid, so it can show the
			// customers of this task and type.
			Intent intent = new Intent();
			intent.setClass(this, DoTaskMyCustomerActivity.class);
			intent.putExtra("cusType", cusType);
			intent.putExtra("taskid", taskid);
			startActivity(intent);
			break;
		case R.id.btnDateA:
			intent = new Intent();
			intent.setClass(this, DateSelectActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.btnDateZ:
			intent = new Intent();
			intent.setClass(this, DateSelectActivity.class);
			startActivityForResult(intent, 2);
			break;
		case R.id.cancle:
			// Cancel resets the cooperation choice and two text inputs only. The other inputs and
			// the sex choice keep their values.
			groupYN.clearCheck();
			viewUtil.setEditViewText(R.id.editName, "");
			viewUtil.setEditViewText(R.id.editPhone, "");
			break;
		case R.id.submint:
			runAddCustomer();
			break;
		default:
			break;
		}
	}

	/**
	 * A worker thread writes its reply first and then posts a message. This handler picks which
	 * reply it is by arg1: 1 means the submit result in strAdd, 2 means the field list in strFields.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				// 提交完毕
				loading.dismiss();
				JSONObject jsonobject;
				try {
					jsonobject = JSONHelper.JSONTokener(strAdd);
					Boolean success = jsonobject.getBoolean("success");
					// 成功
					if (success) {
						Toast.makeText(getApplicationContext(), "添加成功",
								Toast.LENGTH_SHORT).show();
						viewUtil.setEditViewText(R.id.editCity, "");
						viewUtil.setEditViewText(R.id.editCom, "");
						viewUtil.setEditViewText(R.id.editPersonNum, "");
						viewUtil.setEditViewText(R.id.editRegion, "");
						viewUtil.setEditViewText(R.id.editArea, "");
						viewUtil.setEditViewText(R.id.editShopName, "");
						viewUtil.setEditViewText(R.id.editAddress, "");
						viewUtil.setEditViewText(R.id.editShopPerson, "");
						viewUtil.setEditViewText(R.id.editContractPhone, "");
						viewUtil.setEditViewText(R.id.editShopPhone, "");
					} else {
						// 提交失败
						String message = jsonobject.getString("message");
						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(getApplicationContext(), "添加失败",
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				break;
			case 2:
				// Closes the dialog opened by runGetField, which lets the submit button start a
				// request again.
				loading.dismiss();
				// 按返回的必填字段列表显示对应的输入项
				if (!strFields.equals("\"\"")) {
					// Strips the first and last character, then splits on commas. For example,
					// "city,phone" with its quotes becomes city and phone, so only relCity and
					// relContractPhone are shown. Spaces after commas would stay in the keys and
					// stop them matching.
					String[] temp = strFields.substring(1, strFields.length() - 1).split(",");
					Set<String> set = new HashSet<String>();
					for (String field : temp) {
						set.add(field);
					}
					if (set.contains("city")) {
						findViewById(R.id.relCity).setVisibility(View.VISIBLE);
					} else {
						findViewById(R.id.relCity).setVisibility(View.GONE);
					}
					if (set.contains("channel")) {
						findViewById(R.id.relCom).setVisibility(View.VISIBLE);
					} else {
						findViewById(R.id.relCom).setVisibility(View.GONE);
					}
					if (set.contains("beecode")) {
						findViewById(R.id.relPersonNum).setVisibility(
								View.VISIBLE);
					} else {
						findViewById(R.id.relPersonNum).setVisibility(
								View.GONE);
					}
					if (set.contains("district")) {
						findViewById(R.id.relRegion)
								.setVisibility(View.VISIBLE);
					} else {
						findViewById(R.id.relRegion).setVisibility(View.GONE);
					}
					if (set.contains("bizarea")) {
						findViewById(R.id.relArea).setVisibility(View.VISIBLE);
					} else {
						findViewById(R.id.relArea).setVisibility(View.GONE);
					}
					if (set.contains("shopname")) {
						findViewById(R.id.relShopName).setVisibility(
								View.VISIBLE);
					} else {
						findViewById(R.id.relShopName).setVisibility(View.GONE);
					}
					if (set.contains("address")) {
						findViewById(R.id.relAddress)
								.setVisibility(View.VISIBLE);
					} else {
						findViewById(R.id.relAddress).setVisibility(View.GONE);
					}
					if (set.contains("username")) {
						findViewById(R.id.relShopPerson).setVisibility(
								View.VISIBLE);
					} else {
						findViewById(R.id.relShopPerson).setVisibility(
								View.GONE);
					}
					if (set.contains("phone")) {
						findViewById(R.id.relContractPhone).setVisibility(
								View.VISIBLE);
					} else {
						findViewById(R.id.relContractPhone).setVisibility(
								View.GONE);
					}
					if (set.contains("sex")) {
						findViewById(R.id.relSex).setVisibility(View.VISIBLE);
					} else {
						findViewById(R.id.relSex).setVisibility(View.GONE);
					}
					if (set.contains("telnum")) {
						findViewById(R.id.relShopPhone).setVisibility(
								View.VISIBLE);
					} else {
						findViewById(R.id.relShopPhone).setVisibility(
								View.GONE);
					}
					if (set.contains("shopyes")) {
						findViewById(R.id.relYN).setVisibility(View.VISIBLE);
					} else {
						findViewById(R.id.relYN).setVisibility(View.GONE);
					}
				}
				break;
			default:
				break;
			}
		};
	};

	public void runGetField() {

		// Without a network, the method only shows a toast, and strFields stays as it was. If it
		// stays null, the handler never runs and submit checks no field as required.
		if (isNetworkConnected()) {
			// While the loading dialog shows, no new request starts, so two calls never overwrite
			// strFields at once. The dialog is dismissed in the handler.
			if (!loading.isShowing()) {
				loading.show();
				new Thread() {
					public void run() {
						// The reply is stored before the message is posted, so the handler reads
						// strFields only after this assignment.
						strFields = dao.getFields(getCurrentUser().getId(), taskid);

						// 通知handler更新界面
						Message msg = handler.obtainMessage();
						msg.arg1 = 2;
						msg.sendToTarget();
					};
				}.start();
			}
		} else {
			// No request is made, so the dialog is never shown and submit is not blocked by it.
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	public void runAddCustomer() {
		if (isNetworkConnected()) {
			// While any request is in progress, including the first field list load, a submit tap
			// does nothing and shows no message.
			if (!loading.isShowing()) {
				String city, region, area, shopName, address, shopPerson, contractPhone, shopPhone, com, personNum;
				Set<String> set = new HashSet<String>();
				// The same parsing as in the handler. An empty or missing list leaves the set empty, so
				// no field is checked as required.
				if (strFields != null && !strFields.equals("\"\"")) {
					String[] temp = strFields.substring(1, strFields.length() - 1).split(",");

					for (String field : temp) {
						set.add(field);
					}
				}

				// The checks run in a fixed order, and the first failing one shows its toast and
				// returns. Their order is city, district, bizarea, address, shopname, username,
				// sex, phone, telnum, shopyes, channel, beecode, which differs from the row order
				// set up in the handler.
				city = viewUtil.getEditViewText(R.id.editCity);
				if (set.contains("city") && (city == null || city.equals(""))) {
					Toast.makeText(getApplicationContext(), "城市必填",
							Toast.LENGTH_SHORT).show();
					return;
				}
				region = viewUtil.getEditViewText(R.id.editRegion);
				if (set.contains("district") && region == null | region.equals("")) {
					Toast.makeText(getApplicationContext(), "行政区域必填",
							Toast.LENGTH_SHORT).show();
					return;
				}
				area = viewUtil.getEditViewText(R.id.editArea);
				if (set.contains("bizarea") && area == null | area.equals("")) {
					Toast.makeText(getApplicationContext(), "板块名称必填",
							Toast.LENGTH_SHORT).show();
					return;
				}
				address = viewUtil.getEditViewText(R.id.editAddress);
				if (set.contains("address") && address == null | address.equals("")) {
					Toast.makeText(getApplicationContext(), "地址必填",
							Toast.LENGTH_SHORT).show();
					return;
				}
				shopName = viewUtil.getEditViewText(R.id.editShopName);
				if (set.contains("shopname") && shopName == null | shopName.equals("")) {
					Toast.makeText(getApplicationContext(), "门店名称必填",
							Toast.LENGTH_SHORT).show();
					return;
				}
				shopPerson = viewUtil.getEditViewText(R.id.editShopPerson);
				if (set.contains("username") && shopPerson == null | shopPerson.equals("")) {
					Toast.makeText(getApplicationContext(), "联系人姓名必填",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Sex is required only through the radio group. If "sex" is not required and
				// neither button is checked, the body later sends "男".
				if (set.contains("sex") && groupSex.getCheckedRadioButtonId() != R.id.radioM
						&& groupSex.getCheckedRadioButtonId() != R.id.radioF) {
					Toast.makeText(getApplicationContext(), "联系人性别必填",
							Toast.LENGTH_SHORT).show();
					return;
				}
				contractPhone = viewUtil.getEditViewText(R.id.editContractPhone);
				if (set.contains("phone") && contractPhone == null | contractPhone.equals("")) {
					Toast.makeText(getApplicationContext(), "联系人电话必填",
							Toast.LENGTH_SHORT).show();
					return;
				}
				shopPhone = viewUtil.getEditViewText(R.id.editShopPhone);
				if (set.contains("telnum") && shopPhone == null | shopPhone.equals("")) {
					Toast.makeText(getApplicationContext(), "门店电话必填",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// When "shopyes" is required, a top-level choice is enough. The sub-choice under
				// groupY or groupN is not checked here.
				if (set.contains("shopyes") && groupYN.getCheckedRadioButtonId() != R.id.radioY
						&& groupYN.getCheckedRadioButtonId() != R.id.radioN) {
					Toast.makeText(getApplicationContext(), "合作意向必填",
							Toast.LENGTH_SHORT).show();
					return;
				}
				com = viewUtil.getEditViewText(R.id.editCom);
				if (set.contains("channel") && com == null | com.equals("")) {
					Toast.makeText(getApplicationContext(), "渠道公司必填",
							Toast.LENGTH_SHORT).show();
					return;
				}
				personNum = viewUtil.getEditViewText(R.id.editPersonNum);
				if (set.contains("beecode") && personNum == null | personNum.equals("")) {
					Toast.makeText(getApplicationContext(), "人员编号必填",
							Toast.LENGTH_SHORT).show();
					return;
				}

				// The dialog is shown only after every check has passed, so a failed check leaves
				// no request running and needs no dismiss.
				loading.show();
				new Thread() {
					public void run() {
						// strYN is "true" or "false" only when groupYN holds radioY or radioN, and
						// stays empty otherwise. shopyes is filled only under radioY and shopno
						// only under radioN, and an unchecked sub-choice leaves either one empty.
						String strYN = "", shopyes = "", shopno = "";
						if (groupYN.getCheckedRadioButtonId() == R.id.radioY) {
							strYN = "true";
							if (groupY.getCheckedRadioButtonId() == R.id.radioRL) {
								shopyes = "认领门店";
							} else if (groupY.getCheckedRadioButtonId() == R.id.radioXJ) {
								shopyes = "新建门店";
							}
						} else if (groupYN.getCheckedRadioButtonId() == R.id.radioN) {
							strYN = "false";
							if (groupN.getCheckedRadioButtonId() == R.id.radioKGJ) {
								shopno = "可跟进";
							} else if (groupN.getCheckedRadioButtonId() == R.id.radioBKGJ) {
								shopno = "不可跟进";
							}
						}
						// Maps the customer type to the submit value: "留电" gives "1", and any
						// other non-null value gives "2".
						String type;
						if (cusType.equals("留电")) {
							type = "1";

						} else {
							type = "2";

						}
						// Defaults to "男", so an unchecked sex group submits the same value as
						// radioM.
						String sex = "男";
						if(groupSex.getCheckedRadioButtonId()==R.id.radioM){
							sex = "男";
						}else if(groupSex.getCheckedRadioButtonId()==R.id.radioF){
							sex = "女";
						}
						
						// The current user's id fills the first two arguments. The text values are
						// the ones read and checked above on the UI thread, while the choice
						// values were built in this thread just before the call.
						strAdd = dao.addCustomer1(getCurrentUser().getId(),
								getCurrentUser().getId(), taskid, shopPerson,
								contractPhone, region, city, com, personNum,
								area, shopName, address, shopPhone, strYN,type,shopyes,shopno,sex);

						// 通知handler更新界面
						Message msg = handler.obtainMessage();
						// arg1 of 1 sends the handler to its submit branch, which reads strAdd and
						// clears the dialog.
						msg.arg1 = 1;
						msg.sendToTarget();
					};
				}.start();

			}
		} else {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		}
	}
}
