package com.renlerex.pet.vmeng.activity;

import static com.renlerex.pet.vmeng.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlerex.pet.vmeng.R;
import com.renlerex.pet.vmeng.common.CommonApi;
import com.renlerex.pet.vmeng.constant.Constant;
import com.renlerex.pet.vmeng.custom.MyAppointmenDialog;
import com.renlerex.pet.vmeng.custom.MySendMsgDialog;
import com.renlerex.pet.vmeng.network.NetworkManage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Job 18: another dog's profile, its photos, and the heart (open myself, or send a letter). */
@RunWith(RobolectricTestRunner.class)
public class PersonaldataActivityTest {

	@Before
	public void setUp() {
		server();
	}

	/** Opens the profile of that user as me, once its dog has loaded. */
	private static PersonaldataActivity open(JSONObject me, int myMarriage, JSONObject other) throws Exception {
		// Stored before the activity is built so the profile reads my login and myMarriage.
		storeLogin(me, myMarriage);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonaldataActivity.class);
		intent.putExtra("UserID", other.getInt("UserID"));
		PersonaldataActivity profile = Robolectric.buildActivity(PersonaldataActivity.class, intent).setup().get();
		String name = other.getJSONObject("DogInfo").getString("DogName");
		TextView shown = profile.findViewById(R.id.activity_photoalbum_name);
		// Waits until the dog's name is on screen; every later check relies on the dog having
		// loaded.
		waitUntil(() -> name.equals(shown.getText().toString()));
		return profile;
	}

	private static int icon(PersonaldataActivity profile, int id) {
		return shadowOf(((ImageView) profile.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** An error page where the dog's JSON should be is told as a server fault; the profile stays open. */
	@Test
	public void anErrorPageInsteadOfTheDogIsToldNotACrash() throws Exception {
		JSONObject other = registerAccount(uniqueName("page"), "花花", 0, 1, 0, 0);
		storeLogin(registerAccount(uniqueName("me"), "旺财", 1, 0, 0, 0), 0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonaldataActivity.class)
				.putExtra("UserID", other.getInt("UserID"));
		whileTheServerAnswers("<html><body>502 Bad Gateway</body></html>", () -> {
			PersonaldataActivity profile = Robolectric.buildActivity(PersonaldataActivity.class, intent).setup().get();
			waitForToast("服务器用户数据请求异常");
			// The toast alone is not enough: the screen must also stay open after the error page.
			assertFalse(profile.isFinishing());
		});
	}

	@Test
	public void showsTheDogAndItsPhotosAndTheHeartOpensMeForDating() throws Exception {
		JSONObject other = registerAccount(uniqueName("prof"), "花花", 0, 1, 0, 0);
		String otherId = "" + other.getInt("UserID");
		// Uploads one photo straight through NetworkManage so the grid must show exactly one item.
		JSONObject upload = new JSONObject(NetworkManage.getInstance().uploadImg2Server(
				new String[] { "UserID", "DogID" },
				new String[] { otherId, "" + other.getJSONObject("DogInfo").getInt("DogID") }, photoFile(),
				"/api/UpDogImage"));
		// Checking Result here makes a failed upload stop the test at once rather than later at
		// the grid count.
		assertEquals(1, upload.getInt("Result"));
		// Reads back the stored path so the expected pager URL can be built from
		// Constant.IMAGE_URL plus that path.
		String photo = post("/api/MyUserInfo", "UserID", otherId).getJSONObject("Result")
				.getJSONArray("ImagePaths").getString(0);
		JSONObject me = registerAccount(uniqueName("me"), "旺财", 1, 0, 0, 0);
		PersonaldataActivity profile = open(me, 0, other);

		assertEquals("中华田园犬", ((TextView) profile.findViewById(R.id.activity_photoalbum_type)).getText());
		assertEquals(R.drawable.icon_editor_woman, icon(profile, R.id.activity_photoalbum_sex));
		// Compare heartSaysSoWhenTheTargetIsNotOpen, where the target is not open and the plain
		// icon_details_love is expected.
		assertEquals(R.drawable.icon_details_love_in, icon(profile, R.id.activity_photoalbum_heartbeat));
		GridView grid = profile.findViewById(R.id.activity_photoalbum_gridView);
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent pager = waitForStarted(profile);
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		List<String> urls = new ArrayList<String>();
		urls.add(Constant.IMAGE_URL + photo);
		assertEquals(urls, pager.getStringArrayListExtra("image_urls"));
		assertEquals(0, pager.getIntExtra("image_index", -1));

		// I am not open to dating yet: the heart asks first, and ok opens me.
		profile.findViewById(R.id.activity_photoalbum_heartbeat).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask instanceof MyAppointmenDialog && ask.isShowing());
		ask.findViewById(R.id.mdialog_ok).performClick();
		// Waits for the dialog to close before reading state, so both the local and the server
		// value reflect the confirm.
		waitUntil(() -> !ask.isShowing());
		// The key is spelled as it stands; only the value 1 is checked, locally and then on the
		// server.
		assertEquals(1, CommonApi.getInstance().getIntSharePreferenceContent(profile, "isMarrige"));
		assertEquals(1, post("/api/MyUserInfo", "UserID", "" + me.getInt("UserID")).getJSONObject("Result")
				.getInt("IsMarriage"));
	}

	@Test
	public void bothOpenTheHeartSendsALetterButNotAnEmptyOne() throws Exception {
		JSONObject other = registerAccount(uniqueName("dou"), "豆豆", 1, 1, 0, 0);
		JSONObject me = registerAccount(uniqueName("me"), "旺财", 1, 1, 0, 0);
		// This stored wx value is what the contact popup fills in further down.
		CommonApi.getInstance().setStringSharePreferenceContent(RuntimeEnvironment.getApplication(), "wx", "wx_wangcai");
		PersonaldataActivity profile = open(me, 1, other);

		profile.findViewById(R.id.activity_photoalbum_heartbeat).performClick();
		Dialog letter = ShadowDialog.getLatestDialog();
		assertTrue(letter instanceof MySendMsgDialog && letter.isShowing());
		assertEquals("豆豆", ((TextView) letter.findViewById(R.id.activity_sendmessage_consigneetext)).getText());
		assertEquals("旺财", ((TextView) letter.findViewById(R.id.activity_sendmessage_sendertext)).getText());
		// Sending with no content must only show a toast and leave the dialog open.
		letter.findViewById(R.id.activity_sendmessage_contactsend).performClick();
		waitForToast("请输入信件内容");
		assertTrue(letter.isShowing());

		letter.findViewById(R.id.activity_sendmessage_contactimage).performClick();
		// The contact image opens a popup window; tapping its wx row must copy the stored wx value
		// into the contact field.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.mypopwindow_wxlayout).performClick();
		assertEquals("wx_wangcai",
				((EditText) letter.findViewById(R.id.activity_sendmessage_contactedittext)).getText().toString());
		((EditText) letter.findViewById(R.id.activity_sendmessage_contentedittext)).setText("周末一起遛弯吗");
		letter.findViewById(R.id.activity_sendmessage_contactsend).performClick();
		waitForToast("发送成功");
		assertFalse(letter.isShowing());
		// The other account is new in this test, so the letter just sent is its only one and sits
		// at row 0.
		JSONObject got = post("/api/MessageList", "PageIndex", "1", "PageSize", "3", "UserID",
				"" + other.getInt("UserID")).getJSONObject("Result").getJSONArray("Rows").getJSONObject(0);
		assertEquals("周末一起遛弯吗", got.getString("Content"));
		assertEquals(me.getInt("UserID"), got.getInt("UserID"));
		// ContactType 1 goes with the wx row having been chosen in the popup.
		assertEquals(1, got.getInt("ContactType"));
		assertEquals("wx_wangcai", got.getString("WX"));
	}

	@Test
	public void heartSaysSoWhenTheTargetIsNotOpen() throws Exception {
		JSONObject other = registerAccount(uniqueName("shy"), "害羞", 1, 0, 0, 0);
		PersonaldataActivity profile = open(registerAccount(uniqueName("me"), "旺财", 1, 1, 0, 0), 1, other);
		assertEquals(R.drawable.icon_details_love, icon(profile, R.id.activity_photoalbum_heartbeat));
		profile.findViewById(R.id.activity_photoalbum_heartbeat).performClick();
		waitForToast("目标还未开启选妃状态，无法发送消息");
		// No letter dialog may open, so the latest dialog must not be a MySendMsgDialog.
		assertFalse(ShadowDialog.getLatestDialog() instanceof MySendMsgDialog);
	}
}
