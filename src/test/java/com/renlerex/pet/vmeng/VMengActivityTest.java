/*
 * Checks where the launcher splash goes depending on what is stored in preferences. splash()
 * builds it, waits for the screen it starts and checks that it closed itself. The store helpers
 * write the guide flag, the login type and the credentials the splash reads. Accounts and openids
 * are registered on the local server first so the splash's login can succeed, and the stored
 * userID shows which user it logged in.
 */
package com.renlerex.pet.vmeng;

import static com.renlerex.pet.vmeng.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.renlerex.pet.vmeng.activity.MainActivity;
import com.renlerex.pet.vmeng.common.CommonApi;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the splash routes after its 2 s wait by what is stored. */
@RunWith(RobolectricTestRunner.class)
public class VMengActivityTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final CommonApi api = CommonApi.getInstance();

	@Before
	public void setUp() {
		server();
	}

	/** Launches the splash and returns the screen it opens (it closes itself). */
	private String splash() {
		Activity splash = Robolectric.buildActivity(VMengActivity.class).setup().get();
		String next = waitForStarted(splash).getComponent().getClassName();
		assertTrue(splash.isFinishing());
		return next;
	}

	private void storeAccount(String name, String password) {
		// Setting guide to true skips the guide screen, and type 0 selects account login with the
		// stored name and password.
		api.setBooleanSharePreferenceContent(app, "guide", true);
		api.setIntSharePreferenceContent(app, "type", 0);
		api.setStringSharePreferenceContent(app, "account", name);
		api.setStringSharePreferenceContent(app, "password", password);
	}

	@Test
	public void withoutPreferencesOpensGuideAfterItsWait() {
		long start = System.currentTimeMillis();
		assertEquals(GuideActivity.class.getName(), splash());
		// An elapsed time of at least 2000 ms confirms that the wait happens before the splash
		// routes.
		assertTrue(System.currentTimeMillis() - start >= 2000);
	}

	@Test
	public void storedAccountLogsInAndOpensMain() throws Exception {
		String name = uniqueName("splash");
		JSONObject info = registerAccount(name, "豆豆", 1, 0, 0, 0);
		storeAccount(name, "secret1");
		assertEquals(MainActivity.class.getName(), splash());
		assertEquals(info.getInt("UserID"), api.getIntSharePreferenceContent(app, "userID"));
		assertEquals("豆豆", api.getStringSharePreferenceContent(app, "dogName"));
	}

	@Test
	public void storedQqOrWeChatOpenidLogsInAndOpensMain() throws Exception {
		// Indexed by login type, so slot 0 is never read; type 1 stores its openid under qq_openID
		// and type 2 under wx_openid.
		String[] keys = { null, "qq_openID", "wx_openid" };
		for (int type = 1; type <= 2; type++) {
			String openid = uniqueName("open");
			JSONObject info = registerOpenid(type, openid);
			api.setBooleanSharePreferenceContent(app, "guide", true);
			api.setIntSharePreferenceContent(app, "type", type);
			api.setStringSharePreferenceContent(app, keys[type], openid);
			assertEquals(MainActivity.class.getName(), splash());
			assertEquals(info.getInt("UserID"), api.getIntSharePreferenceContent(app, "userID"));
		}
	}

	@Test
	public void failedLoginOrNoNetworkOpensLogin() throws Exception {
		String name = uniqueName("splash");
		registerAccount(name, "豆豆", 1, 0, 0, 0);
		// A wrong password makes the stored login fail, which routes the splash to LoginActivity.
		storeAccount(name, "wrong99");
		assertEquals(LoginActivity.class.getName(), splash());

		storeAccount(name, "secret1");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With correct credentials but no active network, the splash still opens LoginActivity,
		// and userID keeps its default of 0.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(LoginActivity.class.getName(), splash());
		assertEquals(0, api.getIntSharePreferenceContent(app, "userID"));
	}
}
