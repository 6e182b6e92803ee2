/*
 * Hosts the message screen: a "消息" title and two tabs that switch one frame between a mailbox list
 * and a system-message list. onCreateView binds the title, the two tab layouts, their underlines
 * and their labels, then selects tab 0. A tab click calls setTabSelection, which hides any child
 * fragments that already exist and adds or shows the chosen one in a single transaction. The click
 * handler then restyles the underlines and label colors. Each child is created the first time its
 * tab is chosen and kept in a field, so switching back shows the same instance rather than a new
 * one.
 */
package com.renlerex.pet.vmeng.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlerex.pet.vmeng.BaseApplication;
import com.renlerex.pet.vmeng.BaseFragment;
import com.renlerex.pet.vmeng.R;

@SuppressLint("ValidFragment")
public class MessageFragment extends BaseFragment implements
		View.OnClickListener {
	/** 回调的logcat打印字符串 **/
	private static final String TAG = "MessageFragment";

	/** 本类返回的view **/
	private View mView = null;

	/** 本界面的标题栏 **/
	private TextView mTitle = null;

	/**
	 * Clickable areas of the two tabs; both route to onClick, which tells them apart by view id.
	 */
	private RelativeLayout mTabBtnMailbox, mTabBtnSystemmessage;

	/**
	 * Stays null until its tab is first chosen; hideFragments and setTabSelection read null as
	 * "not yet added".
	 */
	private MailboxFragment mailboxTab;
	private SystemMsgFragment systemmassageTab;
	private FragmentManager fragmentManager;

	/**
	 * Underlines under each tab; the unselected one is set INVISIBLE, which keeps its space in the
	 * layout.
	 */
	private View message_line_paper;
	private View message_line_sys;
	/**
	 * Tab labels; the selected one takes paper_color and the other position_color.
	 */
	private TextView paper_text_sys, message_text_sys;

	private Context mContext;
	public MessageFragment() {
		super();
	}

	
	public MessageFragment(BaseApplication application,
			Activity activity, Context context) {
		super(application, activity, context);
		// Passed to each child fragment when it is created. After the no-argument constructor,
		// onCreateView takes the host activity.
		this.mContext=context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		if (mContext == null) {
			mContext = getActivity();
		}
		mView = inflater.inflate(R.layout.fragment_message, null);

		mTitle = (TextView) mView.findViewById(R.id.action_title);
		mTitle.setText("消息");
		mTitle.setVisibility(View.VISIBLE);

		mTabBtnMailbox = (RelativeLayout) mView
				.findViewById(R.id.tab_mailbox_layout);
		mTabBtnSystemmessage = (RelativeLayout) mView
				.findViewById(R.id.tab_systemmessage_layout);
		message_line_paper = mView
				.findViewById(R.id.message_line_paper);

		message_line_sys = mView.findViewById(R.id.message_line_sys);

		paper_text_sys = (TextView) mView.findViewById(R.id.paper_text_sys);

		message_text_sys = (TextView) mView
				.findViewById(R.id.message_text_sys);

		mTabBtnMailbox.setOnClickListener(this);
		mTabBtnSystemmessage.setOnClickListener(this);

		// Stored before setTabSelection runs, because that method opens every transaction on this
		// manager.
		fragmentManager = getFragmentManager();
		// Only switches the child fragment; the underlines and label colors keep their layout
		// values until a tab is clicked.
		setTabSelection(0);

		return mView;
	}

	@Override
	protected void initializationView() {

	}

	/**
	 * Index 0 selects the mailbox and 1 the system messages; any other value hides both children
	 * and commits with nothing shown.
	 */
	@SuppressLint("NewApi")
	public void setTabSelection(int index) {

		// 开启一个Fragment事务
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 先隐藏掉所有的Fragment,以防止有多个Fragment显示在界面上的情况
		hideFragments(transaction);
		switch (index) {
		case 0:
			if (mailboxTab == null) {
				// 如果mailboxTab为空，则创建一个并添加到界面上
				mailboxTab = new MailboxFragment(mContext);
				transaction.add(R.id.framelayout, mailboxTab);
			} else {
				// 如果mailboxTab不为空，则直接将它显示出来
				transaction.show(mailboxTab);
			}
			break;
		case 1:
			if (systemmassageTab == null) {
				// 如果systemmassageTab为空，则创建一个并添加到界面上
				systemmassageTab = new SystemMsgFragment(mContext);
				transaction.add(R.id.framelayout, systemmassageTab);
			} else {
				// 如果systemmassageTab不为空，则直接将它显示出来
				transaction.show(systemmassageTab);
			}
			break;
		}
		// The hide, add and show steps take effect together when this commit runs, so the two
		// children are never visible at the same time.
		transaction.commit();

	}

	/**
	 * 将所有的Fragment都置为隐藏状态。
	 * 
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// A child that is still null was never added, so there is nothing to hide.
		if (mailboxTab != null) {
			transaction.hide(mailboxTab);
		}
		if (systemmassageTab != null) {
			transaction.hide(systemmassageTab);
		}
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

	}

	@Override
	protected void onRecieveData(String data) {

	}

	@Override
	public void onClick(View v) {
		// Both branches first swap the child fragment, then mirror the styling: the clicked tab's
		// line is shown in message_line_color and its label takes paper_color, while the other
		// line is hidden and its label takes position_color.
		switch (v.getId()) {
		case R.id.tab_mailbox_layout:
			setTabSelection(0);

			message_line_paper.setVisibility(View.VISIBLE);
			message_line_paper.setBackgroundColor(getResources().getColor(
					R.color.message_line_color));

			message_line_sys.setVisibility(View.INVISIBLE);

			paper_text_sys.setTextColor(getResources().getColor(
					R.color.paper_color));
			message_text_sys.setTextColor(getResources().getColor(
					R.color.position_color));

			break;

		case R.id.tab_systemmessage_layout:
			setTabSelection(1);

			message_line_sys.setVisibility(View.VISIBLE);
			message_line_sys.setBackgroundColor(getResources().getColor(
					R.color.message_line_color));

			message_line_paper.setVisibility(View.INVISIBLE);

			message_text_sys.setTextColor(getResources().getColor(
					R.color.paper_color));
			paper_text_sys.setTextColor(getResources().getColor(
					R.color.position_color));
			break;

		// Only the two tab layouts register this listener in onCreateView; any other id does
		// nothing.
		default:
			break;
		}

	}

	/**
	 * Item clicks are passed straight to BaseFragment.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent,
			View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
	}
}
