/*
 * Tests the vehicle list tab page, AcLiveList, and the CommonData helpers behind it. The
 * end-to-end tests log in against a PlatformServer, walk the group tree by clicking rows, and edit
 * the server's data file to drive the list's refresh, reading each row's caption and icon through
 * rows. groupListsRoutesAndTheRefreshMerge works on plain PlayNode lists. It shows how group names
 * build each node's route and level, and how AddNewNode and OnlineStateChanged merge an update
 * into the list.
 */
package com.ixveDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.Player.Core.ShtlClient;
import com.fennera.sipfortongli.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class LiveListTest extends AppTestBase {

	@Test
	public void browsesTheGroupsFollowsThePlatformSearchesAndLoadsTheTabs() throws Exception {
		startPlatform(0);
		AcMainMenu menu = login();
		AcLiveList0 tabs = openVehicleList(menu);
		AcLiveList list = (AcLiveList) page(tabs);
		ListView lv = (ListView) list.findViewById(R.id.lvLive);
		// The top level holds a single group; clicking a group row replaces the list with that
		// group's children.
		assertEquals("[Shenzhen Fleet camera_group]", rows(lv));
		shadowOf(lv).performItemClick(0);
		assertEquals("[Buses camera_group, Trucks camera_group]", rows(lv));
		shadowOf(lv).performItemClick(0);
		assertEquals("[Bus 101 camera_online, Bus 102 camera_online, Bus 215 camera_offline]", rows(lv));

		// the five-second refresh: one goes offline, one comes online and moves, one is new
		editData("device|SZ0001|Bus 101|Buses|4|1|", "device|SZ0001|Bus 101|Buses|4|0|");
		editData("device|SZ0003|Bus 215|Buses|8|0|22.548402|", "device|SZ0003|Bus 215|Buses|8|1|22.6|");
		editData("# ---- recordings", "device|SZ0009|Bus 9|Buses|4|1||\n# ---- recordings");
		// Changes the only coordinates of this form in the data, which the assertions below show
		// belong to Bus 102.
		editData("22.533312|113.930413", "-22.5|-113.9");
		// Moves the main looper's clock ahead so the list's delayed refresh can run; waitFor then
		// lets the fetch finish until the new device makes four rows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> lv.getAdapter().getCount() == 4);
		assertEquals("[Bus 101 camera_offline, Bus 102 camera_online, Bus 215 camera_online, Bus 9 camera_online]",
				rows(lv));
		// Coordinates are kept as degrees times one million: 22.6 becomes 22600000, and -22.5 and
		// -113.9 become -22500000 and -113900000.
		assertEquals(22600000, CommonData.GetResult(list.ad.getNodeList(), "Bus 215").get(0).getLat());
		PlayNode moved = CommonData.GetResult(list.ad.getNodeList(), "Bus 102").get(0);
		assertEquals(-22500000, moved.getLat());
		assertEquals(-113900000, moved.getLon());

		click(list, R.id.btnSearch);
		// Searching with an empty field only shows the inptut_keyword toast.
		assertEquals(str(R.string.inptut_keyword), toast());
		text(list, R.id.search_input, "bus 1");
		click(list, R.id.btnSearch);
		// The search filters the current rows to names containing "bus 1", ignoring case.
		assertEquals("[Bus 101 camera_offline, Bus 102 camera_online]", rows(lv));
		back(tabs);
		// Back from the search results restores all four rows of the group.
		assertEquals(4, lv.getAdapter().getCount());

		assertEquals(AcRemotePlayList.class, tab(tabs, R.id.tvVod));
		// Once the Vod tab replaces it, the list page must have no pending messages, so its
		// refresh has stopped; the message is shown when this fails.
		assertFalse("the hidden list keeps refreshing", list.handler.hasMessagesOrCallbacks());
		assertEquals("[Shenzhen Fleet camera_group]",
				rows((ListView) page(tabs).findViewById(R.id.lvLive)));
		assertEquals(AcFavorite.class, tab(tabs, R.id.tvFavorite));
		assertEquals(AcBigMap.class, tab(tabs, R.id.tvMap));
		assertEquals(AcLiveList.class, tab(tabs, R.id.tvLive));
		// Each back through the tab host climbs one group level; the back at the top level starts
		// AcMainMenu.
		back(tabs);
		assertEquals("[Buses camera_group, Trucks camera_group]", rows(lv));
		back(tabs);
		back(tabs);
		next(tabs, AcMainMenu.class);
	}

	@Test
	public void listLogsInWithTheSavedAccountAfterARestart() throws Exception {
		startPlatform(0);
		AcLogin login = Robolectric.buildActivity(AcLogin.class).setup().get();
		((CheckBox) login.findViewById(R.id.cbRemeber)).setChecked(true);
		typeLogin(login, "127.0.0.1", String.valueOf(server.port()), "admin", "123456");
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		AcMainMenu menu = next(login, AcMainMenu.class);
		// a new process: the login's state is gone, the config file stays
		StreamData.ServerAddress = StreamData.PORT = "";
		((AppData) menu.getApplicationContext()).getNodeList().clear();
		// Clearing the address, the node list and the client leaves only the config file, so the
		// list must read the saved account to log in again.
		StreamData.playerclient = new ShtlClient();

		ListView lv = (ListView) page(openVehicleList(menu)).findViewById(R.id.lvLive);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals("[Shenzhen Fleet camera_group]", rows(lv));
	}

	@Test
	public void recordListShowsTheTopLevelGroups() throws Exception {
		startPlatform(0);
		AcMainMenu menu = login();
		// Started directly because this screen is not reached by a menu row here; next picks up
		// the intent.
		menu.startActivity(new Intent(menu, AcRecordList.class));
		AcRecordList records = next(menu, AcRecordList.class);
		assertEquals("[Shenzhen Fleet camera_group]", rows((ListView) records.findViewById(R.id.lvLive)));
	}

	@Test
	public void groupListsRoutesAndTheRefreshMerge() {
		List<PlayNode> all = new ArrayList<PlayNode>();
		all.add(node("Fleet", "", ""));
		all.add(node("Buses", "", "Fleet"));
		all.add(node("Night", "", "Buses"));
		all.add(node("Bus 1", "B1", "Night"));
		all.add(node("Car", "C1", null));
		// Both null and an empty group name give the top level: the nodes whose own group is empty
		// or null.
		assertEquals("[Fleet, Car]", names(CommonData.getCurrentGroupList(all, null)));
		assertEquals("[Fleet, Car]", names(CommonData.getCurrentGroupList(all, "")));
		assertEquals("[Bus 1]", names(CommonData.getCurrentGroupList(all, "Night")));
		// A route joins the names from the top group down with ###, and the level counts the
		// groups above the node: Bus 1 has three.
		assertEquals("Fleet###Buses###Night###Bus 1", all.get(3).getRoute());
		assertEquals(3, all.get(3).getLevel());
		assertEquals("Car", all.get(4).getRoute());
		assertEquals(0, all.get(4).getLevel());
		assertEquals("Buses", CommonData.GetGroupName(all, "Night"));
		// GetGroupName returns the group a group sits in, which is an empty string for a top
		// group.
		assertEquals("", CommonData.GetGroupName(all, "Fleet"));

		// an update of a known device or group changes it in place; a new one is added
		PlayNode moved = node("Bus 1b", "B1", "Buses");
		moved.setCarOnline(false);
		// Bus 1b has the same id, B1, as Bus 1, so it replaces that node at index 3 with its new
		// name, group and offline state.
		CommonData.AddNewNode(all, moved);
		CommonData.OnlineStateChanged(all, moved);
		// A group with a known name and no id is updated in place; Bus 2 has a new id and is
		// appended.
		CommonData.AddNewNode(all, node("Night", "", "Buses"));
		CommonData.AddNewNode(all, node("Bus 2", "B2", "Night"));
		assertEquals("[Fleet, Buses, Night, Bus 1b, Car, Bus 2]", names(all));
		assertEquals("Buses", all.get(3).groupName);
		assertFalse(all.get(3).isOnline());
		assertTrue(all.get(4).isOnline());
		// Bus 1b now sits directly under Buses beside the Night group.
		assertEquals("[Night, Bus 1b]", names(CommonData.getCurrentGroupList(all, "Buses")));
		// GetResult ignores case and returns only the devices: the groups Buses and Night are left
		// out although their names contain the letters.
		assertEquals("[Bus 1b, Bus 2]", names(CommonData.GetResult(all, "BUS")));
	}

	private static PlayNode node(String alias, String id, String group) {
		PlayNode n = new PlayNode();
		// An empty id makes the node a group, as the group tests above show.
		n.setDeviceId(alias, id, group, 4, true);
		return n;
	}

	private static String names(List<PlayNode> nodes) {
		List<String> r = new ArrayList<String>();
		for (PlayNode n : nodes) {
			r.add(n.getName());
		}
		return r.toString();
	}

	private static void back(AcLiveList0 tabs) {
		// Sent to the ActivityGroup rather than its child, so the tab host decides how far back to
		// go.
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Class<?> tab(AcLiveList0 tabs, int id) {
		// Clicking a tab changes the tab host's current child, which page then returns.
		click(tabs, id);
		return page(tabs).getClass();
	}

	/** Each row's caption and icon. */
	private static String rows(ListView lv) {
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			// The icon is read from the resource id that the row's background was created from,
			// and then turned into its entry name, such as camera_online.
			int icon = shadowOf(row.findViewById(R.id.imgCamera).getBackground()).getCreatedFromResId();
			r.add(((TextView) row.findViewById(R.id.tvCaption)).getText() + " "
					+ RuntimeEnvironment.getApplication().getResources().getResourceEntryName(icon));
		}
		return r.toString();
	}
}
