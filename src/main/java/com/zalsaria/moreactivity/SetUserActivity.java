/*
 * Edits a UserInfoData passed in the "setkey" extra. A list shows name, sex, hand and device, and
 * tapping one of the first three rows opens a dialog that changes the in-memory copy and rebuilds
 * the list. Save loads the Tb_user for MainActivity.email, copies the edits in with setValue and
 * writes them with replace. It then sends USERUPDATA to MoreMain.updata_Handler and finishes.
 * Nothing is written before Save, so leaving any other way drops the edits.
 */
package com.zalsaria.moreactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.zalsaria.dao.Tb_user;
import com.zalsaria.dao.UserDAO;
import com.zalsaria.holypi.MainActivity;
import com.zalsaria.holypi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 修改个人信息: 昵称、性别、惯用手可改, 设备只显示; 保存后通知MoreMain刷新
 */
public class SetUserActivity extends Activity {
	private Context context = null;
	private UserInfoData userData = null;
	private ListView lvInfo = null;
	private Button btnSave = null;
	private SimpleAdapter adapter = null;
	/**
	 * The adapter keeps this same list object, so updateData clears and refills it in place rather
	 * than replacing it.
	 */
	private List<Map<String, Object>> listShowData = new ArrayList<Map<String, Object>>();

	/**
	 * These strings are both the shown choices and the stored values; choose compares the current
	 * value against them.
	 */
	private static final String[] SEX_ITEMS = { "男", "女" };
	private static final String[] HAND_ITEMS = { "左手", "右手" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_user);
		context = this;

		// Requires the starting intent to carry a UserInfoData under "setkey".
		userData = (UserInfoData) getIntent().getExtras().getSerializable("setkey");

		lvInfo = (ListView) findViewById(R.id.userinfolist);
		btnSave = (Button) findViewById(R.id.save);

		// Called before the adapter exists, so it only fills the list here and skips the notify.
		updateData();
		adapter = new SimpleAdapter(context, listShowData, R.layout.userinfolist,
				new String[] { "userkey", "uservalues" }, new int[] { R.id.userkey, R.id.uservalues });
		lvInfo.setAdapter(adapter);

		lvInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions follow updateData's row order. The device row, position 3, has no
				// case, so tapping it does nothing.
				switch (position) {
				case 0:
					setName();
					break;
				case 1:
					choose("选择性别", SEX_ITEMS, userData.getSex(), true);
					break;
				case 2:
					choose("选择惯用手", HAND_ITEMS, userData.getHand(), false);
					break;
				}
			}
		});

		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserDAO dao = new UserDAO(context);
				Tb_user user = dao.find(MainActivity.email);
				user.setValue(userData);
				dao.replace(user);
				dao.close();

				Message msg = new Message();
				msg.what = MoreMain.USERUPDATA;
				// Sent after the write, so MoreMain reloads values that are already saved.
				MoreMain.updata_Handler.sendMessage(msg);
				finish();
			}
		});
	}

	//列表内容: 昵称, 性别, 惯用手, 设备
	private void updateData() {
		listShowData.clear();
		addRow("昵称", userData.getName());
		addRow("性别", userData.getSex());
		addRow("惯用手", userData.getHand());
		addRow("设备", userData.getDevID());
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void addRow(String key, String value) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userkey", key);
		map.put("uservalues", value);
		listShowData.add(map);
	}

	//修改昵称
	private void setName() {
		View view = getLayoutInflater().inflate(R.layout.setname, null);
		final EditText etName = (EditText) view.findViewById(R.id.setnameedit);
		etName.setText(userData.getName());
		new AlertDialog.Builder(context).setTitle("修改昵称").setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = etName.getText().toString();
						// An empty name is rejected with a toast. The positive button still closes
						// the dialog, so the user has to reopen it.
						if (name.length() == 0) {
							Toast.makeText(context, "用户名为空", 1000).show();
						} else {
							userData.setName(name);
							updateData();
						}
					}
				}).setNegativeButton("取消", null).create().show();
	}

	//单选: 性别或惯用手
	private void choose(String title, final String[] items, String current, final boolean isSex) {
		// Stays -1, so nothing is preselected, when the current value matches no item, for example
		// an unset sex.
		int checked = -1;
		for (int i = 0; i < items.length; i++) {
			if (items[i].equals(current)) {
				checked = i;
			}
		}
		new AlertDialog.Builder(context).setTitle(title)
				.setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (isSex) {
							userData.setSex(items[which]);
						} else {
							userData.setHand(items[which]);
						}
						updateData();
						// A single-choice list does not close its dialog by itself, so it is
						// dismissed here after the change.
						dialog.dismiss();
					}
				}).create().show();
	}
}
