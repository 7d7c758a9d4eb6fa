/*
 * Builds the per-account folder paths for snapshots and recordings on external storage and creates
 * them. Other screens read UserImageDir and UserVideoDir only after InitUserDir has run.
 */
package com.ixveDex;

import android.os.Environment;

/**
 * Per-account folders for snapshots and recordings on the external storage.
 */
public class Config {
	public static final String APP_DIR = "sipfortongli";
	/**
	 * These are empty until InitUserDir runs, and afterwards each ends with "/".
	 */
	public static String UserImageDir = "";
	public static String UserVideoDir = "";

	/**
	 * The password is not part of the path: the menu passes it, the live screens pass "", and
	 * both must get the same folders.
	 */
	public static void InitUserDir(String server, String user, String pwd) {
		// Server "srv" and user "u1" give "<external storage>/sipfortongli/srv_u1/", with the
		// Image/ and Video/ folders inside it.
		String userDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + APP_DIR + "/"
				+ server + "_" + user + "/";
		UserImageDir = userDir + "Image/";
		UserVideoDir = userDir + "Video/";
		LocalFile.CreateDirectory(UserImageDir);
		LocalFile.CreateDirectory(UserVideoDir);
	}
}
