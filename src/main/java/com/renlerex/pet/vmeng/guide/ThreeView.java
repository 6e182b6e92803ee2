package com.renlerex.pet.vmeng.guide;

import android.content.Context;

/**
 * The third guide page: the given layout with indicator slot three marked.
 */
public class ThreeView extends GuideView {

	public ThreeView(Context context, int layoutId) {
		super(context, layoutId, 2);
	}
}
