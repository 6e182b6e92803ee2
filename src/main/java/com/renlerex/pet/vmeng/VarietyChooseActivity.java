/*
 * Lets the user pick one dog breed from a server list and returns the choice to the calling
 * screen. When the network is up, a VariefyTask posts to the breed-list endpoint off the main
 * thread. Its onPostExecute forwards the raw reply through handler, which closes the wait dialog
 * and passes it to jsonData. Parsed breeds become SortModel rows tagged with an initial letter,
 * are sorted with PinyinComparator and are shown through SortAdapter, and the side bar jumps to a
 * letter's first row. Item taps keep one breed in dog, and the confirm button returns it with
 * result code 2.
 */
package com.renlerex.pet.vmeng;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlerex.pet.vmeng.adapter.SortAdapter;
import com.renlerex.pet.vmeng.bean.BaseBackValuesArrays;
import com.renlerex.pet.vmeng.bean.VariefyInfo;
import com.renlerex.pet.vmeng.common.CommonApi;
import com.renlerex.pet.vmeng.contacts.CharacterParser;
import com.renlerex.pet.vmeng.contacts.PinyinComparator;
import com.renlerex.pet.vmeng.contacts.SideBar;
import com.renlerex.pet.vmeng.contacts.SortModel;
import com.renlerex.pet.vmeng.network.NetworkManage;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class VarietyChooseActivity extends BaseActivity implements
		SideBar.OnTouchingLetterChangedListener {
	private static final String TAG = "VarietyChooseActivity";
	private Context mContext = this;
	private ImageView mBack;// 返回
	private TextView mTitle;// 标题
	private TextView confirm;// 确定
	private SortAdapter adapter;// 内容适配器
	private CharacterParser characterParser;// 汉字转换成拼音的类
	private List<SortModel> sourceDateList;
	private SideBar sideBar;// 右边的快捷栏
	private ListView mList;// 内容ListView
	private PinyinComparator pinyinComparator;// 中文字母排序的方法
	private VariefyTask task;// 从网络加载狗宽信息
	private Handler handler;
	/**
	 * Replaced by the parsed Result list on each successful load rather than filled in place.
	 */
	private List<VariefyInfo> mData = new ArrayList<VariefyInfo>();// 品种数据集合

	/**
	 * Holds at most one entry, breed ID to breed name, because onItemClick clears it before each
	 * put.
	 */
	private HashMap<Integer, String> dog = new HashMap<Integer, String>();// 选择品种

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_variety_choose);
		// Views must be looked up here before setInitializationValues and setListener touch them.
		initializationView();
		initializationData();
		setInitializationValues();
		setListener();
	}

	@Override
	protected void initializationView() {
		mBack = (ImageView) findViewById(R.id.action_back);
		mTitle = (TextView) findViewById(R.id.action_title);
		confirm = (TextView) findViewById(R.id.action_right);
		mList = (ListView) findViewById(R.id.listview);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
	}

	@Override
	protected void initializationData() {
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		// Without network no task starts, so the list stays empty and adapter stays null, which
		// onTouchingLetterChanged checks for.
		boolean net = CommonApi.getInstance().isNetworkAvailable(mContext);
		if (net) {
			showDialog();
			task = new VariefyTask();
			task.execute();
			// Assigning handler after execute still works, because onPostExecute is posted to the
			// main thread and cannot run until onCreate returns.
			handlerMessage();
		} else {
			showShortToast(mContext, "请检查网络链接是否正常",
					R.drawable.ic_launcher, 3);
		}
	}

	// 连接后台网络数据返回，进行操作
	private void handlerMessage() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle bundle = msg.getData();
				// 关闭 等待对话框
				closeDialog();
				// 获取网络内容数据
				String string = bundle.getString("msg");
				// An empty reply is treated as a failed request; the dialog has already been
				// closed either way.
				if (!"".equals(string)) {
					jsonData(string);
				} else {
					showShortToast(mContext, "服务器数据请求异常",
							R.drawable.ic_launcher, 3);
				}

			}
		};

	}

	// json解析方法
	protected void jsonData(String result) {
		Gson gson = new Gson();
		BaseBackValuesArrays<VariefyInfo> values;
		try {
			values = gson.fromJson(result,
					new TypeToken<BaseBackValuesArrays<VariefyInfo>>() {
					}.getType());
		} catch (JsonSyntaxException e) {
			showShortToast(mContext, "服务器数据请求异常",
					R.drawable.ic_launcher, 3);
			return;
		}
		// A Tag above zero marks success, and Result then becomes the whole breed list.
		if (values.Tag > 0) {
			mData.clear();
			mData = values.Result;
			setAdapter();
		} else if (values.Tag <= 0) {
			showShortToast(mContext, "服务器数据请求异常",
					R.drawable.ic_launcher, 3);
		}
	}

	/**
	 * 设置适配器
	 * */
	private void setAdapter() {
		// A null list leaves the screen unchanged.
		if (mData == null || mData.size() < 0) {
			return;
		}
		// SideBar列表
		sourceDateList = filledData(mData);
		// 根据a-z进行排序源数据
		Collections.sort(sourceDateList, pinyinComparator);
		// A new SortAdapter is built on every successful load instead of updating the previous
		// one.
		finishAdapter();
	}

	/**
	 * 为ListView填充数据
	 * */
	private List<SortModel> filledData(List<VariefyInfo> info) {
		List<SortModel> mSortList = new ArrayList<SortModel>();
		for (int i = 0; i < info.size(); i++) {
			SortModel sortModel = new SortModel();
			VariefyInfo variefyInfo = info.get(i);
			int id = variefyInfo.DogRaceID;
			String name = variefyInfo.RaceName;
			sortModel.setDogRaceID(id);
			sortModel.setRaceName(name);
			// 汉字转换成拼音
			String pinyin = characterParser.getSpelling(name);
			// 取汉字 首字母
			String sortString = pinyin.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				// A spelling that starts with a Latin letter files the row under it, so "b..."
				// gives "B"; any other first character files it under "#" below.
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
			mSortList.add(sortModel);
		}
		return mSortList;
	}

	// 通过 a-z为关键字创建适配器
	private void finishAdapter() {
		adapter = new SortAdapter(mContext, sourceDateList);
		mList.setAdapter(adapter);
	}

	@Override
	protected void setInitializationValues() {
		mBack.setVisibility(View.VISIBLE);
		mTitle.setText(R.string.variety_choose);
		mTitle.setVisibility(View.VISIBLE);
		confirm.setText(R.string.confirm);
		confirm.setVisibility(View.VISIBLE);
	}

	@Override
	protected void setListener() {
		mBack.setOnClickListener(this);
		confirm.setOnClickListener(this);
		mList.setOnItemClickListener(this);
		sideBar.setOnTouchingLetterChangedListener(this);
	}

	@Override
	protected void onRecieveData(String data) {

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.action_back:
			finish();
			break;
		case R.id.action_right:
			// Confirm is refused until dog holds exactly one breed, which in practice means until
			// any row has been tapped.
			if (dog == null || dog.size()!=1) {
				showShortToast(R.string.choose_dog_variefy);
			} else{
				// 返回所选品种
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("dog", dog);
				intent.putExtras(bundle);
				// The caller reads result code 2 and the "dog" extra, which carries the HashMap as
				// a Serializable.
				setResult(2, intent);
				finish();
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		// Clearing first keeps a single selection, so tapping a second row replaces the first.
		dog.clear();
		String raceName = ((SortModel) adapter.getItem(position)).getRaceName();
		int dogRaceID = ((SortModel) adapter.getItem(position)).getDogRaceID();
		dog.put(dogRaceID, raceName);
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		// 数据未加载时没有适配器
		if (adapter == null) {
			return;
		}
		// 该字母首次出现的位置
		int position = adapter.getPositionForSection(s.charAt(0));
		// The adapter looks the section up by the letter's first char; -1 means no row starts with
		// that letter, so the list does not move.
		if (position != -1) {
			mList.setSelection(position);
		}

	}

	/**
	 * 从网络加载狗宽在数据
	 */

	public class VariefyTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// Empty key and value arrays send the post with no parameters.
			String[] key = {};
			String[] value = {};
			return NetworkManage.getInstance().postData2ServerSide(key,
					value, "/api/DogRaceList");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("msg", result);
			message.setData(bundle);
			// The reply travels as the "msg" string in the message bundle, the key handleMessage
			// reads.
			handler.sendMessage(message);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A task cancelled while running gets onCancelled instead of onPostExecute, so no message
		// reaches handler after the activity is gone.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}
	}

}
