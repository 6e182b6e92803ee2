/*
 * Receives WeChat SDK callbacks: handleIntent routes the launching intent to onReq or onResp, a
 * response is parked in the static BaseApplication.resp for another screen to read, and the
 * activity finishes either way.
 */
package com.renlerex.pet.vmeng.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renlerex.pet.vmeng.BaseApplication;
import com.renlerex.pet.vmeng.LoginActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * The screen WeChat answers to. It hands the answer on through BaseApplication.resp, where
 * LoginActivity.onResume picks it up, and closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, LoginActivity.WX_APP_ID, false);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent current when an existing instance is reused for a new
		// callback.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		// Requests are not kept; the activity only closes.
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		BaseApplication.resp = resp;
		finish();
	}

}
