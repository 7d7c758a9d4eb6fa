/*
 * Searches a vehicle's recordings on the test platform and plays one, reaching the search screen
 * either from main menu row 3 or through the Vod tab of the vehicle list. The search helper calls
 * the date and time callbacks directly, sets the spinners, presses Search and waits until the
 * searching dialog closes. The rows helper then flattens the result list into one string, so a
 * whole result is compared at once. Lines edited into the platform data set up the edge cases: a
 * group without devices, a recording that crosses midnight, and a search that fails once the
 * platform stops.
 */
package com.ixveDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennera.sipfortongli.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class RemotePlayTest extends AppTestBase {

	/** Main menu row 3, then Shenzhen Fleet, the group row and the device row. */
	private VideoSearch videoSearch(int group, int device) throws Exception {
		startPlatform(0);
		AcMainMenu menu = login();
		shadowOf((ListView) menu.findViewById(R.id.lv)).performItemClick(3);
		AcLiveList list = next(menu, AcLiveList.class);
		assertEquals(str(R.string.Remote), text(list, R.id.tvListTitle));
		ListView lv = (ListView) list.findViewById(R.id.lvLive);
		shadowOf(lv).performItemClick(0);
		shadowOf(lv).performItemClick(group);
		shadowOf(lv).performItemClick(device);
		return next(list, VideoSearch.class);
	}

	/** Picks 2026-12-day, the times, channel and type spinner positions, and presses Search. */
	private void search(VideoSearch vs, int day, int channel, int type, int h1, int m1, int h2, int m2)
			throws Exception {
		// The date callback takes a zero-based month, so 11 is December; calling the callbacks
		// directly skips opening the picker dialogs.
		vs.new DateCallBack().onDateSet(null, 2026, 11, day);
		vs.new TimeCallBack((Button) vs.findViewById(R.id.btnStart)).onTimeSet(null, h1, m1);
		vs.new TimeCallBack((Button) vs.findViewById(R.id.btnEnd)).onTimeSet(null, h2, m2);
		((Spinner) vs.findViewById(R.id.spChannel)).setSelection(channel);
		((Spinner) vs.findViewById(R.id.spVideoType)).setSelection(type);
		// Toasts are cleared so that afterwards toast() returns only what this search showed.
		ShadowToast.reset();
		click(vs, R.id.btnSearch);
		// The latest dialog right after Search is the searching dialog; the background search is
		// done once it hides.
		Dialog searching = ShadowDialog.getLatestDialog();
		waitFor(() -> !searching.isShowing());
	}

	/** Range, channel and size of each listed file, and whether it has the alarm icon. */
	private static String rows(VideoSearch vs) {
		ListView lv = (ListView) vs.findViewById(R.id.lvResult);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			// The row icon is identified by the resource it was created from; only the alarm icon
			// adds the word alarm to the row.
			int icon = shadowOf(((ImageView) row.findViewById(R.id.imgClock)).getDrawable()).getCreatedFromResId();
			b.append(((TextView) row.findViewById(R.id.tvRange)).getText()).append(' ')
					.append(((TextView) row.findViewById(R.id.tvCount)).getText()).append(' ')
					.append(((TextView) row.findViewById(R.id.tvSize)).getText())
					.append(icon == R.drawable.alarm_icon ? "alarm" : "").append(';');
		}
		return b.toString();
	}

	@Test
	public void searchesAVehiclesRecordingsAndPlaysOne() throws Exception {
		VideoSearch vs = videoSearch(0, 0); // Bus 101
		search(vs, 15, 1, 0, 9, 0, 14, 0); // channel 2, all types

		// Both channel-2 files in the 9:00 to 14:00 window come back, and the first is marked as
		// an alarm recording.
		assertEquals("09:20:05 - 09:21:35 CH02 5.50 M alarm;13:00:00 - 13:30:00 CH02 109.87 M ;", rows(vs));
		assertEquals("2", text(vs, R.id.tvCount));
		View panel = vs.findViewById(R.id.layout_searchsettings);
		// The settings panel is hidden after a search; its toggle shows and hides it, and the
		// label follows.
		assertEquals(View.GONE, panel.getVisibility());
		click(vs, R.id.searchSettingsVisibility);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(str(R.string.searchHide), text(vs, R.id.searchSettingsVisibility));
		click(vs, R.id.searchSettingsVisibility);
		assertEquals(View.GONE, panel.getVisibility());

		ListView files = (ListView) vs.findViewById(R.id.lvResult);
		shadowOf(files).performItemClick(0);
		VodPreview play = next(vs, VodPreview.class);
		assertEquals("SZ0001_CH02_20261215092005_T6.h264", text(play, R.id.tvTitle));
		// The play time is the recording's length: 09:20:05 to 09:21:35 is 90 seconds, shown as
		// 1:30.
		assertEquals("1:30", text(play, R.id.vodtime));
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // its state poll
			return text(play, R.id.tvState).equals(str(R.string.playing));
		});
		click(play, R.id.btnBack);
		assertTrue(play.isFinishing());
		// Hands the preview's cancelled result back to the search screen, as its closing would;
		// the played row's range then turns cyan.
		shadowOf(vs).receiveResult(shadowOf(vs).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		TextView range = (TextView) files.getAdapter().getView(0, null, files).findViewById(R.id.tvRange);
		assertEquals(Color.CYAN, range.getCurrentTextColor());
	}

	@Test
	public void theVodTabBrowsesTheGroupsAndOpensTheSearchForADevice() throws Exception {
		// Adds a Vans group with no devices under the fleet.
		editData("group|Trucks|Shenzhen Fleet", "group|Trucks|Shenzhen Fleet\ngroup|Vans|Shenzhen Fleet");
		startPlatform(0);
		AcMainMenu menu = login();
		AcLiveList0 tabs = openVehicleList(menu);
		click(tabs, R.id.tvVod);
		AcRemotePlayList vod = (AcRemotePlayList) page(tabs);
		ListView lv = (ListView) vod.findViewById(R.id.lvLive);
		assertEquals("Shenzhen Fleet,", names(lv));
		shadowOf(lv).performItemClick(0);
		assertEquals("Buses,Trucks,Vans,", names(lv));
		shadowOf(lv).performItemClick(2); // a group without devices
		// Back from the empty group returns to the group list, so row 1 then opens Trucks.
		click(vod, R.id.btnLiveBack);
		shadowOf(lv).performItemClick(1);
		assertEquals("Truck A7,Truck B3,", names(lv));
		shadowOf(lv).performItemClick(0);
		VideoSearch vs = next(vod, VideoSearch.class);
		// The search screen's address joins the platform address and the device id with *@*, and
		// the channel spinner offers 8 channels for this truck.
		assertEquals("127.0.0.1*@*SZ0004", vs.Address);
		assertEquals(8, ((Spinner) vs.findViewById(R.id.spChannel)).getCount());

		// Each Back climbs one level, to the groups, then the fleet, then out to the main menu,
		// which finishes the Vod page.
		click(vod, R.id.btnLiveBack);
		assertEquals("Buses,Trucks,Vans,", names(lv));
		click(vod, R.id.btnLiveBack);
		assertEquals("Shenzhen Fleet,", names(lv));
		click(vod, R.id.btnLiveBack);
		next(vod, AcMainMenu.class);
		assertTrue(vod.isFinishing());
	}

	@Test
	public void theSearchKeepsToTypeAndDateAndClearsTheListWhenTheSearchFails() throws Exception {
		String last = "SZ0004_CH08_20261215233000_T0.h264";
		// Adds two records after the truck's last one: one that ends after midnight and one of
		// another type; 1048576 bytes is 1024 × 1024, shown as 1.00 M.
		editData(last, last + "\nrecord|SZ0004|7|0|2026-12-31|23:50:00|00:10:00|1048576|SZ0004_month_end.h264"
				+ "\nrecord|SZ0004|7|2|2026-12-31|23:52:00|23:53:00|1048576|SZ0004_alarm.h264");
		VideoSearch vs = videoSearch(1, 0); // Truck A7
		// scheduled only, on the last day of the month: a recording that runs into the next year
		search(vs, 31, 7, 1, 23, 0, 23, 59);
		// Only the record of the chosen type is listed.
		assertEquals("23:50:00 - 00:10:00 CH08 1.00 M ;", rows(vs));
		shadowOf((ListView) vs.findViewById(R.id.lvResult)).performItemClick(0);
		VodPreview play = next(vs, VodPreview.class);
		// The play time wraps past midnight: 23:50:00 to 00:10:00 is 20 minutes, shown as 20:00.
		assertEquals("20:00", text(play, R.id.vodtime));
		click(play, R.id.btnBack);

		// A start equal to the end is refused at once with the time error, without a search being
		// sent.
		vs.new TimeCallBack((Button) vs.findViewById(R.id.btnStart)).onTimeSet(null, 23, 59);
		click(vs, R.id.btnSearch);
		assertEquals(str(R.string.error_time), toast());

		// With the platform stopped the search fails, and the earlier rows and count are cleared.
		server.stop();
		search(vs, 31, 7, 1, 23, 0, 23, 59);
		assertEquals(str(R.string.error_video), toast());
		assertEquals("", rows(vs));
		assertEquals("0", text(vs, R.id.tvCount));
	}

	/** The names on a device list's rows (also DeviceSearchTest's). */
	static String names(ListView lv) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			b.append(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tvCaption)).getText()).append(',');
		}
		return b.toString();
	}
}
