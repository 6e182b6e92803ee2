/*
 * Stand-in for the QQ sign-in SDK (com.tencent.tauth.Tencent): no QQ app or server is reached. A
 * sign-in signs in as the openid the system property vmeng.qq.openid names and reports a cancel when
 * it is unset.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * QQ sign-in. login() answers its listener on the main thread.
 */
public class Tencent {

	/** Lifetime of a sign-in's token, in seconds (90 days). */
	private static final int EXPIRES_IN = 7776000;

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/**
	 * Signs in with the given scope. Answers onComplete with {ret, openid, access_token, expires_in,
	 * ...} for the openid vmeng.qq.openid names, or onCancel when it is unset. Returns 0.
	 */
	public int login(Activity activity, String scope, final IUiListener listener) {
		final String openid = System.getProperty("vmeng.qq.openid");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (openid == null || openid.length() == 0) {
					listener.onCancel();
					return;
				}
				try {
					listener.onComplete(signIn(openid));
				} catch (JSONException e) {
					listener.onError(new UiError(-1, e.getMessage(), null));
				}
			}
		});
		return 0;
	}

	private JSONObject signIn(String openid) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("ret", 0);
		json.put("openid", openid);
		json.put("access_token", token(openid));
		json.put("expires_in", EXPIRES_IN);
		json.put("pay_token", token("pay:" + openid));
		json.put("pf", "vmeng");
		json.put("pfkey", token("pf:" + openid));
		json.put("msg", "");
		json.put("login_cost", 0);
		json.put("query_authority_cost", 0);
		json.put("authority_cost", 0);
		return json;
	}

	/** A 32 hex digit token that always comes out the same for the same text. */
	private static String token(String text) {
		return UUID.nameUUIDFromBytes(text.getBytes()).toString().replace("-", "").toUpperCase();
	}

}
