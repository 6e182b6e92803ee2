/*
 * Gives each screen the same set-up hooks, which a subclass such as LoginActivity calls from its
 * own onCreate, plus shared start helpers, toasts and one progress dialog. The activity is its own
 * click and item-click listener. The empty handlers here let subclasses call super.onClick before
 * switching on the view id. showDialog and closeDialog share mProgressDialog, so a screen shows
 * and hides the same dialog object every time.
 */
package com.renlerex.pet.vmeng;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.renlerex.pet.vmeng.custom.MyToast;

/**
 * Base of the app's activities: the set-up hooks every screen fills in, empty click listeners that
 * subclasses call through super, start helpers, toasts and one progress dialog (view_progress).
 */
public abstract class BaseActivity extends FragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/** 加载中的进度框 **/
	private Dialog mProgressDialog;

	/** 查找控件 **/
	protected abstract void initializationView();

	/** 初始化数据 **/
	protected abstract void initializationData();

	/** 给控件赋初值 **/
	protected abstract void setInitializationValues();

	/** 设置监听 **/
	protected abstract void setListener();

	/** 接收数据 **/
	protected abstract void onRecieveData(String data);

	/**
	 * Empty, so a subclass can call super.onClick(v) first, as LoginActivity does, without any
	 * shared handling running.
	 */
	@Override
	public void onClick(View v) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	protected void startActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	/**
	 * The bundle's entries become extras of the intent, and the target screen reads them back
	 * through getIntent().
	 */
	protected void startActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * The result comes back to this activity's onActivityResult with the same requestCode, as
	 * LoginActivity checks for code 1.
	 */
	protected void startActivityWithCode(Class<?> cls, int requestCode) {
		startActivityForResult(new Intent(this, cls), requestCode);
	}

	protected void startActivityWithCode(Class<?> cls, Bundle bundle, int requestCode) {
		Intent intent = new Intent(this, cls);
		intent.putExtras(bundle);
		startActivityForResult(intent, requestCode);
	}

	/** 跳转后关闭本页 **/
	protected void startActivityAndFinish(Class<?> cls) {
		// finish runs after the start call, so the new screen opens and this one leaves the back
		// stack; pressing back then does not return here.
		startActivity(new Intent(this, cls));
		finish();
	}

	/** 自定义toast(带图标) **/
	protected void showShortToast(Context context, String text, int icon, int duration) {
		new MyToast(context, text, icon, duration).initializationView();
	}

	protected void showShortToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	protected void showShortToastOriginal(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	protected void showLongToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	/** 显示加载框 **/
	protected void showDialog() {
		// Made on the first call and kept, so repeated calls show the same dialog instead of
		// stacking new ones.
		if (mProgressDialog == null) {
			mProgressDialog = new Dialog(this, R.style.MyDialog);
			mProgressDialog.setContentView(R.layout.view_progress);
		}
		mProgressDialog.show();
	}

	/** 关闭加载框, 没有显示时什么也不做 **/
	protected void closeDialog() {
		// The isShowing check lets callers close the dialog unconditionally, for example from a
		// handler that runs whether or not the dialog was ever shown.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}
