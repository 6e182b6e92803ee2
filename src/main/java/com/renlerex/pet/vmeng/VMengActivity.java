/*
 * Splash screen that waits two seconds and then picks a destination: the guide on first run, the
 * login screen, or an automatic login followed by the main screen. A background thread sleeps and
 * then posts message 1 to the Handler from handlerMsg, which reads the "guide" flag and the saved
 * login "type" from shared preferences. For types 0, 1 and 2 with a network, it starts the
 * matching AsyncTask and replaces the handler field with the one from handlerMessage, which parses
 * the server reply and stores the user and dog details.
 */
package com.renlerex.pet.vmeng;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.renlerex.pet.vmeng.activity.MainActivity;
import com.renlerex.pet.vmeng.bean.BaseBackValues;
import com.renlerex.pet.vmeng.bean.LoginInfo;
import com.renlerex.pet.vmeng.common.CommonApi;
import com.renlerex.pet.vmeng.network.NetworkManage;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

public class VMengActivity extends BaseActivity {

	private static final String TAG = "VMengActivity";
	private Context mContext = this;
	private MyTask task;
	private String userName;
	private String password;
	/**
	 * Holds the routing handler first and, once a login starts, the reply handler; every task's
	 * onPostExecute sends to whatever is stored here at that moment.
	 */
	private Handler handler;
	private QQLoginTask qqLoginTask;
	private WXLoginTask wXLoginTask;
	private Thread thread;
	/**
	 * Cleared by the back key; while it is false the delayed message is ignored, so no screen is
	 * opened.
	 */
	private boolean isClose = true;

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try {
				// An interrupt from onDestroy ends the sleep through the catch block, so no
				// message is sent after the screen is gone.
				Thread.sleep(2000);
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vmeng);
		initializationData();
	}

	@Override
	protected void initializationView() {

	}

	@Override
	protected void initializationData() {
		thread = new Thread(runnable);
		thread.start();
		handlerMsg();
	}

	private void handlerMsg() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// With no "guide" flag the user goes to GuideActivity, and a type other than 0, 1
				// or 2, or no network, leads to LoginActivity. Type 0 logs in with the saved
				// account and password, type 1 with the saved QQ open id, and type 2 with the
				// saved WX open id.
				if (msg.what == 1 && isClose) {
					boolean net = CommonApi.getInstance().isNetworkAvailable(mContext);
					boolean guide = CommonApi.getInstance().getBooleanSharePreferenceContent(mContext, "guide");
					if (guide) {
						int type = CommonApi.getInstance().getIntSharePreferenceContent(mContext, "type");
						Log.e(TAG, "type = " + type);
						if (type == 0 || type == 1 || type == 2) {
							if (type == 0) {
								// The credentials are read into fields here because MyTask reads
								// userName and password from them on its worker thread.
								userName = CommonApi.getInstance().getStringSharePreferenceContent(mContext, "account");
								Log.e(TAG, "userName = " + userName);
								password = CommonApi.getInstance().getStringSharePreferenceContent(mContext, "password");
								if (net) {
									LoginStart();
								} else {
									startActivityAndFinish(LoginActivity.class);
								}
							}
							if (type == 1) {
								if (net) {
									qQLoginStart();
								} else {
									startActivityAndFinish(LoginActivity.class);
								}
							}
							if (type == 2) {
								if (net) {
									WxLoginStart();
								} else {
									startActivityAndFinish(LoginActivity.class);
								}
							}
						} else {
							startActivityAndFinish(LoginActivity.class);
						}

					} else {
						startActivityAndFinish(GuideActivity.class);
					}
				}

			}
		};

	}

	/**
	 * As with the other two starters, the reply handler is installed after execute; onPostExecute
	 * runs later on the main thread, so the handler is in place before the send.
	 */
	protected void WxLoginStart() {
		wXLoginTask = new WXLoginTask();
		wXLoginTask.execute();
		handlerMessage();
	}

	protected void qQLoginStart() {
		qqLoginTask = new QQLoginTask();
		qqLoginTask.execute();
		handlerMessage();
	}

	private void LoginStart() {
		task = new MyTask();
		task.execute();
		handlerMessage();
	}

	private void handlerMessage() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle bundle = msg.getData();
				String string = bundle.getString("msg");
				// An empty reply, or text Gson cannot parse as BaseBackValues<LoginInfo>, sends
				// the user to the login screen.
				if (string.equals("")) {
					startActivityAndFinish(LoginActivity.class);
				} else {
					Gson gson = new Gson();
					BaseBackValues<LoginInfo> logininfo;
					try {
						logininfo = gson.fromJson(string, new TypeToken<BaseBackValues<LoginInfo>>() {
						}.getType());
					} catch (JsonSyntaxException e) {
						startActivityAndFinish(LoginActivity.class);
						return;
					}
					// A positive Tag marks a successful login. The user id, the QQ and WX values
					// and the dog id, name, race id and race name are saved, and the guide flag is
					// set so later launches skip the guide. The open id matching LoginType 1 or 2
					// is saved under the same key the QQ or WX task reads on the next launch, and
					// MainActivity opens.
					if (logininfo.Tag > 0) {
						int userID = logininfo.Result.UserID;
						String qQ = logininfo.Result.QQ;
						String wX = logininfo.Result.WX;
						int loginType = logininfo.Result.LoginType;
						int dogID = logininfo.Result.DogInfo.DogID;
						String dogName = logininfo.Result.DogInfo.DogName;
						int dogRaceID = logininfo.Result.DogInfo.DogRaceID;
						String dogracename = logininfo.Result.DogInfo.DogRaceName;
						CommonApi.getInstance().setBooleanSharePreferenceContent(mContext, "guide", true);
						CommonApi.getInstance().setIntSharePreferenceContent(mContext, "userID", userID);
						CommonApi.getInstance().setStringSharePreferenceContent(mContext, "qq", qQ);
						CommonApi.getInstance().setStringSharePreferenceContent(mContext, "wx", wX);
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
						startActivityAndFinish(MainActivity.class);
					} else if (logininfo.Tag == 0) {
						startActivityAndFinish(LoginActivity.class);
					} else if (logininfo.Tag == -1) {
						startActivityAndFinish(LoginActivity.class);
					} else if (logininfo.Tag == -2) {
						startActivityAndFinish(LoginActivity.class);
					} else if (logininfo.Tag == -3) {
						startActivityAndFinish(LoginActivity.class);
					} else if (logininfo.Tag == -4) {
						startActivityAndFinish(LoginActivity.class);
					} else if (logininfo.Tag == -5) {
						startActivityAndFinish(LoginActivity.class);
					} else if (logininfo.Tag == -6) {
						startActivityAndFinish(LoginActivity.class);
					}

				}
			}
		};
	}

	public class MyTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// The type is read again from preferences and sent as text, so type 0 posts LoginType
			// "0" along with the saved account and password.
			int type = CommonApi.getInstance().getIntSharePreferenceContent(mContext, "type");
			String[] key = { "UserName", "Password", "LoginType" };
			String[] value = { userName, password, "" + type };
			String backStr = NetworkManage.getInstance().postData2ServerSide(key, value, "/api/UserLogin");
			return backStr;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Message msg = new Message();
			Bundle b = new Bundle();// 存放数据
			b.putString("msg", result);
			msg.setData(b);
			handler.sendMessage(msg);
		}

	}

	public class QQLoginTask extends AsyncTask<String, Void, String> {

		/**
		 * Posts the saved QQ open id, with the login type, to the same login endpoint as MyTask.
		 */
		@Override
		protected String doInBackground(String... params) {
			int type = CommonApi.getInstance().getIntSharePreferenceContent(mContext, "type");
			String qq_openID = CommonApi.getInstance().getStringSharePreferenceContent(mContext, "qq_openID");
			String[] key = { "LoginType", "QQ_openid" };
			String[] value = { "" + type, qq_openID };
			String backStr = NetworkManage.getInstance().postData2ServerSide(key, value, "/api/UserLogin");
			return backStr;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Message msg = new Message();
			Bundle b = new Bundle();// 存放数据
			b.putString("msg", result);
			msg.setData(b);
			handler.sendMessage(msg);
		}

	}

	public class WXLoginTask extends AsyncTask<String, Void, String> {

		/**
		 * Same request as QQLoginTask, but with the saved WX open id.
		 */
		@Override
		protected String doInBackground(String... params) {
			int type = CommonApi.getInstance().getIntSharePreferenceContent(mContext, "type");
			String wx_openid = CommonApi.getInstance().getStringSharePreferenceContent(mContext, "wx_openid");
			String[] key = { "LoginType", "WX_openid" };
			String[] value = { "" + type, wx_openid };
			String backStr = NetworkManage.getInstance().postData2ServerSide(key, value, "/api/UserLogin");
			return backStr;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Message msg = new Message();
			Bundle b = new Bundle();// 存放数据
			b.putString("msg", result);
			msg.setData(b);
			handler.sendMessage(msg);
		}

	}

	@Override
	protected void setInitializationValues() {

	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void onRecieveData(String msg) {

	}

	/**
	 * Interrupting the delay thread keeps it from posting after destruction, and each login task
	 * still running is cancelled.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (thread != null && thread.isAlive()) {
			thread.interrupt();
		}
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}
		if (qqLoginTask != null && qqLoginTask.getStatus() == AsyncTask.Status.RUNNING) {
			qqLoginTask.cancel(true);
		}
		if (wXLoginTask != null && wXLoginTask.getStatus() == AsyncTask.Status.RUNNING) {
			wXLoginTask.cancel(true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the flag changes here; the default back handling still runs afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isClose = false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
