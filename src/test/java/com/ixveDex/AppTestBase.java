/*
 * Base class for the app's Robolectric tests. Before each test it clears the app's static login,
 * map and PTZ state in StreamData and CommonData, deletes the saved login config, and copies
 * stubs/platform.txt into a temporary file. startPlatform serves that file through a
 * PlatformServer. The helpers then drive screens the way a user does: login() fills AcLogin and
 * follows its intent to AcMainMenu, openVehicleList and page reach the tab host and its current
 * child, and next builds whichever activity was started last. waitFor lets the main looper and the
 * app's own threads move forward together, and the server is stopped after each test if one was
 * started.
 */
package com.ixveDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.Player.Core.ShtlClient;
import com.fennera.sipfortongli.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import standin.PlatformServer;

/**
 * Runs the app under Robolectric against the platform stand-in, started on loopback with a copy of
 * its sample data (tests may edit the copy: the stand-in reads it on every request).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * The JUnit rule deletes the folder after each test, so one test's edits to the data file
	 * never reach the next test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Stays null until startPlatform runs, which is why stopPlatform checks it.
	 */
	protected PlatformServer server;
	protected File data;

	@Before
	public void setUpApp() throws Exception {
		// Robolectric runs no SDK sandbox; with the SDK-sandbox activity check switched off,
		// ActivityGroup's child activities (LocalActivityManager) start here on SDK 35
		Class<?> flags = Class.forName("com.android.sdksandbox.flags.Flags");
		Class<?> featureFlags = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
		// The proxy answers false for sandboxActivitySdkBasedContext and passes every other
		// FeatureFlags call to the real object; the isProxyClass check keeps an object that is
		// already wrapped from being wrapped again.
		Object real = ReflectionHelpers.getStaticField(flags, "FEATURE_FLAGS");
		if (!Proxy.isProxyClass(real.getClass())) {
			ReflectionHelpers.setStaticField(flags, "FEATURE_FLAGS", Proxy.newProxyInstance(
					featureFlags.getClassLoader(), new Class<?>[] { featureFlags },
					(proxy, m, args) -> m.getName().equals("sandboxActivitySdkBasedContext")
							? (Object) false : m.invoke(real, args)));
		}
		// Tests start with storage mounted; LiveTest switches it to removed to reach the app's
		// storage-unavailable toasts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the app keeps its login config at this fixed path
		File config = new File("/data/data/com.fennera.sipfortongli/ConfigXml.xml");
		config.getParentFile().mkdirs();
		// Without this delete, a remembered account from an earlier test would carry over;
		// listLogsInWithTheSavedAccountAfterARestart relies on writing the file itself.
		config.delete();
		// These statics outlive a single test in the same JVM, so they are reset to empty strings
		// and fresh objects here.
		StreamData.ServerAddress = StreamData.PORT = StreamData.UserName = StreamData.Password = "";
		StreamData.Domain = "";
		StreamData.mContext = null;
		StreamData.playerclient = new ShtlClient();
		CommonData.currentNode = null;
		CommonData.g_bEnablePTZ = true;
		CommonData.g_bSatelliteView = false;
		CommonData.g_iCurrLevel = 0;
		CommonData.MapList.clear();
		// Each test edits its own copy; the file under stubs is never written.
		data = tmp.newFile("platform.txt");
		Files.copy(new File("stubs/platform.txt").toPath(), data.toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
	}

	@After
	public void stopPlatform() {
		if (server != null) {
			server.stop();
		}
	}

	/** Starts the platform stand-in; webPort 0 = any free port. */
	protected void startPlatform(int webPort) throws Exception {
		server = new PlatformServer(data);
		server.start(0, webPort);
	}

	/** Replaces a line of the stand-in's data file (it is read afresh on every request). */
	protected void editData(String line, String replacement) throws Exception {
		String text = new String(Files.readAllBytes(data.toPath()), "UTF-8");
		// The assertion message is the searched line, so an edit that finds nothing names it;
		// replace changes every occurrence, not just the first.
		assertTrue(line, text.contains(line));
		Files.write(data.toPath(), text.replace(line, replacement).getBytes("UTF-8"));
	}

	/** Fills the login screen and presses Login. */
	protected void typeLogin(AcLogin login, String address, String port, String user, String pwd) {
		text(login, R.id.tvAddress, address);
		text(login, R.id.svcport, port);
		text(login, R.id.userid, user);
		text(login, R.id.password, pwd);
		click(login, R.id.btn_login);
	}

	/** Logs in as a user does and returns the main menu that opens. */
	protected AcMainMenu login() throws Exception {
		AcLogin login = Robolectric.buildActivity(AcLogin.class).setup().get();
		typeLogin(login, "127.0.0.1", String.valueOf(server.port()), "admin", "123456");
		// The login completes off the main thread, so the loop polls until an intent is queued;
		// peek leaves the intent in place for next to take.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return next(login, AcMainMenu.class);
	}

	/** Menu row 0: the vehicle list, an ActivityGroup whose tab pages are its child activities. */
	protected AcLiveList0 openVehicleList(AcMainMenu menu) {
		shadowOf((ListView) menu.findViewById(R.id.lv)).performItemClick(0);
		return next(menu, AcLiveList0.class);
	}

	/** The tab page the vehicle list shows. */
	protected static Activity page(AcLiveList0 tabs) {
		return tabs.getLocalActivityManager().getCurrentActivity();
	}

	/** Starts the activity the given one asked for, checking it is of the expected class. */
	protected <T extends Activity> T next(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the intent it returns, so each call sees the following
		// started activity.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from, intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// setup() takes the new activity through create, start and resume.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Runs the main looper and waits (real time, for the app's worker threads) until done. */
	protected void waitFor(Callable<Boolean> done) throws Exception {
		// A 15 second real-time deadline, polled every 20 ms. Each pass idles the main looper
		// first, so results posted by worker threads run before done is checked.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	protected static void click(Activity a, int id) {
		click(a.findViewById(id));
	}

	protected static void click(View v) {
		// performClick returns true only when a click listener ran, so clicking a view without one
		// fails the test; idling afterwards runs anything the click posted.
		assertTrue(v.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The cast fails for an id that is not a TextView.
	 */
	protected static void text(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	protected static List<String> lines(File f) throws Exception {
		return Files.readAllLines(f.toPath());
	}
}
