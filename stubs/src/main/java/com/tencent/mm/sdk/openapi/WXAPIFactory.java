/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.WXAPIFactory): no WeChat app is reached. A
 * sign-in request is answered at once by starting the app's <package>.wxapi.WXEntryActivity with a
 * SendAuth.Resp whose code is the system property vmeng.wx.code, or a user cancel when it is unset.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

/**
 * Makes the IWXAPI the app talks to.
 */
public final class WXAPIFactory {

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXApi(context);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApi(context);
	}

	/**
	 * Plays WeChat's part: answers SendAuth requests from the vmeng.wx.code setting.
	 */
	private static class WXApi implements IWXAPI {

		private final Context context;

		WXApi(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (!(req instanceof SendAuth.Req)) {
				return false;
			}
			SendAuth.Resp resp = new SendAuth.Resp();
			resp.state = ((SendAuth.Req) req).state;
			String code = System.getProperty("vmeng.wx.code");
			if (code == null || code.length() == 0) {
				resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
			} else {
				resp.errCode = BaseResp.ErrCode.ERR_OK;
				resp.code = code;
			}
			Bundle extras = new Bundle();
			resp.toBundle(extras);
			String packageName = context.getPackageName();
			Intent intent = new Intent();
			intent.setClassName(packageName, packageName + ".wxapi.WXEntryActivity");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtras(extras);
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			Bundle extras = intent == null ? null : intent.getExtras();
			if (extras == null || extras.getInt(BaseResp.KEY_TYPE) != SendAuth.TYPE) {
				return false;
			}
			handler.onResp(new SendAuth.Resp(extras));
			return true;
		}

	}

}
