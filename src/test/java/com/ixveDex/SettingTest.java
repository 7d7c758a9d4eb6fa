/*
 * Exercises the settings screen reached from main menu row 5: the map provider choice, the alarm
 * switch with its once or recycle mode, map rectifying, and the track server address and port.
 * Values are stored with Save and must come back when the screen is opened again. The saved track
 * server is then used by the track search reached from menu row 4. The Google choice depends on
 * which Play packages the shadow package manager reports, so those tests register or remove
 * packages before building the screen.
 */
package com.ixveDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.fennera.sipfortongli.R;
import com.widget.Option;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class SettingTest extends AppTestBase {

	private static boolean checked(AcSetting s, int id) {
		return ((CompoundButton) s.findViewById(id)).isChecked();
	}

	private static boolean enabled(AcSetting s, int id) {
		return s.findViewById(id).isEnabled();
	}

	private AcSetting open(AcMainMenu menu) {
		shadowOf((ListView) menu.findViewById(R.id.lv)).performItemClick(5);
		return next(menu, AcSetting.class);
	}

	@Test
	public void settingsAreSavedAndBackWhenTheScreenReopens() throws Exception {
		startPlatform(0);
		AcSetting s = open(login());
		// the defaults: Gaode, no alarm (its type off, once), no rectifying, no track server
		assertTrue(checked(s, R.id.cbGaode));
		assertFalse(checked(s, R.id.cbAlarm));
		// The alarm mode buttons stay disabled until the alarm box is ticked, although Once is
		// already selected.
		assertFalse(enabled(s, R.id.rbOnce) || enabled(s, R.id.rbRecycle));
		assertTrue(checked(s, R.id.rbOnce));
		assertFalse(checked(s, R.id.cbRectifyingMap));
		assertEquals("", text(s, R.id.addreass) + text(s, R.id.port));

		s.findViewById(R.id.cbAlarm).performClick();
		assertTrue(enabled(s, R.id.rbOnce) && enabled(s, R.id.rbRecycle));
		s.findViewById(R.id.rbRecycle).performClick();
		s.findViewById(R.id.cbRectifyingMap).performClick();
		// Without Play packages installed, picking Google only shows a tip and Gaode stays
		// selected.
		s.findViewById(R.id.cbGoogle).performClick();
		assertEquals(str(R.string.google_play_tips), toast());
		assertTrue(checked(s, R.id.cbGaode));
		text(s, R.id.addreass, "127.0.0.1");
		// A port beyond the int range is refused on Save with the port message; 6001 is then
		// accepted.
		text(s, R.id.port, "99999999999");
		click(s, R.id.btnSave);
		assertEquals(str(R.string.enter_server_port), toast());
		text(s, R.id.port, "6001");
		click(s, R.id.btnSave);
		assertEquals(str(R.string.modify_success), toast());
		click(s, R.id.btnBack);

		AcSetting again = open(next(s, AcMainMenu.class));
		assertTrue(checked(again, R.id.cbAlarm));
		assertTrue(enabled(again, R.id.rbRecycle) && checked(again, R.id.rbRecycle));
		assertTrue(checked(again, R.id.cbRectifyingMap));
		assertTrue(checked(again, R.id.cbGaode));
		assertEquals("127.0.0.1", text(again, R.id.addreass));
		assertEquals("6001", text(again, R.id.port));
		// The recycle mode is stored as alarm type 2.
		assertEquals(2, Option.Read(again).AlarmType);
	}

	@Test
	public void trackSearchUsesTheSavedTrackServer() throws Exception {
		startPlatform(0);
		AcSetting s = open(login());
		text(s, R.id.addreass, "127.0.0.1");
		// Pointing the track server at the test platform's own port lets the search below get an
		// answer.
		text(s, R.id.port, String.valueOf(server.port()));
		click(s, R.id.btnSave);
		click(s, R.id.btnBack);
		AcMainMenu menu = next(s, AcMainMenu.class);
		shadowOf((ListView) menu.findViewById(R.id.lv)).performItemClick(4);
		AcLiveList list = next(menu, AcLiveList.class);
		// Fleet, then first group, then first vehicle opens the track search.
		for (int row : new int[] { 0, 0, 0 }) {
			shadowOf((ListView) list.findViewById(R.id.lvLive)).performItemClick(row);
		}
		AcTrackSearch search = next(list, AcTrackSearch.class);
		click(search, R.id.btnDate);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month 11 is December in the zero-based picker; pressing the positive button delivers the
		// chosen value to the screen as a user would.
		date.updateDate(2026, 11, 15);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(search, R.id.btnEnd);
		TimePickerDialog end = (TimePickerDialog) ShadowDialog.getLatestDialog();
		end.updateTime(23, 59);
		end.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(search, R.id.btnSearch);
		// The track map starts only after the background search answers, so the test waits for it.
		waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
		assertEquals(AcTrackMap.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
	}

	/** Google is offered as chosen only where the Play Store is, and only when saved. */
	@Test
	public void googleChoiceComesBackWhereThePlayStoreIs() throws Exception {
		// Both the Play services and the Play Store packages are registered; no login is needed
		// because the screen is built directly.
		for (String name : new String[] { "com.google.android.gms", "com.android.vending" }) {
			PackageInfo p = new PackageInfo();
			p.packageName = name;
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
		}
		AcSetting s = Robolectric.buildActivity(AcSetting.class).setup().get();
		assertTrue(checked(s, R.id.cbGaode));
		s.findViewById(R.id.cbGoogle).performClick();
		click(s, R.id.btnSave);
		// Saving with Google picked stores isGaode as false, and a newly built screen shows Google
		// ticked.
		assertFalse(Option.Read(s).isGaode);
		assertTrue(checked(Robolectric.buildActivity(AcSetting.class).setup().get(), R.id.cbGoogle));
		// With the Play Store package removed but Play services still installed, a new screen
		// shows Gaode again even though Google is saved.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.android.vending");
		assertTrue(checked(Robolectric.buildActivity(AcSetting.class).setup().get(), R.id.cbGaode));
	}
}
