/*
 * Letter-writing dialog: onStart fills the recipient and sender dog names from preferences, the
 * contact icon opens a popup to switch between the QQ and WeChat numbers stored there, and Send
 * checks the text and connectivity before a SendTask posts the letter in the background. On a
 * positive Tag the content is cleared and the dialog closes; otherwise the server's message is
 * toasted. The dialog is the click listener for its own views and for the popup's rows, so onClick
 * dispatches on ids from two layouts.
 */
package com.renlerex.pet.vmeng.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.renlerex.pet.vmeng.R;
import com.renlerex.pet.vmeng.bean.IfSendMessageInfo;
import com.renlerex.pet.vmeng.common.CommonApi;
import com.renlerex.pet.vmeng.network.NetworkManage;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * The letter dialog (activity_sendmessage): to the dog named by the stored objDogName, from my
 * dog, with my QQ or WeChat as contact (chosen in the mypopwindow popup). Send posts
 * /api/SendMessage to the user toUserID and closes on success.
 */
public class MySendMsgDialog extends Dialog implements View.OnClickListener {

	private Context mContext;
	private int toUserID;
	private TextView consigneetext;// 收信狗名
	private EditText contentedittext;// 信件内容
	private TextView sendertext;// 我的狗名
	private EditText contactedittext;// 联系方式
	private ImageView contactimage;// QQ/微信 图标
	private View contactsend;// 发送
	private PopupWindow popupWindow;
	/**
	 * Chooses which stored contact sendMessage replaces with the typed text, and is sent as
	 * ContactType; it stays 0 until a popup row is chosen.
	 */
	private int contactType = 0;// 0 QQ, 1 微信

	public MySendMsgDialog(Context context, int theme, int toUserID) {
		super(context, theme);
		this.mContext = context;
		// Target user for the ToUserID field of every letter sent from this dialog.
		this.toUserID = toUserID;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendmessage);
		consigneetext = (TextView) findViewById(R.id.activity_sendmessage_consigneetext);
		contentedittext = (EditText) findViewById(R.id.activity_sendmessage_contentedittext);
		sendertext = (TextView) findViewById(R.id.activity_sendmessage_sendertext);
		contactedittext = (EditText) findViewById(R.id.activity_sendmessage_contactedittext);
		contactimage = (ImageView) findViewById(R.id.activity_sendmessage_contactimage);
		contactsend = findViewById(R.id.activity_sendmessage_contactsend);
		contactimage.setOnClickListener(this);
		contactsend.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The target's dog name is stored once its profile has loaded, after this dialog was made.
		consigneetext.setText(CommonApi.getInstance().getStringSharePreferenceContent(mContext,
				"objDogName"));
		// Both names are read again each time the dialog starts, so a dialog shown again picks up
		// newer stored values.
		sendertext.setText(CommonApi.getInstance().getStringSharePreferenceContent(mContext,
				"dogName"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_sendmessage_contactimage:
			showContactPopup();
			break;
		// Popup rows reach here because showContactPopup registers this dialog as their listener,
		// so popupWindow is already set when either row is clicked.
		case R.id.mypopwindow_qqlayout:
			contactType = 0;
			contactimage.setImageResource(R.drawable.icon_letter_qq);
			contactedittext.setText(CommonApi.getInstance().getStringSharePreferenceContent(mContext,
					"qq"));
			popupWindow.dismiss();
			break;
		case R.id.mypopwindow_wxlayout:
			contactType = 1;
			contactimage.setImageResource(R.drawable.icon_letter_wechat);
			contactedittext.setText(CommonApi.getInstance().getStringSharePreferenceContent(mContext,
					"wx"));
			popupWindow.dismiss();
			break;
		case R.id.activity_sendmessage_contactsend:
			sendMessage();
			break;
		}
	}

	// 选择联系方式：QQ 或 微信
	private void showContactPopup() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.mypopwindow, null);
		((TextView) view.findViewById(R.id.mypopwindow_qqtext)).setText(CommonApi.getInstance()
				.getStringSharePreferenceContent(mContext, "qq"));
		((TextView) view.findViewById(R.id.mypopwindow_wxtext)).setText(CommonApi.getInstance()
				.getStringSharePreferenceContent(mContext, "wx"));
		view.findViewById(R.id.mypopwindow_qqlayout).setOnClickListener(this);
		view.findViewById(R.id.mypopwindow_wxlayout).setOnClickListener(this);
		// A new popup is built on each icon tap; the true argument makes it focusable while it is
		// open.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside the popup close it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAsDropDown(contactimage);
	}

	private void sendMessage() {
		String content = contentedittext.getText().toString().trim();
		// The content check comes first, so an empty letter is refused even when offline.
		if (content.equals("")) {
			Toast.makeText(mContext, "请输入信件内容", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!CommonApi.getInstance().isNetworkAvailable(mContext)) {
			Toast.makeText(mContext, "请检查网络链接是否正常", Toast.LENGTH_SHORT).show();
			return;
		}
		String contact = contactedittext.getText().toString().trim();
		String qq = CommonApi.getInstance().getStringSharePreferenceContent(mContext, "qq");
		String wx = CommonApi.getInstance().getStringSharePreferenceContent(mContext, "wx");
		// Only the chosen channel takes the typed text and the other keeps its stored value, e.g.
		// type 1 with "abc" typed sends QQ from preferences and WX as "abc".
		if (contactType == 0) {
			qq = contact;
		} else {
			wx = contact;
		}
		// The order content, type, qq, wx must match the value positions doInBackground builds
		// after UserID and ToUserID.
		new SendTask().execute(content, contactType + "", qq, wx);
	}

	/**
	 * Posts the letter and shows the server's answer.
	 */
	public class SendTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// Read on the worker thread; an unset id goes out as 0 because the getter's default is
			// 0.
			int userID = CommonApi.getInstance().getIntSharePreferenceContent(mContext, "userID");
			String[] key = { "UserID", "ToUserID", "Content", "ContactType", "QQ", "WX" };
			String[] values = { userID + "", toUserID + "", params[0], params[1], params[2],
					params[3] };
			return NetworkManage.getInstance().postData2ServerSide(key, values, "/api/SendMessage");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// NetworkManage answers "" on any request failure, so this is the network error path.
			if (result.equals("")) {
				Toast.makeText(mContext, "请检查网络数据连接", Toast.LENGTH_SHORT).show();
				return;
			}
			IfSendMessageInfo info;
			try {
				info = new Gson().fromJson(result, IfSendMessageInfo.class);
			} catch (JsonSyntaxException e) {
				Toast.makeText(mContext, "请检查网络数据连接", Toast.LENGTH_SHORT).show();
				return;
			}
			// A Tag above zero means success; zero or below shows the server's Message instead.
			if (info.Tag > 0) {
				Toast.makeText(mContext, "发送成功", Toast.LENGTH_SHORT).show();
				contentedittext.setText(null);
				dismiss();
			} else {
				Toast.makeText(mContext, info.Message, Toast.LENGTH_SHORT).show();
			}
		}
	}

}
