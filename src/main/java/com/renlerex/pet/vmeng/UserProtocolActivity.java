/*
 * Shows the user agreement page from the server in a WebView under a title bar whose back button
 * closes the screen. onCreate looks up the views, wires the back button and then loads the page,
 * but only when a network connection is available; otherwise a long toast asks the user to check
 * it.
 */
package com.renlerex.pet.vmeng;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlerex.pet.vmeng.common.CommonApi;
import com.renlerex.pet.vmeng.constant.Constant;

public class UserProtocolActivity extends BaseActivity {

	private static final String TAG = "UserProtocolActivity";

	private Context mContext = this;
	private ImageView mBack;
	private TextView mTitle;
	private WebView web;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_protocol);
		initializationView();
		setListener();
		setInitializationValues();
	}

	@Override
	protected void initializationView() {
		mBack = (ImageView) findViewById(R.id.action_back);
		mTitle = (TextView) findViewById(R.id.action_title);
		web = (WebView) findViewById(R.id.webview);
	}

	@Override
	protected void initializationData() {

	}

	@Override
	protected void setInitializationValues() {
		mBack.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText(R.string.user_protocol);
		boolean net = CommonApi.getInstance().isNetworkAvailable(mContext);
		if (net) {
			// The page address is the configured server base URL followed by "/UserAgreement.htm".
			web.loadUrl(Constant.SERVER_URL + "/UserAgreement.htm");
			// A plain WebViewClient keeps followed links inside this WebView instead of handing
			// them to another app, and JavaScript is enabled so scripted pages work.
			web.setWebViewClient(new WebViewClient());
			WebSettings webSettings = web.getSettings();
			// 设置WebView属性，能够执行Javascript脚本
			webSettings.setJavaScriptEnabled(true);
		} else {
			showLongToast("请检查网络链接");
		}

	}

	@Override
	protected void setListener() {
		mBack.setOnClickListener(this);
	}

	@Override
	protected void onRecieveData(String msg) {

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.action_back:
			finish();
			break;

		default:
			break;
		}

	}

}
