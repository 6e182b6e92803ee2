/*
 * Collects the owner's WeChat and QQ handles plus an AMap location fix and posts them to
 * /api/RegisterUserInfo. Location updates start in initializationData. onLocationChanged caches
 * the latest coordinates and address text, and the run callback posted five seconds later stops
 * locating if no fix has arrived; onPause also stops it. Tapping OK checks connectivity and runs
 * MyTask off the main thread. Its onPostExecute hands the raw response to the Handler built in
 * handlerMessage, which reads the Tag code and saves the handles locally only when it is positive.
 */
package com.renlerex.pet.vmeng.activity;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.renlerex.pet.vmeng.BaseActivity;
import com.renlerex.pet.vmeng.R;
import com.renlerex.pet.vmeng.common.CommonApi;
import com.renlerex.pet.vmeng.network.NetworkManage;

import org.json.JSONException;
import org.json.JSONObject;

public class OwnerinfoActivity extends BaseActivity implements AMapLocationListener, Runnable,View.OnClickListener{
	
	private TextView activity_ownerinfo_name;
	private EditText activity_ownerinfo_WX;
	private EditText activity_ownerinfo_QQ;
	private Button activity_ownerinfo_ok;
	private Context mContext=this;
	private LocationManagerProxy aMapLocManager = null;
	/**
	 * Stays null until the first fix arrives; run reads it to decide whether to stop locating.
	 */
	private AMapLocation aMapLocation;// 用于判断定位超时
	private MyTask task;
	/**
	 * Both coordinates stay null until a fix arrives, and MyTask then sends an empty string in
	 * place of each number.
	 */
	private Double geoLat;		//纬度
	private Double geoLng;		//经度
	private ImageView mBack;
	private TextView mTitle;
	private Handler handler;
	private Handler positionhandler = new Handler(); 
	/**
	 * Address text from the fix's "desc" extra; it can become null if the extras lack that key,
	 * which onClick treats the same as empty.
	 */
	private String mdesc = "";	//详细地址
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ownerinfo);
		initializationView();
		initializationData();
		setListener();
	}

	@Override
	protected void initializationView() {
		activity_ownerinfo_name=(TextView) findViewById(R.id.activity_ownerinfo_name);
		activity_ownerinfo_WX=(EditText) findViewById(R.id.activity_ownerinfo_WX);
		activity_ownerinfo_QQ=(EditText) findViewById(R.id.activity_ownerinfo_QQ);
		activity_ownerinfo_ok=(Button) findViewById(R.id.activity_ownerinfo_ok);
		mBack = (ImageView) findViewById(R.id.action_back);
		mTitle = (TextView) findViewById(R.id.action_title);
		mBack.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText("铲屎官资料");
	}
	@Override
	protected void initializationData() {
		aMapLocManager = LocationManagerProxy.getInstance(this);
		aMapLocManager.requestLocationUpdates(
				"lbs", 2000, 10, this);
		// Calls this activity's run method once, on the main thread, after 5000 ms.
		positionhandler.postDelayed(this, 5000);// 设置超过5秒还没有定位到就停止定位
		// Prefills both fields with the handles saved after the last submit the server accepted.
		activity_ownerinfo_WX.setText(CommonApi.getInstance().getStringSharePreferenceContent(mContext, "wx"));
		activity_ownerinfo_QQ.setText(CommonApi.getInstance().getStringSharePreferenceContent(mContext, "qq"));
		
	}

	@Override
	protected void setInitializationValues() {
		
	}
	/**
	 * 网络验证
	 */
	protected void beginSendUserInfo() {
		boolean net = CommonApi.getInstance().isNetworkAvailable(mContext);
		if (net) {
			sendUserInfo();
		} else {
			showShortToast(mContext, "请检查网络链接是否正常",
					R.drawable.ic_launcher, 3);
		}
	}
	/**
	 * 提交用户资料
	 */
	private void sendUserInfo(){
		showDialog();
		task=new MyTask();
		task.execute();
		// The handler is assigned after execute, yet it exists in time because onPostExecute is
		// posted to the main thread and cannot run until this method returns.
		handlerMessage();
	}
	private void handlerMessage(){
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle bundle=msg.getData();
				closeDialog();
				String string=bundle.getString("msg");
				// An empty response string is reported as a connection problem and nothing is
				// saved.
				if (string.equals("")) {
					showShortToast(mContext,"请检查网络数据连接",R.drawable.ic_launcher,3);
				} else {
					try {
						JSONObject jsonObject=new JSONObject(string);
						int intTag=jsonObject.getInt("Tag");
						// Any positive Tag counts as success; -1 and -2 show specific messages,
						// and any other value such as 0 shows nothing.
						if(intTag>0){
							showLongToast("提交成功");
							// Handles are persisted only after a positive Tag, so the next visit
							// prefills the last accepted values.
							CommonApi.getInstance().setStringSharePreferenceContent
							(mContext, "wx", activity_ownerinfo_WX.getText().toString());
							CommonApi.getInstance().setStringSharePreferenceContent
							(mContext, "qq", activity_ownerinfo_QQ.getText().toString());
						}else if(intTag==-1){
							showShortToast(mContext,"服务器用户数据请求异常",R.drawable.ic_launcher,3);
						}else if(intTag==-2){
							showShortToast(mContext,"用户不存在",R.drawable.ic_launcher,3);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showShortToast(mContext,"服务器用户数据请求异常",R.drawable.ic_launcher,3);
					}
				}
			}
		};
	}
	@Override
	protected void setListener() {
		activity_ownerinfo_name.setOnClickListener(this);
		activity_ownerinfo_ok.setOnClickListener(this);
		mBack.setOnClickListener(this);
	}

	@Override
	protected void onRecieveData(String string) {
	}
	
	
	/** 地理位置定位监听 */

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void run() {
		// A non-null fix means locating succeeded within five seconds, so updates keep running
		// until onPause.
		if (aMapLocation == null) {
			stopLocation();// 销毁掉定位
		}
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		if (aMapLocation != null) {
			this.aMapLocation = aMapLocation;// 判断超时机制

			geoLat = aMapLocation.getLatitude();
			geoLng = aMapLocation.getLongitude();
			String autoDetil = "";
			// The address text travels in the fix's extras bundle under "desc"; when there are no
			// extras the address is reset to empty.
			Bundle locBundle = aMapLocation.getExtras();
			if (locBundle != null) {
				autoDetil =locBundle.getString("desc");
			
			}
			mdesc = autoDetil;
			
		}
		
	}

	@Override
	public void onPause() {
		super.onPause();
		stopLocation();// 销毁掉定位
	}


	private void stopLocation() {
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destory();
		}
		// Nulling the manager makes a later call, such as onPause after the timeout already
		// stopped locating, skip the removal and destroy steps.
		aMapLocManager = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_back:
			finish();
			break;
		case R.id.activity_ownerinfo_name:
			// Tapping the name view fills it with the located address, but only after a fix with
			// address text has arrived.
			if (mdesc==null || mdesc.equals("")) {
				showLongToast("还未定位成功，请检查网络");
			} else {
				 activity_ownerinfo_name.setText(mdesc);
				 showLongToast("定位成功");
			}
			break;
		case R.id.activity_ownerinfo_ok:
			beginSendUserInfo();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//当任务未完成时，进行取消操做
		if(task!=null&&task.getStatus()==AsyncTask.Status.RUNNING){
			// cancel(true) means onPostExecute is not called, so the handler never touches this
			// activity's dialog or fields after destruction.
			task.cancel(true);
		}
	}
	/**
	 *提交用户资料Class
	 */
	public class MyTask extends AsyncTask<String, Void, String>{

		/**
		 * Builds parallel arrays where key i pairs with value i; for example userID 42 with no fix
		 * gives values {"42", "", "", address, QQ text, WX text}.
		 */
		@Override
		protected String doInBackground(String... params) {
			int userID = CommonApi.getInstance().getIntSharePreferenceContent(mContext, "userID");
			String key[]={"UserID","Lng","Lat","Address","QQ","WX"};
			String value[]={userID+"",geoLng == null ? "" : String.valueOf(geoLng),geoLat == null ? "" : String.valueOf(geoLat),mdesc,
					activity_ownerinfo_QQ.getText().toString(),activity_ownerinfo_WX.getText().toString()};
			String string=NetworkManage.getInstance().postData2ServerSide(key, value, "/api/RegisterUserInfo");
			return string; 
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Message msg=new Message();
			Bundle bundle=new Bundle();
			bundle.putString("msg", result);
			msg.setData(bundle);
			// Delivers the response to the handler from handlerMessage, which closes the progress
			// dialog and interprets Tag.
			handler.sendMessage(msg);
		}
		
	}
}
