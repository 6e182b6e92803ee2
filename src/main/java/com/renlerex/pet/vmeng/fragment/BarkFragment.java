/*
 * Shows a paged list of nearby dogs that loads in two steps. ListTask posts the user ID and page
 * size to /api/NearbyDogList, and listhandler keeps the returned NearbyItemInfo entries in
 * mlistDatas. ItemTask then sends the UserIDs of entry pagenum-1 to /api/NearbyDog, and
 * itemhandler appends the returned dogs to mDatas and moves pagenum on. Each task hands its raw
 * response to its handler as a "msg" string. Pulling down resets both lists and pagenum and
 * reloads from the start, while pulling up fetches the next page after a one-second delay.
 */
package com.renlerex.pet.vmeng.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlerex.pet.vmeng.BaseApplication;
import com.renlerex.pet.vmeng.BaseFragment;
import com.renlerex.pet.vmeng.R;
import com.renlerex.pet.vmeng.activity.PersonaldataActivity;
import com.renlerex.pet.vmeng.adapter.NearDogadapter;
import com.renlerex.pet.vmeng.bean.BaseBackValuesArrayList;
import com.renlerex.pet.vmeng.bean.NearbyDogInfo;
import com.renlerex.pet.vmeng.bean.NearbyItemInfo;
import com.renlerex.pet.vmeng.common.CommonApi;
import com.renlerex.pet.vmeng.network.NetworkManage;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class BarkFragment extends BaseFragment {

	private final static String TAG = BarkFragment .class.getSimpleName();
	private View mView;
	private TextView mTitle;

	private Context mContext;
	private PullToRefreshListView mPullRefreshListView;
	private NearDogadapter mAdapter;
	/**
	 * The latest dog-page request; each new load replaces it after cancelling the previous one.
	 */
	private ItemTask itemtask;
	private Handler itemhandler;
    private Handler listhandler;
    private ListTask listtask;

	/**
	 * One-based page counter: it picks the mlistDatas entry whose UserIDs the next ItemTask sends,
	 * and it rises by one after each accepted dog page.
	 */
	private int pagenum=1;
	/**
	 * Sent as PageSize to the list request and used to work out the scroll position of a newly
	 * appended page.
	 */
	private int pagesize=10;
	/**
	 * Set by ItemTask: false while pagenum still points inside mlistDatas, true once it has run
	 * past the end.
	 */
	private boolean flag=false;
	private TextView fragment_bark_noDogtext;
	private ImageView fragment_bark_nopicture;



	public BarkFragment() {
		super();
	}

	/**
	 * mContext is set here. When the system rebuilds the fragment through the no-argument
	 * constructor, onCreateView takes the host activity instead.
	 */
	public BarkFragment(BaseApplication application, Activity activity,
			Context context) {
		super(application, activity, context);
		mContext = context;
	}

	private String[] mStrings = { "Abbaye de Belloc"};
	/**
	 * Every dog loaded so far, in list-row order; it backs the adapter and is indexed by item
	 * clicks.
	 */
	private ArrayList<NearbyDogInfo> mDatas;
	/**
	 * Entries from the list request; each entry supplies the UserIDs for one dog page.
	 */
	private ArrayList<NearbyItemInfo> mlistDatas;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
 
		if (mContext == null) {
			mContext = getActivity();
		}
		mView = inflater.inflate(R.layout.fragment_bark, null);
		mPullRefreshListView = (PullToRefreshListView) mView.findViewById(R.id.fragment_bark_listview);
		// BOTH turns on the header (pull down) and the footer (pull up), which setClickListener
		// routes to FinishRefresh and FinishLoading.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		init();

		mTitle = (TextView) mView.findViewById(R.id.action_title);
		 fragment_bark_nopicture = (ImageView) mView.findViewById(R.id.fragment_bark_nopicture);
		mTitle.setText("发现");
		mTitle.setVisibility(View.VISIBLE);
		// Both lists must exist before refreshView starts a load, because the handlers and
		// ItemTask read them.
		mlistDatas = new ArrayList<NearbyItemInfo>() ;
		mDatas = new ArrayList<NearbyDogInfo>();
		setClickListener();
		refreshView();
		businessMethod();
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Bundle bundle=new Bundle();
				// The list reports positions one past the mDatas index, so the first dog row
				// arrives as position 1.
				bundle.putInt("UserID",mDatas.get(position-1).getUserID());
				Log.i("ccc", position+"");
				startActivity(PersonaldataActivity.class, bundle);
 
			}
		});

		return mView;

	}

	/**
	 * 初始化刷新
	 */
	private void init() { 
		// The (true, false) proxy sets the header labels; the (false, true) proxy below sets the
		// footer labels.
		ILoadingLayout startLabels = mPullRefreshListView
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("正在刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在刷新...");// 刷新时
		startLabels.setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示

		ILoadingLayout endLabels = mPullRefreshListView.getLoadingLayoutProxy(
				false, true);
		endLabels.setPullLabel("正在载入...");// 刚下拉时，显示的提示
		endLabels.setRefreshingLabel("正在载入...");// 刷新时
		endLabels.setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示
	}

	private void setClickListener() {
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				new FinishRefresh().execute();

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				new FinishLoading().execute();
			}

		});
	}	
	
	private void businessMethod() { 
	 	
	
	}

	@Override
	protected void initializationView() { 
	}

	@Override
	protected void initializationData() { 
	}

	@Override
	protected void setInitializationValues() { 
	}

	@Override
	protected void setListener() { 

	}

	@Override
	protected void refreshView() {
		// With no network, no task is started and a toast is shown instead.
		boolean net =CommonApi.getInstance().isNetworkAvailable(mContext);
	     if (net) {
	    	 //加载数据 
	    	getNearbyDogList();
		} else {
			//断网处理
			showShortToast(mContext, "请检查网络链接是否正常", R.drawable.ic_launcher, 3);
		}
	} 
 	
	/**
	 * 获取附近狗狗列表
	 */
     private void getNearbyDogList(){
		showDialog(); 
		// Loads still waiting are cancelled, so no old page lands in the reloaded list.
		if (listtask != null) {
			listtask.cancel(true);
		}
		if (itemtask != null) {
			itemtask.cancel(true);
		}
		listtask=new ListTask();
		listtask.execute();
		// The handler is assigned in the same main-thread pass as execute, so it is already set
		// when onPostExecute later runs on the main thread.
		listhandlerMessage();

	}
	/**
	 *  处理请求的返回
	 */
	private void listhandlerMessage(){
		listhandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle bundle= msg.getData();
				closeDialog();
				String  msgvalue=bundle.getString("msg");
				Log.i("abc", msgvalue);
				// An empty response stands for a failed request; only the dialog is closed and a
				// toast is shown.
				if (msgvalue.equals("")) { //断网或者数据请求出错,显示给用户正确提示
					
					showShortToast(mContext, "请检查网络数据连接", R.drawable.ic_launcher, 3);
				} else {
					Gson gson = new Gson();  
 					BaseBackValuesArrayList<NearbyItemInfo> values;
 					try {
 						values = gson.fromJson(msgvalue, new TypeToken<BaseBackValuesArrayList<NearbyItemInfo>>() {  }.getType());
 					} catch (JsonSyntaxException e) {
 						showShortToast(mContext, "请检查网络数据连接", R.drawable.ic_launcher, 3);
 						return;
 					}
					// A Tag above zero means success; -2 shows the server's Message, and any other
					// Tag is dropped without feedback.
					if (values.Tag>0) {
						   
							
						// The whole list is replaced, not appended, so the next item request reads
						// entry pagenum-1 of this new result.
						mlistDatas=values.Result;
						
						boolean net =CommonApi.getInstance().isNetworkAvailable(mContext);
					     if (net) {
					    	 //加载数据 
					    	 getNearbyDogItem();
						} else {
							//断网处理
							showShortToast(mContext, "请检查网络链接是否正常", R.drawable.ic_launcher, 3);
						} 
					}else if(values.Tag==-2){
						 showShortToast(mContext, values.Message, R.drawable.ic_launcher, 3);
					}
				}
			}
 		};
	}
	/**
	 * 获取附近狗狗详情
	 */
	 private void getNearbyDogItem(){
			showDialog();
			// A load still waiting for its page is cancelled, so one page is never appended twice.
			if (itemtask != null) {
				itemtask.cancel(true);
			}
			//创建异步对象
			itemtask=new ItemTask();
			//执行异步操作
			itemtask.execute();
			//接受子线程发过来的消息
			itemhandlerMessage();
 		}
	private void itemhandlerMessage(){
		itemhandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle bundle= msg.getData();
				closeDialog();
				String  msgvalue=bundle.getString("msg");
				if (msgvalue.equals("")) { 
					showShortToast(mContext, "请检查网络数据连接", R.drawable.ic_launcher, 3);
				} else {
					Gson gson = new Gson();  
 					BaseBackValuesArrayList<NearbyDogInfo> values;
 					try {
 						values = gson.fromJson(msgvalue, new TypeToken<BaseBackValuesArrayList<NearbyDogInfo>>() {  }.getType());
 					} catch (JsonSyntaxException e) {
 						showShortToast(mContext, "请检查网络数据连接", R.drawable.ic_launcher, 3);
 						return;
 					}
					// On success the page's dogs are appended, the empty-state picture is toggled,
					// and the adapter is rebuilt over the full mDatas.
					if (values.Tag>0) {

							for (int i = 0; i < values.Result.size(); i++) {
								mDatas.add(values.Result.get(i));
							}

							if(mDatas.size()<=0){
								fragment_bark_nopicture.setVisibility(View.VISIBLE);
							}else{
								fragment_bark_nopicture.setVisibility(View.GONE);
							}

						mAdapter = new NearDogadapter(mContext, mDatas);
 						mPullRefreshListView.setAdapter(mAdapter);
 						// Scrolls to the first row of the page just added: for pagenum 2 and
 						// pagesize 10 that is row (2-1)*10 = 10.
 						mPullRefreshListView.getRefreshableView().setSelection((pagenum - 1) * pagesize);
 						// Raised only after a page is accepted, so a failed or empty response
 						// leaves the same page to be asked for again.
 						pagenum++;

					}else if(values.Tag==-2){
						// A Tag of -2 here is taken to mean there are no more dogs.
						showLongToast("没有汪星人了，邀请朋友来");
					}
				}
			}
 		};
	}


	@Override
	protected void onRecieveData(String data) {
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
	/**
	 * 请求数据的方式
	 */
	public class ListTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// The user ID comes from shared preferences and is sent as text, like the page size.
			int userID=CommonApi.getInstance().getIntSharePreferenceContent(mContext, "userID");
 			String[] key={"UserID","PageSize"};
 			String[] value= {userID+"",pagesize+""};
			String jsonData=NetworkManage.getInstance().postData2ServerSide(key, value,
                    "/api/NearbyDogList");
 			
 		return jsonData;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Message msg=new Message();
			Bundle bundle=new Bundle();
			bundle.putString("msg", result);
			msg.setData(bundle); 
			// Runs on the main thread and forwards the raw response under "msg" to listhandler.
			listhandler.sendMessage(msg); 
		}
	}
	
	/**
	 * 请求数据的方式
	 */
	public class ItemTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String userids="";
			// Example: with 3 entries in mlistDatas, pagenum 4 skips the lookup, so userids stays
			// empty and flag becomes true.
			if(pagenum <=mlistDatas.size()){
				userids=mlistDatas.get(pagenum-1).getUserIDs();
				flag=false;
			}else{
				flag=true;
			}
 			int userID=CommonApi.getInstance().getIntSharePreferenceContent(mContext, "userID");
 			String[] key={"UserIDs","UserID"};
 			String[] value= {userids,userID+""};
			String jsonData=NetworkManage.getInstance().postData2ServerSide(key, value,
                    "/api/NearbyDog");
 			
 		return jsonData;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Message msg=new Message();
			Bundle bundle=new Bundle();
			bundle.putString("msg", result);
			msg.setData(bundle); 
			itemhandler.sendMessage(msg); 
		}
	}
	private class FinishLoading extends AsyncTask<Void, Void, Void> {

		 
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// A fixed one-second pause before the footer work; an interruption just ends the
				// wait early.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) { 
			// The fragment may have been detached during the pause, so no view is touched in that
			// case.
			if (!isAdded()) {
				return;
			}
			
			// Requests the page named by the current pagenum; its rows arrive later through
			// itemhandler, which replaces the adapter.
			getNearbyDogItem();
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			
			// Call onRefreshComplete when the list has been refreshed.
			mPullRefreshListView.onRefreshComplete();
			
			}
		
	}
	
	private class FinishRefresh extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return null;

		}
		@Override
		protected void onPostExecute(Void result) { 
			if (!isAdded()) {
				return;
			}
            
			   
            	// The rows are cleared and the adapter notified first, so the list empties at once
            	// before the reload starts.
            	mDatas.clear();
            	if (mAdapter != null) {
            		mAdapter.notifyDataSetChanged();
            	}
            	mlistDatas.clear();
            	// Resetting pagenum to 1 with mlistDatas emptied makes the next item request start
            	// again at the first entry.
            	pagenum = 1;
            	pagesize=10;
            	boolean net =CommonApi.getInstance().isNetworkAvailable(mContext);
    		     if (net) {
    		    	 //加载数据 
    		    getNearbyDogList();
    		    Log.i("bbb", (pagesize)+"  "+(pagenum) );
    			} else {
    				//断网处理
    				showShortToast(mContext, "请检查网络链接是否正常", R.drawable.ic_launcher, 3);
    			}  
            
			// Hides the header right away; the new data arrives later through the handlers.
			mPullRefreshListView.onRefreshComplete(); 
			
			}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy(); 
		//停止异步操作
		if (listtask!=null && listtask.getStatus().equals(AsyncTask.Status.RUNNING)) {
			listtask.cancel(true);
		}
		if (itemtask!=null && itemtask.getStatus().equals(AsyncTask.Status.RUNNING)) {
			itemtask.cancel(true);
 		}
	}
}
