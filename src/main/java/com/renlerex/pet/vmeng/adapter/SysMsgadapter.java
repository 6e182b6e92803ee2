/*
 * Turns a list of system messages into list rows, reusing inflated rows through ViewHolder. Each
 * picture is loaded with the app-wide ImageLoader from Constant.IMAGE_URL joined with the
 * message's ImagePath. Text and time are set directly from the message fields.
 */
package com.renlerex.pet.vmeng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlerex.pet.vmeng.R;
import com.renlerex.pet.vmeng.bean.SysMessageItemInfo;
import com.renlerex.pet.vmeng.constant.Constant;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Binds each SysMessageItemInfo to an R.layout.item_sysmsg row: its picture from the image host,
 * its text and its time.
 */
public class SysMsgadapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<SysMessageItemInfo> mDatas;
	protected ImageLoader imageLoader;

	public SysMsgadapter(Context context, ArrayList<SysMessageItemInfo> Datas) {
		this.mInflater = LayoutInflater.from(context);
		// The list is kept by reference, not copied, so changes to it show after
		// notifyDataSetChanged.
		mDatas = Datas;
		// BaseApplication has already initialised the loader.
		this.imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they change whenever the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_sysmsg, parent, false);
			holder = new ViewHolder();
			holder.item_sysmsg_bk = (ImageView) convertView.findViewById(R.id.item_sysmsg_bk);
			holder.item_sysmsg_text = (TextView) convertView.findViewById(R.id.item_sysmsg_text);
			holder.item_sysmsg_time = (TextView) convertView.findViewById(R.id.item_sysmsg_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SysMessageItemInfo info = mDatas.get(position);
		// ImagePath is appended to IMAGE_URL as is, so it must be a path relative to that base.
		imageLoader.displayImage(Constant.IMAGE_URL + info.ImagePath, holder.item_sysmsg_bk);
		// Text and time are set on every bind because a reused row still holds the previous
		// message's values.
		holder.item_sysmsg_text.setText(info.Content);
		holder.item_sysmsg_time.setText(info.AddTime);
		return convertView;
	}

	/**
	 * Caches the row's child views so getView skips findViewById on reuse.
	 */
	private final class ViewHolder {
		ImageView item_sysmsg_bk;
		TextView item_sysmsg_text;
		TextView item_sysmsg_time;
	}

}
