/*
 * Tests the me tab of MainActivity and the screens it opens. These cover the dog's details, the
 * single switch and the photo strip, the edit screen for the dog, and the owner screen with its
 * location, QQ and WX fields, update check and logout. Each test works on a fresh account that
 * setUp registers and stores as the logged-in user. Results are checked both on screen and on the
 * server, through myDog or a direct login post. Photos come from photoFile and reach the app
 * through Robolectric's MediaStore, its content resolver or a direct upload.
 */
package com.renlerex.pet.vmeng;

import static com.renlerex.pet.vmeng.AppTestSupport.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlerex.pet.vmeng.activity.ImagePagerActivity;
import com.renlerex.pet.vmeng.activity.MainActivity;
import com.renlerex.pet.vmeng.activity.OwnerinfoActivity;
import com.renlerex.pet.vmeng.activity.PetInformationEditActivity;
import com.renlerex.pet.vmeng.camera.FileUtils;
import com.renlerex.pet.vmeng.common.CommonApi;
import com.renlerex.pet.vmeng.network.NetworkManage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Jobs 15-17: the me tab (PetFragment in MainActivity), editing my dog, and the owner's details. */
@RunWith(RobolectricTestRunner.class)
public class MyDogTest {
	private JSONObject me;
	/**
	 * JUnit builds a new instance for each test, so name gives every test its own account.
	 */
	private String name = uniqueName("pet"), user, dog;

	@Before
	public void setUp() throws Exception {
		server();
		// External storage is reported as mounted before any screen is built or photo file
		// touched.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		me = registerAccount(name, "旺财", 1, 1, 116.4, 39.9);
		user = me.getString("UserID");
		dog = me.getJSONObject("DogInfo").getString("DogID");
		storeLogin(me, 1);
	}

	/** Robolectric ends with Application.onTerminate, which exits the JVM while MainActivity is on the app's stack. */
	@After
	public void tearDown() {
		new BaseApplication().finishAllActivity();
	}

	@Test
	public void meTabShowsMyDogSwitchesSingleAndAddsAnAlbumPhoto() throws Exception {
		// Uploads one photo straight to the server before the tab opens, so the strip starts with
		// one server image.
		NetworkManage.getInstance().uploadImg2Server(new String[] { "UserID", "DogID" }, new String[] { user, dog },
				photoFile(), "/api/UpDogImage");
		String photo = myDog().getJSONArray("ImagePaths").getString(0);
		MainActivity main = mainOnTab(R.id.id_tab_bottom_me);
		GridView strip = main.findViewById(R.id.fragment_pet_gridview);
		waitUntil(() -> strip.getAdapter() != null);
		assertEquals("旺财", text(main, R.id.fragment_pet_name));
		assertEquals("中华田园犬", text(main, R.id.fragment_pet_type));
		assertEquals(R.drawable.icon_editor_man, icon(main, R.id.fragment_pet_sex));
		assertEquals(2, strip.getAdapter().getCount()); // the server's photo, then the add button

		// The dog was registered with isMarrige 1, so the first click turns it to 0 and the second
		// back to 1; each state is checked in the preference, the icon and the server.
		for (int single : new int[] { 0, 1 }) {
			main.findViewById(R.id.fragment_pet_monomerimagelayout).performClick();
			waitUntil(() -> pref("isMarrige") == single);
			assertEquals(single == 1 ? R.drawable.icon_editor_on : R.drawable.icon_editor_off,
					icon(main, R.id.fragment_pet_monomerimage));
			assertEquals(single, myDog().getInt("IsMarriage"));
		}

		// Position 1 is the add button after the single server photo; its dialog's album choice
		// starts an ACTION_PICK.
		strip.performItemClick(null, 1, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.photo_album).performClick();
		Intent pick = waitForStarted(main);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// an image in Robolectric's MediaStore, its photo written to the file that its _data names
		Uri picked = main.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		Cursor row = main.getContentResolver().query(picked, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		row.moveToFirst();
		File file = new File(row.getString(0));
		file.getParentFile().mkdirs();
		Files.copy(Paths.get(photoFile()), file.toPath());
		// The picked URI comes back as RESULT_OK data; the upload shows once the server lists two
		// image paths and the strip has three items.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		waitUntil(() -> myDog().getJSONArray("ImagePaths").length() == 2);
		assertEquals(3, strip.getAdapter().getCount());

		strip.performItemClick(null, 0, 0);
		Intent pager = waitForStarted(main);
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		assertEquals(asList(server() + photo, "file://" + file), pager.getStringArrayListExtra("image_urls"));
		assertEquals(0, pager.getIntExtra("image_index", -1));

		// back from the edit screen the local photo's bitmap is recycled: the strip must no longer draw it
		strip.layout(0, 0, strip.getLayoutParams().width, 200);
		ImageView local = strip.getChildAt(1).findViewById(R.id.imageview);
		assertFalse(((BitmapDrawable) local.getDrawable()).getBitmap().isRecycled());
		main.findViewById(R.id.fragment_pet_view).performClick();
		// The edit screen's return is simulated with RESULT_OK and no data; the loop then checks
		// every laid-out child before the reload replaces the adapter's items.
		shadowOf(main).receiveResult(waitForStarted(main), Activity.RESULT_OK, null);
		for (int i = 0; i < strip.getChildCount(); i++) {
			ImageView shown = strip.getChildAt(i).findViewById(R.id.imageview);
			assertFalse(shown.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) shown.getDrawable()).getBitmap().isRecycled());
		}
		waitUntil(() -> strip.getAdapter().getCount() == 3); // reloaded: both photos from the server
	}

	@Test
	public void meTabOpensEditAndReloadsThenOwnerUpdateAndLogOut() throws Exception {
		MainActivity main = mainOnTab(R.id.id_tab_bottom_me);
		waitUntil(() -> "旺财".equals(text(main, R.id.fragment_pet_name)));
		main.findViewById(R.id.fragment_pet_view).performClick();
		assertStarted(PetInformationEditActivity.class, main);
		main.findViewById(R.id.fragment_pet_headimage).performClick();
		Intent edit = assertStarted(PetInformationEditActivity.class, main);
		// One file in each of FileUtils.SDPATH and SDPATH1; returning from the edit screen must
		// delete both.
		File[] kept = { new File(FileUtils.SDPATH, "a.png"), new File(FileUtils.SDPATH1, "b.png") };
		for (File file : kept) {
			file.getParentFile().mkdirs();
			assertTrue(file.createNewFile());
		}
		// The rename is made on the server rather than in the edit screen, so the new name can
		// appear only through the reload that follows the cancelled edit.
		post("/api/UpdateDog", "UserID", user, "DogID", dog, "DogName", "来福");
		shadowOf(main).receiveResult(edit, Activity.RESULT_CANCELED, null);
		waitUntil(() -> "来福".equals(text(main, R.id.fragment_pet_name)));
		assertFalse(kept[0].exists() || kept[1].exists());

		main.findViewById(R.id.fragment_pet_infolayout).performClick();
		assertStarted(OwnerinfoActivity.class, main);
		main.findViewById(R.id.update).performClick();
		waitForToast("当前已是最新版本");
		// Stored login values for logout to clear; account is set as well but is not among the
		// values checked.
		CommonApi.getInstance().setStringSharePreferenceContent(app(), "account", name);
		CommonApi.getInstance().setStringSharePreferenceContent(app(), "password", "secret1");
		CommonApi.getInstance().setStringSharePreferenceContent(app(), "qq_openID", "qq_old");
		main.findViewById(R.id.logout).performClick();
		assertStarted(LoginActivity.class, main);
		assertTrue(main.isFinishing());
		assertEquals(asList("", "", ""), asList(string("password"), string("qq_openID"), string("wx_openid")));
		// the next launch no longer signs the same user back in
		assertStarted(LoginActivity.class, Robolectric.buildActivity(VMengActivity.class).setup().get());
	}

	@Test
	public void editDogRefusesAnEmptyNameThenUploadsThePickedPhotoAndCloses() throws Exception {
		PetInformationEditActivity edit = Robolectric.buildActivity(PetInformationEditActivity.class).setup().get();
		EditText name = edit.findViewById(R.id.pet_name);
		// The edit screen fills its fields from the dog stored by setUp; single shows on because
		// isMarrige is 1.
		assertEquals("旺财", name.getText().toString());
		assertEquals("中华田园犬", text(edit, R.id.pet_race));
		assertEquals(edit.getResources().getColor(R.color.slight_pink),
				((ColorDrawable) edit.findViewById(R.id.wsg_layout).getBackground()).getColor());
		assertEquals(R.drawable.icon_editor_on, icon(edit, R.id.single));
		// A name of a single space is refused as if it were empty.
		name.setText(" ");
		edit.findViewById(R.id.finish_register).performClick();
		waitForToast("请输入萌主名称");

		edit.findViewById(R.id.head_portrait).performClick();
		Intent pick = waitForStarted(edit);
		Uri picked = Uri.parse("content://media/external/images/media/8");
		// Robolectric's content resolver serves this URI from the photo file, so the pick needs no
		// MediaStore row.
		shadowOf(edit.getContentResolver()).registerInputStream(picked, new FileInputStream(photoFile()));
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		name.setText("来福");
		// Clicking single turns the stored 1 into 0, which the server and the preferences then
		// show.
		edit.findViewById(R.id.single).performClick();
		edit.findViewById(R.id.finish_register).performClick();
		waitUntil(edit::isFinishing);
		JSONObject saved = myDog();
		assertEquals("来福", saved.getString("DogName"));
		assertEquals(1, saved.getInt("Sex"));
		assertEquals(0, saved.getInt("IsMarriage"));
		assertNotEquals(me.getJSONObject("DogInfo").getString("ImagePath"), saved.getString("ImagePath"));
		// dogSex stays 1, and isMarrige follows the switch to 0.
		assertEquals(asList(1, 0, 84), asList(pref("dogSex"), pref("isMarrige"), pref("dogRaceID")));
		assertEquals("来福", string("dogName")); // a second edit starts from the saved name
	}

	@Test
	public void ownerInfoShowsTheLocationAndSavesQqAndWx() throws Exception {
		CommonApi.getInstance().setStringSharePreferenceContent(app(), "qq", "10001");
		CommonApi.getInstance().setStringSharePreferenceContent(app(), "wx", "wx_old");
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(31.2);
		fix.setLongitude(121.5);
		fix.setTime(System.currentTimeMillis());
		Bundle extras = new Bundle();
		extras.putString("desc", "上海市浦东新区");
		fix.setExtras(extras);
		// A network location with a desc extra is set as the last known one; the main looper is
		// idled before the click so work pending from creation has run.
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		OwnerinfoActivity owner = Robolectric.buildActivity(OwnerinfoActivity.class).setup().get();
		EditText qq = owner.findViewById(R.id.activity_ownerinfo_QQ), wx = owner.findViewById(R.id.activity_ownerinfo_WX);
		assertEquals(asList("10001", "wx_old"), asList(qq.getText().toString(), wx.getText().toString()));
		shadowOf(Looper.getMainLooper()).idle();
		owner.findViewById(R.id.activity_ownerinfo_name).performClick();
		assertEquals("上海市浦东新区", text(owner, R.id.activity_ownerinfo_name));

		qq.setText("20002");
		wx.setText("wx_new");
		// Saving writes qq and wx to the preferences and to the server, where a fresh login
		// returns them.
		owner.findViewById(R.id.activity_ownerinfo_ok).performClick();
		waitForToast("提交成功");
		assertEquals("20002", CommonApi.getInstance().getStringSharePreferenceContent(app(), "qq"));
		assertEquals("wx_new", CommonApi.getInstance().getStringSharePreferenceContent(app(), "wx"));
		JSONObject login = post("/api/UserLogin", "UserName", name, "Password", "secret1",
				"LoginType", "0").getJSONObject("Result");
		assertEquals(asList("20002", "wx_new"), asList(login.getString("QQ"), login.getString("WX")));
	}

	@Test
	public void ownerInfoWithoutAFixAsksToCheckTheNetwork() {
		// No last known location is set here, so clicking the name gives the check-network toast.
		OwnerinfoActivity owner = Robolectric.buildActivity(OwnerinfoActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		owner.findViewById(R.id.activity_ownerinfo_name).performClick();
		waitForToast("还未定位成功，请检查网络");
	}

	private JSONObject myDog() throws Exception {
		// Reads the logged-in user's record from the server; its Result holds the dog's fields,
		// such as DogName, Sex, IsMarriage and the image paths.
		return post("/api/MyUserInfo", "UserID", user).getJSONObject("Result");
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static int pref(String key) {
		return CommonApi.getInstance().getIntSharePreferenceContent(app(), key);
	}

	private static String string(String key) {
		return CommonApi.getInstance().getStringSharePreferenceContent(app(), key);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int icon(Activity activity, int id) {
		// Returns the resource id the view's drawable was created from, for comparison with a
		// drawable resource.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Waits for the next started screen, checks its class and returns its intent for use with
	 * receiveResult.
	 */
	private static Intent assertStarted(Class<?> screen, Activity from) {
		Intent intent = waitForStarted(from);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
