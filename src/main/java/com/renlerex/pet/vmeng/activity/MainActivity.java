/*
 * Hosts the bottom-tab screen, where three tab buttons switch one container between the message,
 * bark and pet fragments. On create it enables push messaging and registers the stored user ID as
 * the push alias on a background task. It then asks the update agent to check for updates, binds
 * views and listeners, and opens tab 2. setTabSelection resets every tab's icon and colour and
 * hides every fragment already made. In the same transaction it highlights the chosen tab, then
 * adds that tab's fragment the first time or shows it after that. The fragment fields are filled
 * lazily and reused on later selections.
 */
package com.renlerex.pet.vmeng.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlerex.pet.vmeng.BaseActivity;
import com.renlerex.pet.vmeng.BaseApplication;
import com.renlerex.pet.vmeng.R;
import com.renlerex.pet.vmeng.common.CommonApi;
import com.renlerex.pet.vmeng.fragment.BarkFragment;
import com.renlerex.pet.vmeng.fragment.MessageFragment;
import com.renlerex.pet.vmeng.fragment.PetFragment;
import com.renlerex.pet.vmeng.fragment.WalkFragment;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;

public class MainActivity extends BaseActivity {

	private static final String TAG = "MainActivity";
	private Context mContext = this;
	private Activity mActivity = this;
	private BaseApplication mApplication;
	private LinearLayout mTabBtnMe;
	private LinearLayout mTabBtnMessage;
	private LinearLayout mTabBtnharem;
	private TextView text_tab_bottom_me;
	private TextView text_tab_bottom_message;
	private TextView text_tab_bottom_harem;

	private FragmentManager fragmentManager;
	private WalkFragment walkFragment;
	private MessageFragment messageFragment;
	private BarkFragment barkFragment;
	private PetFragment petFragment;
	private int mIndex = 0;// tab 选择默认内容
	// PushAgent instance
	private PushAgent mPushAgent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		pushMessage();
		UmengUpdateAgent.update(this);
		initializationView();
		initializationData();
		setListener();
		// Tab 2 opens first, so the bark fragment is the first one added to the container.
		setTabSelection(2);
	}

	@Override
	protected void initializationView() {
		// This BaseApplication object is handed to every fragment, and this activity adds itself
		// to its stack.
		mApplication = new BaseApplication();
		mApplication.addActivity2Stack(this);
		mTabBtnMessage = (LinearLayout) findViewById(R.id.id_tab_bottom_message);
		mTabBtnharem = (LinearLayout) findViewById(R.id.id_tab_bottom_harem);
		mTabBtnMe = (LinearLayout) findViewById(R.id.id_tab_bottom_me);
		text_tab_bottom_message = (TextView) findViewById(R.id.text_tab_bottom_message);
		text_tab_bottom_harem = (TextView) findViewById(R.id.text_tab_bottom_harem);
		text_tab_bottom_me = (TextView) findViewById(R.id.text_tab_bottom_me);
		// The support manager matches the support FragmentTransaction that setTabSelection begins.
		fragmentManager  = getSupportFragmentManager();
	}

	@Override
	protected void initializationData() {
	}

	@Override
	protected void setInitializationValues() {
	}

	/**
	 * 根据传入的index参数来设置选中的tab页。
	 * @param index
	 *            每个tab页对应的下标。1表示消息，2表示发现，3表示我。
	 */
	private void setTabSelection(int index) {
		// Resetting all tabs first leaves only the chosen tab in main_orange and the rest in
		// position_color.
		resetTabs();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Hiding every existing fragment before adding or showing one leaves only the chosen
		// fragment visible.
		hideFragments(transaction);
		switch (index) {
		case 1:
			((ImageButton) mTabBtnMessage
					.findViewById(R.id.btn_tab_bottom_message))
					.setImageResource(R.drawable.icon_message_in);
			text_tab_bottom_message.setTextColor(getResources().getColor(
					R.color.main_orange));
			// The first selection adds the fragment and later ones only show it, so its state
			// survives tab switches.
			if (messageFragment == null) {
				messageFragment = new MessageFragment(mApplication,mActivity,mContext);
				transaction.add(R.id.container, messageFragment);
			} else {
				transaction.show(messageFragment);
			}
			break;
		case 2:
			((ImageButton) mTabBtnharem
					.findViewById(R.id.btn_tab_bottom_harem))
					.setImageResource(R.drawable.icon_found_in);
			text_tab_bottom_harem.setTextColor(getResources().getColor(
					R.color.main_orange));
			if (barkFragment == null) {
				barkFragment = new BarkFragment(mApplication,mActivity,mContext);
				transaction.add(R.id.container, barkFragment);
			} else {
				transaction.show(barkFragment);
			}
			break;
		case 3:
			((ImageButton) mTabBtnMe
					.findViewById(R.id.btn_tab_bottom_me))
					.setImageResource(R.drawable.icon_me_in);
			text_tab_bottom_me.setTextColor(getResources().getColor(
					R.color.main_orange));
			if (petFragment == null) {
				petFragment = new PetFragment(mApplication,mActivity,mContext);
				transaction.add(R.id.container, petFragment);
			} else {
				transaction.show(petFragment);
			}
			break;
		}
		// An index outside 1 to 3 still commits, leaving all tabs reset and all fragments hidden.
		transaction.commit();
	}

	private void resetTabs() {
		((ImageButton) mTabBtnMessage
				.findViewById(R.id.btn_tab_bottom_message))
				.setImageResource(R.drawable.icon_message);
		((ImageButton) mTabBtnharem
				.findViewById(R.id.btn_tab_bottom_harem))
				.setImageResource(R.drawable.icon_found);
		((ImageButton) mTabBtnMe
				.findViewById(R.id.btn_tab_bottom_me))
				.setImageResource(R.drawable.icon_me);
		text_tab_bottom_message.setTextColor(getResources().getColor(
				R.color.position_color));
		text_tab_bottom_harem.setTextColor(getResources().getColor(
				R.color.position_color));
		text_tab_bottom_me.setTextColor(getResources().getColor(
				R.color.position_color));
	}

	@Override
	protected void setListener() {
		mTabBtnMessage.setOnClickListener(this);
		mTabBtnharem.setOnClickListener(this);
		mTabBtnMe.setOnClickListener(this);
	}

	/**
	 * 将所有的Fragment都置为隐藏状态。
	 * 
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (walkFragment != null) {
			transaction.hide(walkFragment);
		}
		if (messageFragment != null) {
			transaction.hide(messageFragment);
		}
		if (barkFragment != null) {
			transaction.hide(barkFragment);
		}
		if (petFragment != null) {
			transaction.hide(petFragment);
		}
	}

	@Override
	protected void onRecieveData(String data) {

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		// Tab bar ids map to indices: message 1, harem 2, me 3.
		switch (v.getId()) {
		case R.id.id_tab_bottom_message:
			setTabSelection(1);
			break;
		case R.id.id_tab_bottom_harem:
			setTabSelection(2);
			break;
		case R.id.id_tab_bottom_me:
			setTabSelection(3);
			break;
		}
	}

	/**
	 * 推送消息支持
	 */
	private void pushMessage() {
		mPushAgent = PushAgent.getInstance(mContext);
		mPushAgent.enable();
		mPushAgent.onAppStart();
		addAlias();

	}

	private void addAlias() {
		// The stored user ID becomes the alias as a decimal string, so 42 gives "42".
		int userID = CommonApi.getInstance().getIntSharePreferenceContent(
				mContext, "userID");
		String alias = userID + "";
		// The alias call runs in AddAliasTask so it stays off the main thread.
		new AddAliasTask(alias).execute();

	}

	class AddAliasTask extends AsyncTask<Void, Void, Boolean> {
		String alias;

		public AddAliasTask(String aliasString) {
			this.alias = aliasString;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Any exception from the push agent leaves the result false, so onPostExecute logs
			// nothing.
			boolean result = false;
			try {
				// alias Id: 早前向服务器反馈的alias_id，用来表示对应的alias
				// alias_type: 开发者自定义的alias种类
				result = mPushAgent.addAlias(alias, "WeiMeng");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Boolean.TRUE.equals also treats a null result as failure.
			if (Boolean.TRUE.equals(result)) {
				Log.e(TAG, "alias was set successfully.");
			}
		}
	}
}
