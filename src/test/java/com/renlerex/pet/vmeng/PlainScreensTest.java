/*
 * Opens screens that only inflate a layout and checks which layout each shows, then exercises the
 * application's ImageLoader setup and its activity stack. layoutOf reads the source layout ID of
 * the content frame's first child. The stack test pushes activities of two alternating classes and
 * follows the stack through each finish method.
 */
package com.renlerex.pet.vmeng;

import static org.junit.Assert.*;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.Window;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlerex.pet.vmeng.activity.NoPetNoDisturbActivity;
import com.renlerex.pet.vmeng.fragment.WalkFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class PlainScreensTest {

	private static int layoutOf(Activity a) {
		// android.R.id.content is the frame that setContentView fills, so its first child is the
		// root inflated from the activity's layout.
		return ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0).getSourceLayoutResId();
	}

	@Test
	public void opensThePlainScreensWithTheirLayouts() {
		Activity noPet = Robolectric.buildActivity(NoPetNoDisturbActivity.class).setup().get();
		assertEquals(R.layout.activity_no_pet_no_disturb, layoutOf(noPet));
		Menu menu = new RoboMenu(noPet);
		// Calling onCreatePanelMenu with the options feature inflates the activity's menu into the
		// fake RoboMenu; the screen must offer exactly one item, action_settings, with its string
		// title.
		assertTrue(noPet.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu));
		assertEquals(1, menu.size());
		assertEquals(R.id.action_settings, menu.getItem(0).getItemId());
		assertEquals(noPet.getString(R.string.action_settings), menu.getItem(0).getTitle().toString());

		Activity shovel = Robolectric.buildActivity(ShovelExcrementOfficerInformationActivity.class).setup().get();
		assertEquals(R.layout.activity_shovel_excrement_officer_information, layoutOf(shovel));

		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		WalkFragment walk = new WalkFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, walk).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		// support-v4 wraps the fragment's view in a NoSaveStateFrameLayout
		assertEquals(R.layout.fragment_walk, ((ViewGroup) walk.getView()).getChildAt(0).getSourceLayoutResId());
	}

	@Test
	public void applicationSetsUpImageLoaderAndKeepsTheActivityStack() {
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		// Destroying the singleton first makes isInited reflect this onCreate call rather than an
		// earlier initialisation.
		ImageLoader.getInstance().destroy();
		app.onCreate();
		assertTrue(ImageLoader.getInstance().isInited());

		// Emptying the stack first keeps activities pushed elsewhere from showing up as the
		// current one.
		app.finishAllActivity();
		Activity[] a = new Activity[6];
		for (int i = 0; i < a.length; i++) {
			// Even indices are NoPetNoDisturbActivity and odd ones
			// ShovelExcrementOfficerInformationActivity, so finishSpecifyActivity later hits a[0]
			// and a[4] but not a[5]; the cast gives the conditional a type buildActivity accepts.
			a[i] = Robolectric.buildActivity((Class<? extends Activity>) (i % 2 == 0 ? NoPetNoDisturbActivity.class
					: ShovelExcrementOfficerInformationActivity.class)).setup().get();
		}
		for (int i = 0; i < 4; i++) {
			app.addActivity2Stack(a[i]);
		}
		assertSame(a[3], app.getCurrentActivity());
		// as written: the top entry is dropped unfinished, and the one below it is finished and dropped
		app.finishLastActivity();
		assertFalse(a[3].isFinishing());
		assertTrue(a[2].isFinishing());
		assertSame(a[1], app.getCurrentActivity());
		// After the drop above, the stack holds a[0] and a[1]; finishing a[1] leaves a[0] on top.
		app.finishAnyActivity(a[1]);
		assertTrue(a[1].isFinishing());
		assertSame(a[0], app.getCurrentActivity());
		app.addActivity2Stack(a[5]);
		app.addActivity2Stack(a[4]);
		// The stack is a[0], a[5], a[4] here; only the two NoPetNoDisturbActivity entries are
		// finished, and a[5] becomes the top.
		app.finishSpecifyActivity(NoPetNoDisturbActivity.class);
		assertTrue(a[0].isFinishing() && a[4].isFinishing());
		assertFalse(a[5].isFinishing());
		assertSame(a[5], app.getCurrentActivity());
		app.addActivity2Stack(a[3]);
		app.finishAllActivity();
		assertTrue(a[3].isFinishing() && a[5].isFinishing());
		assertNull(app.getCurrentActivity());
	}
}
