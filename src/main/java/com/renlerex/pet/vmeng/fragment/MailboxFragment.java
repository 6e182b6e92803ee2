/*
 * Shows the user's messages in a pull-to-refresh list, loaded one page at a time. MyTask posts
 * PageIndex, PageSize and UserID to /api/MessageList and passes the raw response to handler. The
 * handler parses the Count total and the Rows of one page, appends the rows to mDatas, rebuilds
 * the adapter and moves pagenum on. MyTask reads pagenum when it builds the request, and only the
 * handler raises it after a page is accepted, so one value names both the page asked for and the
 * page checked. Pulling down clears mDatas and restarts at page 1, while pulling up asks for the
 * current pagenum after a one-second delay.
 */
package com.renlerex.pet.vmeng.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.renlerex.pet.vmeng.BaseFragment;
import com.renlerex.pet.vmeng.R;
import com.renlerex.pet.vmeng.activity.PersonaldataActivity;
import com.renlerex.pet.vmeng.adapter.Mailboxadapter;
import com.renlerex.pet.vmeng.bean.BaseBackValues;
import com.renlerex.pet.vmeng.bean.MessageItemInfo;
import com.renlerex.pet.vmeng.bean.MessageListInfo;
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
public class MailboxFragment extends BaseFragment {

	private final static String TAG = MailboxFragment.class.getSimpleName();
	private View mView;
	private Context mContext;
	private Mailboxadapter mAdapter;
	private PullToRefreshListView mPullRefreshListView;
	private Handler handler;
    private MyTask task;
	/**
	 * One-based index of the next page to request; it is sent as PageIndex.
	 */
	private int num=0;
	private int pagenum=1;
	/**
	 * Rows per page; it is sent as PageSize, used for the page-count limit and reset to 3 on pull
	 * down.
	 */
	private int pagesize=3;
    /**
     * All messages loaded so far, in row order; it backs the adapter and is indexed by item
     * clicks.
     */
    private ArrayList<MessageItemInfo> mDatas;

    public MailboxFragment() {
		super();
	}

	/**
	 * mContext is set here. When the system rebuilds the fragment through the no-argument
	 * constructor, onCreateView takes the host activity instead.
	 */
	public MailboxFragment(Context context) {
		super();
		mContext = context;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (mContext == null) {
			mContext = getActivity();
		}
		mView = inflater.inflate(R.layout.fragment_mailbox, null);
		mPullRefreshListView = (PullToRefreshListView) mView.findViewById(R.id.fragment_mailbox_listview);
		// BOTH lets the list be pulled down to reload and pulled up to load the next page.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		init() ;
		mDatas = new ArrayList<MessageItemInfo>() ;
		// refreshView runs before businessMethod sets the adapter, but the response is handled
		// later on the main thread, so the adapter is already in place by then.
		refreshView();
		businessMethod();
		setClickListener();

		return mView;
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
		// 等同与为listview的各项添加了监听。
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				Bundle bundle=new Bundle();
				// Positions run one past the mDatas index, so the first message row arrives as
				// position 1.
				bundle.putInt("UserID",mDatas.get(position-1).UserID);
 				startActivity(getActivity(), PersonaldataActivity.class, bundle);

			}
		});
	}

	/**
	 * 初始化刷新
	 */
	private void init() {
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
	
	
	private void businessMethod() {
		// An adapter over the still-empty list is set up front, so FinishLoading and FinishRefresh
		// always have an adapter to notify.
		mAdapter = new Mailboxadapter(mContext, mDatas);
		mPullRefreshListView.setAdapter(mAdapter);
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

		boolean net =CommonApi.getInstance().isNetworkAvailable(mContext);
		if (net) {
			//加载数据 
			getMessageList();
		} else {
			//断网处理
			showShortToast(mContext, "请检查网络链接是否正常", R.drawable.ic_launcher, 3);
		}

	}

	private void getMessageList(){
		showDialog();
		// A load still waiting for its page is cancelled, so one page is never appended twice.
		if (task != null) {
			task.cancel(true);
		}
		task=new MyTask();
		task.execute();
		// The handler is assigned in the same main-thread pass as execute, so it is set before
		// onPostExecute can use it.
		handlerMessage();

	}
	private void handlerMessage(){
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle bundle= msg.getData();
				closeDialog();
				String  msgvalue=bundle.getString("msg");
				// An empty response is treated as a failed request and only produces a toast.
				if (msgvalue.equals("")) { //断网或者数据请求出错,显示给用户正确提示
					showShortToast(mContext, "请检查网络数据连接", R.drawable.ic_launcher, 3);
				} else {
					Gson gson = new Gson();  
 					BaseBackValues<MessageListInfo<MessageItemInfo>> values;
 					try {
 						values = gson.fromJson(msgvalue, new TypeToken<BaseBackValues<MessageListInfo<MessageItemInfo>>>() {  }.getType());
 					} catch (JsonSyntaxException e) {
 						showShortToast(mContext, "请检查网络数据连接", R.drawable.ic_launcher, 3);
 						return;
 					}
					// Results whose Tag is not above zero are dropped without feedback.
					if (values.Tag>0) { 

						// Accepts the page only while pagenum is within the page count: with Count
						// 7 and pagesize 3 that is ceil(7/3) = 3, so page 4 shows the "no more
						// messages" toast.
						if(pagenum <= Math.ceil((double)values.Result.Count/(double)pagesize)) {
							for (int i = 0; i < values.Result.Rows.size(); i++) {
								mDatas.add(values.Result.Rows.get(i)) ;
							}
							mAdapter = new Mailboxadapter(mContext, mDatas);

							mPullRefreshListView.setAdapter(mAdapter);
							// Scrolls to the first row of the new page: for pagenum 3 and pagesize
							// 3 that is row 6.
							mPullRefreshListView.getRefreshableView().setSelection((pagenum - 1)* pagesize);

							// Raised only after a page is accepted, so the next pull up asks for
							// the following page.
							pagenum++;


						}else{
							showLongToast("没有信件了",getActivity());
						}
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
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id); 
	}
	/**
	 * 请求数据的方式
	 */
	public class MyTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// The user ID comes from shared preferences, and all three values are sent as text.
			int userID=CommonApi.getInstance().getIntSharePreferenceContent(mContext, "userID");

  			String[] key={"PageIndex","PageSize","UserID"};

  			String[] value= {pagenum+"",pagesize+"",userID+""};
			String jsonData=NetworkManage.getInstance().postData2ServerSide(key, value,
                    "/api/MessageList");
 			
 		return jsonData;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Message msg=new Message();
			Bundle bundle=new Bundle();
			bundle.putString("msg", result);
			msg.setData(bundle); 
			// Runs on the main thread and forwards the raw response under "msg" to handler.
			handler.sendMessage(msg); 
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy(); 
		//停止异步操作
		if (task!=null && task.getStatus().equals(AsyncTask.Status.RUNNING)) {
			task.cancel(true);
		}
	}



	private class FinishLoading extends AsyncTask<Void, Void, Void> {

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
			// The fragment may have been detached during the one-second pause, so no view is
			// touched in that case.
			if (!isAdded()) {
				return;
			}

			// Requests the page at the current pagenum, going through the network check; its rows
			// arrive later through the handler.
			refreshView();
			mAdapter.notifyDataSetChanged();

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

			// The rows are cleared and the adapter notified before the reload, so the list empties
			// at once.
			mDatas.clear();
			mAdapter.notifyDataSetChanged();

			pagenum = 1;
			pagesize=3;

			boolean net =CommonApi.getInstance().isNetworkAvailable(mContext);
			if (net) {
				//加载数据
				getMessageList();
			} else {
				//断网处理
				showShortToast(mContext, "请检查网络链接是否正常", R.drawable.ic_launcher, 3);
			}

			// Hides the header right away; the first page arrives later through the handler.
			mPullRefreshListView.onRefreshComplete();

		}

	}
}
