/*
 * Shows a list of image addresses as swipeable full-screen pages, opening on a chosen page.
 * onCreate reads both extras and builds one ImageDetailFragment per address through
 * ImagePagerAdapter. A page-change listener keeps the indicator text in step with the selected
 * page. Each fragment gets its address as an argument and loads it with the shared ImageLoader,
 * with a progress bar visible until loading ends.
 */
package com.renlerex.pet.vmeng.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlerex.pet.vmeng.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * Full-screen photo pager. Extras: "image_urls" (the photos' addresses) and "image_index" (the page
 * to open on). The indicator shows the page number and the count as they change.
 */
public class ImagePagerActivity extends FragmentActivity {
	private static final String EXTRA_IMAGE_INDEX = "image_index";
	private static final String EXTRA_IMAGE_URLS = "image_urls";

	private ViewPager mPager;
	private TextView indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);

		int pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		ArrayList<String> urls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);
		// A missing list becomes an empty one, so getCount returns 0 instead of failing on null.
		if (urls == null) {
			urls = new ArrayList<String>();
		}

		mPager = (ViewPager) findViewById(R.id.pager);
		final ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), urls);
		mPager.setAdapter(mAdapter);
		indicator = (TextView) findViewById(R.id.indicator);

		// 更新下标
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position, mAdapter.getCount());
			}
		});
		// Setting the start page may not trigger onPageSelected, for example when index 0 is
		// already current. The indicator is therefore set by hand from getCurrentItem, which
		// ViewPager has kept within the valid range.
		mPager.setCurrentItem(pagerPosition);
		showIndicator(mPager.getCurrentItem(), mAdapter.getCount());
	}

	private void showIndicator(int position, int count) {
		// Pages are shown counting from 1: position 2 of 5 images passes the format arguments 3
		// and 5.
		indicator.setText(getString(R.string.viewpager_indicator, position + 1, count));
	}

	/**
	 * One page per address.
	 */
	private static class ImagePagerAdapter extends FragmentStatePagerAdapter {

		private ArrayList<String> fileList;

		public ImagePagerAdapter(FragmentManager fm, ArrayList<String> fileList) {
			// FragmentStatePagerAdapter keeps only nearby page fragments alive and saves the state
			// of the others, so long photo lists do not hold every page in memory.
			super(fm);
			this.fileList = fileList;
		}

		@Override
		public int getCount() {
			return fileList.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Each page is a new fragment built from the address at this position; the adapter
			// keeps no fragment itself.
			return ImageDetailFragment.newInstance(fileList.get(position));
		}
	}

	/**
	 * One photo (image_detail_fragment), loaded by ImageLoader while the loading bar shows.
	 */
	public static class ImageDetailFragment extends Fragment {
		private static final String ARG_URL = "url";

		/**
		 * The empty public constructor lets the framework recreate the fragment, and the address
		 * then comes back from its arguments.
		 */
		public ImageDetailFragment() {
		}

		public static ImageDetailFragment newInstance(String imageUrl) {
			ImageDetailFragment f = new ImageDetailFragment();
			Bundle args = new Bundle();
			// The address is kept in the arguments rather than a field, so it survives the
			// fragment being destroyed and recreated.
			args.putString(ARG_URL, imageUrl);
			f.setArguments(args);
			return f;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
			ImageView mImageView = (ImageView) v.findViewById(R.id.image);
			final ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.loading);
			// Without arguments the address is null, and that null is passed on to ImageLoader.
			String mImageUrl = getArguments() != null ? getArguments().getString(ARG_URL) : null;

			ImageLoader.getInstance().displayImage(mImageUrl, mImageView,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							progressBar.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							// The bar is hidden on failure as well as on success, so an address
							// that fails to load leaves an empty page with no spinner.
							progressBar.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							progressBar.setVisibility(View.GONE);
						}
					});
			return v;
		}
	}

}
