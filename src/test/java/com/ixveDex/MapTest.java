/*
 * Drives the fleet map and the single-vehicle map on both map providers, reached through the Live
 * tab list. It checks markers, their popups, the satellite switch, the hand-off to live video and
 * the refresh that follows a position change on the test platform. Shared helpers open list rows,
 * press a row's map button, tap a map point and run the checks both providers share, so each test
 * differs mainly in which provider the settings or options select. The Google maps appear only
 * once a Play services package is registered with the shadow package manager. Several checks
 * advance the main looper clock so timed refreshes can run.
 */
package com.ixveDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.OverlayItem;
import com.amap.mapapi.map.MapView;
import com.fennera.sipfortongli.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.widget.Option;
import com.widget.OptionInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

public class MapTest extends AppTestBase {
	/**
	 * The last two fields of a device record are its latitude and longitude; the moved copy is
	 * written over the original to make the marker move.
	 */
	private static final String BUS_102 = "device|SZ0002|Bus 102|Buses|4|1|22.533312|113.930413";
	private static final String BUS_102_MOVED = "device|SZ0002|Bus 102|Buses|4|1|22.601234|113.951234";

	/**
	 * Registers a package under the Play services name with Robolectric's package manager, so the
	 * app finds Play services installed.
	 */
	private static void installPlayServices() {
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
	}

	/** Settings (menu row 5): picks the Google map, saves and goes back to the menu. */
	private AcMainMenu chooseGoogle(AcMainMenu menu) {
		shadowOf((ListView) menu.findViewById(R.id.lv)).performItemClick(5);
		AcSetting setting = next(menu, AcSetting.class);
		setting.findViewById(R.id.cbGoogle).performClick();
		click(setting, R.id.btnSave);
		click(setting, R.id.btnBack);
		return next(setting, AcMainMenu.class);
	}

	/** Menu row 0, then the given rows of the Live tab's list (groups open one level down). */
	private AcLiveList0 openList(AcMainMenu menu, int... rows) {
		return openRows(openVehicleList(menu), rows);
	}

	private static AcLiveList0 openRows(AcLiveList0 tabs, int... rows) {
		// Runs pending main-looper tasks first so the list page exists before its rows are
		// clicked; each click opens one level, so rows 0 then 1 open the fleet's second group.
		shadowOf(Looper.getMainLooper()).idle();
		for (int row : rows) {
			shadowOf((ListView) page(tabs).findViewById(R.id.lvLive))
					.performItemClick(row);
		}
		return tabs;
	}

	/** The map button of a row of the open list; returns the screen it starts. */
	private <T extends Activity> T rowMap(AcLiveList0 tabs, int row, Class<T> cls) {
		AcLiveList list = (AcLiveList) page(tabs);
		ListView lv = (ListView) list.findViewById(R.id.lvLive);
		// A Robolectric ListView lays out no row views by itself; populateItems creates them so
		// getChildAt can reach the row's map button.
		shadowOf(lv).populateItems();
		click(lv.getChildAt(row).findViewById(R.id.btnMap));
		return next(list, cls);
	}

	/** The live screen the map asked for shows the vehicle; then it is closed. */
	private void assertLive(Activity map, String alias) {
		// Takes the intent the map started and builds the live screen from it, to check the title
		// it shows.
		Intent intent = shadowOf(map).getNextStartedActivity();
		assertEquals(AcLive.class.getName(), intent.getComponent().getClassName());
		assertEquals("map", intent.getStringExtra("parent"));
		ActivityController<AcLive> live = Robolectric.buildActivity(AcLive.class, intent).setup();
		assertEquals(alias, text(live.get(), R.id.tvTitle));
		// Drives the live screen to destroyed so it is not left running while the test continues.
		live.pause().stop().destroy();
	}

	private static void tap(View v, Point p) {
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point, 50 ms apart, form a tap; idling afterwards runs what
		// the map posted in response.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The satellite switch flips the view and its label; a position changed on the platform moves
	 * the marker at a refresh; Back goes to the menu.
	 */
	private void switchesMovesAndGoesBack(Activity map, Callable<Boolean> satellite, Callable<Boolean> moved)
			throws Exception {
		CheckBox sw = (CheckBox) map.findViewById(R.id.btnSwitchover);
		// The first click turns satellite on, after which the label names the general view it
		// would switch back to; the second click reverses both.
		for (boolean on : new boolean[] { true, false }) {
			sw.performClick();
			assertEquals(on, satellite.call());
			assertEquals(str(on ? R.string.General_view : R.string.Satellite_view), sw.getText().toString());
		}
		editData(BUS_102, BUS_102_MOVED);
		// Each round advances the clock by a second so the map's timed refresh can run and read
		// the edited position; waitFor repeats until the marker has moved.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return moved.call();
		});
		click(map, R.id.btnBack);
		// Back must start the main menu and finish the map.
		assertEquals(AcMainMenu.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
		assertTrue(map.isFinishing());
	}

	/** A vehicle's map shows its name and position; Play opens its live video, Exit closes the map. */
	private void showsPlaysAndExits(Activity map, String alias, String lat, String lon) {
		// The address line joins the place label and the alias with a colon; the location puts
		// latitude and longitude on two lines.
		assertEquals(str(R.string.place_address) + ":" + alias, text(map, R.id.tvAddress));
		assertEquals(str(R.string.lat) + ":" + lat + "\n" + str(R.string.lon) + ":" + lon, text(map, R.id.tvLocation));
		click(map, R.id.btnPlay);
		assertLive(map, alias);
		click(map, R.id.btnExit);
		// Advances a second so a delayed finish after Exit has run before isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(map.isFinishing());
	}

	@Test
	public void fleetMapOnGaodeShowsMovesAndOpensTheVehicles() throws Exception {
		startPlatform(0);
		AcLiveList0 tabs = openList(login());
		click(tabs, R.id.tvMap);
		AcBigMap map = (AcBigMap) page(tabs);
		MapView mv = (MapView) map.findViewById(R.id.mapView);
		assertTrue(mv.getOverlays().isEmpty()); // none at the top level
		click(tabs, R.id.tvLive);
		click(openRows(tabs, 0), R.id.tvMap); // the kept map page, now inside a group
		assertEquals(map, page(tabs));
		// With the fleet row open, one overlay holds all five vehicles in list order; item 4 is
		// the last truck, at 22720874 microdegrees, that is 22.720874 degrees.
		IntestingLocations layer = (IntestingLocations) mv.getOverlays().get(0);
		assertEquals(5, layer.size());
		assertEquals("Truck B3", layer.getItem(4).getTitle());
		assertEquals(22720874, layer.getItem(4).getPoint().getLatitudeE6());
		assertEquals(114246902, layer.getItem(4).getPoint().getLongitudeE6());

		// Taps the pixel the projection gives for Bus 102's point, which opens the popup for that
		// item.
		tap(mv, mv.getProjection().toPixels(layer.getItem(1).getPoint(), null));
		assertEquals(View.VISIBLE, mv.findViewWithTag("popView").getVisibility());
		assertEquals("Bus 102", text(map, R.id.tvTitle));
		// Only a prefix of the popup text is checked: the full latitude and the start of the
		// longitude.
		assertTrue(text(map, R.id.tvContent), text(map, R.id.tvContent).startsWith("22.533312,113.930"));
		click(map, R.id.btnGo);
		assertLive(map, "Bus 102");

		// The moved record puts Bus 102 at 22.601234, 113.951234, which the overlay item must
		// reach as 22601234 and 113951234 microdegrees.
		switchesMovesAndGoesBack(map, mv::isSatellite, () -> layer.getItem(1).getPoint().getLatitudeE6() == 22601234
				&& layer.getItem(1).getPoint().getLongitudeE6() == 113951234);
	}

	@Test
	public void fleetMapOnGaodeAddsVehiclesWhosePositionsComeLater() throws Exception {
		startPlatform(0);
		String[] devices = { BUS_102, "device|SZ0001|Bus 101|Buses|4|1|22.543096|114.057865",
				"device|SZ0003|Bus 215|Buses|8|0|22.548402|114.131531", "device|SZ0004|Truck A7|Trucks|8|1|22.555287|113.883619",
				"device|SZ0005|Truck B3|Trucks|4|1|22.720874|114.246902" };
		for (String d : devices) {
			// Cuts each record before its second-to-last bar and appends two empty fields, so
			// BUS_102 becomes the same device without a position.
			editData(d, d.substring(0, d.lastIndexOf('|', d.lastIndexOf('|') - 1)) + "||");
		}
		AcLiveList0 tabs = openList(login(), 0);
		click(tabs, R.id.tvMap);
		MapView mv = (MapView) page(tabs).findViewById(R.id.mapView);
		// With no vehicle positioned, the map has no overlay at all.
		assertTrue(mv.getOverlays().isEmpty());
		// Restoring one position lets the refresh create the overlay, holding only Bus 102 as item
		// 0.
		editData("device|SZ0002|Bus 102|Buses|4|1||", BUS_102);
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return !mv.getOverlays().isEmpty();
		});
		assertEquals("Bus 102", ((IntestingLocations) mv.getOverlays().get(0)).getItem(0).getTitle());
	}

	/** The centre the maps zoom to is the middle of the vehicles' box, whichever corner is first. */
	@Test
	public void mapCentreIsTheMiddleOfTheVehicles() {
		MapView mv = new MapView(RuntimeEnvironment.getApplication());
		mv.getController().setZoom(15);
		// The corners 22.5, 113.9 and 22.6, 114.1 degrees in microdegrees give a middle of 22.55,
		// 114.0; the checks allow 1000 microdegrees either way.
		GeoPoint c = MapUtils.GetCenterPoint(List.of(new OverlayItem(new GeoPoint(22500000, 113900000), "a", ""),
				new OverlayItem(new GeoPoint(22600000, 114100000), "b", "")), mv);
		assertEquals(22550000, c.getLatitudeE6(), 1000);
		assertEquals(114000000, c.getLongitudeE6(), 1000);
	}

	@Test
	public void fleetMapOnGoogleShowsMovesAndOpensTheVehicles() throws Exception {
		startPlatform(0);
		installPlayServices();
		AcLiveList0 tabs = openList(chooseGoogle(login()));
		click(tabs, R.id.tvMap);
		AcGoogleMap map = (AcGoogleMap) page(tabs);
		// Markers come from the fragment's GoogleMap in the same order as the Gaode overlay items,
		// so index 1 is again Bus 102 and index 4 Truck B3.
		GoogleMap gm = ((MapFragment) map.getFragmentManager().findFragmentById(R.id.map)).getMap();
		List<Marker> markers = gm.getMarkers();
		assertEquals(5, markers.size());
		assertEquals("Truck B3", markers.get(4).getTitle());
		assertEquals(22.720874, markers.get(4).getPosition().latitude, 1e-9);
		assertEquals(114.246902, markers.get(4).getPosition().longitude, 1e-9);

		// Showing Bus 102's info window fills the custom title and snippet views; here the snippet
		// keeps full precision.
		markers.get(1).showInfoWindow();
		assertEquals("Bus 102", text(map, R.id.title));
		assertEquals("22.533312,113.930413", text(map, R.id.snippet));
		// Clicking the view around the title acts as the info-window click that opens live video.
		click((View) map.findViewById(R.id.title).getParent());
		assertLive(map, "Bus 102");

		switchesMovesAndGoesBack(map, () -> gm.getMapType() == GoogleMap.MAP_TYPE_SATELLITE,
				() -> gm.getMarkers().get(1).getPosition().equals(new LatLng(22.601234, 113.951234)));
	}

	@Test
	public void vehicleMapOnGaodeShowsTheVehicleAndPlaysIt() throws Exception {
		startPlatform(0);
		AcLiveList0 tabs = openList(login(), 0, 0);
		// Fleet row, then the first group; its second vehicle is Bus 102.
		AcSmallMap map = rowMap(tabs, 1, AcSmallMap.class);
		MapView mv = (MapView) map.findViewById(R.id.mapView);
		OverlayItem item = ((IntestingLocations) mv.getOverlays().get(0)).getItem(0);
		assertEquals(22533312, item.getPoint().getLatitudeE6());
		assertEquals(113930413, item.getPoint().getLongitudeE6());
		showsPlaysAndExits(map, "Bus 102", "22.533312", "113.930413");
	}

	@Test
	public void vehicleMapOnGoogleShowsTheVehicleAndPlaysIt() throws Exception {
		startPlatform(0);
		installPlayServices();
		// Rows 0 then 1 open the fleet's second group, whose first vehicle is Truck A7.
		AcLiveList0 tabs = openList(chooseGoogle(login()), 0, 1);
		AcGoogleSmallMap map = rowMap(tabs, 0, AcGoogleSmallMap.class);
		Marker marker = ((MapFragment) map.getFragmentManager().findFragmentById(R.id.map)).getMap().getMarkers().get(0);
		assertEquals(22.555287, marker.getPosition().latitude, 1e-9);
		assertEquals(113.883619, marker.getPosition().longitude, 1e-9);
		showsPlaysAndExits(map, "Truck A7", "22.555287", "113.883619");
	}

	/** The Map tab and a row's map button open Google only with the Gaode option off and Play services there. */
	@Test
	public void mapChoiceFollowsTheOptionAndPlayServices() throws Exception {
		startPlatform(0);
		AcMainMenu menu = login();
		// Writes the map option directly through Option rather than through the settings screen,
		// which refuses Google without Play packages.
		OptionInfo info = Option.Read(menu);
		info.isGaode = false;
		Option.Save(info, menu);
		// Google chosen but no Play services gives both Gaode maps; after the install both are
		// Google; with Gaode chosen again, Gaode wins even with Play services present.
		assertMaps(AcBigMap.class, AcSmallMap.class);
		installPlayServices();
		assertMaps(AcGoogleMap.class, AcGoogleSmallMap.class);
		info.isGaode = true;
		Option.Save(info, menu);
		assertMaps(AcBigMap.class, AcSmallMap.class);
	}

	private void assertMaps(Class<? extends Activity> fleet, Class<? extends Activity> vehicle) {
		// Builds a fresh tab screen on each call and finishes it afterwards, so each check opens
		// its pages under the current option and package state.
		AcLiveList0 tabs = Robolectric.buildActivity(AcLiveList0.class).setup().get();
		openRows(tabs, 0, 0);
		// Fleet and first group are opened, the first row's map button must start the vehicle map
		// class, then the Map tab must show the fleet map class.
		rowMap(tabs, 0, vehicle);
		click(tabs, R.id.tvMap);
		assertEquals(fleet, page(tabs).getClass());
		tabs.finish();
	}
}
