/*
 * Opens the photo pager with three image URLs from the test server and image_index 1. It checks
 * that the pager starts on the second page, with the indicator showing the page number plus one
 * over the URL count ("2/3"). It then checks that moving to the last page turns the indicator into
 * "3/3".
 */
package com.renlerex.pet.vmeng.activity;

import static com.renlerex.pet.vmeng.AppTestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.renlerex.pet.vmeng.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Job 19: the photo pager opens at image_index and its indicator follows the page. */
@RunWith(RobolectricTestRunner.class)
public class ImagePagerActivityTest {

	@Test
	public void opensAtTheIndexAndTheIndicatorFollowsThePage() {
		String server = server();
		ArrayList<String> urls = new ArrayList<String>();
		for (int i = 1; i <= 3; i++) {
			urls.add(server + "/upload/" + i + ".jpg");
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", 1);
		ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
		ViewPager view = pager.findViewById(R.id.pager);
		TextView indicator = pager.findViewById(R.id.indicator);
		assertEquals(1, view.getCurrentItem());
		assertEquals("2/3", indicator.getText().toString());
		view.setCurrentItem(2);
		// The condition is already true, so the call is used only to give pending work a turn
		// before the indicator is read.
		waitUntil(() -> true);
		assertEquals("3/3", indicator.getText().toString());
	}
}
