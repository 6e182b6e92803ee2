/*
 * Drives the breed picker against the test server and then checks the pinyin helpers on their own.
 * The first test checks four things in turn. Rows must come in letter order, with a header only on
 * the first row of each letter. A touch on the side bar must select that letter's first row. The
 * last tapped row must be what confirm returns, with result code 2 and a one-entry map from breed
 * ID to name. The other tests check that confirm with no pick only shows a toast, and how
 * CharacterParser, PinyinComparator and SortAdapter handle Chinese, Latin and digit names
 * together.
 */
package com.renlerex.pet.vmeng;

import static com.renlerex.pet.vmeng.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renlerex.pet.vmeng.adapter.SortAdapter;
import com.renlerex.pet.vmeng.contacts.CharacterParser;
import com.renlerex.pet.vmeng.contacts.PinyinComparator;
import com.renlerex.pet.vmeng.contacts.SideBar;
import com.renlerex.pet.vmeng.contacts.SortModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class VarietyChooseActivityTest {

	@Before
	public void setUp() {
		// The returned address is not needed here; the call is made for its side effect before
		// each activity is built.
		server();
	}

	@Test
	public void listsBreedsByPinyinJumpsByLetterAndReturnsThePick() {
		final Activity a = Robolectric.buildActivity(VarietyChooseActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.listview);
		// The adapter may still be null when setup() returns, so the test waits for it rather than
		// casting null.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		SortAdapter adapter = (SortAdapter) list.getAdapter();
		assertEquals(37, adapter.getCount());
		// Starts empty so the first row always counts as a new letter, and "" compares at or below
		// any letter.
		String previous = "";
		for (int i = 0; i < adapter.getCount(); i++) {
			SortModel row = (SortModel) adapter.getItem(i);
			// The sort letter must equal the upper-cased first pinyin character exactly, so a
			// served breed whose spelling starts with anything that model() below would turn into
			// "#" fails here.
			String letter = CharacterParser.getInstance().getSpelling(row.getRaceName()).substring(0, 1).toUpperCase();
			assertEquals(row.getSortLetters(), letter);
			assertTrue(previous.compareTo(letter) <= 0);
			View view = adapter.getView(i, null, list);
			TextView header = (TextView) view.findViewById(R.id.textview);
			// A header is visible only where the letter changes: for rows with letters A, B, B the
			// headers are visible, visible, gone.
			boolean first = !letter.equals(previous);
			assertEquals(first ? View.VISIBLE : View.GONE, header.getVisibility());
			if (first) {
				assertEquals(letter, header.getText().toString());
			}
			assertEquals(row.getRaceName(), ((TextView) view.findViewById(R.id.dog_name)).getText().toString());
			previous = letter;
		}

		// a touch on the side bar's "J" row selects the first J breed
		SideBar bar = (SideBar) a.findViewById(R.id.sidrbar);
		// The bar is taken as 27 equal rows with J at index 9, counting A as 0. Aiming at 9.5/27
		// of the height hits the middle of that row, so rounding either way still lands on J.
		float y = bar.getHeight() * (9 + 0.5f) / 27;
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		// Lets work queued on the main looper by the touch run before the selection is checked.
		shadowOf(a.getMainLooper()).idle();
		int j = adapter.getPositionForSection('J');
		// J must not be the first section, so the selection has really moved and the tap at 0
		// below differs from the tap at j.
		assertTrue(j > 0);
		assertEquals(j, list.getSelectedItemPosition());

		// the last tap wins; confirm answers result code 2 with that one breed
		shadowOf(list).performItemClick(0);
		shadowOf(list).performItemClick(j);
		a.findViewById(R.id.action_right).performClick();
		assertTrue(a.isFinishing());
		assertEquals(2, shadowOf(a).getResultCode());
		// The result must be a map with exactly this one entry; map equality compares contents, so
		// the earlier tap at 0 must not appear.
		HashMap<Integer, String> dog = new HashMap<Integer, String>();
		SortModel picked = (SortModel) adapter.getItem(j);
		dog.put(picked.getDogRaceID(), picked.getRaceName());
		assertEquals(dog, shadowOf(a).getResultIntent().getSerializableExtra("dog"));
	}

	@Test
	public void confirmWithoutAPickAsksForOne() {
		Activity a = Robolectric.buildActivity(VarietyChooseActivity.class).setup().get();
		a.findViewById(R.id.action_right).performClick();
		assertEquals(a.getString(R.string.choose_dog_variefy), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	/**
	 * Builds a row whose sort letter is the upper-cased first pinyin character when that is A to
	 * Z, and "#" otherwise. For example, "9号犬" spells "9haoquan", whose first character is 9, so
	 * it gets "#".
	 */
	private static SortModel model(String name) {
		SortModel m = new SortModel();
		m.setRaceName(name);
		String first = CharacterParser.getInstance().getSpelling(name).substring(0, 1).toUpperCase();
		m.setSortLetters(first.matches("[A-Z]") ? first : "#");
		return m;
	}

	@Test
	public void sortsChineseLatinAndDigitNamesAndFindsSections() {
		// Chinese characters become pinyin, while Latin letters, spaces and digits pass through
		// unchanged, as "Jack Russell梗 2" shows.
		assertEquals("zhonghuatianyuanquan", CharacterParser.getInstance().getSpelling("中华田园犬"));
		assertEquals("Jack Russellgeng 2", CharacterParser.getInstance().getSpelling("Jack Russell梗 2"));
		assertEquals("9haoquan", CharacterParser.getInstance().getSpelling("9号犬"));
		List<SortModel> rows = new ArrayList<SortModel>();
		for (String name : new String[] { "9号犬", "中华田园犬", "kooiker", "柯基犬", "巴哥犬", "Jack Russell梗" }) {
			rows.add(model(name));
		}
		Collections.sort(rows, new PinyinComparator());
		StringBuilder order = new StringBuilder();
		for (SortModel row : rows) {
			order.append(row.getSortLetters()).append(row.getRaceName()).append(' ');
		}
		// Letters ascend and "#" comes last, even though "#" is below "A" in ASCII. Within K,
		// kooiker stays ahead of 柯基犬 although its spelling kejiquan would sort first, so rows that
		// share a letter are not ordered by full pinyin.
		assertEquals("B巴哥犬 JJack Russell梗 Kkooiker K柯基犬 Z中华田园犬 #9号犬 ", order.toString());
		SortAdapter adapter = new SortAdapter(RuntimeEnvironment.getApplication(), rows);
		// Each section maps to its first row: K covers rows 2 and 3 and answers 2, "#" is row 5,
		// and a letter with no rows answers -1.
		assertEquals(0, adapter.getPositionForSection('B'));
		assertEquals(2, adapter.getPositionForSection('K'));
		assertEquals(5, adapter.getPositionForSection('#'));
		assertEquals(-1, adapter.getPositionForSection('A'));
	}
}
