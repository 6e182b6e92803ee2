/*
 * Tests the account registration screen and the user agreement page against the local server
 * replacement. fill types the three fields, and nextShows taps next and waits for the toast list
 * kept by the test support to grow. Each check case is set up so that the one rule under test is
 * the first to fail. A successful next stores account and password in preferences and opens dog
 * registration for a result.
 */
package com.renlerex.pet.vmeng;

import static com.renlerex.pet.vmeng.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.renlerex.pet.vmeng.common.CommonApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Jobs 6 and 7: account registration and the user agreement. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private RegisterActivity register;

	@Before
	public void setUp() {
		server();
		register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
	}

	private void fill(String name, String password, String again) {
		((EditText) register.findViewById(R.id.dlzh)).setText(name);
		((EditText) register.findViewById(R.id.mm)).setText(password);
		((EditText) register.findViewById(R.id.again_mm)).setText(again);
	}

	/** Taps next and waits for the one new toast it shows. */
	private void nextShows(String toast) {
		// Counting toasts before the tap lets the wait end only on a new toast, which is then read
		// at index before, the first one added.
		final int before = customToastTexts().size();
		register.findViewById(R.id.next_step).performClick();
		waitUntil(() -> customToastTexts().size() > before);
		assertEquals(toast, customToastTexts().get(before));
	}

	@Test
	public void aFreeNameIsStoredAndOpensDogRegistration() {
		String name = uniqueName("reg");
		fill(name, "secret1", "secret1");
		register.findViewById(R.id.next_step).performClick();
		Intent intent = waitForStarted(register);
		assertEquals(PetInformationActivity.class.getName(), intent.getComponent().getClassName());
		// Type 0 is the account login type that PetInformationActivity registers under.
		assertEquals(0, intent.getIntExtra("type", -1));
		ShadowActivity.IntentForResult forResult = shadowOf(register).getNextStartedActivityForResult();
		// Request code 1 and the pending result code 2 tie this screen to dog registration:
		// receiving code 2 back finishes it.
		assertEquals(1, forResult.requestCode);
		assertEquals(name, CommonApi.getInstance().getStringSharePreferenceContent(app, "account"));
		assertEquals("secret1", CommonApi.getInstance().getStringSharePreferenceContent(app, "password"));
		assertEquals(2, shadowOf(register).getResultCode());
		shadowOf(register).receiveResult(intent, 2, new Intent());
		assertTrue(register.isFinishing());
	}

	@Test
	public void checksRefuseBadFieldsAnUntickedAgreementAndNoNetwork() {
		// Account names must be 6 to 13 characters: abc12 has 5 and the letter run has 14, so both
		// get the account toast; the password 12345 has 5 and gets the password toast.
		fill("abc12", "secret1", "secret1");
		nextShows("请输入6~13的字母或数字作为账号");
		fill("abcdefghijklmn", "secret1", "secret1");
		nextShows("请输入6~13的字母或数字作为账号");
		fill(uniqueName("reg"), "12345", "12345");
		nextShows("请输入6~13的字母或数字作为密码");
		fill(uniqueName("reg"), "secret1", "secret2");
		nextShows("二次密码输入不一至");
		fill(uniqueName("reg"), "secret1", "secret1");
		// The agreement box starts ticked, as the free-name test succeeds without touching it; one
		// tap unticks it to trigger the agreement toast, and a second tap ticks it again before
		// the network case.
		register.findViewById(R.id.check).performClick();
		nextShows("请阅读并同意示例用户协议");
		register.findViewById(R.id.check).performClick();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With a null active network the screen reports no connection; nothing is started and the
		// account preference stays empty.
		shadowOf(cm).setActiveNetworkInfo(null);
		nextShows("请检查网络");
		assertNull(shadowOf(register).getNextStartedActivity());
		assertEquals("", CommonApi.getInstance().getStringSharePreferenceContent(app, "account"));
	}

	@Test
	public void aTakenNameIsRefused() throws Exception {
		String name = uniqueName("reg");
		// Registers the name on the server first, so the screen's availability check finds it
		// taken.
		registerAccount(name, "豆豆", 0, 0, 0, 0);
		fill(name, "secret1", "secret1");
		nextShows("用户名已存在");
		assertNull(shadowOf(register).getNextStartedActivity());
	}

	@Test
	public void userAgreementLoadsTheServersPage() throws Exception {
		register.findViewById(R.id.dfxy).performClick();
		Intent intent = shadowOf(register).getNextStartedActivity();
		assertEquals(UserProtocolActivity.class.getName(), intent.getComponent().getClassName());
		UserProtocolActivity protocol = Robolectric.buildActivity(UserProtocolActivity.class, intent).setup().get();
		String url = shadowOf((WebView) protocol.findViewById(R.id.webview)).getLastLoadedUrl();
		// server() returns the base URL of the local replacement; the page is then fetched over
		// HTTP to confirm it is served with status 200 and its title.
		assertEquals(server() + "/UserAgreement.htm", url);
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, connection.getResponseCode());
		try (InputStream in = connection.getInputStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<title>微萌用户协议</title>"));
		}
		protocol.findViewById(R.id.action_back).performClick();
		assertTrue(protocol.isFinishing());
	}
}
