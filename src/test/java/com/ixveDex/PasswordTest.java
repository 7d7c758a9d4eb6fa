/*
 * Changes the logged-in account's password on the option screen against the test platform and
 * checks where the new password lands: StreamData.Password in memory, the escaped attribute in the
 * saved config file and the next login. The change helper types the three fields, presses Save and
 * waits for the toast the background request leaves. Refusals must all leave the stored password
 * as it was, whether the input is wrong, the platform no longer knows the account or the platform
 * is gone.
 */
package com.ixveDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fennera.sipfortongli.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class PasswordTest extends AppTestBase {

	private static String config() throws Exception {
		return new String(Files.readAllBytes(new File("/data/data/com.fennera.sipfortongli/ConfigXml.xml").toPath()));
	}

	private AcOption open() throws Exception {
		AcMainMenu menu = login();
		return Robolectric.buildActivity(AcOption.class, new Intent(menu, AcOption.class)).setup().get();
	}

	/** Types old, new and confirm, presses Save and returns the toast (the request runs in the background). */
	private String change(AcOption option, String old, String pwd, String confirm) throws Exception {
		text(option, R.id.txtOldPassword, old);
		text(option, R.id.txtNewPassword, pwd);
		text(option, R.id.txtConfirm, confirm);
		// Clearing toasts first makes waitFor see only the toast this Save produces, not one left
		// from the previous call.
		ShadowToast.reset();
		click(option, R.id.btnSave);
		waitFor(() -> toast() != null);
		return toast();
	}

	@Test
	public void changedPasswordIsSavedAndLogsIn() throws Exception {
		startPlatform(80);
		AcOption option = open();
		assertEquals(str(R.string.modify_success), change(option, "123456", "n3w&1", "n3w&1"));
		assertEquals("n3w&1", StreamData.Password);
		// The ampersand is written as &amp; in the XML file and read back unescaped.
		assertTrue(config(), config().contains("password=\"n3w&amp;1\""));

		// the next start offers the saved account; the platform takes the new password
		AcLogin login = Robolectric.buildActivity(AcLogin.class).setup().get();
		assertEquals("127.0.0.1", text(login, R.id.tvAddress));
		assertEquals(String.valueOf(server.port()), text(login, R.id.svcport));
		assertEquals("admin", text(login, R.id.userid));
		text(login, R.id.password, "n3w&1");
		click(login, R.id.btn_login);
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		next(login, AcMainMenu.class);

		click(option, R.id.btnLeftOption);
		assertEquals(AcMainMenu.class.getName(), shadowOf(option).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wrongInputAndRefusalsLeaveThePassword() throws Exception {
		startPlatform(80);
		AcOption option = open();
		// An old password of only a space counts as not entered.
		assertEquals(str(R.string.enter_old), change(option, " ", "a", "a"));
		assertEquals(str(R.string.enter_new), change(option, "123456", "", "a"));
		assertEquals(str(R.string.enter_confirm), change(option, "123456", "a", ""));
		// An old password of 12345 differs from the account's 123456, so the password error is
		// shown.
		assertEquals(str(R.string.password_error), change(option, "12345", "a", "a"));
		assertEquals(str(R.string.different_password), change(option, "123456", "a", "b"));
		// the platform no longer knows the account, then no platform at all
		editData("account|admin|123456|yes", "account|root|123456|yes");
		// The renamed account makes the platform refuse the change; after the server stops the
		// request cannot connect at all.
		assertEquals(str(R.string.server_fail), change(option, "123456", "a", "a"));
		server.stop();
		assertEquals(str(R.string.modify_connect_fail), change(option, "123456", "a", "a"));
		// After every refusal the password held in memory is still the original.
		assertEquals("123456", StreamData.Password);
	}
}
