/*
 * Drives the guide screen under Robolectric. One test swipes through the pager and checks which
 * indicator slot each page marks and when the register and login views appear. The other clicks
 * those two views and checks which screen each starts and whether the guide finishes. Swipes go
 * through swipe, which settles the pager before assertMarked locates the page on screen by its
 * scroll offset.
 */
package com.renlerex.pet.vmeng;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Job 2: the four guide pages, register and login on the last one. */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

	/** A finger drag across the pager by dx pixels (negative: towards the next page), then frames drawn. */
	private static void swipe(ViewPager pager, int dx) {
		pager.beginFakeDrag();
		pager.fakeDragBy(dx);
		pager.endFakeDrag();
		// Drawing the whole view tree into a pager-wide, 10-pixel-high bitmap gives the pager draw
		// passes in which to step its settle scroll; two rounds of a 500 ms idle plus a draw let
		// it reach the page.
		Canvas canvas = new Canvas(Bitmap.createBitmap(pager.getWidth(), 10, Bitmap.Config.ARGB_8888));
		for (int frame = 0; frame < 2; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			pager.getRootView().draw(canvas);
		}
	}

	/** The page on screen shows only its own indicator slot. */
	private static void assertMarked(ViewPager pager, int page) {
		int[] slots = { R.id.one, R.id.two, R.id.three, R.id.four };
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			// With no page margin, pages lie side by side, so the child whose left edge equals the
			// scroll offset is the one on screen: page 2 of a 480-pixel pager sits at left 960
			// when scrollX is 960.
			if (child.getLeft() == pager.getScrollX()) {
				for (int slot = 0; slot < 4; slot++) {
					assertEquals(slot == page, child.findViewById(slots[slot]).getVisibility() == View.VISIBLE);
				}
				return;
			}
		}
		fail("no page on screen");
	}

	@Test
	public void fourPagesEachMarkItsOwnSlotAndOnlyTheLastShowsRegisterAndLogin() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		View register = guide.findViewById(R.id.image_register);
		View login = guide.findViewById(R.id.image_login);
		assertEquals(4, pager.getAdapter().getCount());
		assertMarked(pager, 0);
		for (int page = 1; page <= 3; page++) {
			assertEquals(View.GONE, register.getVisibility());
			// Drags 20 pixels short of a full width towards the next page, for example -460 on a
			// 480-pixel pager, and the test expects the pager to settle one item further on.
			swipe(pager, 20 - pager.getWidth());
			assertEquals(page, pager.getCurrentItem());
			assertMarked(pager, page);
		}
		assertEquals(View.VISIBLE, register.getVisibility());
		assertEquals(View.VISIBLE, login.getVisibility());
		swipe(pager, pager.getWidth() - 20);
		assertEquals(2, pager.getCurrentItem());
		assertEquals(View.GONE, register.getVisibility());
		assertEquals(View.GONE, login.getVisibility());
	}

	@Test
	public void registerOpensRegisterForAResultAndLoginOpensLogin() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		guide.findViewById(R.id.image_register).performClick();
		ShadowActivity.IntentForResult started = shadowOf(guide).getNextStartedActivityForResult();
		assertEquals(RegisterActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(1, started.requestCode);
		assertFalse(guide.isFinishing());
		// Result code 2 from the register screen is what finishes the guide; until then it stays
		// open.
		shadowOf(guide).receiveResult(started.intent, 2, new Intent());
		assertTrue(guide.isFinishing());

		guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		guide.findViewById(R.id.image_login).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}
}
