/*
 * Tests the message tab of MainActivity: switching between the mailbox and system-message lists,
 * and paging each list with pull-up and pull-down through pull. It also covers opening a letter's
 * sender or a message's link, adding a page only once when it is requested twice, and loading
 * again after the activity is rebuilt. Lists are read through rows and column, which ask the
 * list's data adapter for fresh row views. Checks therefore see the adapter's data rather than the
 * views laid out on screen, and waitUntil polls them until the server's answers arrive.
 */
package com.renlerex.pet.vmeng;

import static com.renlerex.pet.vmeng.AppTestSupport.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renlerex.pet.vmeng.activity.MainActivity;
import com.renlerex.pet.vmeng.activity.PersonaldataActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** Jobs 12-14: the message tab's mailbox and system messages, hosted in MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	/**
	 * View ids of the two pull-to-refresh lists; shown, list, rows and column each take one of
	 * these.
	 */
	private static final int MAIL = R.id.fragment_mailbox_listview, SYS = R.id.fragment_sysmsg_listview;
	private MainActivity main;

	@Before
	public void setUp() {
		server();
	}

	/** Robolectric ends with Application.onTerminate, which exits the JVM while MainActivity is on the app's stack. */
	@After
	public void tearDown() {
		new BaseApplication().finishAllActivity();
	}

	@Test
	public void messageTabSwitchesBetweenMailboxAndSystemMessages() throws Exception {
		openMessages(registerAccount(uniqueName("msg"), "旺财", 1, 1, 116.4, 39.9));
		main.findViewById(R.id.tab_systemmessage_layout).performClick();
		waitUntil(() -> shown(SYS) && !shown(MAIL));
		assertTab(R.id.message_line_sys, R.id.message_text_sys, R.id.message_line_paper, R.id.paper_text_sys);
		main.findViewById(R.id.tab_mailbox_layout).performClick();
		waitUntil(() -> shown(MAIL) && !shown(SYS));
		assertTab(R.id.message_line_paper, R.id.paper_text_sys, R.id.message_line_sys, R.id.message_text_sys);
	}

	@Test
	public void mailboxPagesLettersToMeNewestFirstAndOpensTheSender() throws Exception {
		JSONObject me = registerAccount(uniqueName("to"), "旺财", 1, 1, 116.4, 39.9);
		int qq = registerAccount(uniqueName("qq"), "小黑", 0, 1, 116.4, 39.9).getInt("UserID");
		int wx = registerAccount(uniqueName("wx"), "小白", 0, 1, 116.4, 39.9).getInt("UserID");
		// Letters 1 to 3 come from the qq user with ContactType 0, letter 4 from the wx user with
		// ContactType 1, all addressed to me.
		for (int i = 1; i <= 4; i++) {
			post("/api/SendMessage", "UserID", "" + (i == 4 ? wx : qq), "ToUserID", me.getString("UserID"),
					"Content", "信" + i, "ContactType", i == 4 ? "1" : "0", "QQ", "10001", "WX", "wx_white");
		}
		openMessages(me);
		// The first page holds three letters, newest first, so letter 1 is left for the next page.
		waitUntil(() -> rows(MAIL).size() == 3);
		assertEquals(asList("信4", "信3", "信2"), column(MAIL, R.id.item_paper_text));
		// The contact column shows the WX value for ContactType 1 and the QQ value for ContactType
		// 0, and the icon follows the same type.
		assertEquals(asList("wx_white", "10001", "10001"), column(MAIL, R.id.item_paper_contacttext));
		assertEquals(R.drawable.icon_letter_wechat, icon(rows(MAIL).get(0)));
		assertEquals(R.drawable.icon_letter_qq, icon(rows(MAIL).get(1)));

		pull(main, MAIL, true);
		waitUntil(() -> rows(MAIL).size() == 4);
		assertEquals("信1", column(MAIL, R.id.item_paper_text).get(3));
		pull(main, MAIL, true);
		waitForToast("没有信件了");
		assertEquals(4, rows(MAIL).size());
		// A pull-down starts over from the first page, so the list shrinks back to three rows.
		pull(main, MAIL, false);
		waitUntil(() -> rows(MAIL).size() == 3);

		// Position 1 is the first data row because position 0 is the list's header; that row is
		// letter 4, so the sender opened is the wx user.
		list(MAIL).performItemClick(null, 1, 0);
		Intent profile = waitForStarted(main);
		assertEquals(PersonaldataActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(wx, profile.getIntExtra("UserID", -1));
	}

	@Test
	public void systemMessagesPageAndOpenTheirLinks() throws Exception {
		openMessages(registerAccount(uniqueName("sys"), "旺财", 1, 1, 116.4, 39.9));
		main.findViewById(R.id.tab_systemmessage_layout).performClick();
		waitUntil(() -> rows(SYS).size() == 3);
		assertEquals(asList("2015-04-01 09:30", "2015-03-28 15:00", "2015-03-25 19:10"),
				column(SYS, R.id.item_sysmsg_time));

		// Position 3 is the third data row, whose link is opened as an ACTION_VIEW of the server's
		// sysmsg.png.
		list(SYS).performItemClick(null, 3, 0);
		Intent link = waitForStarted(main);
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(server() + "/sysmsg.png", link.getDataString());
		list(SYS).performItemClick(null, 1, 0); // a message without url
		waitForToast("链接地址不合法");

		pull(main, SYS, true);
		// Pages hold three messages: the second pull-up reaches 8, so the last page has two, and
		// the third pull-up finds none.
		waitUntil(() -> rows(SYS).size() == 6);
		pull(main, SYS, true);
		waitUntil(() -> rows(SYS).size() == 8);
		assertEquals("2015-03-01 09:00", column(SYS, R.id.item_sysmsg_time).get(7));
		pull(main, SYS, true);
		waitForToast("没有系统消息了");
		pull(main, SYS, false);
		waitUntil(() -> rows(SYS).size() == 3);
	}

	/** Two pull-ups before the first page answers: the earlier load is dropped, so page 2 is added once. */
	@Test
	public void twoPullUpsBeforeAnAnswerAddTheNextPageOnce() throws Exception {
		openMessages(registerAccount(uniqueName("sys"), "旺财", 1, 1, 116.4, 39.9));
		main.findViewById(R.id.tab_systemmessage_layout).performClick();
		waitUntil(() -> rows(SYS).size() == 3);
		// From here, AsyncTask background work waits in tasks until runAll, so both pull-ups are
		// made before either load has run.
		PausedExecutorService tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		pull(main, SYS, true);
		pull(main, SYS, true);
		tasks.runAll(); // the two one-second waits
		shadowOf(Looper.getMainLooper()).idle(); // each asks for page 2
		tasks.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		// Six rows rather than nine: page 2 is added only once, although both pulls asked for it.
		assertEquals(6, rows(SYS).size());
	}

	/** When the system rebuilds MainActivity, the rebuilt tab fragments take it as their context and load. */
	@Test
	public void messageTabsLoadAfterTheActivityIsRebuilt() throws Exception {
		JSONObject me = registerAccount(uniqueName("re"), "旺财", 1, 1, 116.4, 39.9);
		// A letter to myself makes the mailbox non-empty, so its reload after recreate shows as
		// one row.
		post("/api/SendMessage", "UserID", me.getString("UserID"), "ToUserID", me.getString("UserID"),
				"Content", "你好", "ContactType", "0", "QQ", "10001", "WX", "");
		storeLogin(me, 1);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		main.findViewById(R.id.id_tab_bottom_message).performClick();
		waitUntil(() -> shown(MAIL));
		main.findViewById(R.id.tab_systemmessage_layout).performClick();
		waitUntil(() -> rows(SYS).size() == 3 && rows(MAIL).size() == 1);
		// recreate builds a new MainActivity, and main is reassigned so that shown and rows look
		// at the new views.
		main = controller.recreate().get();
		waitUntil(() -> rows(SYS).size() == 3 && rows(MAIL).size() == 1);
	}

	private void openMessages(JSONObject login) throws Exception {
		storeLogin(login, 1);
		main = mainOnTab(R.id.id_tab_bottom_message);
		waitUntil(() -> shown(MAIL));
		// The mailbox is the tab open first; assertTab below checks that its line and text are the
		// highlighted ones.
		assertFalse(shown(SYS));
		assertTab(R.id.message_line_paper, R.id.paper_text_sys, R.id.message_line_sys, R.id.message_text_sys);
	}

	/**
	 * Compares the selected tab with the other: the selected line is visible in message_line_color
	 * and the other is invisible; the selected text uses paper_color and the other position_color.
	 */
	private void assertTab(int line, int text, int otherLine, int otherText) {
		assertEquals(View.VISIBLE, main.findViewById(line).getVisibility());
		assertEquals(color(R.color.message_line_color), ((ColorDrawable) main.findViewById(line).getBackground()).getColor());
		assertEquals(View.INVISIBLE, main.findViewById(otherLine).getVisibility());
		assertEquals(color(R.color.paper_color), ((TextView) main.findViewById(text)).getCurrentTextColor());
		assertEquals(color(R.color.position_color), ((TextView) main.findViewById(otherText)).getCurrentTextColor());
	}

	private int color(int id) {
		return main.getResources().getColor(id);
	}

	private boolean shown(int id) {
		View view = main.findViewById(id);
		// findViewById returns null until the tab's fragment has inflated its layout, so callers
		// can poll before that happens.
		return view != null && view.isShown();
	}

	private ListView list(int id) {
		return ((PullToRefreshListView) main.findViewById(id)).getRefreshableView();
	}

	/** The data rows as the adapter draws them (the list's own header left out). */
	private List<View> rows(int id) {
		List<View> rows = new ArrayList<View>();
		ListView list = list(id);
		// With no adapter yet the list is empty, which lets waitUntil poll before the first load.
		if (list.getAdapter() != null) {
			ListAdapter data = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
			for (int i = 0; i < data.getCount(); i++) {
				// A null convertView makes the adapter build a new row for each item, whatever is
				// on screen.
				rows.add(data.getView(i, null, list));
			}
		}
		return rows;
	}

	private List<String> column(int id, int textId) {
		List<String> texts = new ArrayList<String>();
		for (View row : rows(id)) {
			texts.add(((TextView) row.findViewById(textId)).getText().toString());
		}
		return texts;
	}

	private static int icon(View row) {
		// Gives the resource id that the contact icon's drawable was created from, so tests
		// compare resource ids rather than images.
		return shadowOf(((ImageView) row.findViewById(R.id.item_paper_contactimage)).getDrawable()).getCreatedFromResId();
	}

}
