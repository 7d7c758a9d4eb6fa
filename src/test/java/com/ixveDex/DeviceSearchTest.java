/*
 * Tests the device search reached from the vehicle list's Vod tab. After the search button is
 * pressed, a query arrives as an ACTION_SEARCH intent to AcRemotePlayList, which finishes at once
 * and leaves the matches on the AcSearchLiveResult page in the tab host. The tests check that
 * later queries reuse that page, that a result opens AcLive for the right device, and how letters
 * match names.
 */
package com.ixveDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import com.fennera.sipfortongli.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DeviceSearchTest extends AppTestBase {

	/** Logs in, opens the vehicle list's Vod tab and presses its search button. */
	private AcLiveList0 vodTabSearch() throws Exception {
		startPlatform(0);
		AcMainMenu menu = login();
		AcLiveList0 tabs = openVehicleList(menu);
		click(tabs, R.id.tvVod);
		click(page(tabs), R.id.btnLiveSearch);
		return tabs;
	}

	/** Delivers a query as the system search does and returns the names on the results page. */
	private static String query(AcLiveList0 tabs, String keyword) {
		AcRemotePlayList searchable = Robolectric.buildActivity(AcRemotePlayList.class,
				new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, keyword)).setup().get();
		// The searchable activity only passes the query on, so it must already be finishing after
		// setup.
		assertTrue(searchable.isFinishing());
		// The result names come back as one string, with a comma after each name.
		return RemotePlayTest.names((ListView) results(tabs).findViewById(R.id.lvResult));
	}

	private static AcSearchLiveResult results(AcLiveList0 tabs) {
		return (AcSearchLiveResult) page(tabs);
	}

	@Test
	public void theQueryShowsTheMatchingDevicesAndOpensLiveVideo() throws Exception {
		AcLiveList0 tabs = vodTabSearch();
		assertEquals("Bus 101,Bus 102,Bus 215,", query(tabs, "bus"));
		AcSearchLiveResult first = results(tabs);
		assertEquals("Truck A7,", query(tabs, "a7"));
		// Being the same object proves that the second query refilled the existing results page
		// instead of starting a new one.
		assertSame(first, results(tabs));

		shadowOf((ListView) first.findViewById(R.id.lvResult)).performItemClick(0);
		// After the "a7" query, row 0 is Truck A7, whose id is SZ0004.
		assertEquals("SZ0004", CommonData.currentNode.getDeviceId());
		AcLive live = next(first, AcLive.class);
		live.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(live.isFinishing());
		// Going back from the live screen leaves the results page showing in the tab host.
		assertSame(first, results(tabs));
	}

	@Test
	public void lettersAlsoMatchTheInitialsOfChineseNames() throws Exception {
		// Inserts one more device line ahead of SZ0005's line before login, so the search sees it.
		editData("device|SZ0005|", "device|SZ0006|深圳巴士12|Buses|4|1||\ndevice|SZ0005|");
		AcLiveList0 tabs = vodTabSearch();
		assertEquals("深圳巴士12,", query(tabs, "SZbs"));
		assertEquals("深圳巴士12,", query(tabs, "巴士"));
		// The space belongs to the keyword: "bus 1" matches Bus 101 and Bus 102 but not Bus 215.
		assertEquals("Bus 101,Bus 102,", query(tabs, "bus 1"));
		// With no match, the list stays empty and a not_found_record toast appears.
		assertEquals("", query(tabs, "szx"));
		assertEquals(str(R.string.not_found_record), toast());
	}
}
