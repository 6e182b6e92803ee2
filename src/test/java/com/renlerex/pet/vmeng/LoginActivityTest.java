/*
 * Tests LoginActivity's three sign-in routes, account and password, QQ and WeChat, after server()
 * in setUp. Each route is checked for the screen it opens next: MainActivity for a known user,
 * PetInformationActivity for an unknown QQ or WeChat id. Each is also checked for the login values
 * written to shared preferences, read back through CommonApi. System properties vmeng.qq.openid
 * and vmeng.wx.code choose the id that the QQ and WeChat sign-ins report; with neither set, both
 * end in their cancel toasts. Further tests cover empty fields, a wrong password and a missing
 * network.
 */
package com.renlerex.pet.vmeng;

import static com.renlerex.pet.vmeng.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.renlerex.pet.vmeng.activity.MainActivity;
import com.renlerex.pet.vmeng.common.CommonApi;
import com.renlerex.pet.vmeng.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Jobs 3-5: account, QQ and WeChat logins. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final CommonApi api = CommonApi.getInstance();
	/**
	 * Kept alongside login so that weChat pauses and resumes the same activity instance; a test
	 * that rebuilds the screen before a WeChat sign-in must replace both.
	 */
	private ActivityController<LoginActivity> controller;
	private LoginActivity login;

	@Before
	public void setUp() {
		server();
		controller = Robolectric.buildActivity(LoginActivity.class).setup();
		login = controller.get();
	}

	@After
	public void tearDown() {
		// Both properties are cleared so that a later test which sets neither takes the cancel
		// path.
		System.clearProperty("vmeng.qq.openid");
		System.clearProperty("vmeng.wx.code");
	}

	private void type(int id, String text) {
		((EditText) login.findViewById(id)).setText(text);
	}

	private void click(int id) {
		login.findViewById(id).performClick();
	}

	private int prefInt(String key) {
		return api.getIntSharePreferenceContent(app, key);
	}

	private String pref(String key) {
		return api.getStringSharePreferenceContent(app, key);
	}

	/** Waits for the next screen; for PetInformationActivity checks it was started for result 1. */
	private Intent next() {
		Intent intent = waitForStarted(login);
		// Read only for its request code: a PetInformationActivity must be started for a result
		// with request code 1, while a MainActivity start is not checked.
		ShadowActivity.IntentForResult forResult = shadowOf(login).getNextStartedActivityForResult();
		if (intent.getComponent().getClassName().equals(PetInformationActivity.class.getName())) {
			assertEquals(1, forResult.requestCode);
		}
		return intent;
	}

	/** Signs in with WeChat: the stand-in opens WXEntryActivity, which hands the answer back on resume. */
	private void weChat(String code) {
		// A null code leaves the property unset, which cancelledSignInsShowTheirToasts relies on
		// for the WeChat cancel toast.
		if (code != null) {
			System.setProperty("vmeng.wx.code", code);
		}
		click(R.id.wx);
		Intent entry = shadowOf(login).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), entry.getComponent().getClassName());
		Activity wx = Robolectric.buildActivity(WXEntryActivity.class, entry).setup().get();
		// The entry screen must finish at once, so its answer can reach LoginActivity only through
		// the pause and resume below.
		assertTrue(wx.isFinishing());
		controller.pause().resume();
	}

	@Test
	public void accountLoginStoresTheUserAndOpensMain() throws Exception {
		String name = uniqueName("login");
		JSONObject info = registerAccount(name, "豆豆", 1, 1, 0, 0);
		type(R.id.zh, name);
		type(R.id.mm, "secret1");
		click(R.id.confirm);
		assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertTrue(api.getBooleanSharePreferenceContent(app, "guide"));
		// Login type 0 is stored for an account sign-in; the QQ and WeChat tests expect 1 and 2.
		assertEquals(0, prefInt("type"));
		assertEquals(name, pref("account"));
		assertEquals("secret1", pref("password"));
		assertEquals(info.getInt("UserID"), prefInt("userID"));
		assertEquals(info.getJSONObject("DogInfo").getInt("DogID"), prefInt("dogID"));
		assertEquals("豆豆", pref("dogName"));
		// The 1, 1 passed to registerAccount come back as dogSex and isMarrige.
		assertEquals(1, prefInt("dogSex"));
		assertEquals(1, prefInt("isMarrige"));
		assertEquals("中华田园犬", pref("dogRaceName"));
	}

	@Test
	public void qqLoginOpensMainForAKnownUserAndDogRegistrationForANewOne() throws Exception {
		String openid = uniqueName("qq");
		JSONObject info = registerOpenid(1, openid);
		System.setProperty("vmeng.qq.openid", openid);
		click(R.id.qq);
		assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
		assertEquals(1, prefInt("type"));
		assertEquals(openid, pref("qq_openID"));
		// The QQ token is checked only for its length of 32 characters; the openid must be the
		// value the property supplied.
		assertEquals(32, pref("qq_access_token").length());
		assertEquals(7776000, prefInt("qq_expires_in"));
		assertEquals(info.getInt("UserID"), prefInt("userID"));

		String stranger = uniqueName("qq");
		System.setProperty("vmeng.qq.openid", stranger);
		// A fresh screen and an openid the server has never seen; the type extra carries 1, the
		// same code as the stored QQ login type, and the openid is stored all the same.
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(R.id.qq);
		Intent intent = next();
		assertEquals(PetInformationActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("type", -1));
		assertEquals(stranger, pref("qq_openID"));
	}

	@Test
	public void weChatLoginOpensMainForAKnownUserAndDogRegistrationForANewOne() throws Exception {
		String code = uniqueName("code");
		JSONObject info = registerOpenid(2, "wx_" + code);
		weChat(code);
		assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
		assertEquals(2, prefInt("type"));
		assertEquals("wx_" + code, pref("wx_openid"));
		assertEquals("wxtoken_" + code, pref("wx_access_token"));
		assertEquals(7200, prefInt("wx_expires_in"));
		assertEquals(info.getInt("UserID"), prefInt("userID"));

		controller = Robolectric.buildActivity(LoginActivity.class).setup();
		login = controller.get();
		// "new" + code gives an openid that registerOpenid never stored, so the known-user branch
		// is not taken.
		weChat("new" + code);
		Intent intent = next();
		assertEquals(PetInformationActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, intent.getIntExtra("type", -1));
	}

	@Test
	public void emptyFieldsAreRefusedBeforeAnyRequest() {
		click(R.id.confirm);
		waitForToast("请输入账号");
		type(R.id.zh, "someone1");
		type(R.id.mm, "secret1");
		// del_mm and del_zh empty their fields; with the account still filled, the second confirm
		// is refused for the password alone.
		click(R.id.del_mm);
		assertEquals("", ((EditText) login.findViewById(R.id.mm)).getText().toString());
		click(R.id.confirm);
		waitForToast("请输入密码");
		click(R.id.del_zh);
		assertEquals("", ((EditText) login.findViewById(R.id.zh)).getText().toString());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		String name = uniqueName("login");
		registerAccount(name, "豆豆", 1, 0, 0, 0);
		type(R.id.zh, name);
		type(R.id.mm, "wrong99");
		click(R.id.confirm);
		waitForToast("密码错误");
		assertFalse(login.isFinishing());
		// userID reads 0 when nothing was stored, so 0 here means the failed login wrote no user.
		assertEquals(0, prefInt("userID"));
	}

	@Test
	public void cancelledSignInsShowTheirToasts() {
		click(R.id.qq);
		waitForToast("已取消QQ登录");
		weChat(null);
		waitForToast("已取消微信登录");
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals(0, prefInt("type"));
	}

	@Test
	public void withoutNetworkNoLoginIsSent() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is expected to make the activity refuse the login before any
		// request is sent.
		shadowOf(cm).setActiveNetworkInfo(null);
		type(R.id.zh, "someone1");
		type(R.id.mm, "secret1");
		click(R.id.confirm);
		waitForToast("请检查网络");
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
