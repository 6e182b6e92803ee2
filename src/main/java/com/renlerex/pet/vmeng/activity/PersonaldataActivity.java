/*
 * Shows another user's dog profile: name, breed, sex icon, avatar, banner image and photo grid,
 * for the user ID in the launching Intent's "UserID" extra. onCreate first reads that ID and the
 * viewer's own state flag, then binds views and calls refreshView. refreshView starts MyTask,
 * whose result reaches the Handler from handlerMessage, which parses it with Gson and fills the
 * views and the grid. The heart icon opens the message dialog when both flag and objflag are true,
 * shows a toast when only flag is true, and otherwise opens a dialog. That dialog's OK runs
 * IsMarriageTask to switch the viewer's own state on through /api/DogMarriage.
 */
package com.renlerex.pet.vmeng.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlerex.pet.vmeng.BaseActivity;
import com.renlerex.pet.vmeng.R;
import com.renlerex.pet.vmeng.bean.BaseBackValues;
import com.renlerex.pet.vmeng.bean.DogInfo;
import com.renlerex.pet.vmeng.circle.head.CircularImage;
import com.renlerex.pet.vmeng.common.CommonApi;
import com.renlerex.pet.vmeng.constant.Constant;
import com.renlerex.pet.vmeng.custom.MyAppointmenDialog;
import com.renlerex.pet.vmeng.custom.MySendMsgDialog;
import com.renlerex.pet.vmeng.custom.MyToast;
import com.renlerex.pet.vmeng.imageTool.NoScrollGridAdapter;
import com.renlerex.pet.vmeng.imageTool.NoScrollGridView;
import com.renlerex.pet.vmeng.network.NetworkManage;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonaldataActivity extends BaseActivity {
	
	/**
	 * Target user ID from the Intent, -1 when the extra is absent; sent to /api/MyUserInfo and
	 * passed to the message dialog.
	 */
	private int objUserID;
	private MyTask task;
	private Handler handler;
	private Context mContext = this;
	/**
	 * Full-size image URLs, each Constant.IMAGE_URL plus a returned path; the grid shows sized
	 * variants, while the pager receives these.
	 */
	ArrayList<String> urls = new ArrayList<String>();
	private NoScrollGridView gridview;
	private TextView activity_photoalbum_name;
	private TextView activity_photoalbum_type;
	private ImageView activity_photoalbum_sex;
	private ImageView activity_photoalbum_heartbeat;
	private CircularImage activity_photoalbum_headimage;
	private ImageView activity_photoalbum_view;
	private ImageView activity_photoalbum_nopicture;
	private ImageView mBack;
	private TextView mTitle;
	private ImageView activity_photoalbum_transparent;
	private MySendMsgDialog msendmsgdialog;
	private MyAppointmenDialog mappointmendialog;
	/**
	 * Loaded from the "isMarrige" preference, where 0 gives false and any other value true; set to
	 * true after IsMarriageTask succeeds.
	 */
	private boolean flag = false; // 自己是否已开启选妃状态
	/**
	 * Starts true and changes only when the profile response carries IsMarriage 0 or 1; other
	 * values leave it as it was.
	 */
	private boolean objflag = true; // 目标是否已开启选妃状态
	private IsMarriageTask isMarriageTask;
	private Handler isMarriageHandler;
	private int objIsMarriage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personaldata);
		// Must run before the dialogs are built, because MySendMsgDialog receives objUserID at
		// construction.
		initializationData();
		gridview = (NoScrollGridView) findViewById(R.id.activity_photoalbum_gridView);
		activity_photoalbum_name = (TextView) findViewById(R.id.activity_photoalbum_name);
		activity_photoalbum_type = (TextView) findViewById(R.id.activity_photoalbum_type);
		activity_photoalbum_sex = (ImageView) findViewById(R.id.activity_photoalbum_sex);
		activity_photoalbum_heartbeat = (ImageView) 
				findViewById(R.id.activity_photoalbum_heartbeat);
		activity_photoalbum_headimage = (CircularImage) 
				findViewById(R.id.activity_photoalbum_headimage);
		activity_photoalbum_view = (ImageView) findViewById(R.id.activity_photoalbum_view);
		activity_photoalbum_nopicture = (ImageView) findViewById(R.id.activity_photoalbum_nopicture); 
		mBack = (ImageView) findViewById(R.id.action_back);
		mBack.setVisibility(View.VISIBLE);
		//返回
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mTitle = (TextView) findViewById(R.id.action_title);
		mTitle.setText("非宠勿扰");
		mTitle.setVisibility(View.VISIBLE);
		activity_photoalbum_transparent = (ImageView) findViewById(R.id.activity_photoalbum_transparent);
		// Alpha 120 out of 255 makes this a roughly half-transparent white layer.
		activity_photoalbum_transparent.setBackgroundColor(Color.argb(120, 255, 255, 255));
		msendmsgdialog = new MySendMsgDialog(PersonaldataActivity.this, R.style.MyDialog,objUserID);
		mappointmendialog = new MyAppointmenDialog(PersonaldataActivity.this, R.style.MyDialog, 
				new MyAppointmenDialog.LeaveMyDialogListener(){
					@Override
					public void onClick(View view) {
							switch (view.getId()) {
							case R.id.mdialog_cancel:
								mappointmendialog.dismiss();
								break;
							// Only OK contacts the server, and the dialog stays open until that
							// request returns a positive Tag.
							case R.id.mdialog_ok:
								boolean isNetWork = CommonApi.getInstance().
								isNetworkAvailable(mContext);
								if(isNetWork){
									isMarriageVerify();
								}else{
									showShortToast(mContext, "请检查网络链接是否正常", R.drawable.ic_launcher, 3);
								}
								break;
							}
						}
					});

		activity_photoalbum_heartbeat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The viewer's own flag decides first; only when it is on does the target's
				// objflag choose between the message dialog and the toast.
				if (flag) {
					if (objflag) {
						msendmsgdialog.show();
					} else {
						new MyToast(PersonaldataActivity.this, "目标还未开启选妃状态，无法发送消息",
								R.drawable.data_qq, 1000).initializationView();
					}
				} else {
					mappointmendialog.show();
				}
			}
		
		});
		refreshView();//获取用户资料
		// urls is still empty here, so the grid starts empty; the profile handler calls setAdapter
		// again once paths arrive.
		setAdapter();
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				imageBrower(position, urls);
			}

		});
	}
	/**
	 * Appends a size query to each full URL, e.g. IMAGE_URL + "a.jpg" becomes IMAGE_URL +
	 * "a.jpg?w=150&h=150", and replaces the grid's adapter on every call.
	 */
	private void setAdapter() {
		ArrayList<String> urls_thumbnail = new ArrayList<String>();
		for (int i = 0; i < urls.size(); i++) {
			urls_thumbnail.add(urls.get(i) + "?w=150&h=150");
			Log.i("ccc", urls_thumbnail.get(i));
		}
		gridview.setAdapter(new NoScrollGridAdapter(PersonaldataActivity.this, urls_thumbnail));
	}
	/**
	 * The pager gets the full-size list and the tapped index, so grid position i opens image i.
	 */
	protected void imageBrower(int position, ArrayList<String> urls2) {
		Intent intent = new Intent(PersonaldataActivity.this,
				ImagePagerActivity.class);
		intent.putExtra("image_urls", urls2);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}
	//根据目标是否开启选妃状态显示心形图标
	private void isAppointmen() {
		// The filled heart marks a target whose state is on, the outline heart one whose state is
		// off.
		if(objflag){
			activity_photoalbum_heartbeat.setImageResource(R.drawable.icon_details_love_in);
		}else{
			activity_photoalbum_heartbeat.setImageResource(R.drawable.icon_details_love);
		}
	}
	private int getUserID(){
		return getIntent().getIntExtra("UserID", -1);
	}
	protected void refreshView() {
		boolean netWork = CommonApi.getInstance().isNetworkAvailable(mContext);
		if(netWork){
			getMyUserInfo();
		}else {
			showShortToast(mContext, "请检查网络链接是否正常", R.drawable.ic_launcher, 3);
		}
	}
	/**
	 * 获取用户资料
	 */
	private void getMyUserInfo() {
		showDialog();
		task = new MyTask();
		task.execute();
		// Same ordering as the other tasks: onPostExecute runs on the main thread after this
		// method returns, so the handler is set by then.
		handlerMessage();
	}
	private void handlerMessage() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle bundle = msg.getData();
				closeDialog();
				String string = bundle.getString("msg");
				// An empty response gives a connection message and leaves every view unchanged.
				if (string.equals("")) {
					showShortToast(mContext,"请检查网络数据连接",R.drawable.ic_launcher,3);
				} else {
					Gson gson = new Gson();
					BaseBackValues<DogInfo> baseBackValues;
					try {
						// The TypeToken keeps the generic type so Result is built as DogInfo;
						// malformed JSON shows the server error and returns before any view is
						// touched.
						baseBackValues = gson.fromJson(string, 
								new TypeToken<BaseBackValues<DogInfo>>(){}.getType());
					} catch (JsonSyntaxException e) {
						showShortToast(mContext, "服务器用户数据请求异常", R.drawable.ic_launcher, 3);
						return;
					}
				  	// A Tag of zero or below leaves all views unchanged and shows no message.
				  	if(baseBackValues.Tag > 0){
						String DogName = baseBackValues.Result.DogName;
						int Sex = baseBackValues.Result.Sex;
						String DogRaceName = baseBackValues.Result.DogRaceName;
						objIsMarriage = baseBackValues.Result.IsMarriage;
						String ImagePath = baseBackValues.Result.ImagePath;
						String DfImagePath = baseBackValues.Result.DfImagePath;
						// Each returned path is prefixed with Constant.IMAGE_URL and appended to
						// urls, which is not cleared first.
						for(int i=0;i<baseBackValues.Result.ImagePaths.size();i++){
							urls.add(Constant.IMAGE_URL + baseBackValues.Result.ImagePaths.get(i));
						}
						// With no photo paths a placeholder image is shown in place of the empty
						// grid.
						if(urls.size() == 0){ //判断是否有图片
							activity_photoalbum_nopicture.setVisibility(View.VISIBLE);
						}
						activity_photoalbum_name.setText(DogName);
						// Stores the target dog's name in preferences under "objDogName".
						CommonApi.getInstance().setStringSharePreferenceContent
						(mContext, "objDogName", DogName);
						activity_photoalbum_type.setText(DogRaceName);
						// Sex 0 selects the woman icon and 1 the man icon; any other value keeps
						// the layout's image.
						if(Sex == 0){
							activity_photoalbum_sex.setImageResource(R.drawable.icon_editor_woman);
						}else if(Sex == 1){
							activity_photoalbum_sex.setImageResource(R.drawable.icon_editor_man);
						}
						// The avatar is requested with a 150x150 size query and the banner below
						// with 400x200.
						ImageLoader.getInstance().displayImage(Constant.IMAGE_URL + ImagePath
								+ "?w=150&h=150", activity_photoalbum_headimage);
						if(objIsMarriage == 0){
							objflag = false;
						}else if(objIsMarriage == 1){
							objflag = true;
						}
						ImageLoader.getInstance().displayImage(Constant.IMAGE_URL + DfImagePath
								+ "?w=400&h=200", activity_photoalbum_view);
						// Runs after objflag is updated from IsMarriage so the heart matches the
						// target's state; setAdapter then rebuilds the grid from the filled urls.
						isAppointmen();
						setAdapter();
					}
				}
			}
		};
	}
	@Override
	protected void initializationView() {
		
	}
	@Override
	protected void initializationData() {
		objUserID = getUserID();
		// Any nonzero stored value, including a Result saved after enabling, counts as on.
		int isMarrige = CommonApi.getInstance().getIntSharePreferenceContent
				(mContext, "isMarrige");
		if(isMarrige == 0){
			flag = false;
		}else {
			flag = true;
		}
	}
	@Override
	protected void setInitializationValues() {
		
	}
	@Override
	protected void setListener() {
		
	}
	@Override
	protected void onRecieveData(String string) {
		
	}
	private void isMarriageVerify() {
		showDialog();
		isMarriageTask = new IsMarriageTask();
		isMarriageTask.execute();
		isMarriageHandlerMessage();
	}
	private void isMarriageHandlerMessage() {
		isMarriageHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle bundle = msg.getData();
				String string = bundle.getString("msg");
				closeDialog();
				try {
					// There is no empty-string check here; an empty or non-JSON response raises
					// JSONException and shows the server error.
					JSONObject jsonobj = new JSONObject(string);
					int intTag = jsonobj.getInt("Tag");
					if(intTag > 0){
						// Result is saved as the new "isMarrige" value, which initializationData
						// reads on the next visit, while flag is set true whatever that value is.
						int intResult = jsonobj.getInt("Result");
						CommonApi.getInstance().setIntSharePreferenceContent
						(mContext, "isMarrige", intResult);
						flag = true;
						// Dismissed only on a positive Tag; after -1, -2 or a parse failure it
						// stays open so OK can be tapped again.
						mappointmendialog.dismiss();
					}else if(intTag == -1){
						showShortToast(mContext, "服务器用户数据请求异常", R.drawable.ic_launcher, 3);
					}else if(intTag == -2){
						showShortToast(mContext, "没有找到汪汪", R.drawable.ic_launcher, 3);
					}
				} catch (JSONException e) {
					showShortToast(mContext, "服务器用户数据请求异常", R.drawable.ic_launcher, 3);
				}
			}
		};
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//当任务未完成时，进行取消操做
		if(task!=null&&task.getStatus()==AsyncTask.Status.RUNNING){
			// cancel(true) suppresses onPostExecute, so neither handler touches views after
			// destruction.
			task.cancel(true);
		}
		if(isMarriageTask != null && isMarriageTask.getStatus()==AsyncTask.Status.RUNNING){
			isMarriageTask.cancel(true);
		}
	}
	public class IsMarriageTask extends AsyncTask<String, Void, String>{
		
		@Override
		protected String doInBackground(String... params) {
			// Sends the viewer's own stored IDs with a fixed "1", so this request only turns the
			// state on; e.g. userID 7 and dogID 3 give {"7", "3", "1"}.
			int myUserID = CommonApi.getInstance().getIntSharePreferenceContent
					(mContext, "userID");
			int myDogID = CommonApi.getInstance().getIntSharePreferenceContent
					(mContext, "dogID");
			String [] key = {"UserID","DogID","IsMarriage"};
			String [] values = {myUserID + "", myDogID + "", "1"};
			String jsonstr = NetworkManage.getInstance().postData2ServerSide(key, values, "/api/DogMarriage");
			return jsonstr;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("msg", result);
			msg.setData(bundle);
			// Delivers the response to the handler created in isMarriageHandlerMessage.
			isMarriageHandler.sendMessage(msg);
		}
		
		
	}
	
	public class MyTask extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			String key[]={"UserID"};
			// A launch without the extra sends "-1" here.
			String values[]={objUserID+""};
			String jsonstr = NetworkManage.getInstance().postData2ServerSide(key, values, "/api/MyUserInfo");
			return jsonstr;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Message msg=new Message();
			Bundle bundle=new Bundle();
			bundle.putString("msg", result);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
		
	}
	
}
