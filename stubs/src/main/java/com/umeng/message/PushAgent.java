/*
 * Stand-in for the Umeng push SDK (com.umeng.message.PushAgent): no push service is reached; it keeps
 * whether push is enabled and the alias bound to this device, in memory.
 */
package com.umeng.message;

import android.content.Context;

/**
 * The app's push agent, one per process. addAlias binds an alias once enable() has run.
 */
public class PushAgent {

	private static PushAgent instance;

	private volatile boolean enabled;
	private volatile String alias;

	private PushAgent() {
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void enable() {
		enabled = true;
	}

	/**
	 * Marks the app's start; the stand-in has no launch statistics to send.
	 */
	public void onAppStart() {
	}

	/**
	 * Binds alias of the given type to this device. Answers true when bound: push is enabled and the
	 * alias is not empty.
	 */
	public boolean addAlias(String alias, String type) {
		if (!enabled || alias == null || alias.length() == 0) {
			return false;
		}
		this.alias = alias;
		return true;
	}

	/**
	 * The alias bound last, or null when none is.
	 */
	public String getAlias() {
		return alias;
	}

}
