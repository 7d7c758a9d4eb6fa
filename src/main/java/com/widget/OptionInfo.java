/*
 * Plain settings holder whose field initializers are the defaults that Option.Read falls back to.
 */
package com.widget;

/**
 * The user's settings (see Option).
 */
public class OptionInfo {
	public boolean isGaode = true;
	public boolean IsAlarm = false;
	// 1 once, 2 recycle
	public int AlarmType = 1;
	public boolean isRectifyin = false;
	// track server; port 0 = unset
	public String address = "";
	public int port = 0;
}
