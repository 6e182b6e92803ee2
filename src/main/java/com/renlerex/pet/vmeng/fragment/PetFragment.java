/*
 * Shows the signed-in user's pet profile: it fetches the dog's data from the server, fills in
 * name, breed, sex icon and avatar, and builds a horizontal strip of photos. From here the user
 * can toggle the single flag, add a photo by camera or gallery (uploaded right away), open the
 * editors, check for updates or log out. Each server call runs in an AsyncTask whose onPostExecute
 * passes the raw response, under the Bundle key "msg", to a Handler that parses the JSON. The
 * photo strip reads the shared lists drr_init, drr, bmp and urls, and returning from an editor
 * clears them and refetches.
 */
package com.renlerex.pet.vmeng.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlerex.pet.vmeng.BaseApplication;
import com.renlerex.pet.vmeng.BaseFragment;
import com.renlerex.pet.vmeng.LoginActivity;
import com.renlerex.pet.vmeng.R;
import com.renlerex.pet.vmeng.activity.ImagePagerActivity;
import com.renlerex.pet.vmeng.activity.OwnerinfoActivity;
import com.renlerex.pet.vmeng.activity.PetInformationEditActivity;
import com.renlerex.pet.vmeng.bean.BaseBackValues;
import com.renlerex.pet.vmeng.bean.DogInfo;
import com.renlerex.pet.vmeng.camera.Bimp;
import com.renlerex.pet.vmeng.camera.FileUtils;
import com.renlerex.pet.vmeng.camera.PhotoAlbumActivity;
import com.renlerex.pet.vmeng.circle.head.CircularImage;
import com.renlerex.pet.vmeng.common.CommonApi;
import com.renlerex.pet.vmeng.constant.Constant;
import com.renlerex.pet.vmeng.network.NetworkManage;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class PetFragment extends BaseFragment{
	private ImageView fragment_pet_view,fragment_pet_monomerimage,fragment_pet_sex,fragment_pet_view_transparent;
	private Button mLogout;
	private RelativeLayout mUpdate;
	private RelativeLayout fragment_pet_infolayout;
	private LinearLayout fragment_pet_monomerimagelayout;
	private CircularImage fragment_pet_headimage;
	private TextView fragment_pet_name,fragment_pet_type,mTitle;
	
	private Context mContext;
	
	private MyTask task;
	private Handler handler;
	private View mView;

	private static final String TAG = "PetFragment";

	private GridView mGrid;
	private HorizontalScrollView horizontalScrollView;
	private ShallRecordAdapter adapter;

	
    /**
     * Distinct request codes for startActivityForResult, matched again in onActivityResult to pick
     * the branch that handles each returned result.
     */
    private static final int TAKE_PICTURE = 0x000001;
    private static final int RESULT_LOAD_IMAGE = 0x000000a;
    private static final int CUT_PHOTO_REQUEST_CODE = 0x00000b;
    private static final int PET_INFO_EDIT = 0x00000c;
    private static final int PERSON_INFO = 0x00000d;
    
    /**
     * The grid lays these out after the server images, so bmp.get(i) is grid position
     * drr_init.size() + i; drr holds the matching file paths in the same order.
     */
    public List<Bitmap> bmp = new ArrayList<Bitmap>();//再将照片转化为bitmap
    public List<String> drr = new ArrayList<String>();//现添加的照片图片路径
    public List<String> drr_init = new ArrayList<String>();//服务器上获取的照片图片路径
    private ArrayList<String> urls = new ArrayList<String>();//所有照片的图片路径
    
    //照相所需的类
  	String sdcardPathDir = Environment.getExternalStorageDirectory().getPath() + "/mImage/";
  	/**
  	 * Set just before the camera is launched and read back in the TAKE_PICTURE result, because
  	 * that result carries no path of its own.
  	 */
  	private String path = "";
  	private Uri photoUri;
  	
  	private Dialog build;

	private DisplayMetrics dm = new DisplayMetrics();
  		
  	/**
  	 * Pixel size of the ten_dp dimension; one grid column is 9.4 times this.
  	 */
  	private float dp;
  	
  	/**
  	 * Current single/marriage flag (0 or 1 in the handled cases); the toggle flips it and
  	 * IsMarriageTask sends whatever value it holds when the task runs.
  	 */
  	private int IsMarriage;
  	
	private Handler isMarriageHandler;
	private IsMarriageTask isMarriageTask;
	
	private UpDogImageTask upDogImageTask;
	private Handler upDogImageHandler ;
  	
	/**
	 * No-argument constructor for when the system recreates the fragment; mContext then stays null
	 * until onCreateView falls back to the activity.
	 */
	public PetFragment(){
		
	}
	
	/**
	 * Passes application, activity and context to BaseFragment and keeps the context for toasts,
	 * preferences and intents.
	 */
	public PetFragment(BaseApplication application,Activity activity,Context context){
		super(application,activity,context);
		this.mContext = context;
	}
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mContext == null) {
			mContext = getActivity();
		}
		mView = inflater.inflate(R.layout.fragment_pet, null);
		
		// Views must be looked up before listeners are attached and before refreshView starts the
		// fetch whose Handler writes into them.
		initializationView();
		setListener();
		refreshView();
		clickAddEvent();

		return mView;
	}

	@Override
	protected void initializationView() {
		fragment_pet_view = (ImageView)mView.findViewById(R.id.fragment_pet_view);
		fragment_pet_infolayout = (RelativeLayout)mView.findViewById(R.id.fragment_pet_infolayout);
		fragment_pet_monomerimage = (ImageView)mView.findViewById(R.id.fragment_pet_monomerimage);
		fragment_pet_monomerimagelayout = (LinearLayout)mView.findViewById(R.id.fragment_pet_monomerimagelayout);
		fragment_pet_headimage = (CircularImage)mView.findViewById(R.id.fragment_pet_headimage);
		fragment_pet_name = (TextView)mView.findViewById(R.id.fragment_pet_name);
		fragment_pet_type = (TextView)mView.findViewById(R.id.fragment_pet_type);
		fragment_pet_sex = (ImageView)mView.findViewById(R.id.fragment_pet_sex);
		fragment_pet_view_transparent = (ImageView) mView.findViewById(R.id.fragment_pet_view_transparent);
		horizontalScrollView = (HorizontalScrollView) mView.findViewById(R.id.fragment_pet_selectimg_horizontalScrollView);
		
		mTitle = (TextView) mView.findViewById(R.id.action_title);
		mTitle.setText("我");
		mTitle.setVisibility(View.VISIBLE);
		
		fragment_pet_view_transparent.setBackgroundColor(Color.argb(120, 255, 255, 255));//半透明白色
		
		mGrid = (GridView) mView.findViewById(R.id.fragment_pet_gridview);
		mGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		dp = getResources().getDimension(R.dimen.ten_dp);
		
		mLogout = (Button) mView.findViewById(R.id.logout);//退出登录
		mUpdate = (RelativeLayout) mView.findViewById(R.id.update);//更新按钮
	}

	@Override
	protected void initializationData() {
	}

	@Override
	protected void setInitializationValues() {
	}

	@Override
	protected void setListener() {
	
		fragment_pet_infolayout.setOnClickListener(this);
		fragment_pet_monomerimagelayout.setOnClickListener(this);
		fragment_pet_headimage.setOnClickListener(this);
		fragment_pet_view.setOnClickListener(this);
		
		mLogout.setOnClickListener(this);
		
		mUpdate.setOnClickListener(this);
	}

	@Override
	protected void refreshView() {
		// Without a network only a toast is shown, so the profile views keep their layout
		// defaults.
		boolean net = CommonApi.getInstance().isNetworkAvailable(mContext);
		if(net){
			getMyUserInfo();
		}else{
			showShortToast(mContext, "请检查网络链接是否正常", R.drawable.ic_launcher, 3);
		}
	}
	
	private void getMyUserInfo(){
		showDialog();
		// The Handler is created after execute() and still in time, because onPostExecute runs on
		// the main thread only after this call has returned.
		task = new MyTask();
		task.execute();
		
		handlerMessage();
	}
	
	private void handlerMessage() {
		// Receives the response from MyTask and fills in the profile; an empty string is reported
		// as a network failure, and malformed JSON shows a toast and stops.
		handler = new Handler(){

			@Override
			public void handleMessage(Message message) {
				super.handleMessage(message);
				Bundle bundle = message.getData();
				closeDialog();
				String msg = bundle.getString("msg");
				if(msg.equals("")){
					showShortToast(mContext, "请检查网络数据连接", R.drawable.ic_launcher, 3);
				}else{
					Gson gson = new Gson();
					BaseBackValues<DogInfo> baseBackValues;
					try {
						baseBackValues = gson.fromJson(msg,new TypeToken<BaseBackValues<DogInfo>>(){}.getType());
					} catch (JsonSyntaxException e) {
						showShortToast(mContext, "服务器用户数据请求异常", R.drawable.ic_launcher, 3);
						return;
					}
					// A Tag above zero marks success; otherwise nothing is updated and no message
					// is shown.
					if(baseBackValues.Tag > 0){
						String DogName = baseBackValues.Result.DogName;
						int Sex = baseBackValues.Result.Sex;
						String DogRaceName = baseBackValues.Result.DogRaceName;
						IsMarriage = baseBackValues.Result.IsMarriage;
						String ImagePath = baseBackValues.Result.ImagePath;
						ArrayList<String> ImagePaths = baseBackValues.Result.ImagePaths;
						
						// Turns each relative server path into a full URL, so urls gets its server
						// entries before any local photo is appended.
						for(int i = 0; i < ImagePaths.size(); i++){//转成网络路径
							urls.add(Constant.SERVER_URL+ImagePaths.get(i));
						}
						
						fragment_pet_name.setText(DogName);
						fragment_pet_type.setText(DogRaceName);
						
						// Setting drr_init before setAdapter matters, because the adapter count
						// and the add-slot position are computed from its size.
						drr_init = ImagePaths;
						
					    setAdapter();
					   
					    // Only 0 and 1 change the icon; any other value leaves the layout's
					    // default image in place.
					    if(Sex == 0){
							fragment_pet_sex.setImageResource(R.drawable.icon_editor_woman);
						}else if(Sex == 1){
							fragment_pet_sex.setImageResource(R.drawable.icon_editor_man);
						}
					    
					    // The query asks for a 200 by 200 version of the avatar.
					    ImageLoader.getInstance().displayImage(Constant.SERVER_URL + ImagePath+"?w=200&h=200", fragment_pet_headimage);
					    
					    if(IsMarriage == 0){
					    	fragment_pet_monomerimage.setImageResource(R.drawable.icon_editor_off);
						}else if(IsMarriage == 1){
							fragment_pet_monomerimage.setImageResource(R.drawable.icon_editor_on);
						}
					    
					    // Stores the breed name in shared preferences under "dogRaceName" so other
					    // screens can read it without a new request.
					    CommonApi.getInstance().setStringSharePreferenceContent(mContext, "dogRaceName", DogRaceName);
					}
				}
			}
		};
	}

	@Override
	protected void onRecieveData(String msg) {
	
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.fragment_pet_view://宠物信息修改
			Intent intent_pet_view = new Intent(mContext,PetInformationEditActivity.class);
			startActivityForResult(intent_pet_view,PET_INFO_EDIT);

			break;
		case R.id.fragment_pet_headimage://宠物信息修改
			Intent intent_headimage = new Intent(mContext,PetInformationEditActivity.class);
			startActivityForResult(intent_headimage,PET_INFO_EDIT);

			break;
		case R.id.fragment_pet_monomerimagelayout://是否单身设置
			
			// Flips the flag and the icon at once, before the server answers; with no network the
			// flag and icon are left unchanged.
			if(IsMarriage == 1){
				boolean net = CommonApi.getInstance().isNetworkAvailable(mContext);
				if(net){
					IsMarriage = 0;
					isMarriageVerify();
					fragment_pet_monomerimage.setImageResource(R.drawable.icon_editor_off);
				}else{
					showShortToast(mContext, "请检查网络链接是否正常", R.drawable.ic_launcher, 3);
				}
			}else{
				boolean net = CommonApi.getInstance().isNetworkAvailable(mContext);
				if(net){
					IsMarriage = 1;
					isMarriageVerify();
					fragment_pet_monomerimage.setImageResource(R.drawable.icon_editor_on);
				}else{
					showShortToast(mContext, "请检查网络链接是否正常", R.drawable.ic_launcher, 3);
				}
			}
			
			break;
		case R.id.fragment_pet_infolayout://拥有者信息修改
			startActivity(OwnerinfoActivity.class);
			break;
			
		case R.id.update://更新按钮
			UmengUpdateAgent.forceUpdate(getActivity());  
			break;
			
		// Clears the stored password and both third-party login IDs, so the login screen cannot
		// sign in again on its own, then replaces this screen with it.
		case R.id.logout:
			CommonApi.getInstance().setStringSharePreferenceContent(mContext, "password", "");
			CommonApi.getInstance().setStringSharePreferenceContent(mContext, "qq_openID", "");
			CommonApi.getInstance().setStringSharePreferenceContent(mContext, "wx_openid", "");
			startActivityAndFinish(LoginActivity.class);
		default:
			break;
		}
	}
	
	
	private void isMarriageVerify(){
		showDialog();
		
		isMarriageTask = new IsMarriageTask();
		isMarriageTask.execute();
		
		isMarriageHandlerMessage();
	}

	/**
	 * Handles the DogMarriage reply: on a positive Tag it saves the server's Result under
	 * "isMarrige", which onResume later reads to set the icon.
	 */
	private void isMarriageHandlerMessage() {
		isMarriageHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle bundle = msg.getData();
				String rlt = bundle.getString("msg");
				closeDialog();
				try {
					JSONObject jsonObject = new JSONObject(rlt);
					int Tag = jsonObject.getInt("Tag");
					if(Tag > 0 ){
						int Result = jsonObject.getInt("Result");
						CommonApi.getInstance().setIntSharePreferenceContent(mContext, "isMarrige", Result);
					}else{
						showShortToast(mContext, "服务器用户数据请求异常", R.drawable.ic_launcher, 3);
					}
				} catch (JSONException e) {
					showShortToast(mContext, "服务器用户数据请求异常", R.drawable.ic_launcher, 3);
				}
			}
		};
	}
	
	/**
	 * Rebuilds the adapter and resizes the grid to one fixed column per item. For example, if
	 * ten_dp is 10 px and there are 3 server images plus 1 local photo, size is 3 + 1 + 1 = 5,
	 * each column is 94 px and the grid is 470 px wide.
	 */
	private void setAdapter() {
		adapter = new ShallRecordAdapter(mContext);
		adapter.setSelectedPosition(0);

		final int size = bmp.size() + drr_init.size() + 1;
		Log.i("ccc", "size" + size);
		final int width = size * (int) (dp * 9.4F);
		ViewGroup.LayoutParams params = mGrid.getLayoutParams();
		params.width = width;
		mGrid.setLayoutParams(params);
		mGrid.setColumnWidth((int) (dp * 9.4F));
		mGrid.setStretchMode(GridView.NO_STRETCH);
		mGrid.setNumColumns(size);
		mGrid.setAdapter(adapter);

		// After the next layout pass the scroll view jumps to its right end, which brings the add
		// slot into view; the listener removes itself so this happens once per rebuild.
		horizontalScrollView.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						horizontalScrollView.scrollTo(width, 0);
						horizontalScrollView.getViewTreeObserver()
								.removeOnPreDrawListener(this);
						// Returning false cancels this one draw pass, so the strip is not drawn at
						// its old scroll position first.
						return false;
					}
				});
	}
	
	private void clickAddEvent(){
		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// The last position (server count plus local count) is the add slot; with 2 server
			// images and 1 local photo, position 3 opens the picker and positions 0 to 2 open the
			// viewer.
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 当点击的位置为最后一个的时候才弹出相关框	
				if (position == bmp.size() + drr_init.size()) {
					String sdcardState = Environment.getExternalStorageState();
					if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {

						buildDialogForPic();

					} else {
						showLongToast("sdcard已拔出，不能选择照片");
					}
				} else {// 点击其他地方 进入查看大图界面
					// Relies on urls being in the same order as the grid, so position picks the
					// picture that was tapped.
					imageBrower(position, urls);
				}
			}
		});
	}
	
	/**
	 * Bottom sheet with camera, album and cancel buttons; each button dismisses the dialog before
	 * acting, so it is gone when the next activity starts.
	 */
	protected void buildDialogForPic() {
		build = new Dialog(mContext,
				R.style.room_dialog);
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(
				R.layout.item_photo_style_dialog, null);

		layout.findViewById(R.id.camera).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						build.dismiss();
						cameraGainPicture();
					}
				});

		layout.findViewById(R.id.photo_album).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						build.dismiss();
						photoAlbumGainPicture();
					}
				});

		layout.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						build.dismiss();
					}
				});

		build.setContentView(layout);
		Window window = build.getWindow();
		window.setGravity(Gravity.BOTTOM);

		WindowManager wm = getActivity().getWindowManager();
		Display d = wm.getDefaultDisplay(); // 为获取屏幕宽、高
		WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
		// Stretches the dialog to the full display width, since the style alone does not set it.
		p.width = d.getWidth(); // 宽度设置为屏幕
		window.setAttributes(p);
		window.setWindowAnimations(R.style.dialogWindowAnim);
		window.setBackgroundDrawableResource(android.R.color.transparent);

		build.setCanceledOnTouchOutside(true);// 这个方法意思是当点击之外的地方对窗口是否有影响
		build.show();
	}
	
	//图库选择
	protected void photoAlbumGainPicture() {
		Intent i = new Intent(
				Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, RESULT_LOAD_IMAGE);
	}
	
	//调用系统的照相
	@SuppressLint("SimpleDateFormat")
	protected void cameraGainPicture() {
		// Any failure while preparing or launching the camera ends in a toast rather than a crash.
		try {
			Intent openCameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			File file = null;
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {// 判断sd卡是否存在
				// 创建目录
				File sdcardPathDirFile = new File(sdcardPathDir);
				if (!sdcardPathDirFile.exists()) {
					sdcardPathDirFile.mkdirs();
				}
				
				// The current time in milliseconds is the file name, so each capture goes to a new
				// file in the mImage directory.
				file = new File(sdcardPathDir + System.currentTimeMillis()
						+ ".png");// 以时间毫秒为文件名
			}
			// When external storage is not mounted, file stays null and the camera is simply not
			// launched, with no message.
			if (file != null) {
				path = file.getPath();// 赋值全局变量的路径字符串
				photoUri = Uri.fromFile(file);
				
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri); 
				startActivityForResult(openCameraIntent, TAKE_PICTURE);
			}
		} catch (Exception e) {
			showLongToast("无法打开相机");
		}
	}
	
	//当调用startActivityForResult每个方法返回的信息
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The photo branches act only on RESULT_OK, but the two editor codes below run for any
		// result code, including a cancel.
		super.onActivityResult(requestCode, resultCode, data);
		
				Bitmap bitmap;
				switch (requestCode) {
				case RESULT_LOAD_IMAGE:
					if (resultCode == Activity.RESULT_OK && null != data) {
						
						Uri selectedImage = data.getData();
						String[] filePathColumn = { MediaStore.Images.Media.DATA };
						// Looks up the picked content URI in MediaStore to get a filesystem path
						// from its DATA column, because the upload and Bimp both work on paths.
						Cursor cursor = getActivity().managedQuery(selectedImage, filePathColumn, null, null, null);
						int column_index = cursor . getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor .moveToFirst();
						String picturePath = cursor .getString(column_index);

						// drr must get the new path before upDogImage, because UpDogImageTask
						// uploads the last entry of drr.
						drr.add(picturePath);
						urls.add("file://"+picturePath);
						// Decodes the new file into a bitmap and adds it both to the shared album
						// list and to bmp, so it can be recycled from either place later.
						Bitmap bm = Bimp.getimage(drr.get(drr.size()-1));
						PhotoAlbumActivity.bitmap.add(bm);
						bmp.add(bm);
						
						boolean net = CommonApi.getInstance().isNetworkAvailable(mContext);
						if(net){
							upDogImage();
						}else{
							showShortToast(mContext, "请检查网络链接是否正常", R.drawable.ic_launcher, 3);
						}
						
						// The grid is rebuilt whether or not the upload was started, so the photo
						// shows locally even when offline.
						setAdapter();
					}
					break;
				case TAKE_PICTURE:
					if (resultCode == Activity.RESULT_OK ) {
						// The camera wrote into the file chosen in cameraGainPicture, so the
						// stored path is used because the returned Intent carries no path.
						drr.add(path);
						urls.add("file://"+path);
						Bitmap bm = Bimp.getimage(drr.get(drr.size()-1));
						bmp.add(bm);
						
						boolean net = CommonApi.getInstance().isNetworkAvailable(mContext);
						if(net){
							upDogImage();
						}else{
							showShortToast(mContext, "请检查网络链接是否正常", R.drawable.ic_launcher, 3);
						}
						
						setAdapter();
						
					}
					break;
			
				case PET_INFO_EDIT:
				case PERSON_INFO:
					// Back from either editor: deletes the cached image directories, recycles
					// every local bitmap and empties all photo lists so the refetch starts from
					// nothing.
					FileUtils.deleteDir(FileUtils.SDPATH);
					FileUtils.deleteDir(FileUtils.SDPATH1);
					
					Log.i("ccc", FileUtils.SDPATH);
					// Bitmaps are recycled before their lists are cleared; clearing first would
					// leave nothing to recycle.
					for(int rr = 0;rr<bmp.size();rr++){
						bitmap = bmp.get(rr);
						bitmap.recycle();
					}
					for(int rr = 0;rr<PhotoAlbumActivity.bitmap.size();rr++){
						bitmap = PhotoAlbumActivity.bitmap.get(rr);
						bitmap.recycle();
					}
					PhotoAlbumActivity.bitmap.clear();
					bmp.clear();
					drr.clear();
					drr_init.clear();
					urls.clear();
					// Rebuilding the empty adapter (count 1, only the add slot) before refetching
					// keeps the grid from drawing bitmaps that were just recycled.
					setAdapter();
					refreshView();
					break;
				default:
					break;
				}
	}
	
	/**
	 * Starts the upload of the newest photo behind a progress dialog; the reply only closes the
	 * dialog or shows an error toast.
	 */
	private void upDogImage(){
		showDialog();
		upDogImageTask = new UpDogImageTask();
		upDogImageTask.execute();
		
		upDogImageHandlerMessage();
		
	}
	
	private void upDogImageHandlerMessage(){
		upDogImageHandler = new Handler(){
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				Bundle bundle = msg.getData();
				String rlt = bundle.getString("msg");
				closeDialog();
				try {
					JSONObject jsonObject = new JSONObject(rlt);
					int Tag = jsonObject.getInt("Tag");
					if(Tag > 0 ){
						int Result = jsonObject.getInt("Result");
						
					}else{
						showShortToast(mContext, "服务器用户数据请求异常", R.drawable.ic_launcher, 3);
					}
				} catch (JSONException e) {
					showShortToast(mContext, "服务器用户数据请求异常", R.drawable.ic_launcher, 3);
				}
				
			}
			
		};
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Only tasks still running are cancelled, so their results are not posted after the
		// fragment is destroyed.
		if(task != null && task.getStatus() == AsyncTask.Status.RUNNING){
			task.cancel(true);
		}
		if(upDogImageTask != null && upDogImageTask.getStatus() == AsyncTask.Status.RUNNING){
			upDogImageTask.cancel(true);
		}
		
		Bitmap bitmap = null;
		
		// 删除缓存文件
		FileUtils.deleteDir(FileUtils.SDPATH);
		FileUtils.deleteDir(FileUtils.SDPATH1);
		
		for (int i = 0; i < bmp.size(); i++) {// close Bitmap
			bitmap = bmp.get(i);
			bitmap.recycle();
		}
		
		for (int i = 0; i < PhotoAlbumActivity.bitmap.size(); i++) {// close Bitmap
			bitmap = PhotoAlbumActivity.bitmap.get(i);
			bitmap.recycle();
		}
		
		PhotoAlbumActivity.bitmap.clear();
		bmp.clear();
		drr.clear();
		drr_init.clear();
		// After clearing, the lists are also set to null, so any later use of them in this
		// instance would fail.
		bmp = null;
		drr = null;
		drr_init = null;
	}
	
	/**
	 * Opens the full-screen viewer with the whole URL list and the index to start from.
	 */
	protected void imageBrower(int position, ArrayList<String> urls2) {
		Intent intent = new Intent(mContext, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls2);
		intent.putExtra("image_index", position);

		startActivity(intent);
	}
	
	/**
	 * Caches the image view of a recycled grid cell so getView skips findViewById when it reuses a
	 * cell.
	 */
	class ViewHolder {
		ImageView img;
	}
	
	/**
	 * Feeds the photo strip straight from the fragment's drr_init and bmp lists; items carry no
	 * data objects or IDs, only positions.
	 */
	public class ShallRecordAdapter extends BaseAdapter {
		private Context mContext;
		private int mSelectedPosition = -1;
		private boolean shape;

		public ShallRecordAdapter(Context context) {
			mContext = context;
		}

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		@Override
		public int getCount() {
			// One cell per server image and local photo, plus one for the add slot, so even with
			// no photos the count is 1.
			return drr_init.size() + bmp.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			mSelectedPosition = position;
		}

		public int getSelectedPosition() {
			return mSelectedPosition;
		}

		public View getView(int position, View view, ViewGroup parent) {

			final ViewHolder v;
			// Inflates a cell only when there is no view to reuse; a reused view gets its holder
			// back from the tag.
			if (view == null) {
				v = new ViewHolder();
				view = View.inflate(mContext, R.layout.item_photo, null);
				v.img = (ImageView) view.findViewById(R.id.imageview);
				view.setTag(v);
			} else {
				v = (ViewHolder) view.getTag();
			}

			// 服务器图片、添加按钮、本地新增图片
			if (position < drr_init.size()) {
				// Server images are loaded by URL; positions past them and before the add slot are
				// local bitmaps, offset by the number of server images.
				ImageLoader.getInstance().displayImage(Constant.SERVER_URL + drr_init.get(position), v.img);
			} else if (position == bmp.size() + drr_init.size()) {
				v.img.setImageBitmap(BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.icon_image_add));
			} else {
				v.img.setImageBitmap(bmp.get(position - drr_init.size()));
			}
			return view;
		}
	}
	
	@Override
	public void onResume() {
		Log.i("ccc",CommonApi.getInstance().getIntSharePreferenceContent(mContext, "isMarrige")+"" );
		// Updates the single-flag icon from the value last saved by the DogMarriage reply: 0 shows
		// off and any other value shows on.
		if(CommonApi.getInstance().getIntSharePreferenceContent(mContext, "isMarrige")==0){
	    	fragment_pet_monomerimage.setImageResource(R.drawable.icon_editor_off);
		}else{
			fragment_pet_monomerimage.setImageResource(R.drawable.icon_editor_on);
		}
		super.onResume();
	}
	
	/**
	 * Posts the stored user ID to the MyUserInfo endpoint off the main thread and passes the raw
	 * reply to handler on the main thread.
	 */
	public class MyTask extends AsyncTask<String, Void, String>{

		
		@Override
		protected String doInBackground(String... params) {
			int userID = CommonApi.getInstance().getIntSharePreferenceContent(mContext, "userID");
			String[] key = {"UserID"};
			String[] value = {userID+""};
			String rlt = NetworkManage.getInstance().postData2ServerSide(key, value, "/api/MyUserInfo");
			return rlt;
		}

		@Override
		protected void onPostExecute(String rlt) {
			super.onPostExecute(rlt);
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("msg", rlt);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
		
	}
	
	public class IsMarriageTask extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			int userID = CommonApi.getInstance().getIntSharePreferenceContent(mContext, "userID");
			int dogID = CommonApi.getInstance().getIntSharePreferenceContent(mContext, "dogID");
			String[] key = {"UserID","DogID","IsMarriage"};
			// IsMarriage is read here on the background thread, so it must already hold the
			// toggled value when execute() is called.
			String[] value = {userID+"",dogID+"",IsMarriage+""};
			String rlt = NetworkManage.getInstance().postData2ServerSide(key, value, "/api/DogMarriage");
			return rlt;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("msg", result);
			message.setData(bundle);
			isMarriageHandler.sendMessage(message);
		}
		
	}
	
	public class UpDogImageTask extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			int userID = CommonApi.getInstance().getIntSharePreferenceContent(mContext, "userID");
			int dogID = CommonApi.getInstance().getIntSharePreferenceContent(mContext, "dogID");
			String[] key = { "UserID", "DogID" };
			String[] values = { userID + "", dogID + "" };
			// Uploads only the most recently added path in drr, together with the stored user and
			// dog IDs.
			String rlt = NetworkManage
					.getInstance()
					.uploadImg2Server(key, values,
							drr.get(drr.size() - 1),"/api/UpDogImage");
			return rlt;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("msg", result);
			message.setData(bundle);
			// The reply goes to upDogImageHandler, which upDogImage creates right after execute(),
			// so it exists before this runs.
			upDogImageHandler.sendMessage(message);
		}
		
	}
	
}
