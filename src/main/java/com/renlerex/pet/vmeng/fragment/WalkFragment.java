/*
 * Provides the walk screen. It only inflates fragment_walk and leaves every BaseFragment hook
 * empty, with no listeners and no data loading.
 */
package com.renlerex.pet.vmeng.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlerex.pet.vmeng.BaseApplication;
import com.renlerex.pet.vmeng.BaseFragment;
import com.renlerex.pet.vmeng.R;

@SuppressLint("ValidFragment")
public class WalkFragment extends BaseFragment {
	/** 回调的logcat打印字符串 **/
	private static final String TAG = "WalkFragment";
	
	/** 本类返回的view **/
	private View mView = null;
	
	private Context mContext;
	
	public WalkFragment() {
		super();
	}
	/**
	 * Passes the application, activity and context to BaseFragment and keeps the context in
	 * mContext.
	 */
	public WalkFragment(BaseApplication application,
			Activity activity, Context context) {
		super(application, activity, context);
		mContext=context;
	}
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; the host attaches the returned view.
		mView = inflater.inflate(R.layout.fragment_walk, null);

		return mView;
	}

	@Override
	protected void initializationView() {
		
	}

	@Override
	protected void initializationData() {
		
	}

	@Override
	protected void setInitializationValues() {
		
	}

	@Override
	protected void setListener() {
		
	}

	@Override
	protected void refreshView() {
		
	}

	@Override
	protected void onRecieveData(String data) {
		
	}

	
	/**
	 * Clicks are passed straight to BaseFragment.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
}
