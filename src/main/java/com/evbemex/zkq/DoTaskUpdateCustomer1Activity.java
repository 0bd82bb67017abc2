/*
 * Edits a shop contact record passed in as JSON through the "json" extra. onCreate fills the text
 * fields and radio groups from that record, then runGetField asks the server which fields the task
 * uses. The reply is stored in strFields and message 2 turns it into row visibility. Submitting
 * rebuilds the same field set from strFields and requires only those fields before sending the
 * update on a worker thread. Message 1 reads the reply in strUpdate, and on success returns
 * needReload true with result code 1 and closes.
 */
package com.evbemex.zkq;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.evbemex.zkq.dao.DoTaskUpdateCustomerDAO;
import com.evbemex.zkq.util.JSONHelper;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class DoTaskUpdateCustomer1Activity extends BaseActivity {

	private DoTaskUpdateCustomerDAO dao;

	private String strFields;// 需要填写的field,未取得时为null
	private String strUpdate;// 提交修改的返回

	private boolean needReload;//判断是否更新

	private RadioGroup groupY;// 合作意向=是
	private RadioGroup groupN;// 合作意向=否
	private RadioGroup groupSex;//性别
	private RadioGroup radioGroup;//合作意向

	private String username;
	private String phone;
	private String sex;

	/**
	 * Record parsed from the intent; its "taskid" is what runGetField sends, so it must parse
	 * before that call.
	 */
	private JSONObject json;
	private String id;
	private String taskid;// 任务id
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_do_task_update_customer1);

		viewUtil.setViewLister(R.id.imageBack);
		viewUtil.setViewLister(R.id.cancle);
		viewUtil.setViewLister(R.id.submint);

		radioGroup = (RadioGroup) findViewById(R.id.groupYN);
		groupY = (RadioGroup) findViewById(R.id.groupY);
		groupN = (RadioGroup) findViewById(R.id.groupN);
		groupSex = (RadioGroup) findViewById(R.id.groupSex);

		// A yes answer shows the property row and groupY and hides the situation row and groupN; a
		// no answer does the reverse. INVISIBLE keeps the hidden rows' space in the layout.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radioY:
					findViewById(R.id.property).setVisibility(View.VISIBLE);
					findViewById(R.id.groupY).setVisibility(View.VISIBLE);
					findViewById(R.id.situation).setVisibility(View.INVISIBLE);
					findViewById(R.id.groupN).setVisibility(View.INVISIBLE);
					break;
				case R.id.radioN:
					findViewById(R.id.property).setVisibility(View.INVISIBLE);
					findViewById(R.id.groupY).setVisibility(View.INVISIBLE);
					findViewById(R.id.situation).setVisibility(View.VISIBLE);
					findViewById(R.id.groupN).setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}

			}
		});

		// 赋值
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		String jsonStr = intent.getStringExtra("json");
		
		// Keys are read in order and the first missing one throws, so every field and radio group
		// after it keeps its layout default.
		try {
			json = new JSONObject(jsonStr);
			taskid = json.getString("taskid");
			// getString yields the text null for a JSON null, and the replace turns that into an
			// empty field.
			viewUtil.setEditViewText(R.id.editCity, json.getString("city").replace("null", ""));
			viewUtil.setEditViewText(R.id.editCom, json.getString("channel").replace("null", ""));
			viewUtil.setEditViewText(R.id.editPersonNum, json.getString("beecode").replace("null", ""));
			viewUtil.setEditViewText(R.id.editRegion, json.getString("district").replace("null", ""));
			viewUtil.setEditViewText(R.id.editArea, json.getString("bizarea").replace("null", ""));
			viewUtil.setEditViewText(R.id.editShopName, json.getString("shopname").replace("null", ""));
			viewUtil.setEditViewText(R.id.editAddress, json.getString("address").replace("null", ""));
			viewUtil.setEditViewText(R.id.editShopPerson, json.getString("username").replace("null", ""));
			viewUtil.setEditViewText(R.id.editContractPhone, json.getString("phone").replace("null", ""));
			viewUtil.setEditViewText(R.id.editShopPhone, json.getString("telnum").replace("null", ""));
			
			String shopyes = json.getString("shopyes");
			// Any value other than the two known labels selects the third radio, and shopno below
			// works the same way.
			if(shopyes.equals("新建门店"))
			{
				groupY.check(R.id.radioXJ);
			}
			else if(shopyes.equals("认领门店"))
			{
				groupY.check(R.id.radioRL);
			}
			else groupY.check(R.id.radioOther1);
			
			String shopno = json.getString("shopno");
			if(shopno.equals("可跟进"))
			{
				groupN.check(R.id.radioKGJ);
			}
			else if(shopno.equals("不可跟进"))
			{
				groupN.check(R.id.radioBKGJ);
			}
			else groupN.check(R.id.radioOther2);
			
			// This local hides the field of the same name, which this method does not set.
			String sex = json.getString("sex");
			if(sex.equals("男"))
			{
				groupSex.check(R.id.radioM);
			}
			else if(sex.equals("女"))
			{
				groupSex.check(R.id.radioF);
			}
			else groupSex.clearCheck();
		
			
			// Checking radioY or radioN here fires the listener above, so the yes or no rows are
			// shown to match the record.
			boolean isCorporate = json.getBoolean("isCorporate");
			if (isCorporate)
				radioGroup.check(R.id.radioY);
			else
				radioGroup.check(R.id.radioN);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		needReload = false;
		dao = new DoTaskUpdateCustomerDAO();
		
		// Runs last because it needs taskid from the parsed record.
		runGetField();
	}

	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.arg1) {		

			case 1:// 请求修改门店信息
				loading.dismiss();
				JSONObject json;
				try {
					// A false "success" also needs a "message" key; without it the catch shows the
					// generic failure toast. A missing "success" goes the same way.
					json = JSONHelper.JSONTokener(strUpdate);
					Boolean success = json.getBoolean("success");
					if (success) {
						Toast.makeText(getApplicationContext(), "修改成功",
								Toast.LENGTH_SHORT).show();
						Intent aintent = new Intent(
								DoTaskUpdateCustomer1Activity.this,
								DoTaskMyCustomerActivity.class);
						needReload = true;
						aintent.putExtra("needReload", needReload);
						setResult(1, aintent);
						// needReload is forced true before the result is set, so the caller
						// reloads after every successful update.
						finish();
					} else {
						String message = json.getString("message");
						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(getApplicationContext(), "修改失败",
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}

				break;
			case 2:// 获得所有的field
				loading.dismiss();
				// The reply is a quoted, comma-separated list. For example, a reply of city,phone
				// wrapped in quotes loses its first and last characters, splits into the set
				// {city, phone}, and shows only relCity and relContractPhone. An empty quoted
				// reply leaves every row as laid out.
				if (!strFields.equals("\"\"")) {
					String[] temp = strFields.substring(1,
							strFields.length() - 1).split(",");
					Set<String> set = new HashSet<String>();
					for (String field : temp) {
						set.add(field);
					}
					if (set.contains("city"))
						findViewById(R.id.relCity).setVisibility(View.VISIBLE);
					else
						findViewById(R.id.relCity).setVisibility(View.GONE);
					if (set.contains("channel"))
						findViewById(R.id.relCom).setVisibility(View.VISIBLE);
					else
						findViewById(R.id.relCom).setVisibility(View.GONE);
					if (set.contains("beecode"))
						findViewById(R.id.relPersonNum).setVisibility(
								View.VISIBLE);
					else
						findViewById(R.id.relPersonNum)
								.setVisibility(View.GONE);

					if (set.contains("district"))
						findViewById(R.id.relRegion).setVisibility(View.VISIBLE);
					else
						findViewById(R.id.relRegion).setVisibility(View.GONE);
					if (set.contains("bizarea"))
						findViewById(R.id.relArea).setVisibility(View.VISIBLE);
					else
						findViewById(R.id.relArea).setVisibility(View.GONE);
					if (set.contains("shopname"))
						findViewById(R.id.relShopName).setVisibility(
								View.VISIBLE);
					else
						findViewById(R.id.relShopName).setVisibility(
								View.GONE);
					if (set.contains("address"))
						findViewById(R.id.relAddress).setVisibility(
								View.VISIBLE);
					else
						findViewById(R.id.relAddress).setVisibility(
								View.GONE);
					if (set.contains("username"))
						findViewById(R.id.relShopPerson).setVisibility(
								View.VISIBLE);
					else
						findViewById(R.id.relShopPerson).setVisibility(
								View.GONE);
					if (set.contains("phone"))
						findViewById(R.id.relContractPhone).setVisibility(
								View.VISIBLE);
					else
						findViewById(R.id.relContractPhone).setVisibility(
								View.GONE);
					if (set.contains("sex"))
						findViewById(R.id.relSex).setVisibility(
								View.VISIBLE);
					else
						findViewById(R.id.relSex).setVisibility(
								View.GONE);
					if (set.contains("telnum"))
						findViewById(R.id.relShopPhone).setVisibility(
								View.VISIBLE);
					else
						findViewById(R.id.relShopPhone).setVisibility(
								View.GONE);
					// The whole yes or no block follows the "shopyes" key; there is no separate
					// check for "shopno".
					if (set.contains("shopyes"))
						findViewById(R.id.relYN).setVisibility(View.VISIBLE);
					else
						findViewById(R.id.relYN).setVisibility(View.GONE);
				}

				break;
			}
		}

	};

	/**
	 * Passes back the current needReload, which is true only after a successful update, and lets
	 * super close the activity.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent aintent = new Intent(DoTaskUpdateCustomer1Activity.this,
					DoTaskMyCustomerActivity.class);
			aintent.putExtra("needReload", needReload);
			setResult(1, aintent);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imageBack:
		case R.id.cancle:
			Intent aintent = new Intent(DoTaskUpdateCustomer1Activity.this,
					DoTaskMyCustomerActivity.class);
			// Unlike the back key, the back image and cancel always ask the caller to reload.
			needReload = true;//通知上一级刷新
			aintent.putExtra("needReload", needReload);
			setResult(1, aintent);
			finish();
			break;
		case R.id.submint:
			runAddCustomer();
			break;
		default:
			break;
		}
	}

	/**
	 * 调用web api 获得需要修改的field
	 */
	public void runGetField() {
		if (isNetworkConnected()) {
			// Skips the request if another one is already showing the dialog.
			if (!loading.isShowing()) {
				loading.show();
				new Thread() {
					@Override
					public void run() {
						strFields = dao
								.getFields(getCurrentUser().getId(), taskid);

						Message msg = handler.obtainMessage();
						msg.arg1 = 2;
						msg.sendToTarget();
					}
				}.start();
			}

		} else {
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(
							R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 调用web api 提交修改
	 */
	public void runAddCustomer() {

		if (isNetworkConnected()) {
			// Every check below runs before loading.show(). The first one that fails shows its
			// toast and returns, so no request is sent.
			if (!loading.isShowing()) {
				// 获得所有的field
				Set<String> set = new HashSet<String>();
				// Rebuilds the same field set from strFields so that only listed fields are
				// required; with no list yet, none is.
				if (strFields != null && !strFields.equals("\"\"")) {
					String[] temp = strFields.substring(1,
							strFields.length() - 1).split(",");
					for (String field : temp)
						set.add(field);
				}

				String city = viewUtil.getEditViewText(R.id.editCity);
				if (set.contains("city") && (city == null || city.equals(""))) {
					Toast.makeText(getApplicationContext(), "城市必填",
							Toast.LENGTH_SHORT).show();
					return;
				}

				String region = viewUtil.getEditViewText(R.id.editRegion);
				if (set.contains("district") && region == null | region.equals("")) {
					Toast.makeText(getApplicationContext(), "行政区域必填",
							Toast.LENGTH_SHORT).show();
					return;
				}

				String area = viewUtil.getEditViewText(R.id.editArea);
				if (set.contains("bizarea") && area == null | area.equals("")) {
					Toast.makeText(getApplicationContext(), "板块名称必填",
							Toast.LENGTH_SHORT).show();
					return;
				}

				String address = viewUtil.getEditViewText(R.id.editAddress);
				if (set.contains("address") && address == null | address.equals("")) {
					Toast.makeText(getApplicationContext(), "地址必填",
							Toast.LENGTH_SHORT).show();
					return;
				}

				String shopName = viewUtil.getEditViewText(R.id.editShopName);
				if (set.contains("shopname") && shopName == null | shopName.equals("")) {
					Toast.makeText(getApplicationContext(), "门店名称必填",
							Toast.LENGTH_SHORT).show();
					return;
				}

				String shopPerson = viewUtil.getEditViewText(R.id.editShopPerson);// 门店联系人姓名
				if (set.contains("username") && shopPerson == null | shopPerson.equals("")) {
					Toast.makeText(getApplicationContext(), "门店联系人姓名必填",
							Toast.LENGTH_SHORT).show();
					return;
				}
				
				// A required sex means radioM or radioF must be checked; the cleared state set in
				// onCreate fails here.
				if(set.contains("sex") && groupSex.getCheckedRadioButtonId() != R.id.radioM && groupSex.getCheckedRadioButtonId() != R.id.radioF)
				{
					Toast.makeText(getApplicationContext(), "联系人性别必填",
							Toast.LENGTH_SHORT).show();
					return;
				}
			
				String contractPhone = viewUtil
						.getEditViewText(R.id.editContractPhone);// 门店联系人电话
				if (set.contains("phone") && contractPhone == null | contractPhone.equals("")) {
					Toast.makeText(getApplicationContext(), "门店联系人电话必填",
							Toast.LENGTH_SHORT).show();
					return;
				}
				
				String shopPhone = viewUtil//门店电话
						.getEditViewText(R.id.editShopPhone);
				if (set.contains("telnum") && shopPhone == null | shopPhone.equals("")) {
					Toast.makeText(getApplicationContext(), "门店电话必填",
							Toast.LENGTH_SHORT).show();
					return;
				}

				// Keyed on "shopyes" but checks the yes or no group, the same link message 2 uses
				// for relYN.
				if(set.contains("shopyes") && radioGroup.getCheckedRadioButtonId() != R.id.radioY && radioGroup.getCheckedRadioButtonId() != R.id.radioN)
				{
					Toast.makeText(getApplicationContext(), "合作意向必填",
							Toast.LENGTH_SHORT).show();
					return;
				}
				
				String com = viewUtil.getEditViewText(R.id.editCom);
				if (set.contains("channel") && com == null | com.equals("")) {
					Toast.makeText(getApplicationContext(), "渠道公司必填",
							Toast.LENGTH_SHORT).show();
					return;
				}

				String personNum = viewUtil.getEditViewText(R.id.editPersonNum);
				if (set.contains("beecode") && personNum == null | personNum.equals("")) {
					Toast.makeText(getApplicationContext(), "人员编号必填",
							Toast.LENGTH_SHORT).show();
					return;
				}			

				loading.show();
				new Thread() {
					@Override
					public void run() {

						// strYN stays empty if neither radio is checked. When yes is chosen, any
						// choice other than radioRL, including radioOther1, is sent as 新建门店; when
						// no is chosen, any choice other than radioKGJ is sent as 不可跟进.
						String strYN = "";// 是否有公司
						String shopyes = "";
						String shopno = "";
						if (radioGroup.getCheckedRadioButtonId() == R.id.radioY) {
							strYN = "true";
							if (groupY.getCheckedRadioButtonId() == R.id.radioRL)
								shopyes = "认领门店";
							else
								shopyes = "新建门店";
						}
						if (radioGroup.getCheckedRadioButtonId() == R.id.radioN) {
							strYN = "false";
							if (groupN.getCheckedRadioButtonId() == R.id.radioKGJ)
								shopno = "可跟进";
							else
								shopno = "不可跟进";
						}
						//性别
						String sex = "男";
						if(groupSex.getCheckedRadioButtonId() == R.id.radioM)
							sex = "男";
						else if(groupSex.getCheckedRadioButtonId() == R.id.radioF)
							sex = "女";
						// The reply goes into strUpdate, which message 1 then parses.
						strUpdate = dao
								.updateCustomer1(id, shopPerson,
										contractPhone, region, city,
										com, personNum, area,
										shopName, address, shopPhone,strYN,
										shopyes, shopno, sex);

						Message msg = handler.obtainMessage();
						msg.arg1 = 1;
						msg.sendToTarget();
					}
				}.start();

			}
		} else {
			// Without a connection, nothing is validated or sent; only the shared network error
			// text is shown.
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(
							R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		}
	}
}
