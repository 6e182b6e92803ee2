/*
 * Gives fragments the same set-up hooks, empty listeners, toasts and progress dialog as
 * BaseActivity, plus a refreshView hook. Starts and long toasts go through getHostActivity. It
 * prefers the activity passed to the three-argument constructor and falls back to the fragment's
 * attached activity. A fragment built without arguments can therefore use those helpers only once
 * it is attached. The progress dialog is created on first use and reused by showDialog and
 * closeDialog.
 */
package com.renlerex.pet.vmeng;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.renlerex.pet.vmeng.custom.MyToast;

/**
 * Base of the app's fragments: the set-up hooks plus refreshView, empty click listeners that
 * subclasses call through super, start helpers, toasts and one progress dialog (view_progress).
 * The activity given to the constructor is used as host; getActivity() when none was given.
 */
public abstract class BaseFragment extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private BaseApplication mApplication;
	private Activity mActivity;
	private Context mContext;

	/** 加载中的进度框 **/
	private Dialog mProgressDialog;

	/**
	 * The no-argument form is the one the framework uses when it recreates a fragment; it leaves
	 * all three fields null, so getHostActivity falls back to getActivity().
	 */
	public BaseFragment() {
		super();
	}

	public BaseFragment(BaseApplication application, Activity activity, Context context) {
		super();
		mApplication = application;
		mActivity = activity;
		mContext = context;
	}

	/** 查找控件 **/
	protected abstract void initializationView();

	/** 初始化数据 **/
	protected abstract void initializationData();

	/** 给控件赋初值 **/
	protected abstract void setInitializationValues();

	/** 设置监听 **/
	protected abstract void setListener();

	/** 刷新界面 **/
	protected abstract void refreshView();

	/** 接收数据 **/
	protected abstract void onRecieveData(String data);

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	/** 宿主activity: 构造时传入的, 没有时用getActivity() **/
	private Activity getHostActivity() {
		// Example: a fragment built with an activity uses that activity even before it is
		// attached; one built with no arguments gets getActivity(), which is null until
		// attachment.
		return mActivity != null ? mActivity : getActivity();
	}

	protected void startActivity(Class<?> cls) {
		// The intent is built against the host activity and started from it, rather than through
		// Fragment.startActivity.
		getHostActivity().startActivity(new Intent(getHostActivity(), cls));
	}

	protected void startActivity(Class<?> cls, Bundle bundle) {
		startActivity(getHostActivity(), cls, bundle);
	}

	protected void startActivity(Activity activity, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(activity, cls);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	/** 跳转后关闭宿主activity **/
	protected void startActivityAndFinish(Class<?> cls) {
		// The host is read once, so the same activity both starts the new screen and is finished.
		Activity activity = getHostActivity();
		activity.startActivity(new Intent(activity, cls));
		activity.finish();
	}

	/** 自定义toast(带图标) **/
	protected void showShortToast(Context context, String text, int icon, int duration) {
		new MyToast(context, text, icon, duration).initializationView();
	}

	protected void showLongToast(String text) {
		showLongToast(text, getHostActivity());
	}

	/**
	 * Lets a caller choose the context for the toast, for example when the fragment has no host of
	 * its own yet.
	 */
	protected void showLongToast(String text, Activity activity) {
		Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
	}

	/** 显示加载框 **/
	protected void showDialog() {
		// Built once on the first call and reused; it is tied to getActivity(), so the first call
		// must come while the fragment is attached.
		if (mProgressDialog == null) {
			mProgressDialog = new Dialog(getActivity(), R.style.MyDialog);
			mProgressDialog.setContentView(R.layout.view_progress);
		}
		mProgressDialog.show();
	}

	/** 关闭加载框, 没有显示时什么也不做 **/
	protected void closeDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}
