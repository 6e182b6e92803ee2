/*
 * Feeds a grid one cell per URL in the given list, which it keeps by reference, so changes to that
 * list show once the adapter is notified; each cell's image is requested through ImageLoader.
 */
package com.renlerex.pet.vmeng.imageTool;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlerex.pet.vmeng.R;

import java.util.ArrayList;

/**
 * Adapter of a NoScrollGridView: one item_gridview cell per image url, loaded by ImageLoader.
 */
public class NoScrollGridAdapter extends BaseAdapter {

	private Context mContext;
	/** 图片地址 **/
	private ArrayList<String> mUrls;

	public NoScrollGridAdapter(Context context, ArrayList<String> urls) {
		mContext = context;
		mUrls = urls;
	}

	@Override
	public int getCount() {
		return mUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return mUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled cell is reused when offered; passing the parent with false applies its
			// layout params without attaching.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gridview, parent, false);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_image);
		ImageLoader.getInstance().displayImage(mUrls.get(position), imageView);
		return convertView;
	}
}
