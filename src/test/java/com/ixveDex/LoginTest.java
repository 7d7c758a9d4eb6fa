/*
 * Drives the login screen against a local test platform started by startPlatform and checks what a
 * successful login leaves behind: the menu list, the node list held by the application object and
 * the saved config file. Refusals are checked through the toast each one shows. The test waits
 * where the answer comes back from a background request, and asserts at once where input is
 * checked before anything is sent. The saved-account test chains three login screens, so each one
 * reads what the previous login wrote.
 */
package com.ixveDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.widget.CheckBox;
import android.widget.ListView;

import com.fennera.sipfortongli.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class LoginTest extends AppTestBase {

	@Test
	public void logsInAndOpensTheMenuWithTheDevicesFromThePlatform() throws Exception {
		startPlatform(0);
		AcMainMenu menu = login();

		ListView lv = (ListView) menu.findViewById(R.id.lv);
		assertEquals(8, lv.getAdapter().getCount());
		AppData ad = (AppData) menu.getApplicationContext();
		// three groups and five devices, with their positions in microdegrees
		assertEquals(8, ad.getNodeList().size());
		PlayNode bus = ad.getNodeList().get(3);
		assertEquals("SZ0001", bus.getDeviceId());
		// Index 3 is the first device after the three groups; 22543096 microdegrees is 22.543096
		// degrees.
		assertEquals(22543096, bus.getLat());
		assertEquals(114057865, bus.getLon());
		String config = new String(java.nio.file.Files.readAllBytes(
				new File("/data/data/com.fennera.sipfortongli/ConfigXml.xml").toPath()));
		// Passing the file as the message prints the whole config when the check fails; the port
		// must be the test server's actual one.
		assertTrue(config, config.contains("server=\"127.0.0.1\" port=\"" + server.port() + "\" username=\"admin\""));
	}

	@Test
	public void refusalsShowTheirMessages() throws Exception {
		startPlatform(0);
		AcLogin login = Robolectric.buildActivity(AcLogin.class).setup().get();
		String port = String.valueOf(server.port());

		typeLogin(login, "127.0.0.1", port, "admin", "wrong");
		// A wrong password and an unknown user both get the same account error, while the pconly
		// account gets the mobile-client refusal instead.
		waitFor(() -> str(R.string.account_error).equals(toast()));
		typeLogin(login, "127.0.0.1", port, "nobody", "123456");
		waitFor(() -> str(R.string.account_error).equals(toast()));
		typeLogin(login, "127.0.0.1", port, "pconly", "123456");
		waitFor(() -> str(R.string.server_unsupport_mobileclient).equals(toast()));
		// An empty address and a port beyond the int range are caught before any request, so these
		// toasts are read without waiting.
		typeLogin(login, "", port, "admin", "123456");
		assertEquals(str(R.string.enter_server_address), toast());
		typeLogin(login, "127.0.0.1", "99999999999", "admin", "123456");
		assertEquals(str(R.string.enter_server_port), toast());
		// With the server stopped the login fails to connect, and after all these refusals no
		// screen has been started.
		server.stop();
		typeLogin(login, "127.0.0.1", port, "admin", "123456");
		waitFor(() -> str(R.string.loginfail).equals(toast()));
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void nextStartBringsBackTheSavedAccount() throws Exception {
		startPlatform(0);
		AcLogin login = Robolectric.buildActivity(AcLogin.class).setup().get();
		// a password with characters that must be escaped in the config file
		editData("account|admin|123456|yes", "account|admin|a\"b&<c|yes");
		typeLogin(login, "127.0.0.1", String.valueOf(server.port()), "admin", "a\"b&<c");
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

		AcLogin again = Robolectric.buildActivity(AcLogin.class).setup().get();
		assertEquals("127.0.0.1", text(again, R.id.tvAddress));
		assertEquals("admin", text(again, R.id.userid));
		// The first login ran with Remember unticked, so the address and user come back but the
		// password does not.
		assertEquals("", text(again, R.id.password));

		((CheckBox) again.findViewById(R.id.cbRemeber)).setChecked(true);
		text(again, R.id.password, "a\"b&<c");
		click(again, R.id.btn_login);
		// the finished first screen's dialog is not reused
		assertEquals(again, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
		waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
		AcLogin third = Robolectric.buildActivity(AcLogin.class).setup().get();
		// Ticking Remember before the second login stores the password with its quote, ampersand
		// and angle bracket intact, and the next screen restores it with the box ticked.
		assertEquals("a\"b&<c", text(third, R.id.password));
		assertTrue(((CheckBox) third.findViewById(R.id.cbRemeber)).isChecked());

		// Reset empties the address and password fields; Cancel then closes the screen.
		click(third, R.id.btn_reset);
		assertEquals("", text(third, R.id.tvAddress));
		assertEquals("", text(third, R.id.password));
		click(third, R.id.cancel);
		assertTrue(third.isFinishing());
	}
}
