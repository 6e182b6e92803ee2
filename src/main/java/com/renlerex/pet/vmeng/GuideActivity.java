/*
 * Shows a four-page swipe guide. Four page objects, all built from one layout, supply views in
 * order to a list that backs the inner pager adapter. Scrolling swaps the background image and
 * shows the register and login image buttons only on the last page. Tapping register opens
 * RegisterActivity with request code 1, and a result code of 2 then closes this screen. Tapping
 * login calls startActivityAndFinish with LoginActivity.
 */
package com.renlerex.pet.vmeng;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlerex.pet.vmeng.guide.FourView;
import com.renlerex.pet.vmeng.guide.OneView;
import com.renlerex.pet.vmeng.guide.ThreeView;
import com.renlerex.pet.vmeng.guide.TwoView;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	private static final String TAG = "GuideActivity";

	private Context mContext = this;
	private ImageView mBGImg;
	private ViewPager vPager;
	private List<View> data;
	/**
	 * onPageScrolled keeps this text view and mLogin GONE on every page; only the two image
	 * buttons ever become visible.
	 */
	private TextView mRegister;					//注册按钮
	private ImageView mImageRegister;
	private TextView mLogin;						//登陆按钮
	private ImageView mImageLogin;

	private OneView oneView;
	private TwoView twoView;
	private ThreeView threeView;
	private FourView fourView;
	private MyViewPagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		
		// The order matters because setListener and setInitializationValues both use fields
		// assigned in initializationView, and calling either one first would hit null fields.
		initializationView();
		setListener();
		setInitializationValues();
	}

	@Override
	protected void initializationView() {

		data = new ArrayList<View>();
		mBGImg = (ImageView)findViewById(R.id.background_img);
		vPager = (ViewPager)findViewById(R.id.viewpager);
		mRegister = (TextView)findViewById(R.id.register);
		mImageRegister = (ImageView)findViewById(R.id.image_register);
		mLogin = (TextView)findViewById(R.id.login);
		mImageLogin = (ImageView)findViewById(R.id.image_login);
		
		oneView = new OneView(this,R.layout.view_imgshow);
		twoView = new TwoView(this,R.layout.view_imgshow);
		threeView = new ThreeView(this,R.layout.view_imgshow);
		fourView = new FourView(this,R.layout.view_imgshow);
	}

	@Override
	protected void initializationData() {
		
	}

	@Override
	protected void setInitializationValues() {

		// The list order sets the page order, so indexes 0 to 3 here match cases 0 to 3 in
		// onPageScrolled, and adding a page means extending that switch too.
		data.add(oneView.getView());
		data.add(twoView.getView());
		data.add(threeView.getView());
		data.add(fourView.getView());
		adapter = new MyViewPagerAdapter(data);
		vPager.setAdapter(adapter);
	}

	@Override
	protected void setListener() {
		
		// Only the image buttons get click handlers; the text views mRegister and mLogin have
		// none.
		mImageRegister.setOnClickListener(this);
		mImageLogin.setOnClickListener(this);
		vPager.setOnPageChangeListener(this);
	}

	@Override
	protected void onRecieveData(String data) {
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.image_register:
			// Request code 1 pairs with the check in onActivityResult.
			startActivityWithCode(RegisterActivity.class,1);
			break;
		case R.id.image_login:
			startActivityAndFinish(LoginActivity.class);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
	
	/**
	 * position is the leftmost page currently on screen. Swiping forward from page 2, the buttons
	 * therefore appear only once page 3 has settled. Swiping back from page 3, they hide as soon
	 * as page 2 starts to show.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
		// Each case sets all four visibilities rather than only the ones that change, so the
		// buttons end up right whatever page the scroll started from.
		switch (position) {
		case 0:
			mBGImg.setImageResource(R.drawable.icon_guide_one);
			mRegister.setVisibility(View.GONE);
			mLogin.setVisibility(View.GONE);
			mImageRegister.setVisibility(View.GONE);
			mImageLogin.setVisibility(View.GONE);
			break;
		case 1:
			mBGImg.setImageResource(R.drawable.icon_guide_two);
			mRegister.setVisibility(View.GONE);
			mLogin.setVisibility(View.GONE);
			mImageRegister.setVisibility(View.GONE);
			mImageLogin.setVisibility(View.GONE);
			break;
		case 2:
			mBGImg.setImageResource(R.drawable.icon_guide_three);
			mRegister.setVisibility(View.GONE);
			mLogin.setVisibility(View.GONE);
			mImageRegister.setVisibility(View.GONE);
			mImageLogin.setVisibility(View.GONE);
			break;
		case 3:
			mBGImg.setImageResource(R.drawable.icon_guide_four);
			mRegister.setVisibility(View.GONE);
			mLogin.setVisibility(View.GONE);
			mImageRegister.setVisibility(View.VISIBLE);
			mImageLogin.setVisibility(View.VISIBLE);
			break;

		// With four views the positions run only from 0 to 3, so this branch is not reached with
		// the current list.
		default:
			break;
		}

	}
	
	@Override
	public void onPageSelected(int position) {

	}

	/**
	 * 自定义引导页adapter
	 * 
	 */
	public class MyViewPagerAdapter extends PagerAdapter{
	    /**
	     * Holds the caller's list reference, and the page views themselves serve as the page keys.
	     */
	    private List<View> mListViews;
	    
	    public MyViewPagerAdapter(List<View> mListViews) {
	    	this.mListViews = mListViews;
	    }

	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	        container.removeView(mListViews.get(position));
	    }

	    @Override
	    public Object instantiateItem(ViewGroup container, int position) {   
	        // The view is inserted at index 0 rather than appended, and returning the view itself
	        // makes it the key that isViewFromObject and destroyItem work with.
	        container.addView(mListViews.get(position), 0);
	        return mListViews.get(position);
	    }

	    @Override
	    public int getCount() {
	        return  mListViews.size();
	    }

	    @Override
	    public boolean isViewFromObject(View view, Object object) {
	        // Comparing by identity works because instantiateItem returns the page view itself as
	        // the key.
	        return view == object;
	    }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only result code 2 for request 1 closes the guide; any other result leaves it open so
		// the user can still choose login or register.
		if(requestCode == 1 && resultCode == 2) {
			this.finish();
		}
	}

}
