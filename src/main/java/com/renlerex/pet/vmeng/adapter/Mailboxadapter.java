/*
 * Binds a list of MessageItemInfo records to rows of the item_paper layout for an Android list
 * view. The constructor keeps the caller's list itself, not a copy, and sets up the shared
 * ImageLoader. getCount, getItem and getView all read that one list, so it must not be null, and
 * any change to it shows on the next bind. getView inflates a row only when no recycled view is
 * offered and caches the child views in a ViewHolder stored as the row's tag. It then loads the
 * head image by URL and fills the text, contact and time fields from the item at that position.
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
import com.renlerex.pet.vmeng.bean.MessageItemInfo;
import com.renlerex.pet.vmeng.circle.head.CircularImage;
import com.renlerex.pet.vmeng.constant.Constant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class Mailboxadapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private ArrayList<MessageItemInfo> mDatas;
	protected ImageLoader imageLoader;
	private DisplayImageOptions options;

	/**
	 * Initializes the ImageLoader singleton with a default configuration built from this context,
	 * so rows can load images as soon as getView runs.
	 */
	public Mailboxadapter(Context context, ArrayList<MessageItemInfo> Datas) {
		this.mInflater = LayoutInflater.from(context);
		this.mContext = context;
		mDatas = Datas;
		this.imageLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration config_nearby = ImageLoaderConfiguration.createDefault(mContext);
		imageLoader.init(config_nearby);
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
		// The id is the row position, not MessageID, so a row's id changes when items are inserted
		// or removed ahead of it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means the list has no recycled row to offer; inflating with
		// attachToRoot false leaves it to the list view to add the row.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_paper, parent, false);
			holder = new ViewHolder();

			holder.item_paper_headimage = (CircularImage) convertView.findViewById(R.id.item_paper_headimage);
			holder.item_paper_text = (TextView) convertView.findViewById(R.id.item_paper_text);
			holder.item_paper_contactimage = (ImageView) convertView.findViewById(R.id.item_paper_contactimage);
			holder.item_paper_contacttext = (TextView) convertView.findViewById(R.id.item_paper_contacttext);
			holder.item_paper_time = (TextView) convertView.findViewById(R.id.item_paper_time);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The head image URL is Constant.IMAGE_URL followed directly by the item's ImagePath, with
		// no w or h query parameters.
		imageLoader.displayImage(Constant.IMAGE_URL + mDatas.get(position).ImagePath, holder.item_paper_headimage,
				options);
		holder.item_paper_text.setText(mDatas.get(position).Content);
		// Only ContactType 0 (QQ) and 1 (WeChat) show a contact icon and text. Any other value
		// clears both, so a recycled row shows no other message's contact.
		if (mDatas.get(position).ContactType == 0) {
			holder.item_paper_contactimage.setImageResource(R.drawable.icon_letter_qq);
			holder.item_paper_contacttext.setText(mDatas.get(position).QQ);
		} else if (mDatas.get(position).ContactType == 1) {
			holder.item_paper_contactimage.setImageResource(R.drawable.icon_letter_wechat);
			holder.item_paper_contacttext.setText(mDatas.get(position).WX);
		} else {
			holder.item_paper_contactimage.setImageDrawable(null);
			holder.item_paper_contacttext.setText("");
		}

		holder.item_paper_time.setText(mDatas.get(position).AddTime);
		return convertView;
	}

	/**
	 * Caches the five child views of one inflated row so a recycled row needs no further
	 * findViewById lookups.
	 */
	private final class ViewHolder {
		CircularImage item_paper_headimage;
		TextView item_paper_text;
		ImageView item_paper_contactimage;
		TextView item_paper_contacttext;
		TextView item_paper_time;

	}

}
