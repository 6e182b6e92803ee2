/*
 * Edits a stored pet profile (name, breed, sex, marriage flag and head portrait) and sends it to
 * the server. onCreate finds the views, sets the title, fills the form from shared preferences and
 * then wires the click listeners. The gallery and breed pickers return through onActivityResult,
 * setting dogHeadImg and dogNumber. Finishing checks the network and a non-blank name, then
 * PetDataTask posts the fields to /api/UpdateDog off the main thread. Its result goes through the
 * handler built in handlerMsg, which parses the JSON and, on success, writes the edited values
 * back to preferences and closes the screen.
 */
package com.renlerex.pet.vmeng.activity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import com.renlerex.pet.vmeng.BaseActivity;
import com.renlerex.pet.vmeng.R;
import com.renlerex.pet.vmeng.VarietyChooseActivity;
import com.renlerex.pet.vmeng.bean.BaseBackValues;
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

public class PetInformationEditActivity extends BaseActivity {

	private static final String TAG = "PetInformationEditActivity";
	private Context mContext  = this;
	private ImageView mBack;
	private TextView mTitle;
	
	private CircularImage headPortrait;
	private LinearLayout wsg_layout;
	private LinearLayout wmn_layout;
	private LinearLayout pet_race_layout;
	private EditText petName;
	private TextView petRace;
	private ImageView single;
	private Button finishRegister;
	
	private PetDataTask task;
	private Handler handler;
	private int sex = 0; //0 = wmn, 1 = wsg
	/**
	 * An empty string means no new portrait; doInBackground then sends a plain post instead of a
	 * multipart upload.
	 */
	private String dogHeadImg = "";
	/**
	 * Breed id to breed name map returned by the breed picker; the picker's map replaces it in
	 * onActivityResult.
	 */
	@SuppressLint("UseSparseArrays")
	HashMap<Integer, String> dogRace = new HashMap<Integer, String>();
	/**
	 * Breed id sent as DogRaceID; it starts from preferences and is overwritten by the last entry
	 * of a picked breed map.
	 */
	private int dogNumber; 
	/**
	 * Toggled between 0 and 1 by the single icon; any other stored value is left alone by the
	 * toggle and sets no icon.
	 */
	private int IsMarriage;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pet_information_edit);
		
		// Views must be found before the next two calls use them, and listeners are attached only
		// once the form holds its stored values.
		initializationView();
		setInitializationValues();
		initializationData();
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
		pet_race_layout = (LinearLayout) findViewById(R.id.pet_race_layout);
	
	}


	@Override
	protected void initializationData() {
		String dogName = CommonApi.getInstance().getStringSharePreferenceContent(mContext, "dogName");
		petName.setText(dogName);
		
		String dogType = CommonApi.getInstance().getStringSharePreferenceContent(mContext, "dogRaceName");
		petRace.setText(dogType);
		
		dogNumber = CommonApi.getInstance().getIntSharePreferenceContent(mContext, "dogRaceID");
		
		sex = CommonApi.getInstance().getIntSharePreferenceContent(mContext, "dogSex");
		IsMarriage = CommonApi.getInstance().getIntSharePreferenceContent(mContext, "isMarrige");
		// The selected sex gets the pink background; a stored value other than 0 or 1 leaves both
		// layouts with their default backgrounds.
		if (sex == 0) {
			wsg_layout.setBackgroundColor(getResources().getColor(R.color.white));
			wmn_layout.setBackgroundColor(getResources().getColor(R.color.slight_pink));
		} else if (sex == 1) {
			wsg_layout.setBackgroundColor(getResources().getColor(R.color.slight_pink));
			wmn_layout.setBackgroundColor(getResources().getColor(R.color.white));
		}
		
		if (IsMarriage == 0) {
			single.setImageResource(R.drawable.icon_editor_off);
		} else if (IsMarriage == 1) {
			single.setImageResource(R.drawable.icon_editor_on);
		}
		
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
		pet_race_layout.setOnClickListener(this);
	}


	@Override
	protected void onRecieveData(String data) {
		
	}
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.action_back:
				finish();
				break;
			case R.id.head_portrait:
				achieveHead();
				break;
			case R.id.wsg_layout:
				// Same colour scheme as initializationData: the chosen layout turns pink and the
				// other turns white.
				sex = 1;
				wsg_layout.setBackgroundColor(getResources().getColor(R.color.slight_pink));
				wmn_layout.setBackgroundColor(getResources().getColor(R.color.white));
				break;
			case R.id.wmn_layout:
				sex = 0;
				wsg_layout.setBackgroundColor(getResources().getColor(R.color.white));
				wmn_layout.setBackgroundColor(getResources().getColor(R.color.slight_pink));
				break;
			case R.id.single:
				if (IsMarriage == 1) {
					IsMarriage = 0;
					single.setImageResource(R.drawable.icon_editor_off);
				} else if (IsMarriage == 0) {
					IsMarriage = 1;
					single.setImageResource(R.drawable.icon_editor_on);
				}
				break;
			case R.id.finish_register:
				// Without a network only a toast is shown and nothing is validated or sent.
				boolean net = CommonApi.getInstance().isNetworkAvailable(mContext);
				if (net == true) {
					finishData();
				} else {
					showShortToast(mContext, "请检查网络链接", R.drawable.ic_launcher, 3);
				}
				break;
			case R.id.pet_race_layout:
				getRace();
				break;
		}
	}

	
	private void finishData() {
		Log.e(TAG, "sex = " + sex + "| dogNumber = " + dogNumber);
		// The name must be non-blank after trimming, so a name of only spaces is rejected with a
		// toast.
		if (petName.getText() != null 
				&& petName.getText().toString() != null
				&& !"".equals(petName.getText().toString().trim()))
		{
			startUpload();
		} else {
			showShortToastOriginal("请输入萌主名称");
		}
	}
	
	
	/**
	 * The handler may be assigned after execute() because this whole method runs on the main
	 * thread: onPostExecute is also delivered on the main thread, so it cannot run before the
	 * handler exists.
	 */
	private void startUpload() {
		showDialog();
		task = new PetDataTask();
		task.execute();
		handlerMsg();
	}
	
	
	private void handlerMsg() {
		// Created from the click path on the main thread, so handleMessage runs on the main thread
		// and may touch the views and close the dialog.
		handler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String result = msg.getData().getString("msg");
				Log.e(TAG, "result = " + result);
				closeDialog();
				// An empty response is treated as a failed connection rather than parsed.
				if ("".equals(result)) {
					showShortToast(mContext, "请检查网络数据连接", R.drawable.ic_launcher, 3);
				} else {
					Gson gson = new Gson();
					BaseBackValues<String> values;
					try {
						values = gson.fromJson(result, new TypeToken<BaseBackValues<String>>(){}.getType());
					} catch (JsonSyntaxException e) {
						showShortToast(mContext, "异常", R.drawable.ic_launcher, 3);
						return;
					}
					// A positive Tag means success; -1, -2 and -3 map to specific toasts, while 0
					// or values below -3 only close the dialog.
					if (values.Tag > 0) {
						// Name, race, sex and marriage state are stored only after the server accepts
						// them, so a failed upload keeps the old stored values.
						CommonApi.getInstance().setStringSharePreferenceContent(mContext, "dogName", petName.getText().toString());
						// The breed name is skipped while the field still shows the placeholder
						// prompt, so the prompt is never stored as a breed.
						if (!petRace.getText().toString().equals("点击选择种族")) {
							CommonApi.getInstance().setStringSharePreferenceContent(mContext, "dogRaceName", petRace.getText().toString());
						}
						CommonApi.getInstance().setIntSharePreferenceContent(mContext, "dogRaceID", dogNumber);
						CommonApi.getInstance().setIntSharePreferenceContent(mContext, "dogSex", sex);
						CommonApi.getInstance().setIntSharePreferenceContent(mContext, "isMarrige", IsMarriage);
						finish();
					} else if (values.Tag == -1) {
						showShortToast(mContext, "异常", R.drawable.ic_launcher, 3);
					} else if (values.Tag == -2) {
						showShortToast(mContext, "图片保存失败", R.drawable.ic_launcher, 3);
					} else if (values.Tag == -3) {
						showShortToast(mContext, "汪汪不存在 ", R.drawable.ic_launcher, 3);
					}
				}
				
			}
		};
		
	}
	
	
	private void getRace() {
		// request code 2: breed selection
		startActivityWithCode(VarietyChooseActivity.class, 2);
		
	}
	private void achieveHead() {
		String sdState = Environment.getExternalStorageState();
		// The gallery is opened only when external storage is mounted, because the picked image is
		// later saved under the SD card directory.
		if (Environment.MEDIA_MOUNTED.equals(sdState)) {
			Intent intentHead = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// request code 1: portrait selection
			startActivityForResult(intentHead, 1);
		} else {
			showShortToast(mContext, "sdcard已拔出", R.drawable.ic_launcher, 2);
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	// Request code 1 is the portrait picker and 2 is the breed picker, matching the codes passed
	// in achieveHead and getRace.
	switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					Uri uri = data.getData();
					if (uri != null) {
						Log.e(TAG, "uri = " + uri.toString());
						ContentResolver resolver = getContentResolver();
						// The content URI is kept first; if the picked image cannot be read,
						// dogHeadImg is cleared so no URI string goes up as a file path.
						dogHeadImg = uri.toString();
						try {
							InputStream in = resolver.openInputStream(uri);
							Bitmap bitmap = BitmapFactory.decodeStream(in);
							in.close();
							// The image is scaled to 240 by 240 before it is shown and saved, so
							// the uploaded file is the scaled copy, not the original.
							Bitmap zoomBitmap = CommonApi.getInstance().zoomBitmap(bitmap, 240.0, 240.0);
							headPortrait.setImageBitmap(zoomBitmap);
							String headName = CommonApi.getInstance().onCreateFileName();
							String pathDir = Constant.SDCARD_PATH_DIR;
							String back = CommonApi.getInstance().savePhoto2SDCard(pathDir, headName, zoomBitmap);
							Log.e(TAG, "back = " + back);
							Log.e(TAG, "path = " + pathDir + headName);
							// The saved file path replaces the content URI, and this path is what
							// doInBackground uploads.
							dogHeadImg = pathDir + headName;
						} catch (IOException e1) {
							e1.printStackTrace();
							dogHeadImg = "";
						}
					}
				}
			}
			break;
		case 2:
			// The breed picker reports success with result code 2 rather than RESULT_OK; if it
			// returns no data the previous map is read again.
			if (resultCode == 2) {
				if (data != null) {
					dogRace = (HashMap<Integer, String>) data.getSerializableExtra("dog");
				}
				// Each entry overwrites dogNumber and the label, so with several entries the last
				// one iterated wins; a map of {5: name} gives dogNumber 5.
				Iterator<Integer> iterator = dogRace.keySet().iterator();
				while (iterator.hasNext()) {
					int dogSequenceNumber = iterator.next();
					String name = dogRace.get(dogSequenceNumber);
					dogNumber = dogSequenceNumber;
					petRace.setText(name);
				}
			}
			break;
	}
}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling a running task means onPostExecute is not called after the screen is gone, so
		// the handler receives no result.
		if (task != null) {
			if (task.getStatus() == AsyncTask.Status.RUNNING) {
				task.cancel(true);
			}
		}
	}
	
	/**
	 * Reads the activity's fields directly at run time, so the values sent are those present when
	 * doInBackground runs.
	 */
	public class PetDataTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String string;
			
			// A one-element list holding the local portrait path for the multipart upload.
			List<String> uri = new ArrayList<String>();
			uri.add(dogHeadImg);
			
			// User and dog ids come from preferences at upload time, not from the form.
			int userID = CommonApi.getInstance().getIntSharePreferenceContent(mContext, "userID");
			int dogID = CommonApi.getInstance().getIntSharePreferenceContent(mContext, "dogID");
			String dogName = petName.getText().toString();
			
			// Keys and values are parallel arrays: the field at each index of value belongs to the
			// key at the same index.
			String[] key = new String[]{"UserID", "DogID", "DogName", "Sex", "DogRaceID", "IsMarriage"};
			String[] value = new String[]{userID + "", dogID + "", dogName, sex + "", dogNumber + "", IsMarriage + ""};
			
			if (!"".equals(dogHeadImg)) {
				string = NetworkManage.getInstance().uploadImg2Server(key, value, uri, "/api/UpdateDog");
			} else {
				string = NetworkManage.getInstance().postData2ServerSide(key, value, "/api/UpdateDog");
			}
			
			return string;
		}
		
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The server response goes under "msg" in the bundle, the key handleMessage reads
			// back.
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("msg", result);
			message.setData(bundle);
			handler.sendMessage(message);
		}
	}


}
