/*
 * Edits the OptionInfo that Option.Read returns in onCreate and writes it back with Option.Save.
 * InitView copies its fields into widgets: alarm switch and once/recycle type, map provider, map
 * rectifying flag, and server address and port. Save copies the widget state back into the same
 * object. The map choice falls back to Gaode whenever Google is unusable. The back button and the
 * back key both start AcMainMenu and finish this screen.
 */
package com.ixveDex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.fennera.sipfortongli.R;
import com.widget.Option;
import com.widget.OptionInfo;

import java.util.ArrayList;
import java.util.List;

public class AcSetting extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private CheckBox cbAlarm, cbRectifyingMap;
	private Button btnSave;
	private RadioButton rbOnce, rbRecycle, rbGoogle, rbGaode;
	private RadioGroup rgMap;
	private EditText textAddress, textPort;
	/**
	 * Save changes this object field by field before the port parse, so a failed parse leaves the
	 * earlier fields changed in memory but not persisted.
	 */
	private OptionInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_setting);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		// InitView fills every widget from info, so info must be read first.
		info = Option.Read(this);

		findViewById(R.id.btnBack).setOnClickListener(this);

		InitView();

	}

	public void InitView() {
		btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(this);
		rbOnce = (RadioButton) findViewById(R.id.rbOnce);
		rbRecycle = (RadioButton) findViewById(R.id.rbRecycle);

		rbGoogle = (RadioButton) findViewById(R.id.cbGoogle);
		rbGaode = (RadioButton) findViewById(R.id.cbGaode);
		rgMap = (RadioGroup) findViewById(R.id.rgMap);

		textAddress = (EditText) findViewById(R.id.addreass);
		textPort = (EditText) findViewById(R.id.port);

		textAddress.setText(info.address);
		// A stored port of 0 shows as an empty field, and Save turns an empty field back into 0.
		if (info.port == 0)
			textPort.setText("");
		else
			textPort.setText(String.valueOf(info.port));
		// This listener is set before the initial map selection below, so checking rbGoogle there
		// also runs the Play services check.
		rgMap.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == rbGoogle.getId()) {
					// google地图
					if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext()) != ConnectionResult.SUCCESS) {
						Toast.makeText(getApplicationContext(), R.string.google_play_tips, Toast.LENGTH_SHORT).show();
						rbGoogle.setChecked(false);
						rbGaode.setChecked(true);
					}
				}

			}
		});
		// Google is preselected only when the Play Store package is installed and the stored
		// choice is not Gaode. Otherwise Gaode is selected.
		if (isAvilible(this, "com.android.vending") && !info.isGaode) {
			rbGoogle.setChecked(true);
			rbGaode.setChecked(false);

		} else {
			rbGoogle.setChecked(false);
			rbGaode.setChecked(true);

		}

		// The type buttons are enabled only while the alarm is on, the same state onCheckedChanged
		// sets when cbAlarm is toggled.
		if (info.IsAlarm) {
			rbOnce.setEnabled(true);
			rbRecycle.setEnabled(true);
		} else {
			rbOnce.setEnabled(false);
			rbRecycle.setEnabled(false);
		}
		// Save writes only 1 or 2. Any value other than 1 shows as recycle.
		if (info.AlarmType == 1) {
			rbOnce.setChecked(true);
			rbRecycle.setChecked(false);
		} else {
			rbOnce.setChecked(false);
			rbRecycle.setChecked(true);
		}
		cbRectifyingMap = (CheckBox) findViewById(R.id.cbRectifyingMap);
		cbRectifyingMap.setChecked(info.isRectifyin);

		cbAlarm = (CheckBox) findViewById(R.id.cbAlarm);
		// The listener is attached before setChecked, so a change from the layout's initial state
		// also updates the type buttons.
		cbAlarm.setOnCheckedChangeListener(this);
		cbAlarm.setChecked(info.IsAlarm);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSave:
			Save();
			break;
		case R.id.btnBack: {
			Intent intent = new Intent(this, AcMainMenu.class);
			startActivity(intent);
			this.finish();
			break;
		}
		}
	}

	public void Save() {
		info.IsAlarm = cbAlarm.isChecked();
		// Once maps to 1, and anything else, including neither button checked, maps to 2.
		info.AlarmType = rbOnce.isChecked() ? 1 : 2;
		info.isRectifyin = cbRectifyingMap.isChecked();

		info.isGaode = rbGaode.isChecked();
		info.address = textAddress.getText().toString();
		// Non-empty text must parse as an int, else nothing is stored.
		try {
			// "8080" stores 8080 and an empty field stores 0. "abc" or "99999999999" throws, shows
			// the tip and returns before Option.Save.
			if (!TextUtils.isEmpty(textPort.getText().toString()))
				info.port = Integer.parseInt(textPort.getText().toString());
			else
				info.port = 0;
		} catch (NumberFormatException e) {
			Toast.makeText(this, R.string.enter_server_port, Toast.LENGTH_SHORT).show();
			return;
		}
		Option.Save(info, this);
		Toast.makeText(this, R.string.modify_success, Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the default finish does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, AcMainMenu.class);
			startActivity(intent);
			this.finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	/* 检查手机上是否安装了指定的软件
	 * @param context
	 * @param packageName：应用包名
	 * @return
	 */

	private boolean isAvilible(Context context, String packageName) {
		// 获取packagemanager
		final PackageManager packageManager = context.getPackageManager();
		// 获取所有已安装程序的包信息
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		// 用于存储所有已安装程序的包名
		List<String> pName = new ArrayList<String>();

		// A null package list leaves pName empty, so the method returns false.
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}
		// Matches the exact package name only.
		return pName.contains(packageName);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The alarm type can be chosen only while the alarm is on.
		if (buttonView == cbAlarm) {
			rbOnce.setEnabled(isChecked);
			rbRecycle.setEnabled(isChecked);
		}
		// If rbGoogle is checked without the Play Store package installed, the selection reverts
		// to Gaode and a tip is shown.
		if (buttonView == rbGoogle) {
			switch (buttonView.getId()) {
			case R.id.cbGoogle:

				if (isChecked) {
					if (isAvilible(this, "com.android.vending")) {
						Log.i("support", "support Google play!");

					} else {
						rbGoogle.setChecked(false);
						rbGaode.setChecked(true);
						Toast.makeText(this, R.string.google_play_tips, Toast.LENGTH_SHORT).show();
					}
				}

				break;

			default:
				break;
			}
		}

	}
}
