/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelbase): a request the app sends to WeChat.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * A request to WeChat; getType() tells which kind it is.
 */
public abstract class BaseReq {

	public abstract int getType();

}
