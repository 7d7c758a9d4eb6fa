/*
 * Robolectric tests of track playback. trackSearch drives the app from login through Settings and
 * the live list to one device's search screen. search enters the times and waits for the query to
 * finish. Each test then checks the points left in AcTrackSearch.arryInfo and what the map screen
 * draws. summerTime and restoreZone swap the default zone around every test, so the local times
 * entered map to fixed UTC times on the server.
 */
package com.ixveDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;

import com.amap.mapapi.map.MapView;
import com.fennera.sipfortongli.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.widget.TrackInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

public class TrackTest extends AppTestBase {
	private TimeZone zone;

	@Before
	public void summerTime() {
		// Saved first so restoreZone can put it back; without that, later tests in the same JVM
		// would keep this zone.
		zone = TimeZone.getDefault();
		// on summer time (UTC+11) in December: 11:00 there is 00:00 UTC
		TimeZone.setDefault(TimeZone.getTimeZone("Australia/Sydney"));
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** Points the track server at the stand-in in Settings, then opens the track search for a device. */
	private AcTrackSearch trackSearch(boolean google, int group, int device) throws Exception {
		startPlatform(0);
		AcMainMenu menu = login();
		if (google) {
			PackageInfo gms = new PackageInfo();
			gms.packageName = "com.google.android.gms";
			// Registers a package with that name in Robolectric's package manager, so a check by
			// the app for Google Play services finds it installed.
			shadowOf(menu.getPackageManager()).installPackage(gms);
		}
		shadowOf((ListView) menu.findViewById(R.id.lv)).performItemClick(5);
		AcSetting set = next(menu, AcSetting.class);
		((RadioButton) set.findViewById(google ? R.id.cbGoogle : R.id.cbGaode)).setChecked(true);
		text(set, R.id.addreass, "127.0.0.1");
		text(set, R.id.port, String.valueOf(server.port()));
		click(set, R.id.btnSave);
		click(set, R.id.btnBack);
		menu = next(set, AcMainMenu.class);
		shadowOf((ListView) menu.findViewById(R.id.lv)).performItemClick(4);
		AcLiveList list = next(menu, AcLiveList.class);
		ListView lv = (ListView) list.findViewById(R.id.lvLive);
		// Each index is a row position in lvLive as the list stands at the moment of that click.
		shadowOf(lv).performItemClick(0);
		shadowOf(lv).performItemClick(group);
		shadowOf(lv).performItemClick(device);
		return next(list, AcTrackSearch.class);
	}

	/** Picks 2026-12-15 and the times (local), presses Search and waits for its end. */
	private void search(AcTrackSearch ts, int h1, int m1, int h2, int m2) throws Exception {
		// Picker months start at 0, so 11 is December.
		ts.new DateCallBack().onDateSet(null, 2026, 11, 15);
		// So a search from 11:00 to 12:10 local asks the server for 00:00 to 01:10 UTC.
		ts.new TimeCallBack((Button) ts.findViewById(R.id.btnStart)).onTimeSet(null, h1, m1);
		ts.new TimeCallBack((Button) ts.findViewById(R.id.btnEnd)).onTimeSet(null, h2, m2);
		ShadowToast.reset();
		click(ts, R.id.btnSearch);
		// Taken right after the click, while the progress dialog is still the latest one; its
		// hiding marks the end of the query.
		Dialog searching = ShadowDialog.getLatestDialog();
		waitFor(() -> !searching.isShowing());
	}

	@Test
	public void playsBackAVehiclesTrackOnTheMap() throws Exception {
		AcTrackSearch ts = trackSearch(false, 0, 0); // Bus 101
		search(ts, 11, 0, 12, 10);
		AcTrackMap map = next(ts, AcTrackMap.class);

		TrackInfo[] track = AcTrackSearch.arryInfo;
		assertEquals(36, track.length);
		assertEquals(22533432, track[35].getLatitude());
		assertEquals(113930533, track[35].getLongitude());
		MapView mv = (MapView) map.findViewById(R.id.mapView);
		waitFor(() -> mv.getOverlays().size() == 1);
		assertEquals(22543096, mv.getMapCenter().getLatitudeE6());
		assertEquals(114057985, mv.getMapCenter().getLongitudeE6());
		// the red line: 35 segments from the first point to the last
		float[][] line = new float[1][];
		mv.draw(new Canvas() {
			@Override
			public void drawLines(float[] pts, Paint paint) {
				assertEquals(Color.RED, paint.getColor());
				line[0] = pts;
			}
		});
		// drawLines takes four floats per segment (x0, y0, x1, y1), so 36 points give 35 segments
		// and 140 floats, and the last segment ends at floats 138 and 139.
		assertEquals(35, line[0].length / 4);
		Point first = mv.getProjection().toPixels(track[0].getGps(), null);
		Point last = mv.getProjection().toPixels(track[35].getGps(), null);
		assertEquals(first.x + "," + first.y + " " + last.x + "," + last.y, (int) line[0][0] + "," + (int) line[0][1]
				+ " " + (int) line[0][138] + "," + (int) line[0][139]);
		click(map, R.id.btnBack);
		assertTrue(map.isFinishing());
	}

	@Test
	public void keepsToTheDeviceAndRangeAndSignsTheHemispheres() throws Exception {
		// Adds three SZ0005 rows ahead of the SZ0004 one. The rows at 00:30 and 00:40 UTC fall
		// inside the 00:00 to 01:10 UTC search and the one at 01:30 does not, so two points come
		// back.
		editData("track|SZ0004|2026-12-15 02:00:00|", "track|SZ0005|2026-12-15 00:30:00|-33.8731|-70.6512\n"
				+ "track|SZ0005|2026-12-15 00:40:00|51.5|-0.25\ntrack|SZ0005|2026-12-15 01:30:00|1|1\n"
				+ "track|SZ0004|2026-12-15 02:00:00|");
		AcTrackSearch ts = trackSearch(true, 1, 1); // Truck B3, on Google maps
		search(ts, 11, 0, 12, 10);
		AcTrackGoogleMap map = next(ts, AcTrackGoogleMap.class);
		TrackInfo[] track = AcTrackSearch.arryInfo;
		assertEquals(2, track.length);
		// South and west come back negative, in millionths of a degree: -33.8731 becomes
		// -33873100.
		assertEquals(-33873100, track[0].getLatitude());
		assertEquals(-70651200, track[0].getLongitude());
		assertEquals(51500000, track[1].getLatitude());
		assertEquals(-250000, track[1].getLongitude());
		GoogleMap google = ((MapFragment) map.getFragmentManager().findFragmentById(R.id.map)).getMap();
		assertEquals("[lat/lng: (-33.8731,-70.6512), lat/lng: (51.5,-0.25)]",
				google.getPolylines().get(0).getPoints().toString());

		// Start is now after end; the toast is read right after the click, with no wait.
		ts.new TimeCallBack((Button) ts.findViewById(R.id.btnStart)).onTimeSet(null, 12, 10);
		ts.new TimeCallBack((Button) ts.findViewById(R.id.btnEnd)).onTimeSet(null, 11, 0);
		click(ts, R.id.btnSearch);
		assertEquals(str(R.string.error_time), toast());
		// 13:00 to 14:00 local is 02:00 to 03:00 UTC, where the only row belongs to SZ0004 and not
		// to this device.
		search(ts, 13, 0, 14, 0);
		assertEquals(str(R.string.not_found_record), toast());
	}
}
