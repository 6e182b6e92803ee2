/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelbase): the answer WeChat hands back to the
 * app's wxapi.WXEntryActivity, carried in the Intent's extras.
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

/**
 * An answer from WeChat: its error code (ErrCode) and text; getType() tells which kind it is.
 */
public abstract class BaseResp {

	/** Extras key of the answer's kind. */
	public static final String KEY_TYPE = "vmeng_wx_resp_type";
	private static final String KEY_ERR_CODE = "vmeng_wx_resp_err_code";
	private static final String KEY_ERR_STR = "vmeng_wx_resp_err_str";

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
	public String errStr;

	public abstract int getType();

	/** Writes this answer into extras. */
	public void toBundle(Bundle bundle) {
		bundle.putInt(KEY_TYPE, getType());
		bundle.putInt(KEY_ERR_CODE, errCode);
		bundle.putString(KEY_ERR_STR, errStr);
	}

	/** Reads this answer back from extras written by toBundle. */
	public void fromBundle(Bundle bundle) {
		errCode = bundle.getInt(KEY_ERR_CODE);
		errStr = bundle.getString(KEY_ERR_STR);
	}

}
