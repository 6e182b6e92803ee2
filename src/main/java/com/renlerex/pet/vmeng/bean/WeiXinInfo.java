/*
 * Serializable holder of access and refresh tokens, expiry, openid, scope and unionid fields.
 */
package com.renlerex.pet.vmeng.bean;

import java.io.Serializable;

public class WeiXinInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String access_token;
	public int expires_in;
	public String refresh_token;
	public String openid;
	public String scope;
	public String unionid;
	
}
