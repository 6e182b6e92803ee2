/*
 * Registration screen that checks an account name and a password typed twice, then asks the server
 * whether the name is taken. onClick routes every tap. The next-step button goes through a network
 * check, verifyUserName and serverVerify, which runs VerifyTask and installs a Handler to parse
 * its reply. When the name is free, jumpNextStep saves the credentials and opens
 * PetInformationActivity for a result; a result code 2 from that screen is passed back up and
 * closes this one.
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

import com.renlerex.pet.vmeng.common.CommonApi;
import com.renlerex.pet.vmeng.network.NetworkManage;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

	private static final String TAG = "RegisterActivity";

	private Context mContext = this;
	private ImageView mBack;
	private TextView mTitle;
	private EditText dlzh;
	private ImageView del_dlzh;
	private EditText mm;
	private ImageView del_dlmm;
	private EditText againMM;
	private ImageView del_again_mm;
	private ImageView check;
	private TextView dfxy;
	private Button next_step;
	/**
	 * Kept so onDestroy can cancel a lookup that is still running.
	 */
	private VerifyTask task;
	/**
	 * Set by handlerMessage for each lookup; VerifyTask.onPostExecute delivers the reply to
	 * whichever handler is stored here at that time.
	 */
	private Handler handler;

	// 0表示已勾选协议,1表示未勾选
	private int protocolIsSelected = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// The views must be looked up first, because the three calls after it dereference the
		// fields it fills.
		initializationView();
		initializationData();
		setListener();
		setInitializationValues();
	}

	@Override
	protected void initializationView() {
		mBack = (ImageView) findViewById(R.id.action_back);
		mTitle = (TextView) findViewById(R.id.action_title);

		dlzh = (EditText) findViewById(R.id.dlzh);
		del_dlzh = (ImageView) findViewById(R.id.del_dlzh);

		mm = (EditText) findViewById(R.id.mm);
		del_dlmm = (ImageView) findViewById(R.id.del_dlmm);

		againMM = (EditText) findViewById(R.id.again_mm);
		del_again_mm = (ImageView) findViewById(R.id.del_again_mm);

		check = (ImageView) findViewById(R.id.check);
		dfxy = (TextView) findViewById(R.id.dfxy);
		next_step = (Button) findViewById(R.id.next_step);
	}

	@Override
	protected void initializationData() {
		mBack.setVisibility(View.VISIBLE);
		mTitle.setText(R.string.register);
	}

	@Override
	protected void setInitializationValues() {
		mBack.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
	}

	@Override
	protected void setListener() {
		mBack.setOnClickListener(this);
		check.setOnClickListener(this);
		dfxy.setOnClickListener(this);
		next_step.setOnClickListener(this);
		del_dlzh.setOnClickListener(this);
		del_dlmm.setOnClickListener(this);
		del_again_mm.setOnClickListener(this);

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
		case R.id.del_dlzh:
			dlzh.setText(null);
			break;
		case R.id.del_dlmm:
			mm.setText(null);
			break;
		case R.id.del_again_mm:
			againMM.setText(null);
			break;
		// Toggles the agreement flag between 0 (agreed, the starting state) and 1, and swaps the
		// checkbox image to match.
		case R.id.check:
			if (protocolIsSelected == 0) {
				protocolIsSelected = 1;
				check.setImageResource(R.drawable.icon_register_choose);
			} else if (protocolIsSelected == 1) {
				protocolIsSelected = 0;
				check.setImageResource(R.drawable.icon_register_choose_in);
			}
			break;
		case R.id.dfxy:
			startActivity(UserProtocolActivity.class);
			break;
		// Without a network connection only a toast is shown, and no validation or request is
		// made.
		case R.id.next_step:
			boolean net = CommonApi.getInstance().isNetworkAvailable(mContext);
			if (net) {
				verifyUserName();
			} else {
				showShortToast(mContext, "请检查网络", R.drawable.ic_launcher, 3);
			}

			break;

		default:
			break;
		}

	}

	/**
	 * Checks run in a fixed order and stop at the first failure, each with its own toast: account,
	 * password, confirmation present, confirmation equal, agreement ticked. Lengths count after
	 * trimming, so "  abc123 " passes as the six-character "abc123", while "abc12" fails.
	 */
	private void verifyUserName() {
		if (dlzh.getText() != null
				&& !dlzh.getText().toString().trim().equals("")
				&& (dlzh.getText().toString().trim().length() >= 6)
				&& (dlzh.getText().toString().trim().length() <= 13)) {
			if (mm.getText() != null
					&& !mm.getText().toString().trim().equals("")
					&& (mm.getText().toString().trim().length() >= 6)
					&& (mm.getText().toString().trim().length() <= 13)) {
				// An empty confirmation shows the same mismatch message as a differing one.
				if (againMM.getText() != null
						&& !againMM.getText().toString().trim().equals("")) {
					if (mm.getText().toString().trim()
							.equals(againMM.getText().toString().trim())) {
						if (protocolIsSelected == 0) {
							serverVerify();
						} else {
							showShortToast(mContext, "请阅读并同意示例用户协议",
									R.drawable.ic_launcher, 2);
						}

					} else {
						showShortToast(mContext, "二次密码输入不一至",
								R.drawable.ic_launcher, 2);
					}
				} else {
					showShortToast(mContext, "二次密码输入不一至",
							R.drawable.ic_launcher, 2);
				}

			} else {
				showShortToast(mContext, "请输入6~13的字母或数字作为密码",
						R.drawable.ic_launcher, 3);
			}

		} else {
			showShortToast(mContext, "请输入6~13的字母或数字作为账号",
					R.drawable.ic_launcher, 3);
		}

	}

	/**
	 * handlerMessage runs in this same main-thread call, and onPostExecute runs later on the main
	 * thread, so the handler is assigned before the task can send to it.
	 */
	private void serverVerify() {
		showDialog();
		task = new VerifyTask();
		task.execute();
		handlerMessage();

	}

	private void handlerMessage() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String string = msg.getData().getString("msg");
				closeDialog();
				try {
					JSONObject json = new JSONObject(string);
					int tag = json.getInt("Tag");
					if (tag > 0) {
						boolean result = json.getBoolean("Result");
						if (result) {
							showShortToast(mContext, "用户名已存在",
									R.drawable.ic_launcher, 3);
						} else {
							jumpNextStep(result);
						}
					}
				} catch (JSONException e) {
					showShortToast(mContext, "服务器用户数据请求异常",
							R.drawable.ic_launcher, 3);

				}
			}
		};

	}

	/**
	 * The handler reaches this only with false. The trimmed account and password are stored under
	 * "account" and "password" and result code 2 is set in advance. The next screen then starts
	 * with request code 1 and type 0 in its bundle.
	 */
	protected void jumpNextStep(boolean result) {
		if (!result) {
			String account = dlzh.getText().toString().trim();
			String code = mm.getText().toString().trim();
			CommonApi.getInstance().setStringSharePreferenceContent(mContext,
					"account", account);
			CommonApi.getInstance().setStringSharePreferenceContent(mContext,
					"password", code);
			Intent intent = new Intent();
			setResult(2, intent);
			Bundle bundle = new Bundle();
			bundle.putInt("type", 0);
			startActivityWithCode(PetInformationActivity.class, bundle, 1);
		} else {
			showShortToast(mContext, "服务器用户数据请求异常",
					R.drawable.ic_launcher, 3);
		}

	}

	public class VerifyTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// Sends the trimmed account as UserName to the name check endpoint and returns the raw
			// reply.
			String[] key = { "UserName" };
			String[] value = { dlzh.getText().toString().trim() };
			String backStr = NetworkManage.getInstance()
					.postData2ServerSide(key, value, "/api/VerificationName");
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the start in jumpNextStep. A result code 2 from the pet screen is
		// passed on to this screen's caller before it finishes.
		if (requestCode == 1 && resultCode == 2) {
			Intent intent = new Intent();
			setResult(2, intent);
			long currentTimeMillis = System.currentTimeMillis();
			Log.e(TAG, "currentTimeMillis = " + currentTimeMillis);
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}
	}

}
