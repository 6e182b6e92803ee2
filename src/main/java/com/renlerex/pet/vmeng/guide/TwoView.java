package com.renlerex.pet.vmeng.guide;

import android.content.Context;

/**
 * The second guide page: the given layout with indicator slot two marked.
 */
public class TwoView extends GuideView {

	public TwoView(Context context, int layoutId) {
		super(context, layoutId, 1);
	}
}
