package com.renlerex.pet.vmeng.guide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.renlerex.pet.vmeng.R;

/**
 * One page of the guide, shared by OneView..FourView: it inflates the page layout (view_imgshow)
 * and marks its own page among the indicator slots one..four: its own slot shows its mark
 * (icon_guide_1..4) and is selected, the other three slots stay in place but invisible.
 */
abstract class GuideView {

	/** 指示器控件id, 依次对应第1~4页 **/
	private static final int[] SLOTS = { R.id.one, R.id.two, R.id.three, R.id.four };
	/** 各页的标记图片 **/
	private static final int[] MARKS = { R.drawable.icon_guide_1, R.drawable.icon_guide_2,
			R.drawable.icon_guide_3, R.drawable.icon_guide_4 };

	private View mView;

	/** page: 本页序号, 0~3 **/
	GuideView(Context context, int layoutId, int page) {
		mView = LayoutInflater.from(context).inflate(layoutId, null);
		for (int i = 0; i < SLOTS.length; i++) {
			ImageView slot = (ImageView) mView.findViewById(SLOTS[i]);
			if (i == page) {
				slot.setImageResource(MARKS[i]);
				slot.setSelected(true);
				slot.setVisibility(View.VISIBLE);
			} else {
				slot.setSelected(false);
				slot.setVisibility(View.INVISIBLE);
			}
		}
	}

	public View getView() {
		return mView;
	}
}
