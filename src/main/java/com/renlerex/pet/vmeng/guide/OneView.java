package com.renlerex.pet.vmeng.guide;

import android.content.Context;

/**
 * The first guide page: the given layout with indicator slot one marked.
 */
public class OneView extends GuideView {

	public OneView(Context context, int layoutId) {
		super(context, layoutId, 0);
	}
}
