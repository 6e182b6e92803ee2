/*
 * Collects a pet's photo, name, sex, breed and single status, then sends them with the user's
 * login data and current location to "/api/Register". onCreate reads the login type from the
 * intent and starts a location request whose callback fills the shared Coordinate, then binds the
 * views and click listeners. Picking a photo and a breed returns through onActivityResult, which
 * fills dogHeadImg and dogRace. finishData checks those fields and the name before startUpload
 * runs one of three AsyncTasks chosen by mType and installs the Handler. Each task posts its raw
 * response to that Handler, which parses it, stores user and pet data in shared preferences and
 * opens MainActivity on success.
 */
package com.renlerex.pet.vmeng;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.renlerex.pet.vmeng.activity.MainActivity;
import com.renlerex.pet.vmeng.bean.BaseBackValues;
import com.renlerex.pet.vmeng.bean.Coordinate;
import com.renlerex.pet.vmeng.bean.LoginInfo;
import com.renlerex.pet.vmeng.circle.head.CircularImage;
import com.renlerex.pet.vmeng.common.CommonApi;
import com.renlerex.pet.vmeng.constant.Constant;
import com.renlerex.pet.vmeng.network.NetworkManage;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The dialog, toast, onClick and initialization-hook calls used here are not defined in this class
 * and are inherited from BaseActivity.
 */
public class PetInformationActivity extends BaseActivity {

	private ImageView mBack;
	private TextView mTitle;
	private CircularImage headPortrait;
	private LinearLayout wsg_layout;
	private LinearLayout wmn_layout;
	private EditText petName;
	private TextView petRace;
	private ImageView single;
	private Button finishRegister;
	/**
	 * Points at this activity itself and serves as the context for shared preferences, network
	 * checks and toasts, including reads made from the background tasks.
	 */
	private Context mContext = PetInformationActivity.this;

	private final static String TAG = "PetInformationActivity";

	// 是否单身
	private int leaveAlone = 0x00;

	// 性别
	private int sex = 0x00;

	// 宠物品种编号
	private int dogNumber = 0x00;

	// 记录头像
	private String dogHeadImg = "";

	// 品种编号
	@SuppressLint("UseSparseArrays")
	HashMap<Integer, String> dogRace = new HashMap<Integer, String>();

	/**
	 * startUpload creates only the task matching mType, and onDestroy cancels whichever of the
	 * three is still running.
	 */
	private PetDataTask task;

	private QQPetDataTask qqTask;

	private WXPetDataTask wxTask;

	/** 注册时定位需要用到的数据 */
	private LocationManagerProxy mLocationManagerProxy;
	/**
	 * Filled asynchronously by the location listener, so the upload tasks send whatever values it
	 * holds when they run, which may still be its initial ones if no fix has arrived.
	 */
	private Coordinate coordinate;

	/**
	 * Assigned in handlerMsg right after a task starts; onPostExecute runs on the main thread only
	 * after the current click handler returns, so the handler is already set when a task posts to
	 * it.
	 */
	private Handler handler;

	/** 类别：0普通手机注册,1QQ注册,2微信注册 */
	private int mType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pet_information);
		// Reading the intent and starting location need no views, but the views must be found
		// before the next two calls, which use them.
		initializationData();
		initializationView();
		setInitializationValues();
		setListener();
	}

	@Override
	protected void initializationView() {
		mBack = (ImageView) findViewById(R.id.action_back);
		mTitle = (TextView) findViewById(R.id.action_title);
		headPortrait = (CircularImage) findViewById(R.id.head_portrait);
		wsg_layout = (LinearLayout) findViewById(R.id.wsg_layout);
		wmn_layout = (LinearLayout) findViewById(R.id.wmn_layout);
		petName = (EditText) findViewById(R.id.pet_name);
		petRace = (TextView) findViewById(R.id.pet_race);
		single = (ImageView) findViewById(R.id.single);
		finishRegister = (Button) findViewById(R.id.finish_register);
	}

	@Override
	protected void initializationData() {
		Intent intent = this.getIntent();
		if (intent != null) {
			// The value picks both the upload task in startUpload and the LoginType value sent to
			// the server.
			mType = intent.getExtras().getInt("type");
		}
		coordinate = getCoordinate();
	}

	private Coordinate getCoordinate() {
		// The object is returned at once and filled later by the listener, so the caller holds a
		// reference whose fields change after this method returns.
		final Coordinate coordinate = new Coordinate();
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		// Of the two onLocationChanged overloads, only the AMapLocation one writes the coordinate;
		// the platform Location overload and the status callbacks do nothing.
		mLocationManagerProxy.requestLocationData("lbs", 5000,
				10, new AMapLocationListener() {
					@Override
					public void onStatusChanged(String provider, int status, Bundle extras) {
					}

					@Override
					public void onProviderEnabled(String provider) {
					}

					@Override
					public void onProviderDisabled(String provider) {
					}

					@Override
					public void onLocationChanged(Location location) {
					}

					@Override
					public void onLocationChanged(AMapLocation aMapLocation) {
						// A null fix leaves the earlier values in place, so the coordinate keeps
						// the last location received.
						if (aMapLocation != null) {
							coordinate.longitude = aMapLocation.getLongitude();
							coordinate.latitude = aMapLocation.getLatitude();
							coordinate.address = aMapLocation.getAddress();
							Log.i("abc", coordinate.address);
						}
					}
				});
		mLocationManagerProxy.setGpsEnable(false);
		return coordinate;
	}

	@Override
	protected void setInitializationValues() {
		mBack.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText(R.string.pet_data);
	}

	@Override
	protected void setListener() {
		mBack.setOnClickListener(this);
		headPortrait.setOnClickListener(this);
		wsg_layout.setOnClickListener(this);
		wmn_layout.setOnClickListener(this);
		petRace.setOnClickListener(this);
		single.setOnClickListener(this);
		finishRegister.setOnClickListener(this);
	}

	@Override
	protected void onRecieveData(String json) {

	}

	@Override
	public void onClick(View v) {
		// The base handler runs first for every click, then the switch handles this screen's own
		// views.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.action_back:
			finish();
			break;
		case R.id.head_portrait:
			// 选择头像
			achieveHead();
			break;
		case R.id.wsg_layout:
			// 选择性别
			sex = 1;
			wsg_layout.setBackgroundColor(getResources().getColor(
					R.color.slight_pink));
			wmn_layout.setBackgroundColor(getResources().getColor(R.color.white));
			break;
		case R.id.wmn_layout:
			// 选择性别
			sex = 0;
			wsg_layout.setBackgroundColor(getResources().getColor(R.color.white));
			wmn_layout.setBackgroundColor(getResources().getColor(
					R.color.slight_pink));
			break;
		case R.id.pet_race:
			// 宠物品种
			getRace();
			break;
		case R.id.single:
			// 是否单身
			if (leaveAlone == 0x00) {
				// leaveAlone flips between 0 and 1 and the icon follows it: 1 shows the off icon,
				// 0 the on icon.
				leaveAlone = 0x01;
				single.setImageResource(R.drawable.icon_editor_off);
			} else if (leaveAlone == 0x01) {
				leaveAlone = 0x00;
				single.setImageResource(R.drawable.icon_editor_on);
			}
			break;
		case R.id.finish_register:
			/* 检查网络 */
			boolean netFlag = CommonApi.getInstance().isNetworkAvailable(mContext);
			// Without a network the form is neither checked nor sent; only a toast is shown.
			if (netFlag) {
				finishData();
			} else {
				showShortToast(mContext, "\u8bf7\u68c0\u67e5\u7f51\u7edc\u94fe\u63a5", R.drawable.ic_launcher,
						3);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Checks the photo, then the name, then the breed, and reports only the first missing item; a
	 * name made only of spaces counts as missing because it is trimmed.
	 */
	private void finishData() {
		if (!"".equals(dogHeadImg)) {
			if (petName.getText() != null && petName.getText().toString() != null
					&& !"".equals(petName.getText().toString().trim())) {
				// A non-empty dogRace map is the sign that the breed picker returned a choice.
				if (dogRace.size() > 0) {
					startUpload();
				} else {
					showShortToastOriginal("\u8bf7\u9009\u62e9\u79cd\u65cf");
				}
			} else {
				showShortToastOriginal("\u8bf7\u8f93\u5165\u840c\u4e3b\u540d\u79f0");
			}
		} else {
			showShortToastOriginal("\u8bf7\u4e0a\u4f20\u840c\u7167");
		}
	}

	/**
	 * Each branch shows the progress dialog, starts the task for its login type and then installs
	 * the handler; an mType other than 0, 1 or 2 sends nothing and shows nothing.
	 */
	private void startUpload() {
		if (mType == 0) {
			showDialog();
			task = new PetDataTask();
			task.execute();
			handlerMsg();
		} else if (mType == 1) {
			showDialog();
			qqTask = new QQPetDataTask(1);
			qqTask.execute();
			handlerMsg();
		} else if (mType == 2) {
			showDialog();
			wxTask = new WXPetDataTask(1);
			wxTask.execute();
			handlerMsg();
		}

	}

	private void handlerMsg() {
		// A new anonymous Handler replaces the field on each upload; it is created on the main
		// thread, so handleMessage runs there and may update views and finish the activity.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle bundle = msg.getData();
				String result = bundle.getString("msg");
				Log.e(TAG, "result = " + result);
				// The dialog is closed before any branch, so every response ends the loading
				// state.
				closeDialog();
				// An empty response is treated as a connection problem and is not parsed.
				if ("".equals(result)) {
					showShortToast(mContext, "\u8bf7\u68c0\u67e5\u7f51\u7edc\u6570\u636e\u8fde\u63a5",
							R.drawable.ic_launcher, 3);
				} else {
					Gson gson = new Gson();
					BaseBackValues<LoginInfo> values;
					try {
						// The TypeToken keeps the generic LoginInfo type for Gson despite erasure;
						// malformed JSON shows an error toast and returns.
						values = gson.fromJson(result,
								new TypeToken<BaseBackValues<LoginInfo>>() {
								}.getType());
					} catch (JsonSyntaxException e) {
						showShortToast(mContext, "\u670d\u52a1\u5668\u6570\u636e\u8bfb\u53d6\u5f02\u5e38",
								R.drawable.ic_launcher, 3);
						return;
					}
					// Tag decides the outcome: positive stores the data and moves on, 0, -1, -2
					// and -3 each show their own toast, and any other negative value shows
					// nothing.
					if (values.Tag > 0) {// 请求成功，且服务器进行完毕相关操作
						int userID = values.Result.UserID;
						String qQ = values.Result.QQ;
						String wX = values.Result.WX;
						int loginType = values.Result.LoginType;// 登陆类型 0手机帐号
																// 1QQ 2微信

						int dogID = values.Result.DogInfo.DogID;
						String dogName = values.Result.DogInfo.DogName;
						int dogRaceID = values.Result.DogInfo.DogRaceID;
						// This local sex comes from the server response and shadows the field, so
						// the dogSex preference below stores the server's value.
						int sex = values.Result.DogInfo.Sex;

						/* 已进行过指导 */
						CommonApi.getInstance().setBooleanSharePreferenceContent(
								mContext, "guide", true);

						CommonApi.getInstance().setIntSharePreferenceContent(
								mContext, "userID", userID);

						CommonApi.getInstance().setStringSharePreferenceContent(
								mContext, "qq", qQ);

						CommonApi.getInstance().setStringSharePreferenceContent(
								mContext, "wx", wX);

						// Only the openid for the login type in use is stored; for phone login
						// neither key is written.
						if (loginType == 1) {
							String qq_openid = values.Result.QQ_openid;
							CommonApi.getInstance().setStringSharePreferenceContent(
									mContext, "qq_openID", qq_openid);
						}
						if (loginType == 2) {
							String wx_openid = values.Result.WX_openid;
							CommonApi.getInstance().setStringSharePreferenceContent(
									mContext, "wx_openid", wx_openid);
						}

						CommonApi.getInstance().setIntSharePreferenceContent(
								mContext, "dogID", dogID);

						CommonApi.getInstance().setStringSharePreferenceContent(
								mContext, "dogName", dogName);

						CommonApi.getInstance().setIntSharePreferenceContent(
								mContext, "dogRaceID", dogRaceID);
						// Stores the inverse of leaveAlone, the same value the tasks sent as
						// IsMarriage: a leaveAlone of 0 is stored as 1.
						CommonApi.getInstance().setIntSharePreferenceContent(
								mContext, "isMarrige", leaveAlone ^ 0x01);

						CommonApi.getInstance().setIntSharePreferenceContent(
								mContext, "dogSex", sex);

						// The breed name is saved only when the label text differs from the fixed
						// string it is compared with, so that string itself is never stored.
						if (!petRace.getText().toString().equals("\u70b9\u51fb\u9009\u62e9\u79cd\u65cf")) {
							CommonApi.getInstance().setStringSharePreferenceContent(
									mContext, "dogRaceName",
									petRace.getText().toString());
						}

						Intent intent = new Intent();
						// Result code 2 is set before finishing so the activity that started this
						// one receives it.
						setResult(2, intent);

						startActivityAndFinish(MainActivity.class);
					} else if (values.Tag == 0) {
						showShortToast(mContext, "\u670d\u52a1\u5668\u6570\u636e\u8bf7\u6c42\u5931\u8d25",
								R.drawable.ic_launcher, 3);
					} else if (values.Tag == -1) {
						showShortToast(mContext, "\u670d\u52a1\u5668\u6570\u636e\u8bfb\u53d6\u5f02\u5e38",
								R.drawable.ic_launcher, 3);
					} else if (values.Tag == -2) {
						/* 萌照上传失败 */
						showShortToast(mContext, "\u840c\u7167\u4e0a\u4f20\u5931\u8d25", R.drawable.ic_launcher,
								3);
					} else if (values.Tag == -3) {
						/* 阿汪已存在 */
						showShortToast(mContext, "\u963f\u6c6a\u5df2\u5b58\u5728", R.drawable.ic_launcher,
								3);
					}
				}
			}
		};
	}

	private void getRace() {
		// Request code 2 routes the picker's reply to case 2 of onActivityResult, which also
		// requires result code 2.
		startActivityWithCode(VarietyChooseActivity.class,
				2);
	}

	private void achieveHead() {
		// The gallery is opened only when external storage is mounted, because the chosen image is
		// also saved there.
		String sdState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(sdState)) {
			Intent intentHead = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// Request code 1 is handled by case 1 of onActivityResult.
			startActivityForResult(intentHead, 1);
		} else {
			showShortToast(mContext, "sdcard\u5df2\u62d4\u51fa", R.drawable.ic_launcher,
					2);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					Uri uri = data.getData();
					if (uri != null) {
						Log.e(TAG, "uri = " + uri.toString());
						ContentResolver resolver = this.getContentResolver();
						// The URI is stored first and then replaced by the saved file path; on an
						// IOException it is reset to empty so finishData refuses to upload.
						dogHeadImg = uri.toString();
						try {
							InputStream in = resolver.openInputStream(uri);
							Bitmap bitmap = BitmapFactory.decodeStream(in);
							in.close();
							Bitmap zoomBitmap = CommonApi.getInstance()
									.zoomBitmap(bitmap, 240, 240);
							headPortrait.setImageBitmap(zoomBitmap);
							String headName = CommonApi.getInstance()
									.onCreateFileName();
							String pathDir = Constant.SDCARD_PATH_DIR;
							String back = CommonApi.getInstance().savePhoto2SDCard(
									pathDir, headName, zoomBitmap);
							Log.e(TAG, "back = " + back);
							Log.e(TAG, "path = " + pathDir + headName);
							// The upload path is built from pathDir and headName; the value
							// savePhoto2SDCard returns is only logged.
							dogHeadImg = pathDir + headName;
						} catch (IOException e) {
							e.printStackTrace();
							dogHeadImg = "";
						}
					}
				}

			}
			break;
		case 2:
			// Only result code 2 is accepted, so any other code, such as a cancel, keeps the
			// current breed.
			if (resultCode == 2) {
				if (data != null) {
					// The old map is cleared and then replaced by the map passed back under "dog".
					dogRace.clear();
					dogRace = (HashMap<Integer, String>) data
							.getSerializableExtra("dog");
				}
				// Each entry sets dogNumber and the label: with one entry such as 12 mapped to a
				// name, dogNumber becomes 12 and the label shows that name; with several, the last
				// one iterated wins.
				for (Iterator<Integer> it = dogRace.keySet().iterator(); it.hasNext();) {
					int dogSequenceNumber = it.next();
					String name = dogRace.get(dogSequenceNumber);
					dogNumber = dogSequenceNumber;
					petRace.setText(name);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only tasks still RUNNING are cancelled; a cancelled AsyncTask does not call
		// onPostExecute, so no result reaches the handler after destruction.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}
		if (qqTask != null && qqTask.getStatus() == AsyncTask.Status.RUNNING) {
			qqTask.cancel(true);
		}
		if (wxTask != null && wxTask.getStatus() == AsyncTask.Status.RUNNING) {
			wxTask.cancel(true);
		}
		stopLocation();
	}

	/**
	 * Destroys the location proxy and clears the field, so a second call does nothing.
	 */
	private void stopLocation() {
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.destory();
		}
		mLocationManagerProxy = null;
	}

	/**
	 * Upload for phone login: sends the stored account and password together with the pet fields,
	 * location and photo path in one request.
	 */
	public class PetDataTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String backJson = "";
			/** 需要的请求参数 */
			List<String> uri = new ArrayList<String>();
			uri.add(dogHeadImg);

			// The credentials come from shared preferences saved earlier, not from this screen.
			String account = CommonApi.getInstance().getStringSharePreferenceContent(
					mContext, "account");
			String password = CommonApi.getInstance().getStringSharePreferenceContent(
					mContext, "password");

			Log.e(TAG, "\u7eac\u5ea6 = " + coordinate.latitude);
			Log.e(TAG, "\u7ecf\u5ea6 = " + coordinate.longitude);
			Log.e(TAG, "\u5730\u5740 = " + coordinate.address);

			String sexFinal = "" + sex;
			String name = petName.getText().toString().trim();
			String number = "" + dogNumber;
			int isMarriage = leaveAlone;
			// The same inversion the other tasks write as leaveAlone ^ 0x01: 0 becomes 1 and 1
			// becomes 0.
			if (isMarriage == 0x00) {
				isMarriage = 0x01;
			} else if (isMarriage == 0x01) {
				isMarriage = 0x00;
			}
			String td = "" + isMarriage;
			// key and value are parallel arrays, so each name is sent with the value at the same
			// index and both arrays must change together.
			String[] key = { "UserName", "PassWord", "DogName", "Sex", "DogRaceID",
					"IsMarriage", "Lng", "Lat", "Address", "LoginType" };
			String[] value = { account, password, name, sexFinal, number, td,
					"" + coordinate.longitude, "" + coordinate.latitude,
					"" + coordinate.address, "" + mType };
			backJson = NetworkManage.getInstance().uploadImg2Server(key, value, uri,
					"/api/Register");
			return backJson;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread and passes the raw response, possibly empty, under "msg" for
			// handleMessage to parse.
			super.onPostExecute(result);
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("msg", result);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}

	}

	/**
	 * Upload for QQ login: in place of account and password it sends the QQ openid, access token
	 * and expiry read from shared preferences.
	 */
	public class QQPetDataTask extends AsyncTask<String, Void, String> {

		private int type;

		public QQPetDataTask(int loginType) {
			this.type = loginType;
		}

		@Override
		protected String doInBackground(String... params) {
			String backJson = "";
			/** 需要的请求参数 */
			List<String> uri = new ArrayList<String>();
			uri.add(dogHeadImg);

			String sexFinal = "" + sex;
			String name = petName.getText().toString().trim();
			String number = "" + dogNumber;
			String td = "" + (leaveAlone ^ 0x01); // inverted as for type 0: the on icon (0x00) sends 1

			Log.e(TAG, "\u7eac\u5ea6 = " + coordinate.latitude);
			Log.e(TAG, "\u7ecf\u5ea6 = " + coordinate.longitude);
			Log.e(TAG, "\u5730\u5740 = " + coordinate.address);

			String qq_openID = CommonApi.getInstance().getStringSharePreferenceContent(
					mContext, "qq_openID");

			String qq_access_token = CommonApi.getInstance()
					.getStringSharePreferenceContent(mContext, "qq_access_token");

			int qq_expires_in = CommonApi.getInstance().getIntSharePreferenceContent(
					mContext, "qq_expires_in");

			// Same index pairing as the phone task, with the three QQ credentials added before
			// LoginType.
			String[] key = { "DogName", "Sex", "DogRaceID", "IsMarriage", "Lng", "Lat",
					"Address", "QQ_openid", "QQ_access_token", "QQ_expires_in",
					"LoginType" };
			String[] value = { name, sexFinal, number, td, "" + coordinate.longitude,
					"" + coordinate.latitude, "" + coordinate.address, qq_openID,
					qq_access_token, qq_expires_in + "", mType + "" };

			backJson = NetworkManage.getInstance().uploadImg2Server(key, value, uri,
					"/api/Register");
			return backJson;
		}

		@Override
		protected void onPostExecute(String result) {
			// Delivers the result to the shared handler in the same way as the phone task.
			super.onPostExecute(result);
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("msg", result);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}

	}

	/**
	 * Upload for WeChat login: sends the WeChat openid, access token and expiry from shared
	 * preferences with the same pet and location fields.
	 */
	public class WXPetDataTask extends AsyncTask<String, Void, String> {

		private int type;

		public WXPetDataTask(int loginType) {
			this.type = loginType;
		}

		@Override
		protected String doInBackground(String... params) {
			String backJson = "";
			/** 需要的请求参数 */
			List<String> uri = new ArrayList<String>();
			uri.add(dogHeadImg);
			Log.e(TAG, "\u7eac\u5ea6 = " + coordinate.latitude);
			Log.e(TAG, "\u7ecf\u5ea6 = " + coordinate.longitude);
			Log.e(TAG, "\u5730\u5740 = " + coordinate.address);

			String sexFinal = "" + sex;
			String name = petName.getText().toString().trim();
			String number = "" + dogNumber;
			String td = "" + (leaveAlone ^ 0x01); // inverted as for type 0: the on icon (0x00) sends 1

			String wx_access_token = CommonApi.getInstance()
					.getStringSharePreferenceContent(mContext, "wx_access_token");

			int wx_expires_in = CommonApi.getInstance().getIntSharePreferenceContent(
					mContext, "wx_expires_in");

			String wx_openid = CommonApi.getInstance().getStringSharePreferenceContent(
					mContext, "wx_openid");

			// Same index pairing as the other tasks, with the three WeChat credentials added
			// before LoginType.
			String[] key = { "DogName", "Sex", "DogRaceID", "IsMarriage", "Lng", "Lat",
					"Address", "WX_openid", "WX_access_token", "WX_expires_in",
					"LoginType" };
			String[] value = { name, sexFinal, number, td, "" + coordinate.longitude,
					"" + coordinate.latitude, "" + coordinate.address, wx_openid,
					wx_access_token, wx_expires_in + "", mType + "" };
			backJson = NetworkManage.getInstance().uploadImg2Server(key, value, uri,
					"/api/Register");

			return backJson;
		}

		@Override
		protected void onPostExecute(String result) {
			// Delivers the result to the shared handler in the same way as the other two tasks.
			super.onPostExecute(result);
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("msg", result);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}

	}

}
