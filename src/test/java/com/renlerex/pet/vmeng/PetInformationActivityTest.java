/*
 * Drives the dog-registration screen in Robolectric against the local server replacement. Each
 * registration opens the screen with a login type, picks a photo through the shadowed content
 * resolver, fills in name and breed, taps finish, and then reads back what the server and shared
 * preferences hold. The register helper chains open, pickPhoto and chooseBreed in the order the
 * screen validates its fields. It checks the result against the MyUserInfo and NearbyDog queries,
 * and the tests then log in again through the UserLogin query. Preferences written by
 * storeAccount, storeQQ or storeWX must be in place before register runs, because the screen
 * registers under whichever login type the intent carries.
 */
package com.renlerex.pet.vmeng;

import static com.renlerex.pet.vmeng.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlerex.pet.vmeng.activity.MainActivity;
import com.renlerex.pet.vmeng.common.CommonApi;
import com.renlerex.pet.vmeng.constant.Constant;
import com.renlerex.pet.vmeng.network.NetworkManage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class PetInformationActivityTest {

	/**
	 * Both fields reach the same application-wide preferences, so values written by the store
	 * helpers are the ones the activity reads and the assertions later check.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private final CommonApi api = CommonApi.getInstance();

	@Before
	public void setUp() {
		// Starts the local server replacement before any screen opens; the mounted external
		// storage and the last known network fix let the activity write its photo copy and send a
		// location with the registration.
		server();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLongitude(116.40);
		fix.setLatitude(39.90);
		fix.setTime(System.currentTimeMillis());
		Bundle extras = new Bundle();
		extras.putString("desc", "北京市东城区");
		fix.setExtras(extras);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
	}

	private Activity open(int type) {
		// The type extra selects the login type: 0 for account, 1 for QQ and 2 for WeChat,
		// matching the keys login builds and the store helper each test calls first.
		Intent intent = new Intent(app, PetInformationActivity.class).putExtra("type", type);
		return Robolectric.buildActivity(PetInformationActivity.class, intent).setup().get();
	}

	/** Picks a photo through ACTION_PICK; the activity saves its zoomed copy under SDCARD_PATH_DIR. */
	private void pickPhoto(Activity a) throws Exception {
		// File.list returns null when the directory does not exist yet, so a first pick counts
		// from 0; the final check demands exactly one new file, e.g. 3 files before and 4 after.
		String[] before = new File(Constant.SDCARD_PATH_DIR).list();
		a.findViewById(R.id.head_portrait).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		// A unique content URI per pick gets its own fresh stream over the sample photo, so a
		// second pick in the same test (failOnce) does not read an already consumed stream.
		Uri uri = Uri.parse("content://media/external/images/media/" + uniqueName("p"));
		shadowOf(a.getContentResolver()).registerInputStream(uri, new FileInputStream(photoFile()));
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		assertEquals((before == null ? 0 : before.length) + 1, new File(Constant.SDCARD_PATH_DIR).list().length);
	}

	private void chooseBreed(Activity a) {
		a.findViewById(R.id.pet_race).performClick();
		Intent choose = shadowOf(a).getNextStartedActivity();
		assertEquals(VarietyChooseActivity.class.getName(), choose.getComponent().getClassName());
		HashMap<Integer, String> dog = new HashMap<Integer, String>();
		dog.put(84, "中华田园犬");
		// The breed screen's answer comes back with result code 2 and a map from race ID 84 to the
		// breed name; register later expects DogRaceID 84 and that name in preferences.
		shadowOf(a).receiveResult(choose, 2, new Intent().putExtra("dog", dog));
		assertEquals("中华田园犬", ((TextView) a.findViewById(R.id.pet_race)).getText().toString());
	}

	private JSONObject register(int type, boolean tapSingle) throws Exception {
		return register(type, tapSingle, false);
	}

	/**
	 * Registers a dog of this login type as a person fills the screen, first once with the photo gone
	 * (the server turns it down) and then picked again when failOnce; returns what the server holds.
	 */
	private JSONObject register(int type, boolean tapSingle, boolean failOnce) throws Exception {
		final Activity a = open(type);
		pickPhoto(a);
		// The checks after registration expect Sex 1 and dogSex 1 once this layout has been
		// tapped.
		a.findViewById(R.id.wsg_layout).performClick();
		String dogName = uniqueName("dog");
		((EditText) a.findViewById(R.id.pet_name)).setText(dogName);
		chooseBreed(a);
		ImageView single = (ImageView) a.findViewById(R.id.single);
		if (tapSingle) {
			single.performClick();
		}
		// Reads which drawable the switch shows after the optional tap, so the expected IsMarriage
		// is whatever the screen displays: 1 for icon_editor_on and 0 for anything else.
		int shown = shadowOf(single.getDrawable()).getCreatedFromResId() == R.drawable.icon_editor_on ? 1 : 0;
		if (failOnce) {
			// Deleting every saved photo copy leaves nothing to upload, so the first finish is
			// turned down with a toast; pickPhoto then saves a new copy into the still existing
			// directory and counts from 0.
			for (File saved : new File(Constant.SDCARD_PATH_DIR).listFiles()) {
				assertTrue(saved.delete());
			}
			a.findViewById(R.id.finish_register).performClick();
			waitForToast("\u840c\u7167\u4e0a\u4f20\u5931\u8d25");
			pickPhoto(a);
		}
		// On success the screen starts MainActivity and finishes itself; waitForStarted waits
		// until the screen has started another activity.
		a.findViewById(R.id.finish_register).performClick();
		assertEquals(MainActivity.class.getName(), waitForStarted(a).getComponent().getClassName());
		assertTrue(a.isFinishing());

		// The user ID the activity stored is used to query the server's own copy, so the server
		// data and the preferences are checked against each other and against what was typed.
		int userID = api.getIntSharePreferenceContent(app, "userID");
		JSONObject dog = new JSONObject(NetworkManage.getInstance().postData2ServerSide(
				new String[] { "UserID" }, new String[] { "" + userID }, "/api/MyUserInfo")).getJSONObject("Result");
		assertEquals(dogName, dog.getString("DogName"));
		assertEquals(1, dog.getInt("Sex"));
		assertEquals(84, dog.getInt("DogRaceID"));
		assertEquals(shown, dog.getInt("IsMarriage"));
		assertEquals(shown, api.getIntSharePreferenceContent(app, "isMarrige"));
		assertEquals(dog.getInt("DogID"), api.getIntSharePreferenceContent(app, "dogID"));
		assertEquals(dogName, api.getStringSharePreferenceContent(app, "dogName"));
		assertEquals(84, api.getIntSharePreferenceContent(app, "dogRaceID"));
		assertEquals("中华田园犬", api.getStringSharePreferenceContent(app, "dogRaceName"));
		assertEquals(1, api.getIntSharePreferenceContent(app, "dogSex"));
		// the location fix went up: the server knows where the new user is (distance to itself 0)
		JSONObject near = new JSONObject(NetworkManage.getInstance().postData2ServerSide(
				new String[] { "UserIDs", "UserID" }, new String[] { "" + userID, "" + userID }, "/api/NearbyDog"));
		assertEquals("0", near.getJSONArray("Result").getJSONObject(0).getString("Distance"));
		return dog;
	}

	private void storeAccount(String name) {
		api.setStringSharePreferenceContent(app, "account", name);
		api.setStringSharePreferenceContent(app, "password", "secret1");
	}

	private String storeQQ() {
		String openid = uniqueName("qq");
		api.setStringSharePreferenceContent(app, "qq_openID", openid);
		api.setStringSharePreferenceContent(app, "qq_access_token", "token" + openid);
		api.setIntSharePreferenceContent(app, "qq_expires_in", 7776000);
		return openid;
	}

	private String storeWX() {
		String openid = uniqueName("wx_");
		api.setStringSharePreferenceContent(app, "wx_openid", openid);
		api.setStringSharePreferenceContent(app, "wx_access_token", "token" + openid);
		api.setIntSharePreferenceContent(app, "wx_expires_in", 7200);
		return openid;
	}

	private int login(String... fields) throws Exception {
		// Account logins send user name and password; any other type sends only its openid, keyed
		// QQ_openid for "1" and WX_openid otherwise, e.g. login("2", id) posts LoginType=2 and
		// WX_openid=id.
		String[] keys = fields[0].equals("0") ? new String[] { "LoginType", "UserName", "Password" }
				: new String[] { "LoginType", fields[0].equals("1") ? "QQ_openid" : "WX_openid" };
		return new JSONObject(NetworkManage.getInstance().postData2ServerSide(keys, fields, "/api/UserLogin"))
				.getJSONObject("Result").getInt("UserID");
	}

	@Test
	public void registersAnAccountDog() throws Exception {
		String name = uniqueName("acct");
		storeAccount(name);
		register(0, true);
		// The user ID saved during registration must equal what a fresh login with the stored name
		// and password returns, so the server created the account under that name.
		assertEquals(api.getIntSharePreferenceContent(app, "userID"), login("0", name, "secret1"));
	}

	@Test
	public void registersAQQDog() throws Exception {
		String openid = storeQQ();
		register(1, true);
		assertEquals(openid, api.getStringSharePreferenceContent(app, "qq_openID"));
		assertEquals(api.getIntSharePreferenceContent(app, "userID"), login("1", openid));
	}

	@Test
	public void registersAWeChatDog() throws Exception {
		String openid = storeWX();
		register(2, true);
		assertEquals(openid, api.getStringSharePreferenceContent(app, "wx_openid"));
		assertEquals(api.getIntSharePreferenceContent(app, "userID"), login("2", openid));
	}

	/** The switch starts on icon_editor_on (single, IsMarriage 1): every type must record 1. */
	@Test
	public void untouchedSwitchRecordsSingleForEveryType() throws Exception {
		// Each registration is preceded by its own credential helper, because register opens the
		// screen with that type and reads the stored login for it.
		storeAccount(uniqueName("acct"));
		assertEquals(1, register(0, false).getInt("IsMarriage"));
		storeQQ();
		assertEquals(1, register(1, false).getInt("IsMarriage"));
		storeWX();
		assertEquals(1, register(2, false).getInt("IsMarriage"));
	}

	/** A retry after the server turned the registration down sends the switch as shown, not flipped again. */
	@Test
	public void aRetriedRegistrationRecordsTheSwitchAsShown() throws Exception {
		storeAccount(uniqueName("acct"));
		assertEquals(1, register(0, false, true).getInt("IsMarriage"));
	}

	@Test
	public void refusesAMissingPhotoNameOrBreed() throws Exception {
		// The refusals come in the screen's order: photo first, then name, then breed. Each step
		// supplies only what the previous toast asked for, and no screen is started at any point.
		Activity a = open(0);
		a.findViewById(R.id.finish_register).performClick();
		assertEquals("\u8bf7\u4e0a\u4f20\u840c\u7167", ShadowToast.getTextOfLatestToast());
		pickPhoto(a);
		a.findViewById(R.id.finish_register).performClick();
		assertEquals("\u8bf7\u8f93\u5165\u840c\u4e3b\u540d\u79f0", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.pet_name)).setText("Lucky");
		a.findViewById(R.id.finish_register).performClick();
		assertEquals("\u8bf7\u9009\u62e9\u79cd\u65cf", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
