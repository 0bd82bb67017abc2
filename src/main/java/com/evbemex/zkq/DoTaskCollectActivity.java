/*
 * Builds the list of collection actions for a task and opens the matching screen when one is
 * tapped. The first row is always the photo entry; the rest come from the "type" extra, a JSON
 * array of strings. The click listener matches the tapped row's label and forwards the task's
 * extras to the chosen activity.
 */
package com.evbemex.zkq;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.evbemex.zkq.adapter.MessionTypeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class DoTaskCollectActivity extends BaseActivity {

	private ListView listView;
	private String taskid;
	private String url;
	private String regid;
	private String type;
	private String name;
	private List<Map<String, Object>> list;
	private MessionTypeAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_do_task_collect);

		viewUtil.setViewLister(R.id.imageBack);

		listView = (ListView) findViewById(R.id.list);

		Intent intent = getIntent();
		taskid = intent.getStringExtra("taskid");
		url = intent.getStringExtra("url");
		name = intent.getStringExtra("name");
		regid = intent.getStringExtra("regid");
		type = intent.getStringExtra("type");

		// Each row is a map with one "type" key, which the SimpleAdapter binds to labType.
		list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", "现场照片");
		list.add(map);
		JSONArray typeJson;
		try {
			// With type ["A","B"] the list becomes three rows: the photo entry, A and B. If type
			// does not parse, only the photo entry remains.
			typeJson = new JSONArray(type);
			for (int i = 0; i < typeJson.length(); i++) {
				Map<String, Object> map1 = new HashMap<String, Object>();
				map1.put("type", typeJson.getString(i));
				list.add(map1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		SimpleAdapter adapter = new SimpleAdapter(this, list,
				R.layout.list_item_collect, new String[] { "type" },

				new int[] { R.id.labType });

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Map<String, Object> map = list.get(position);
				// Labels are compared exactly; a label matching no branch does nothing when
				// tapped.
				if (map.get("type").toString().equals("APP装机")) {
					Intent intent = new Intent();
					intent.setClass(DoTaskCollectActivity.this,
							DoTaskInstallAppActivity.class);
					intent.putExtra("taskid", taskid);
					intent.putExtra("url", url);
					intent.putExtra("name", name);
					intent.putExtra("regid", regid);
					// The install screen gets the tapped label as its type, not the full type
					// array.
					intent.putExtra("type", "APP装机");
					startActivity(intent);
				} else if (map.get("type").toString().equals("关注公众号")) {
					Intent intent = new Intent();
					intent.setClass(DoTaskCollectActivity.this,
							DoTaskInstallAppActivity.class);
					intent.putExtra("taskid", taskid);
					intent.putExtra("url", url);
					intent.putExtra("name", name);
					intent.putExtra("regid", regid);
					intent.putExtra("type", "关注公众号");
					startActivity(intent);
				} else if (map.get("type").toString().equals("客户留电")) {
					Intent intent = new Intent();
					intent.setClass(DoTaskCollectActivity.this,
							DoTaskLiuDianActivity.class);

					intent.putExtra("taskid", taskid);
					intent.putExtra("url", url);
					intent.putExtra("name", name);
					intent.putExtra("regid", regid);
					// The customer screen gets the full type array, and cusType picks which kind
					// of customer it records.
					intent.putExtra("type", type);
					intent.putExtra("cusType", "留电");
					startActivity(intent);
				} else if (map.get("type").toString().equals("案场拉访")) {
					Intent intent = new Intent();
					intent.setClass(DoTaskCollectActivity.this,
							DoTaskLiuDianActivity.class);

					intent.putExtra("taskid", taskid);
					intent.putExtra("url", url);
					intent.putExtra("name", name);
					intent.putExtra("regid", regid);
					intent.putExtra("type", type);
					intent.putExtra("cusType", "拉访");
					startActivity(intent);
				} else if (map.get("type").toString().equals("现场照片")) {
					Intent intent = new Intent();
					intent.setClass(DoTaskCollectActivity.this,
							DoTaskPicActivity.class);
					intent.putExtra("taskid", taskid);
					intent.putExtra("name", name);
					intent.putExtra("regid", regid);
					intent.putExtra("type", type);
					// The photo screen gets no url extra.
					startActivity(intent);
				} else if (map.get("type").toString().equals("商户拓展")) {
					Intent intent = new Intent();
					intent.setClass(DoTaskCollectActivity.this,
							DoTaskLiuDian1Activity.class);

					intent.putExtra("taskid", taskid);
					intent.putExtra("url", url);
					intent.putExtra("name", name);
					intent.putExtra("regid", regid);
					intent.putExtra("type", type);
					// Uses the same cusType as the customer-phone branch but opens a different
					// activity.
					intent.putExtra("cusType", "留电");
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageBack:
			finish();
			break;

		default:
			break;
		}
	}

}
