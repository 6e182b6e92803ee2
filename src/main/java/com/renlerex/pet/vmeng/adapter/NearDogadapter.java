/*
 * Binds NearbyDogInfo records to rows of the item_bark layout and reuses rows the same way as the
 * mailbox adapter. A row is inflated only when convertView is null, and its views are cached in a
 * ViewHolder kept as the tag. Each bind rewrites all seven cached views, so a reused row keeps
 * nothing from its last item. Each row loads a background image and a head image through the
 * shared ImageLoader. It then sets the name, race, a sex icon, a distance label and a heartbeat
 * color that depends on IsMarriage.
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
import com.renlerex.pet.vmeng.bean.NearbyDogInfo;
import com.renlerex.pet.vmeng.circle.head.CircularImage;
import com.renlerex.pet.vmeng.constant.Constant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class NearDogadapter extends BaseAdapter {
	private LayoutInflater mInflater;// 关联布局
	private Context mContext;
	private ArrayList<NearbyDogInfo> mDatas;
	protected ImageLoader imageLoader;
	private DisplayImageOptions options;

	public NearDogadapter(Context context, ArrayList<NearbyDogInfo> Datas) {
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
		// Returns the position rather than DogID, so ids follow list order and not the dog.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_bark, parent, false);
			holder = new ViewHolder();

			holder.item_find_image_bk = (ImageView) convertView.findViewById(R.id.item_find_image_bk);
			holder.item_find_headimage = (CircularImage) convertView.findViewById(R.id.item_find_headimage);
			holder.item_find_name = (TextView) convertView.findViewById(R.id.item_find_name);
			holder.item_find_type = (TextView) convertView.findViewById(R.id.item_find_type);
			holder.item_find_sex = (ImageView) convertView.findViewById(R.id.item_find_sex);
			holder.item_find_address = (TextView) convertView.findViewById(R.id.item_find_address);
			holder.item_find_heartbeat = (TextView) convertView.findViewById(R.id.item_find_heartbeat);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The background URL carries w=400&h=200 and the head URL w=100&h=100 as query parameters;
		// with DfImagePath "1410674582.jpg" the first becomes Constant.IMAGE_URL +
		// "1410674582.jpg?w=400&h=200".
		imageLoader.displayImage(Constant.IMAGE_URL + mDatas.get(position).getDfImagePath() + "?w=400&h=200",
				holder.item_find_image_bk, options);
		imageLoader.displayImage(Constant.IMAGE_URL + mDatas.get(position).getImagePath() + "?w=100&h=100",
				holder.item_find_headimage, options);
		holder.item_find_name.setText(mDatas.get(position).getDogName());
		// The name color is the fixed position_color on every bind, the same for all rows whatever
		// the item holds.
		holder.item_find_name.setTextColor(mContext.getResources().getColor(R.color.position_color));
		holder.item_find_type.setText(mDatas.get(position).getDogRaceName());
		// Sex 1 picks icon_editor_man and 0 picks icon_editor_woman; any other value falls back to
		// ic_launcher, so a recycled row never keeps the last item's icon.
		if (mDatas.get(position).getSex() == 1) {
			holder.item_find_sex.setImageResource(R.drawable.icon_editor_man);
		} else if (mDatas.get(position).getSex() == 0) {
			holder.item_find_sex.setImageResource(R.drawable.icon_editor_woman);
		} else {
			holder.item_find_sex.setImageResource(R.drawable.ic_launcher);
		}

		// Distance is a string that must parse as a decimal int, or parseInt throws
		// NumberFormatException. Any value up to 100, including the sample -1, shows the fixed
		// label, and for example "250" shows "250m".
		if(Integer.parseInt(mDatas.get(position).getDistance())<=100){
			holder.item_find_address.setText("100m以内");
		}else{
			holder.item_find_address.setText(mDatas.get(position).getDistance() + "m");
		}
		
		// IsMarriage 1 colors the heartbeat text appointment_red_color; any other value, 0
		// included, colors it gray_hint, and only the color changes.
		if (mDatas.get(position).getIsMarriage() == 1) {
			holder.item_find_heartbeat.setTextColor(mContext.getResources().getColor(R.color.appointment_red_color));
		} else {
			holder.item_find_heartbeat.setTextColor(mContext.getResources().getColor(R.color.gray_hint));
		}
		return convertView;
	}

	private final class ViewHolder {
		ImageView item_find_image_bk;
		CircularImage item_find_headimage;
		TextView item_find_name;
		TextView item_find_type;
		ImageView item_find_sex;
		TextView item_find_address;
		TextView item_find_heartbeat;

	}

}
