/*
 * Serializable holder of token, openid, expiry and timing fields, all public, with no constructor
 * or methods.
 */
package com.renlerex.pet.vmeng.bean;

import java.io.Serializable;

public class TencentInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public int ret;
	public String pay_token;
	public String pf;
	public int query_authority_cost;
	public int authority_cost;
	public String openid;
	public int expires_in;
	public String pfkey;
	public String msg;
	public String access_token;
	public int login_cost;

}
