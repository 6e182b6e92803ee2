/*
 * Shows the current user's system messages in a pull-to-refresh list, loaded in pages of three
 * from /api/SysMessageList; tapping a row opens that message's URL. Creating the view loads page 1
 * through refreshView, which checks the network and starts MyTask. The task posts the raw response
 * to a Handler, which parses it with Gson, appends the rows to mDatas and advances pagenum.
 * Pulling down waits one second, clears the list and restarts at page 1; pulling up waits one
 * second and requests the page held in pagenum.
 */
package com.renlerex.pet.vmeng.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.renlerex.pet.vmeng.BaseFragment;
import com.renlerex.pet.vmeng.R;
import com.renlerex.pet.vmeng.adapter.SysMsgadapter;
import com.renlerex.pet.vmeng.bean.BaseBackValues;
import com.renlerex.pet.vmeng.bean.MessageListInfo;
import com.renlerex.pet.vmeng.bean.SysMessageItemInfo;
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
public class SystemMsgFragment extends BaseFragment {
	/** 回调的logcat打印字符串 **/
	private static final String TAG = "SystemMsgFragment";

	private View mView;
	private PullToRefreshListView mPullRefreshListView;
	private SysMsgadapter mAdapter;
	private ArrayList<SysMessageItemInfo> mDatas;
	/**
	 * Next page to request, starting at 1; it goes up by one only after a page of rows has been
	 * appended, and a pull-down resets it to 1.
	 */
	private int pagenum = 1;
	/**
	 * Rows per page; sent to the server and also used for the page count and the scroll position.
	 */
	private int pagesize = 3;
	private Handler handler;
	/**
	 * The latest load, kept so that a newer load or onDestroy can cancel it.
	 */
	private MyTask task;
	private Context mContext;

	public SystemMsgFragment() {
		super();
	}

	public SystemMsgFragment(Context mcontext) {
		this.mContext = mcontext;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mContext == null) {
			mContext = getActivity();
		}
		mView = inflater.inflate(R.layout.fragment_system_msg, null);
		mPullRefreshListView = (PullToRefreshListView) mView
				.findViewById(R.id.fragment_sysmsg_listview);
		// BOTH allows pull-down and pull-up, which the listener below maps to FinishRefresh and
		// FinishLoading.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		init();
		// Created before refreshView starts the first load, because the handler appends rows into
		// this list.
		mDatas = new ArrayList<SysMessageItemInfo>();
		setClickListener();
		refreshView();
		businessMethod();

		return mView;
	}

	private void setClickListener() {

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Each pull starts its own one-second task; the network load begins only
						// when that task finishes.
						new FinishRefresh().execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						new FinishLoading().execute();
					}
				});
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {

					Intent intent = new Intent();

					intent.setAction("android.intent.action.VIEW");

					// 列表带有下拉头部，位置需减一
					Uri content_url = Uri.parse(mDatas.get(position - 1).getUrl());
					intent.setData(content_url);

					startActivity(intent);
				} catch (Exception e) {
					// Any exception while building or starting the intent ends here, for example a
					// null URL, no app that can open it, or a position outside mDatas.
					Toast.makeText(mContext, "链接地址不合法", Toast.LENGTH_LONG)
							.show();
				}

			}
		});

	}

	/**
	 * Sets the labels of the header loading layout (true, false) and of the footer loading layout
	 * (false, true).
	 */
	private void init() {
		// 设置下拉刷新文本
		ILoadingLayout startLabels = mPullRefreshListView
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("正在刷新...");
		startLabels.setRefreshingLabel("正在刷新...");
		startLabels.setReleaseLabel("放开刷新...");

		// 设置上拉刷新文本
		ILoadingLayout endLabels = mPullRefreshListView
				.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("正在载入...");
		endLabels.setRefreshingLabel("正在载入...");
		endLabels.setReleaseLabel("放开刷新...");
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

	/**
	 * Loads the page held in pagenum when a network is available; offline, it only shows a toast
	 * and sends no request.
	 */
	@Override
	protected void refreshView() {
		boolean net = CommonApi.getInstance().isNetworkAvailable(mContext);
		if (net) {
			getSysMessageList();
		} else {
			showShortToast(mContext, "请检查网络链接是否正常",
					R.drawable.ic_launcher, 3);
		}

	}

	// 得到系统消息数据

	private void getSysMessageList() {
		showDialog();
		// A load still waiting for its page is cancelled, so one page is never appended twice.
		if (task != null) {
			task.cancel(true);
		}
		task = new MyTask();
		task.execute();
		// The handler may be created after execute because onPostExecute runs later on the main
		// thread, after this method returns; each load replaces handler with a new instance.
		handlerMessage();

	}

	private void handlerMessage() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle bundle = msg.getData();
				closeDialog();
				String value = bundle.getString("msg");
				// An empty response counts as a failed connection; malformed JSON below shows the
				// same toast.
				if (value.equals("")) {
					showShortToast(mContext, "请检查网络数据连接",
							R.drawable.ic_launcher, 3);
				} else {
					Gson gson = new Gson();
					BaseBackValues<MessageListInfo<SysMessageItemInfo>> backvalue;
					try {
						backvalue = gson
								.fromJson(
										value,
										new TypeToken<BaseBackValues<MessageListInfo<SysMessageItemInfo>>>() {
										}.getType());
					} catch (JsonSyntaxException e) {
						showShortToast(mContext, "请检查网络数据连接",
								R.drawable.ic_launcher, 3);
						return;
					}
					// A Tag of zero or less changes nothing except that the dialog has been
					// closed.
					if (backvalue.Tag > 0) {
						// Valid pages run from 1 to ceil(Count / pagesize). With Count 7 and
						// pagesize 3, ceil(7/3) = 3, so pages 1 to 3 append rows and a request for
						// page 4 shows "没有系统消息了". With Count 0, page 1 already exceeds 0.
						if (pagenum <= Math.ceil(1.0 * backvalue.Result.Count
								/ pagesize)) {
							for (int i = 0; i < backvalue.Result.Rows.size(); i++) {
								mDatas.add(backvalue.Result.Rows.get(i));
							}
							// Each page sets a new adapter over the whole of mDatas, so the
							// selection below is what restores the scroll position.
							mAdapter = new SysMsgadapter(mContext, mDatas);
							mPullRefreshListView.setAdapter(mAdapter);
							// Moves to index (pagenum - 1) * pagesize, which is 3 for page 2,
							// close to the first row just added.
							mPullRefreshListView
									.getRefreshableView().setSelection((pagenum - 1) * pagesize);
							pagenum++;
						} else {
							showLongToast("没有系统消息了", getActivity());
						}
					}
				}
			}
		};
	}

	/**
	 * One page request: doInBackground posts PageIndex, PageSize and the stored user id, and
	 * onPostExecute passes the response text to the handler under the "msg" key of a Bundle.
	 */
	public class MyTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// Read from shared preferences under "userID" on every page request.
			int userID = CommonApi.getInstance().getIntSharePreferenceContent(
					mContext, "userID");
			String[] keySet = { "PageIndex", "PageSize", "UserID" };
			// pagenum is read when the task runs. Two pull-ups before a response both request the
			// same page; getSysMessageList cancels the earlier one.
			String[] valueSet = { pagenum + "", pagesize + "", userID + "" };
			String value = NetworkManage.getInstance().postData2ServerSide(
					keySet, valueSet, "/api/SysMessageList");
			return value;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("msg", result);
			msg.setData(data);
			handler.sendMessage(msg);
		}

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

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A task that is still pending or has already finished is left alone.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {

			task.cancel(true); // 如果Task还在运行，则先取消它

		}
	}

	/**
	 * Pull-up: after one second it requests the page held in pagenum; notifyDataSetChanged runs
	 * before that response, which arrives later through the handler.
	 */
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
			// The fragment may be detached during the one-second wait; in that case no view or
			// resource is touched.
			if (!isAdded()) {
				return;
			}
			refreshView();
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			// Call onRefreshComplete when the list has been refreshed.
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * Pull-down: after one second it empties the list, resets paging to page 1 with three rows per
	 * page, and reloads if a network is available.
	 */
	private class FinishRefresh extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Simulates a background job.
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
			// Cleared, with the adapter notified, before the request goes out, so the list stays
			// empty until page 1 arrives.
			mDatas.clear();
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			// Also restores pagesize, so the page arithmetic in the handler starts again from page
			// 1.
			pagenum = 1;
			pagesize = 3;
			boolean net = CommonApi
					.getInstance().isNetworkAvailable(mContext);
			if (net) {
				getSysMessageList();
			} else {
				showShortToast(mContext, "请检查网络链接是否正常",
						R.drawable.ic_launcher, 3);
			}

			// Call onRefreshComplete when the list has been refreshed.
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
}
