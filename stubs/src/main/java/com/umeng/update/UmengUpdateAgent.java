/*
 * Stand-in for the Umeng update SDK (com.umeng.update.UmengUpdateAgent): there is no update server,
 * so every check finds that no newer version exists.
 */
package com.umeng.update;

import android.content.Context;
import android.widget.Toast;

/**
 * Update checks. The installed version is always the newest: update() stays silent about it,
 * forceUpdate() says so in a short toast.
 */
public class UmengUpdateAgent {

	private UmengUpdateAgent() {
	}

	/**
	 * Quiet check at start: finds no newer version and shows nothing.
	 */
	public static void update(Context context) {
	}

	/**
	 * Check asked for by the user: finds no newer version and says so.
	 */
	public static void forceUpdate(Context context) {
		Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
	}

}
