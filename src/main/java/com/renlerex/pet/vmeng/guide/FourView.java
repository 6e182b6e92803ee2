package com.renlerex.pet.vmeng.guide;

import android.content.Context;

/**
 * The fourth guide page: the given layout with indicator slot four marked.
 */
public class FourView extends GuideView {

	public FourView(Context context, int layoutId) {
		super(context, layoutId, 3);
	}
}
