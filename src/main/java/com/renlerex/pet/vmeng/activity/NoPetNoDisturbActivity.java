/*
 * Shows a fixed layout and inflates an options menu. Every BaseActivity hook has an empty body, so
 * the screen loads no data and sets no listeners. onCreate calls none of these hooks.
 */
package com.renlerex.pet.vmeng.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;

import com.renlerex.pet.vmeng.BaseActivity;
import com.renlerex.pet.vmeng.R;

public class NoPetNoDisturbActivity extends BaseActivity{
	private static final String TAG = "NoPetNoDisturbActivity";
	private Context mContext = this;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_pet_no_disturb);
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.no_pet_no_disturb, menu);
		// Returning true makes the inflated menu appear.
		return true;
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
	protected void onRecieveData(String data) {

	}
}
