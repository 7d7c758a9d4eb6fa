/*
 * Robolectric tests of the update check against the test server's version entry, which editData
 * rewrites between steps. They cover the About screen's Update button, the menu's prompt after
 * login, Utility.IsUpdate called directly, and ParseUpdate on XML text. assertInstalled waits for
 * the install intent and opens the downloaded file as a zip to prove it is the offered version.
 * update presses Update and waits for the progress dialog's final message.
 */
package com.ixveDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.fennera.sipfortongli.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.zip.ZipFile;

public class UpdateTest extends AppTestBase {
	private static final String APK = "/sdcard/NewMEye/UpdateAPK/update.apk";
	/**
	 * The server entry holds the log with a backslash followed by n; the app shows LOG_2, where
	 * that pair has become a real line break.
	 */
	private static final String VERSION_2 = "version|2|Live view starts faster\\nTrack playback shows the whole day";
	private static final String LOG_2 = "Live view starts faster\nTrack playback shows the whole day";

	/** Waits for the download to reach the installer and checks the package is the offered version. */
	private void assertInstalled(Activity from, int version) throws Exception {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		assertEquals(Uri.fromFile(new File(APK)), intent.getData());
		// Reading the version from inside the file proves it was freshly downloaded, which is why
		// tests delete any old file first.
		try (ZipFile zip = new ZipFile(APK)) {
			String text = new String(zip.getInputStream(zip.getEntry("assets/standin-update.txt")).readAllBytes(), "UTF-8");
			assertTrue(text, text.contains("version=" + version + "\n"));
		}
	}

	private AcAbout about(AcMainMenu menu) {
		shadowOf((ListView) menu.findViewById(R.id.lv)).performItemClick(7);
		return next(menu, AcAbout.class);
	}

	/** Presses Update and waits for the task's last word in its dialog. */
	private String update(AcAbout about, int message) throws Exception {
		click(about, R.id.btnUpdate);
		ProgressDialog dlg = (ProgressDialog) ShadowDialog.getLatestDialog();
		waitFor(() -> str(message).equals(shadowOf(dlg).getMessage().toString()));
		return str(message);
	}

	/** The menu's update prompt, null when the last dialog is the login's progress. */
	private static AlertDialog prompt() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog is an AlertDialog, so the latest alert can be the login's progress rather
		// than a prompt.
		return dialog instanceof ProgressDialog ? null : dialog;
	}

	private static void press(AlertDialog dialog, int button) {
		// performClick returns true only when a listener is set; idling the main looper then runs
		// whatever the click posted.
		assertTrue(dialog.getButton(button).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aboutShowsTheVersionAndDownloadsTheUpdate() throws Exception {
		startPlatform(80);
		new File(APK).delete();
		AcAbout about = about(login());
		assertEquals(str(R.string.about) + " 1.0", text(about, R.id.tvTitle));

		click(about, R.id.btnUpdate);
		ProgressDialog dlg = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertInstalled(about, 2);
		long size = new File(APK).length();
		// Max and progress both equal the file's size, so the dialog tracked the whole download
		// before it closed.
		assertEquals(size, dlg.getMax());
		assertEquals(size, dlg.getProgress());
		assertTrue(!dlg.isShowing());

		click(about, R.id.btnBack);
		assertEquals(AcMainMenu.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void versionServiceAnswersAreComparedWithTheAppsVersion() throws Exception {
		startPlatform(80);
		AcAbout about = about(login());
		UpdateInfo info = Utility.IsUpdate(about);
		// Offering 2 gives NEED_UPDATE, while 1 and 0 below give LATEST_VERSTION, so only a
		// version above the app's own asks for an update.
		assertEquals(UpdateInfo.NEED_UPDATE, info.State);
		assertEquals(2, info.Version);
		assertEquals("http://127.0.0.1:80/update.apk", info.Url);
		assertEquals(LOG_2, info.Log);

		editData(VERSION_2, "version|1|same");
		assertEquals(UpdateInfo.LATEST_VERSTION, Utility.IsUpdate(about).State);
		update(about, R.string.no_need_update);
		editData("version|1|same", "version|0|older");
		assertEquals(UpdateInfo.LATEST_VERSTION, Utility.IsUpdate(about).State);
		// no version offered (404), then no service at all
		editData("version|0|older", "");
		// Both cases give CONNECT_FAIL, and the Update button then ends on update_fail without
		// starting an installer.
		assertEquals(UpdateInfo.CONNECT_FAIL, Utility.IsUpdate(about).State);
		server.stop();
		assertEquals(UpdateInfo.CONNECT_FAIL, Utility.IsUpdate(about).State);
		update(about, R.string.update_fail);
		assertNull(shadowOf(about).getNextStartedActivity());
	}

	@Test
	public void parseUpdateReadsTheVersionTheTargetAndTheLog() {
		// The log attribute holds a backslash followed by n, which getLog returns as a line break.
		ParseUpdate p = new ParseUpdate("<?xml version=\"1.0\"?><update><Version value=\"12\"/>"
				+ "<item target=\"http://h/u.apk\" log=\"one\\ntwo\"/></update>");
		assertEquals(12, p.getVersionCode());
		assertEquals("http://h/u.apk", p.getUrl());
		assertEquals("one\ntwo", p.getLog());
		// broken input leaves the defaults
		ParseUpdate broken = new ParseUpdate("<update><version value=\"x\"/>");
		assertEquals(0, broken.getVersionCode());
		assertNull(broken.getUrl());
	}

	@Test
	public void loginOffersTheUpdateUntilToldNotToRemind() throws Exception {
		startPlatform(80);
		new File(APK).delete();
		login();
		AlertDialog prompt = prompt();
		assertEquals(str(R.string.update), shadowOf(prompt).getTitle().toString());
		assertEquals(LOG_2, shadowOf(prompt).getMessage().toString());
		// Negative closes the prompt for this login only; the next login shows a fresh one.
		press(prompt, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(!prompt.isShowing());

		login();
		AlertDialog again = prompt();
		assertTrue(again != prompt && again.isShowing());
		// Neutral turns reminders off: it toasts use_in_option, and later logins show no prompt.
		press(again, DialogInterface.BUTTON_NEUTRAL);
		assertEquals(str(R.string.use_in_option), toast());
		login();
		assertNull(prompt());

		// A newer version 3 brings the prompt back despite that choice, and Positive then
		// downloads and installs it.
		editData(VERSION_2, "version|3|More");
		AcMainMenu menu = login();
		AlertDialog third = prompt();
		assertEquals("More", shadowOf(third).getMessage().toString());
		press(third, DialogInterface.BUTTON_POSITIVE);
		assertInstalled(menu, 3);
	}
}
