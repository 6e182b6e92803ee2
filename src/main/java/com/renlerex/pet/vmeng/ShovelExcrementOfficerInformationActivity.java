/*
 * Shows the officer information layout and does nothing more: every setup hook and onRecieveData
 * is empty, and clicks go only to the base class handler.
 */
package com.renlerex.pet.vmeng;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

public class ShovelExcrementOfficerInformationActivity extends BaseActivity {

	private static final String TAG = "ShovelExcrementOfficerInformationActivity";

	private Context mContext = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shovel_excrement_officer_information);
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

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

}
