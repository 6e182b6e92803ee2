/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi): what IWXAPI.handleIntent hands WeChat's
 * requests and answers to.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Receives a request from WeChat (onReq) or an answer to one of the app's requests (onResp).
 */
public interface IWXAPIEventHandler {

	void onReq(BaseReq req);

	void onResp(BaseResp resp);

}
