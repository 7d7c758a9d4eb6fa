/*
 * Tests the live video screens, AcLive with PTZ controls and AcLiveWithoutPTZ, together with the
 * media lists and favourites they write to. openGroup logs in and opens a group, and openLive sets
 * CommonData.g_bEnablePTZ to choose the screen class, then builds that screen from the tab host's
 * intent. The tests tap views, wait for PlayerCore states, and read toasts, button backgrounds and
 * the commands the server logged. They wait for player state 1 once a channel starts and expect 2
 * after a stop, back or pause. Snapshots and recordings go to Config.UserImageDir and
 * Config.UserVideoDir and are read back through LocalFile.GetMatchExtFiles.
 */
package com.ixveDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Player.Core.PlayerCore;
import com.Player.Core.ShtlClient;
import com.fennera.sipfortongli.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LiveTest extends AppTestBase {

	@Test
	public void watchesADeviceWithThePtzScreen() throws Exception {
		startPlatform(0);
		ActivityController<AcLive> c = openLive(openGroup(0), AcLive.class, 0); // Bus 101, four channels
		AcLive live = c.get();
		assertEquals("Bus 101", text(live, R.id.tvTitle));
		// Waits for both the playing status and a first frame in view 1.
		waitFor(() -> str(R.string.playing).equals(text(live, R.id.tvState))
				&& ((ImageView) live.findViewById(R.id.imageview)).getDrawable() != null);
		// Channel 1 plays and shows the pressed background. Channels up to the device's four are
		// plain, and channels past four use control_btn0; channel 8 cannot even be clicked.
		assertEquals(R.drawable.control_btn_p, bg(live, R.id.channel_1));
		assertEquals(R.drawable.control_btn, bg(live, R.id.channel_4));
		assertEquals(R.drawable.control_btn0, bg(live, R.id.channel_5));
		assertFalse(live.findViewById(R.id.channel_8).isClickable());

		// channel 2 in view 2, then a double tap shows view 2 alone and another brings back four
		tap(live, R.id.imageview1);
		click(live, R.id.channel_2);
		waitFor(() -> live.mPlayerCore[1].GetPlayerState() == 1);
		// CurrentChanel counts from zero, so channel 2 shows as 1.
		assertEquals(1, live.mPlayerCore[1].CurrentChanel);
		assertEquals(R.drawable.control_btn_p, bg(live, R.id.channel_2));
		// The fourview_1 background marks view 2 as the selected view.
		assertEquals(R.drawable.fourview_1, bg(live, R.id.LinearLayout_Image1));
		tap(live, R.id.imageview1);
		// Two taps in a row show the selected view alone by hiding view 1; a second pair brings
		// all views back.
		tap(live, R.id.imageview1);
		assertEquals(View.GONE, live.findViewById(R.id.LinearLayout_Image0).getVisibility());
		tap(live, R.id.imageview1);
		tap(live, R.id.imageview1);
		assertEquals(View.VISIBLE, live.findViewById(R.id.LinearLayout_Image0).getVisibility());

		click(live, R.id.btnSnap);
		assertEquals(str(R.string.image_save_in) + Config.UserImageDir, toast());
		click(live, R.id.btnRecord);
		assertEquals(str(R.string.start_record), toast());
		List<String> videos = LocalFile.GetMatchExtFiles(Config.UserVideoDir, "mp4");
		// Recording runs on its own thread, so the file is polled until data appears before
		// recording stops.
		waitFor(() -> new File(videos.get(0)).length() > 0);
		click(live, R.id.btnRecord);
		assertEquals(str(R.string.video_save_in) + Config.UserVideoDir, toast());
		// The file name carries the device name and CH02, the channel in the selected view.
		assertTrue(videos.get(0), new File(videos.get(0)).getName().startsWith("Bus 101_CH02_"));
		assertEquals(1, LocalFile.GetMatchExtFiles(Config.UserImageDir, "jpg").size());

		click(live, R.id.btnTalk);
		assertEquals(R.drawable.btn_talk_p, bg(live, R.id.btnTalk));
		click(live, R.id.btnTalk);
		assertEquals(R.drawable.btn_talk, bg(live, R.id.btnTalk));

		View up = live.findViewById(R.id.btnUp);
		// Each press logs one PTZ command ending "|9|5", and each release or cancel logs one
		// ending "|0|5", as the expected command list shows.
		touch(up, MotionEvent.ACTION_DOWN);
		touch(up, MotionEvent.ACTION_UP);
		touch(up, MotionEvent.ACTION_DOWN);
		touch(up, MotionEvent.ACTION_CANCEL); // a drag taken over by the pager stops the camera too
		click(live, R.id.btnReboot);
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(str(R.string.rebootSuccess), toast());
		assertEquals("[PTZ|SZ0001|1|9|5, PTZ|SZ0001|1|0|5, PTZ|SZ0001|1|9|5, PTZ|SZ0001|1|0|5, REBOOT|SZ0001]",
				server.commands().toString());

		click(live, R.id.btnStop);
		waitFor(() -> str(R.string.stop).equals(text(live, R.id.tvState)));
		click(live, R.id.btnPlay);
		waitFor(() -> str(R.string.playing).equals(text(live, R.id.tvState)));
		// Clicking the channel that already plays in the selected view stops it: the state becomes
		// 2 and the button turns plain.
		click(live, R.id.channel_2);
		assertEquals(2, live.mPlayerCore[1].GetPlayerState());
		assertEquals(R.drawable.control_btn, bg(live, R.id.channel_2));

		click(live, R.id.btnFull);
		// Full screen hides the control panel; a second click shows it again.
		assertEquals(View.GONE, live.findViewById(R.id.rlCloudPanel).getVisibility());
		click(live, R.id.btnFull);
		assertEquals(View.VISIBLE, live.findViewById(R.id.rlCloudPanel).getVisibility());

		click(live, R.id.btnHelp);
		assertTrue(text(next(live, AcLiveHelp.class), R.id.tv).length() > 0);

		live.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(live.isFinishing());
		// Back stops every player. The rest of the lifecycle then runs so that no screen is left
		// open for the next test.
		waitFor(() -> live.mPlayerCore[0].GetPlayerState() == 2 && live.mPlayerCore[1].GetPlayerState() == 2);
		c.pause().stop().destroy();
	}

	@Test
	public void bothScreensKeepStreamsForHelpRebootTheSelectedViewAndResetAllChannels() throws Exception {
		startPlatform(0);
		AcLiveList0 tabs = openGroup(1); // Trucks
		// Runs the same steps on both screen classes with the same tab host; the data edit near
		// the end is undone so the second pass starts the same way.
		for (Class<? extends Activity> cls : List.of(AcLive.class, AcLiveWithoutPTZ.class)) {
			ActivityController<? extends Activity> c = openLive(tabs, cls, 0); // Truck A7, eight channels
			Activity live = c.get();
			PlayerCore[] players = players(live);
			waitFor(() -> players[0].GetPlayerState() == 1);
			click(live, R.id.btnHelp);
			next(live, AcLiveHelp.class);
			// A pause and resume caused by opening help must leave view 1 still playing, in state
			// 1.
			c.pause().resume();
			assertEquals(cls.getName(), 1, players[0].GetPlayerState());

			// a client that lost its login logs in again off the main thread
			Thread[] login = new Thread[1];
			// The replacement client records which thread calls Login, and the assertion below
			// shows it is not the main looper's thread.
			StreamData.playerclient = new ShtlClient() {
				@Override
				public void Login(String address, int port, String user, String pwd, int flag) {
					login[0] = Thread.currentThread();
					super.Login(address, port, user, pwd, flag);
				}
			};
			waitFor(() -> login[0] != null);
			assertNotEquals(cls.getName(), Looper.getMainLooper().getThread(), login[0]);

			// view 2 holds no stream: no reboot for it, though view 1 plays
			tap(live, R.id.imageview1);
			click(live, R.id.btnReboot);
			assertEquals(str(R.string.selectPlayDevice), toast());
			click(live, R.id.channel_6);
			waitFor(() -> players[1].GetPlayerState() == 1);
			click(live, R.id.btnReboot);
			// The device is set offline in the data after the dialog opens but before it is
			// confirmed, so the reboot request fails with rebootFail.
			editData("device|SZ0004|Truck A7|Trucks|8|1|", "device|SZ0004|Truck A7|Trucks|8|0|");
			click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
			assertEquals(str(R.string.rebootFail), toast());
			editData("device|SZ0004|Truck A7|Trucks|8|0|", "device|SZ0004|Truck A7|Trucks|8|1|");

			assertEquals(R.drawable.control_btn_p, bg(live, R.id.channel_6));
			c.pause();
			// Pausing resets the channel buttons and stops the stream in view 2.
			assertEquals(cls.getName(), R.drawable.control_btn, bg(live, R.id.channel_6));
			assertEquals(2, players[1].GetPlayerState());
			c.stop().destroy();
		}
	}

	@Test
	public void refusalsReachTheUser() throws Exception {
		startPlatform(0);
		AcLiveList0 tabs = openGroup(0); // Buses
		ActivityController<AcLive> c = openLive(tabs, AcLive.class, 2); // Bus 215, offline
		List<String> states = new ArrayList<String>();
		((TextView) c.get().findViewById(R.id.tvState)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) { states.add(s.toString()); }
			public void afterTextChanged(Editable s) {}
		});
		// the screen then reconnects, which the status line says at once
		waitFor(() -> states.contains(str(R.string.no_data)));
		c.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		c.pause().stop().destroy();

		// Bus 102 keeps two of its four channels after the login: channel 3 is refused
		editData("device|SZ0002|Bus 102|Buses|4|", "device|SZ0002|Bus 102|Buses|2|");
		ActivityController<AcLiveWithoutPTZ> c2 = openLive(tabs, AcLiveWithoutPTZ.class, 1);
		AcLiveWithoutPTZ live = c2.get();
		click(live, R.id.channel_3);
		// The third channel is beyond the two the server now reports, so the status shows
		// max_channel.
		waitFor(() -> str(R.string.max_channel).equals(text(live, R.id.tvState)));
		click(live, R.id.btnSnap);
		// With the selected view's channel refused, snapshot and record are turned down with these
		// toasts.
		assertEquals(str(R.string.only_play_snap), toast());
		click(live, R.id.btnRecord);
		assertEquals(str(R.string.only_play_record), toast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		click(live, R.id.btnSnap);
		assertEquals(str(R.string.sdcard_unavaible), toast());
		// Clearing the toasts makes the next assertion prove that record raised its own toast,
		// rather than reading the earlier one again.
		ShadowToast.reset();
		click(live, R.id.btnRecord);
		assertEquals(str(R.string.sdcard_unavaible), toast());
		c2.pause().stop().destroy();
	}

	@Test
	public void savedRecordingsAndSnapshotsShowInTheMenusLists() throws Exception {
		startPlatform(0);
		AcLiveList0 tabs = openGroup(0);
		ActivityController<AcLive> c = openLive(tabs, AcLive.class, 0); // Bus 101
		AcLive live = c.get();
		waitFor(() -> live.mPlayerCore[0].GetPlayerState() == 1);
		click(live, R.id.btnSnap);
		// Recording starts on view 1, channel 1. Channel 2 then plays in view 2 and is recorded
		// there, and leaving the screen ends with one CH01 and one CH02 file.
		click(live, R.id.btnRecord);
		tap(live, R.id.imageview1);
		click(live, R.id.channel_2);
		waitFor(() -> live.mPlayerCore[1].GetPlayerState() == 1);
		click(live, R.id.btnRecord);
		click(live, R.id.btnBack);
		c.pause().stop().destroy();
		for (int i = 0; i < 3; i++) { // up to the top, then to the menu
			tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			shadowOf(Looper.getMainLooper()).idle();
		}
		AcMainMenu menu = next(tabs, AcMainMenu.class);
		// Menu row 1 opens the video list; row 2 opens the image list.
		shadowOf((ListView) menu.findViewById(R.id.lv)).performItemClick(1);
		AcMediaList videos = next(menu, AcMediaList.class);
		List<String> names = names(videos);
		assertEquals(2, names.size());
		// The list is ordered by path, so CH01 comes before CH02.
		assertTrue(names.get(0), names.get(0).startsWith("Bus 101_CH01_") && names.get(1).startsWith("Bus 101_CH02_"));
		shadowOf((ListView) videos.findViewById(R.id.list)).performItemClick(0);
		AcVideoDetail detail = next(videos, AcVideoDetail.class);
		String info = text(detail, R.id.tvInfo);
		assertTrue(info, info.startsWith(str(R.string.file_name) + ":" + names.get(0) + "\n" + str(R.string.date) + ":2"));
		assertTrue(info, info.endsWith("\n" + str(R.string.directory) + ":" + names.get(0)));
		click(detail, R.id.btnDelete);
		// After a delete, the detail page shows the next file.
		assertTrue(text(detail, R.id.tvInfo).startsWith(str(R.string.file_name) + ":" + names.get(1) + "\n"));
		click(detail, R.id.btnBack);
		// Back from the detail page starts a new AcMediaList, which no longer lists the deleted
		// file.
		videos = next(detail, AcMediaList.class);
		assertEquals(names.subList(1, 2), names(videos));

		videos.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		menu = next(videos, AcMainMenu.class);
		shadowOf((ListView) menu.findViewById(R.id.lv)).performItemClick(2);
		names = names(next(menu, AcMediaList.class));
		assertEquals(1, names.size());
		assertTrue(names.get(0), names.get(0).startsWith("Bus 101_CH01_") && names.get(0).endsWith(".jpg"));
	}

	@Test
	public void recordingsListInPathOrderAndDeleteShowsTheNextOne() throws Exception {
		// No login happens in this test, so the directories are set up from the empty address and
		// user left by setUpApp.
		Config.InitUserDir(StreamData.ServerAddress, StreamData.UserName, "");
		// The files cover an upper-case extension, a file in a subfolder, and a jpg that the video
		// list must leave out.
		for (String name : new String[] { "b.mp4", "sub/d.mp4", "a.mp4", "c.MP4", "x.jpg" }) {
			File f = new File(Config.UserVideoDir + name);
			f.getParentFile().mkdirs();
			f.createNewFile();
		}
		AcMediaList videos = Robolectric.buildActivity(AcMediaList.class,
				new Intent().putExtra("isImage", false)).setup().get();
		// The extension match ignores case and includes subfolders, and the names are ordered by
		// path: c.MP4 comes before sub/d.mp4.
		assertEquals(List.of("a.mp4", "b.mp4", "c.MP4", "d.mp4"), names(videos));
		// Row 2 is c.MP4.
		shadowOf((ListView) videos.findViewById(R.id.list)).performItemClick(2);
		AcVideoDetail detail = next(videos, AcVideoDetail.class);
		click(detail, R.id.btnDelete); // c: d moves up to its place
		assertTrue(text(detail, R.id.tvInfo).endsWith(":sub/d.mp4"));
		click(detail, R.id.btnDelete); // d was last: back to the first
		assertTrue(text(detail, R.id.tvInfo).endsWith(":a.mp4"));
		click(detail, R.id.btnDelete);
		// The last two deletes empty the list, and the delete button is then hidden.
		click(detail, R.id.btnDelete);
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.btnDelete).getVisibility());
		// Deleting videos never touches the jpg in the same folder.
		assertEquals(List.of(Config.UserVideoDir + "x.jpg"), LocalFile.GetMatchExtFiles(Config.UserVideoDir, "jpg"));
		assertEquals(List.of(), LocalFile.GetMatchExtFiles(Config.UserVideoDir, "mp4"));
	}

	@Test
	public void addsTheWatchedDeviceToTheFavourites() throws Exception {
		startPlatform(0);
		AcLiveList0 tabs = openGroup(1);
		ActivityController<AcLive> c = openLive(tabs, AcLive.class, 0); // Truck A7
		click(c.get(), R.id.btnSave);
		assertEquals(str(R.string.add_favorite), toast());
		c.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		c.pause().stop().destroy();
		// The favourite is stored in a file named from the address, user and password, under the
		// key made of the device's group path; the value holds the id and the ###-joined route.
		assertEquals("SZ0004@Shenzhen Fleet###Trucks###Truck A7@true", Utility.ReadLocal(tabs,
				Utility.ToFileName("127.0.0.1", "admin", "123456"), "Shenzhen Fleet/Trucks/Truck A7"));
	}

	@Test
	public void favouritesTabListsEditsAndDeletes() throws Exception {
		startPlatform(0);
		AcLiveList0 tabs = openGroup(1); // Trucks
		for (int row = 0; row < 2; row++) {
			// Each pass returns to the live tab first, because the favourites tab replaced the
			// list page at the end of the previous pass.
			click(tabs, R.id.tvLive);
			ActivityController<AcLiveWithoutPTZ> c = openLive(tabs, AcLiveWithoutPTZ.class, row);
			click(c.get(), R.id.btnSave);
			c.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			c.pause().stop().destroy();
			click(tabs, R.id.tvFavorite);
		}
		AcFavorite fav = (AcFavorite) page(tabs);
		List<String> names = names(fav);
		// Sorted because the test does not rely on the order of the favourites.
		Collections.sort(names);
		assertEquals(List.of("Truck A7", "Truck B3"), names);

		click(fav, R.id.btnEdit);
		assertEquals(str(R.string.finish), text(fav, R.id.btnEdit));
		ListView lv = (ListView) fav.findViewById(R.id.list);
		// The row is found by its name, since the list order is not fixed.
		View row = lv.getAdapter().getView(names(fav).indexOf("Truck A7"), null, lv);
		click(row.findViewById(R.id.btnDelete));
		assertEquals(List.of("Truck B3"), names(fav));
		String file = Utility.ToFileName("127.0.0.1", "admin", "123456");
		// Deleting the row also removes the stored entry, while the other favourite stays.
		assertEquals(null, Utility.ReadLocal(fav, file, "Shenzhen Fleet/Trucks/Truck A7"));
		assertNotNull(Utility.ReadLocal(fav, file, "Shenzhen Fleet/Trucks/Truck B3"));
		// In edit mode every row shows its delete button; Finish hides them again.
		assertEquals(View.VISIBLE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.btnDelete).getVisibility());
		click(fav, R.id.btnEdit);
		assertEquals(str(R.string.edit), text(fav, R.id.btnEdit));
		assertEquals(View.GONE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.btnDelete).getVisibility());

		// From the favourites tab, one back reaches the main menu.
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		next(tabs, AcMainMenu.class);
	}

	private static List<String> names(Activity a) {
		ListView lv = (ListView) a.findViewById(R.id.list);
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			r.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tvName)).getText().toString());
		}
		return r;
	}

	private static int bg(Activity a, int id) {
		// The background's source resource id identifies which drawable a button shows.
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		// A single event at (10, 10) whose down time equals its event time.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
	}

	/**
	 * Down and up are sent without idling the looper between them.
	 */
	private static void tap(Activity a, int id) {
		touch(a.findViewById(id), MotionEvent.ACTION_DOWN);
		touch(a.findViewById(id), MotionEvent.ACTION_UP);
	}

	/** Logs in and opens the vehicle list at the group at groupRow under the top group. */
	private AcLiveList0 openGroup(int groupRow) throws Exception {
		AcMainMenu menu = login();
		AcLiveList0 tabs = openVehicleList(menu);
		// Row 0 opens the top group, then groupRow picks the group inside it.
		shadowOf(list(tabs)).performItemClick(0);
		shadowOf(list(tabs)).performItemClick(groupRow);
		return tabs;
	}

	private static ListView list(AcLiveList0 tabs) {
		return (ListView) page(tabs).findViewById(R.id.lvLive);
	}

	/** Taps the device at row of the open group, with the PTZ setting that picks cls. */
	private <T extends Activity> ActivityController<T> openLive(AcLiveList0 tabs, Class<T> cls, int row) {
		// The list reads this flag when a device row is clicked to choose which screen to start,
		// and the assertion checks that it chose cls.
		CommonData.g_bEnablePTZ = cls == AcLive.class;
		shadowOf(list(tabs)).performItemClick(row);
		Intent intent = shadowOf(tabs).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// The controller is returned so that tests can pause, stop and destroy the screen
		// themselves.
		return Robolectric.buildActivity(cls, intent).setup();
	}

	private static PlayerCore[] players(Activity live) {
		// Read through reflection because live is typed only as Activity here; both screen classes
		// have a field named mPlayerCore.
		return ReflectionHelpers.getField(live, "mPlayerCore");
	}
}
