/*
 * Loads and stores the settings in the private "option" preferences file, one field per key. Read
 * starts from a fresh OptionInfo, so any missing key keeps that field's default.
 */
package com.widget;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and saves OptionInfo in the "option" preferences.
 */
public class Option {
	private static final String FILE = "option";

	public static OptionInfo Read(Context context) {
		SharedPreferences pref = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
		OptionInfo info = new OptionInfo();
		// Each default is the field's initial value: on first run isGaode is true, AlarmType is 1
		// and port is 0.
		info.isGaode = pref.getBoolean("isGaode", info.isGaode);
		info.IsAlarm = pref.getBoolean("IsAlarm", info.IsAlarm);
		info.AlarmType = pref.getInt("AlarmType", info.AlarmType);
		info.isRectifyin = pref.getBoolean("isRectifyin", info.isRectifyin);
		// Read and Save must use the same key names. Renaming a key in only one place loses the
		// saved value.
		info.address = pref.getString("address", info.address);
		info.port = pref.getInt("port", info.port);
		return info;
	}

	public static void Save(OptionInfo info, Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit();
		editor.putBoolean("isGaode", info.isGaode);
		editor.putBoolean("IsAlarm", info.IsAlarm);
		editor.putInt("AlarmType", info.AlarmType);
		editor.putBoolean("isRectifyin", info.isRectifyin);
		editor.putString("address", info.address);
		editor.putInt("port", info.port);
		// commit writes synchronously before Save returns.
		editor.commit();
	}
}
