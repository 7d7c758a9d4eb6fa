/*
 * Independent static helpers used across the app: a background re-login of the shared client,
 * version and storage checks, input validation, the phone identity, preference access, the
 * favourites file name, an update check over HTTP, stream reading and an intent for installing an
 * APK. IsUpdate reads its reply with ReadAll and parses it with ParseUpdate.
 */
package com.ixveDex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Utility {

	// 正在后台重新登录（客户端是全局的，同时只登录一次）
	private static volatile boolean isRelogin = false;

	/**
	 * Logs the shared client in again with the login's values on a background thread, one attempt
	 * at a time; the live screens call it from their status polls on the main thread.
	 */
	public static void Relogin() {
		if (isRelogin)
			return;
		isRelogin = true;
		new Thread() {
			public void run() {
				System.out.println("正在重新登录....");
				// Login blocks, which is why it runs on this worker thread and not on the caller's
				// main thread.
				StreamData.playerclient.Login(StreamData.LoginServerAddress, StreamData.LoginPort, StreamData.LoginUserName, StreamData.LoginPassword, 0);
				// A state of 10 picks the first log message and any other state the second. No
				// second attempt is made here.
				if (StreamData.playerclient.GetPlayerState() == 10) {
					System.out.println("重新登录成功....");
				} else {
					System.out.println("重新登录失败....");
				}
				// The flag is cleared after either outcome, so a later status poll can start
				// another attempt.
				isRelogin = false;
			}
		}.start();
	}

	public static String GetVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns "" when the package is not found.
			return "";
		}
	}

	public static boolean isSDCardAvaible() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Dotted IPv4: four parts, each 0-255.
	 */
	public static boolean isValidIP(String ip) {
		// The limit of -1 keeps trailing empty parts, so "1.2.3." splits into four parts, the last
		// one "", which then fails isValidNumber.
		String[] parts = ip.split("\\.", -1);
		if (parts.length != 4) {
			return false;
		}
		for (String part : parts) {
			// The order matters. Digits are checked first, then length, so parseInt never sees
			// more than three digits: "0256" fails on length, "256" fails on range, and "010"
			// passes.
			if (!isValidNumber(part) || part.length() > 3 || Integer.parseInt(part) > 255) {
				return false;
			}
		}
		return true;
	}

	// digits only, at least one
	public static boolean isValidNumber(String s) {
		return s.matches("[0-9]+");
	}

	/**
	 * Subscriber id, else device id, else a fixed string (as AcLogin does).
	 */
	public static String GetIMSI(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = tm.getSubscriberId();
		if (imsi == null) {
			imsi = tm.getDeviceId();
			if (imsi == null) {
				imsi = "000000000000";
			}
		}
		return imsi;
	}

	/**
	 * The value stored under key in the preferences file, null when absent.
	 */
	public static String ReadLocal(Context context, String file, String key) {
		// Returns null when the key is absent.
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
	}

	public static void WriteLocal(Context context, String file, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		// commit writes synchronously and returns only once the file is stored.
		editor.commit();
	}

	/**
	 * Preferences file name for one account's favourites. The password is left out, so the
	 * favourites survive a password change.
	 */
	public static String ToFileName(String server, String user, String password) {
		// Any character outside letters, digits, ".", "_" and "-" becomes "_": server "a:1" and
		// user "u 1" give "fav_a_1_u_1".
		return "fav_" + Legal(server) + "_" + Legal(user);
	}

	private static String Legal(String s) {
		return s.replaceAll("[^A-Za-z0-9._-]", "_");
	}

	/**
	 * Asks the version service (http://STR_URL/version.xml). State stays CONNECT_FAIL on any
	 * failure.
	 */
	public static UpdateInfo IsUpdate(Context context) {
		UpdateInfo info = new UpdateInfo();
		HttpURLConnection conn = null;
		try {
			URL url = new URL("http://" + StreamData.STR_URL + "/version.xml");
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			// Any non-200 reply returns info unchanged.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return info;
			}
			ParseUpdate parse = new ParseUpdate(ReadAll(conn.getInputStream()));
			// A reply with no URL counts as a failure.
			if (parse.getUrl() == null) {
				return info;
			}
			int current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			// Only a strictly higher versionCode means an update is needed. An equal or lower one
			// counts as the latest version.
			info.State = parse.getVersionCode() > current ? UpdateInfo.NEED_UPDATE : UpdateInfo.LATEST_VERSTION;
			info.Url = parse.getUrl();
			info.Version = parse.getVersionCode();
			info.Log = parse.getLog();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The early returns also pass through finally, so the connection is disconnected on
			// every path.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return info;
	}

	/** Reads the stream to its end as UTF-8 text and closes it. */
	static String ReadAll(InputStream is) throws java.io.IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// read returns up to 4096 bytes at a time and -1 at the end of the stream.
			while ((n = is.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			// The stream is closed even when read throws.
			is.close();
		}
	}

	/**
	 * Hands the downloaded APK to the installer.
	 */
	public static void OpenAPKFile(String path, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		// NEW_TASK is required when the context is not an Activity, which lets callers pass any
		// context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
