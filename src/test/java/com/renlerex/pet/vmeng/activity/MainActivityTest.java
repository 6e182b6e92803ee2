/*
 * Runs MainActivity against the test server as a freshly registered, logged-in user. The tests
 * cover the starting tab and push alias, switching between the three tabs, the discover list's
 * nearest-first rows and row taps, and paging by pull-up and pull-down, including a start with no
 * network. Every test logs in before it builds the activity, and tearDown finishes all activities
 * afterwards. The helpers reach the discover ListView through its pull-to-refresh wrapper and
 * count only adapter rows, leaving out header and footer views.
 */
package com.renlerex.pet.vmeng.activity;

import static com.renlerex.pet.vmeng.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renlerex.pet.vmeng.BaseApplication;
import com.renlerex.pet.vmeng.R;
import com.umeng.message.PushAgent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Jobs 10 and 11: the main tabs, the push alias, the update check, and the discover list. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() {
		server();
	}

	/** Robolectric calls onTerminate after each test; with MainActivity on its stack that would System.exit. */
	@After
	public void tearDown() {
		new BaseApplication().finishAllActivity();
	}

	private static JSONObject login(double lng, double lat) throws Exception {
		// Must run before buildActivity so the activity starts with this stored login.
		JSONObject me = registerAccount(uniqueName("main"), "我的狗", 1, 0, lng, lat);
		storeLogin(me, 0);
		return me;
	}

	/** Exactly one fragment view in the container is shown (the one holding marker), and only its tab is orange. */
	private static void assertTab(MainActivity main, int marker, int button, int icon, int text) {
		ViewGroup container = main.findViewById(R.id.container);
		// Counts visible children; the assertion below needs exactly one, and that one must
		// contain the marker view.
		int shown = 0;
		for (int i = 0; i < container.getChildCount(); i++) {
			View child = container.getChildAt(i);
			if (child.getVisibility() == View.VISIBLE) {
				shown++;
				assertNotNull(child.findViewById(marker));
			}
		}
		assertEquals(1, shown);
		assertEquals(icon, shadowOf(((ImageButton) main.findViewById(button)).getDrawable()).getCreatedFromResId());
		int orange = main.getResources().getColor(R.color.main_orange);
		int[] texts = { R.id.text_tab_bottom_message, R.id.text_tab_bottom_harem, R.id.text_tab_bottom_me };
		for (int id : texts) {
			// Comparing the two booleans checks both ways: the chosen tab's text must be orange
			// and every other tab's text must not be.
			assertEquals(id == text, ((TextView) main.findViewById(id)).getCurrentTextColor() == orange);
		}
	}

	private static ListView list(MainActivity main) {
		return ((PullToRefreshListView) main.findViewById(R.id.fragment_bark_listview)).getRefreshableView();
	}

	/** The rows' dog names and distance texts as NearDogadapter draws them. */
	private static List<String> rows(MainActivity main, int count) {
		ListView list = list(main);
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		// Starts at 1 because position 0 is taken by one header view. Position n is the n-th dog,
		// which is why the tap at position 2 below opens the second row.
		for (int i = 1; i <= count; i++) {
			View row = adapter.getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.item_find_name)).getText() + " "
					+ ((TextView) row.findViewById(R.id.item_find_address)).getText());
		}
		return rows;
	}

	private static int rowCount(MainActivity main) {
		ListAdapter adapter = list(main).getAdapter();
		// Returns 0 before any adapter is attached. Otherwise it removes header and footer
		// positions, so an adapter count of 5 with one header and one footer gives 3 rows.
		return adapter == null ? 0 : adapter.getCount() - list(main).getHeaderViewsCount()
				- list(main).getFooterViewsCount();
	}

	@Test
	public void opensOnDiscoverWithPushAliasAndSilentUpdateCheck() throws Exception {
		JSONObject me = login(0, 0);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The alias expected is the server's UserID as a decimal string.
		String alias = "" + me.getInt("UserID");
		waitUntil(() -> alias.equals(PushAgent.getInstance(main).getAlias()));
		assertTab(main, R.id.fragment_bark_listview, R.id.btn_tab_bottom_harem, R.drawable.icon_found_in,
				R.id.text_tab_bottom_harem);
		// The update check must stay silent: its up-to-date toast must not appear on start.
		assertFalse(ShadowToast.showedToast("当前已是最新版本"));
		// kept upright: a rotation would rebuild the tab fragments without their context
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
				main.getPackageManager().getActivityInfo(main.getComponentName(), 0).screenOrientation);
	}

	@Test
	public void switchingTabsShowsOneFragmentAndMovesTheHighlight() throws Exception {
		login(0, 0);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.id_tab_bottom_message).performClick();
		waitUntil(() -> true);
		assertTab(main, R.id.tab_mailbox_layout, R.id.btn_tab_bottom_message, R.drawable.icon_message_in,
				R.id.text_tab_bottom_message);
		main.findViewById(R.id.id_tab_bottom_me).performClick();
		waitUntil(() -> true);
		assertTab(main, R.id.fragment_pet_name, R.id.btn_tab_bottom_me, R.drawable.icon_me_in,
				R.id.text_tab_bottom_me);
		main.findViewById(R.id.id_tab_bottom_harem).performClick();
		waitUntil(() -> true);
		assertTab(main, R.id.fragment_bark_listview, R.id.btn_tab_bottom_harem, R.drawable.icon_found_in,
				R.id.text_tab_bottom_harem);
		assertEquals(R.drawable.icon_message, shadowOf(((ImageButton) main.findViewById(
				R.id.btn_tab_bottom_message)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void discoverListsNearestFirstAndOpensTheTappedDog() throws Exception {
		// A spot no other test uses; 0.001 degree of latitude is 111.2 m on the server's sphere.
		double lng = 150.0, lat = -40.0;
		// The accounts are registered in the order mid, near, far, which is not the distance
		// order, so only sorting by distance can give the expected rows.
		JSONObject mid = registerAccount(uniqueName("mid"), "中狗", 1, 1, lng, lat + 0.003);
		registerAccount(uniqueName("near"), "近狗", 0, 1, lng, lat + 0.0005);
		registerAccount(uniqueName("far"), "远狗", 1, 0, lng, lat + 0.01);
		login(lng, lat);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> rowCount(main) >= 3);
		List<String> expected = new ArrayList<String>();
		// 0.0005 degree is about 55.6 m, which shows as the under-100 m text. 0.003 degree is
		// 333.6 m and rounds to 334m. 0.01 degree is 1111.9 m and rounds to 1112m.
		expected.add("近狗 100m以内");
		expected.add("中狗 334m");
		expected.add("远狗 1112m");
		assertEquals(expected, rows(main, 3));

		// Position 2 is the second dog row after the header, 中狗, so the profile must open for
		// mid's UserID.
		list(main).performItemClick(null, 2, 2);
		Intent profile = waitForStarted(main);
		assertEquals(PersonaldataActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(mid.getInt("UserID"), profile.getIntExtra("UserID", -1));
	}

	@Test
	public void pullingUpPastTheLastPageSaysNoMoreDogs() throws Exception {
		registerAccount(uniqueName("other"), "别的狗", 0, 1, 0, 0);
		login(0, 0);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> rowCount(main) > 0);
		// Every other user with a dog is on some page: pull up until the pages run out.
		String noMore = "没有汪星人了，邀请朋友来";
		// Keeps pulling up until the no-more toast appears, capped at 50 pulls. Each pull waits
		// for the toast or for more rows, so the next pull starts from the new count.
		for (int pulls = 0; !ShadowToast.showedToast(noMore); pulls++) {
			assertTrue(pulls < 50);
			int before = rowCount(main);
			pull(main, R.id.fragment_bark_listview, true);
			waitUntil(() -> ShadowToast.showedToast(noMore) || rowCount(main) > before);
		}
	}

	/** A pull-down empties the rows before the new answer comes, and the list is told so at once. */
	@Test
	public void pullingDownTellsTheListItsRowsAreGone() throws Exception {
		registerAccount(uniqueName("other"), "别的狗", 0, 1, 0, 0);
		login(0, 0);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> rowCount(main) > 0);
		// Holds AsyncTask work in a paused executor so the test can run it step by step and look
		// at the list between steps.
		PausedExecutorService tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		pull(main, R.id.fragment_bark_listview, false);
		tasks.runAll(); // the one-second wait
		shadowOf(Looper.getMainLooper()).idle(); // rows cleared, the new list asked for
		assertEquals(0, rowCount(main));
		// AdapterView.getCount returns the count the ListView last took from its adapter. The two
		// match only if the list was notified when the rows were cleared.
		assertEquals(list(main).getAdapter().getCount(), list(main).getCount());
		// Keeps running queued tasks until none are left and the new rows have arrived.
		waitUntil(() -> tasks.runAll() == 0 && rowCount(main) > 0);
	}

	@Test
	public void pullingUpAnEmptyListOpenedOfflineSaysNoMoreDogs() throws Exception {
		login(0, 0);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		// Saved so the network can be restored after the offline start.
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network the activity is built offline, and it must show the network toast
		// and no rows.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitForToast("请检查网络链接是否正常");
		assertEquals(0, rowCount(main));
		shadowOf(cm).setActiveNetworkInfo(online);
		// With the network back, pulling up on the empty list must give the no-more toast.
		pull(main, R.id.fragment_bark_listview, true);
		waitForToast("没有汪星人了，邀请朋友来");
	}
}
