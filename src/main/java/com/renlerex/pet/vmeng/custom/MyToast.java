package com.renlerex.pet.vmeng.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlerex.pet.vmeng.R;

/**
 * A toast with an icon beside its text (layout view_toast). The duration argument is the callers'
 * hint (they pass 2, 3 or 1000); every such notice is shown as Toast.LENGTH_SHORT.
 */
public class MyToast {

	private Context mContext;
	private String mText;
	private int mIcon;

	public MyToast(Context context, String text, int icon, int duration) {
		mContext = context;
		mText = text;
		mIcon = icon;
	}

	/** 生成并显示toast **/
	public void initializationView() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_toast, null);
		ImageView image = (ImageView) view.findViewById(R.id.image);
		TextView text = (TextView) view.findViewById(R.id.text);
		image.setImageResource(mIcon);
		text.setText(mText);

		Toast toast = new Toast(mContext);
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}
}
