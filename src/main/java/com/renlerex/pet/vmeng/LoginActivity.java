/*
 * Signs the user in by account and password, by QQ or by WeChat, and every path ends in one POST
 * to /api/UserLogin whose JSON answer decides where to go next. Each path builds name and value
 * arrays and calls startLogin, which records mLoginType, shows the progress dialog and runs
 * LoginTask. WeChat first sends an authorisation request, reads its reply in onResume from
 * BaseApplication.resp, and trades the code for an openid through WXTokenTask. Both tasks hand
 * their text to the handler made in initializationData, which closes the dialog and routes by
 * message kind to onWXToken or onLogin. On success the user and dog are stored in shared
 * preferences and MainActivity opens. An unregistered QQ or WeChat user goes to
 * PetInformationActivity for a result.
 */
package com.renlerex.pet.vmeng;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlerex.pet.vmeng.activity.MainActivity;
import com.renlerex.pet.vmeng.bean.BaseBackValues;
import com.renlerex.pet.vmeng.bean.LoginInfo;
import com.renlerex.pet.vmeng.bean.TencentInfo;
import com.renlerex.pet.vmeng.bean.WeiXinInfo;
import com.renlerex.pet.vmeng.common.CommonApi;
import com.renlerex.pet.vmeng.constant.Constant;
import com.renlerex.pet.vmeng.network.NetworkManage;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Login screen: account and password, QQ or WeChat. A known user is stored and MainActivity opens;
 * a QQ or WeChat user the server does not know yet goes on to register a dog (PetInformationActivity).
 */
public class LoginActivity extends BaseActivity {

	private static final String TAG = "LoginActivity";

	/** 第三方登录的应用编号 (placeholders, no real ids) */
	public static final String QQ_APP_ID = "vmeng_qq_app_id";
	public static final String WX_APP_ID = "vmeng_wx_app_id";
	public static final String WX_APP_SECRET = "vmeng_wx_app_secret";

	/** handler消息：1登录结果，2微信换取access_token结果 */
	private static final int MSG_LOGIN = 1;
	private static final int MSG_WX_TOKEN = 2;

	private Context mContext = this;
	private ImageView mBack;
	private TextView mTitle;
	private EditText zh;
	private ImageView del_zh;
	private EditText mm;
	private ImageView del_mm;
	private Button confirm;
	private ImageView wx;
	private ImageView qq;

	/** 登录类型：0帐号，1QQ，2微信 */
	private int mLoginType;
	/**
	 * Both tasks are kept so onDestroy can cancel whichever is still running.
	 */
	private LoginTask task;
	private WXTokenTask wxTokenTask;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// The order matters: initializationData creates the handler that every task result goes
		// through, so it must run before setListener lets a click start a task.
		initializationView();
		initializationData();
		setListener();
		setInitializationValues();
	}

	@Override
	protected void initializationView() {
		mBack = (ImageView) findViewById(R.id.action_back);
		mTitle = (TextView) findViewById(R.id.action_title);

		zh = (EditText) findViewById(R.id.zh);
		del_zh = (ImageView) findViewById(R.id.del_zh);

		mm = (EditText) findViewById(R.id.mm);
		del_mm = (ImageView) findViewById(R.id.del_mm);

		confirm = (Button) findViewById(R.id.confirm);
		wx = (ImageView) findViewById(R.id.wx);
		qq = (ImageView) findViewById(R.id.qq);
	}

	@Override
	protected void initializationData() {
		mTitle.setText(R.string.login);
		handlerMessage();
	}

	@Override
	protected void setInitializationValues() {
		mBack.setVisibility(View.GONE);
		mTitle.setVisibility(View.VISIBLE);
	}

	@Override
	protected void setListener() {
		del_zh.setOnClickListener(this);
		del_mm.setOnClickListener(this);
		confirm.setOnClickListener(this);
		wx.setOnClickListener(this);
		qq.setOnClickListener(this);
	}

	@Override
	protected void onRecieveData(String msg) {

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.del_zh:
			zh.setText(null);
			break;
		case R.id.del_mm:
			mm.setText(null);
			break;
		case R.id.confirm:
			accountLogin();
			break;
		case R.id.qq:
			qqLogin();
			break;
		case R.id.wx:
			wxLogin();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 微信授权的结果由WXEntryActivity放在BaseApplication.resp里
		if (BaseApplication.resp instanceof SendAuth.Resp) {
			SendAuth.Resp resp = (SendAuth.Resp) BaseApplication.resp;
			// Cleared before handling, so the same reply is not handled a second time on a later
			// resume, for example after returning from PetInformationActivity.
			BaseApplication.resp = null;
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				// Only a successful reply carries the authorisation code that WXTokenTask
				// exchanges for an openid.
				wxAccessToken(resp.code);
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				showShortToast(mContext, "已取消微信登录", R.drawable.ic_launcher, 3);
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				showShortToast(mContext, "微信授权被拒绝", R.drawable.ic_launcher, 3);
				break;
			default:
				showShortToast(mContext, "微信登录失败", R.drawable.ic_launcher, 3);
				break;
			}
		}
	}

	/**
	 * 帐号登录
	 */
	private void accountLogin() {
		// Both fields are trimmed, so input made only of spaces counts as empty. The account is
		// checked before the password, so at most one prompt shows.
		String account = zh.getText().toString().trim();
		String password = mm.getText().toString().trim();
		if ("".equals(account)) {
			showShortToast(mContext, getString(R.string.please_input_login_account),
					R.drawable.ic_launcher, 3);
		} else if ("".equals(password)) {
			showShortToast(mContext, getString(R.string.please_input_login_code),
					R.drawable.ic_launcher, 3);
		} else {
			String[] key = { "UserName", "Password", "LoginType" };
			// "0" is the account login type, the same number startLogin stores in mLoginType.
			String[] value = { account, password, "0" };
			startLogin(0, key, value);
		}
	}

	/**
	 * QQ登录
	 */
	private void qqLogin() {
		Tencent tencent = Tencent.createInstance(QQ_APP_ID, getApplicationContext());
		tencent.login(this, "all", new IUiListener() {

			@Override
			public void onComplete(Object response) {
				Gson gson = new Gson();
				// The QQ response is JSON text. Its openid, access_token and expires_in are kept
				// in preferences before the server call, and type 1 marks a QQ login.
				TencentInfo info = gson.fromJson(response.toString(), TencentInfo.class);
				CommonApi.getInstance().setStringSharePreferenceContent(mContext, "qq_openID", info.openid);
				CommonApi.getInstance().setStringSharePreferenceContent(mContext, "qq_access_token",
						info.access_token);
				CommonApi.getInstance().setIntSharePreferenceContent(mContext, "qq_expires_in", info.expires_in);
				CommonApi.getInstance().setIntSharePreferenceContent(mContext, "type", 1);
				String[] key = { "LoginType", "QQ_openid" };
				String[] value = { "1", info.openid };
				// For QQ the server receives only the login type and the openid; no password is
				// sent.
				startLogin(1, key, value);
			}

			@Override
			public void onError(UiError error) {
				showShortToast(mContext, "QQ登录失败", R.drawable.ic_launcher, 3);
			}

			@Override
			public void onCancel() {
				showShortToast(mContext, "已取消QQ登录", R.drawable.ic_launcher, 3);
			}
		});
	}

	/**
	 * 微信登录：授权结果回到WXEntryActivity，再在onResume里处理
	 */
	private void wxLogin() {
		IWXAPI api = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
		// Without the WeChat app no request goes out, so nothing arrives in onResume later.
		if (!api.isWXAppInstalled()) {
			showShortToast(mContext, "请先安装微信", R.drawable.ic_launcher, 3);
			return;
		}
		api.registerApp(WX_APP_ID);
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "vmeng";
		api.sendReq(req);
	}

	/**
	 * 用微信授权码换取access_token
	 */
	private void wxAccessToken(String code) {
		// This is the same network check as in startLogin; without a network the WeChat code is
		// dropped and the user must start the login again.
		boolean net = CommonApi.getInstance().isNetworkAvailable(mContext);
		if (net) {
			showDialog();
			wxTokenTask = new WXTokenTask(code);
			wxTokenTask.execute();
		} else {
			showShortToast(mContext, "请检查网络", R.drawable.ic_launcher, 3);
		}
	}

	private void startLogin(int loginType, String[] key, String[] value) {
		boolean net = CommonApi.getInstance().isNetworkAvailable(mContext);
		if (net) {
			// Set before the task starts, because onLogin reads it when the answer arrives to
			// decide what to store and where to go.
			mLoginType = loginType;
			showDialog();
			task = new LoginTask(key, value);
			task.execute();
		} else {
			showShortToast(mContext, "请检查网络", R.drawable.ic_launcher, 3);
		}
	}

	private void handlerMessage() {
		// The handler is created on the UI thread during onCreate, so handleMessage runs there and
		// may touch views and the dialog.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String string = msg.getData().getString("msg");
				// The dialog is closed for both message kinds before parsing, so every failure
				// path below leaves it hidden; onWXToken may reopen it through startLogin.
				closeDialog();
				if (msg.what == MSG_WX_TOKEN) {
					onWXToken(string);
				} else if (msg.what == MSG_LOGIN) {
					onLogin(string);
				}
			}
		};
	}

	private void onWXToken(String string) {
		// An empty string is how getFromServer reports a non-200 status or an I/O failure.
		if ("".equals(string)) {
			showShortToast(mContext, "微信登录失败，请检查网络", R.drawable.ic_launcher, 3);
			return;
		}
		Gson gson = new Gson();
		WeiXinInfo info;
		try {
			info = gson.fromJson(string, WeiXinInfo.class);
		} catch (JsonSyntaxException e) {
			showShortToast(mContext, "微信登录失败", R.drawable.ic_launcher, 3);
			return;
		}
		// A reply that parses but carries no openid is treated as a failed login.
		if (info.openid == null || "".equals(info.openid)) {
			showShortToast(mContext, "微信登录失败", R.drawable.ic_launcher, 3);
			return;
		}
		CommonApi.getInstance().setStringSharePreferenceContent(mContext, "wx_openid", info.openid);
		CommonApi.getInstance().setStringSharePreferenceContent(mContext, "wx_access_token", info.access_token);
		CommonApi.getInstance().setIntSharePreferenceContent(mContext, "wx_expires_in", info.expires_in);
		// Type 2 marks a WeChat login, as type 1 marks QQ in qqLogin.
		CommonApi.getInstance().setIntSharePreferenceContent(mContext, "type", 2);
		String[] key = { "LoginType", "WX_openid" };
		String[] value = { "2", info.openid };
		startLogin(2, key, value);
	}

	private void onLogin(String string) {
		// LoginTask passes on whatever postData2ServerSide returned, and an empty answer is taken
		// as no connection.
		if ("".equals(string)) {
			showShortToast(mContext, "请检查网络数据连接", R.drawable.ic_launcher, 3);
			return;
		}
		Gson gson = new Gson();
		BaseBackValues<LoginInfo> logininfo;
		try {
			logininfo = gson.fromJson(string, new TypeToken<BaseBackValues<LoginInfo>>() {
			}.getType());
		} catch (JsonSyntaxException e) {
			showShortToast(mContext, "服务器数据读取异常", R.drawable.ic_launcher, 3);
			return;
		}
		// A Tag above 0 means success. A Tag of -2 on a QQ or WeChat login means the openid is not
		// registered yet. Any other value shows the server's Message.
		if (logininfo.Tag > 0) {
			int userID = logininfo.Result.UserID;
			String qQ = logininfo.Result.QQ;
			String wX = logininfo.Result.WX;
			int loginType = logininfo.Result.LoginType;
			// These reads need Result and Result.DogInfo to be present whenever Tag is above 0.
			int dogID = logininfo.Result.DogInfo.DogID;
			String dogName = logininfo.Result.DogInfo.DogName;
			int dogRaceID = logininfo.Result.DogInfo.DogRaceID;
			String dogracename = logininfo.Result.DogInfo.DogRaceName;
			int isMarrige = logininfo.Result.DogInfo.IsMarriage;
			int dogSex = logininfo.Result.DogInfo.Sex;
			CommonApi.getInstance().setBooleanSharePreferenceContent(mContext, "guide", true);
			CommonApi.getInstance().setIntSharePreferenceContent(mContext, "userID", userID);
			CommonApi.getInstance().setStringSharePreferenceContent(mContext, "qq", qQ);
			CommonApi.getInstance().setStringSharePreferenceContent(mContext, "wx", wX);
			// The openid is saved according to the login type the server reports, overwriting the
			// value qqLogin or onWXToken stored before the call.
			if (loginType == 1) {
				String qQ_openid = logininfo.Result.QQ_openid;
				CommonApi.getInstance().setStringSharePreferenceContent(mContext, "qq_openID", qQ_openid);
			}
			if (loginType == 2) {
				String wX_openid = logininfo.Result.WX_openid;
				CommonApi.getInstance().setStringSharePreferenceContent(mContext, "wx_openid", wX_openid);
			}
			CommonApi.getInstance().setIntSharePreferenceContent(mContext, "dogID", dogID);
			CommonApi.getInstance().setStringSharePreferenceContent(mContext, "dogName", dogName);
			CommonApi.getInstance().setIntSharePreferenceContent(mContext, "dogRaceID", dogRaceID);
			CommonApi.getInstance().setStringSharePreferenceContent(mContext, "dogRaceName", dogracename);
			CommonApi.getInstance().setIntSharePreferenceContent(mContext, "isMarrige", isMarrige);
			CommonApi.getInstance().setIntSharePreferenceContent(mContext, "dogSex", dogSex);
			// The stored type is the one this screen chose (0, 1 or 2), not the server's
			// LoginType.
			CommonApi.getInstance().setIntSharePreferenceContent(mContext, "type", mLoginType);
			if (mLoginType == 0) {
				CommonApi.getInstance().setStringSharePreferenceContent(mContext, "account",
						zh.getText().toString().trim());
				CommonApi.getInstance().setStringSharePreferenceContent(mContext, "password",
						mm.getText().toString().trim());
			}
			// MainActivity replaces the login screen, so pressing back does not return here.
			startActivityAndFinish(MainActivity.class);
		} else if (logininfo.Tag == -2 && mLoginType != 0) {
			// QQ或微信用户还未注册：先登记阿汪
			Bundle bundle = new Bundle();
			// PetInformationActivity receives the login type; request code 1 is the one
			// onActivityResult matches.
			bundle.putInt("type", mLoginType);
			startActivityWithCode(PetInformationActivity.class, bundle, 1);
		} else {
			Log.e(TAG, "Tag = " + logininfo.Tag);
			showShortToast(mContext, logininfo.Message, R.drawable.ic_launcher, 3);
		}
	}

	/**
	 * GET请求，返回服务器的回答；请求失败时返回""
	 */
	private String getFromServer(String address) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(address).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Any status other than 200 returns the same empty string as a network error, so
			// callers cannot tell the two apart.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			// readLine drops line breaks, so the lines are joined without them; for JSON text this
			// does not change the parsed result.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
			return sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			// disconnect runs on every path, including the early return for a non-200 status.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Wraps the result under the key "msg", which handleMessage reads back.
	 */
	private void sendToHandler(int what, String result) {
		Message msg = new Message();
		msg.what = what;
		Bundle b = new Bundle();// 存放数据
		b.putString("msg", result);
		msg.setData(b);
		handler.sendMessage(msg);
	}

	public class LoginTask extends AsyncTask<String, Void, String> {

		private String[] key;
		private String[] value;

		public LoginTask(String[] key, String[] value) {
			this.key = key;
			this.value = value;
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs off the UI thread; the two arrays hold the names and the values in the same
			// order.
			String backStr = NetworkManage.getInstance().postData2ServerSide(key, value, "/api/UserLogin");
			return backStr;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// onPostExecute already runs on the UI thread. The result still goes through the
			// handler, so both tasks share the one path that closes the dialog.
			sendToHandler(MSG_LOGIN, result);
		}

	}

	public class WXTokenTask extends AsyncTask<String, Void, String> {

		private String code;

		public WXTokenTask(String code) {
			this.code = code;
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// The code is URL-encoded because it goes into the query string. URLEncoder.encode
				// can throw UnsupportedEncodingException, an IOException, and the catch turns that
				// into the empty result.
				String url = Constant.WX_API_URL + "/sns/oauth2/access_token?appid=" + WX_APP_ID + "&secret="
						+ WX_APP_SECRET + "&code=" + URLEncoder.encode(code, "UTF-8")
						+ "&grant_type=authorization_code";
				return getFromServer(url);
			} catch (IOException e) {
				e.printStackTrace();
				return "";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			sendToHandler(MSG_WX_TOKEN, result);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 阿汪登记完成（已进入MainActivity）
		if (requestCode == 1 && resultCode == 2) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only running tasks are cancelled. cancel(true) interrupts the worker and makes AsyncTask
		// skip onPostExecute, so no message reaches the handler of a destroyed activity.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}
		if (wxTokenTask != null && wxTokenTask.getStatus() == AsyncTask.Status.RUNNING) {
			wxTokenTask.cancel(true);
		}
	}

}
