/*
 * Serializable login record with a UserID, two contact strings, two openid strings, a LoginType
 * code and the user's DogInfo. DogInfo is Serializable too, so the nested record can go through
 * serialization with it. toString embeds DogInfo's own toString.
 */
package com.renlerex.pet.vmeng.bean;

import java.io.Serializable;

public class LoginInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public int UserID;
	public String QQ;
	public String WX;
	public String QQ_openid;
	public String WX_openid;
	public int LoginType;
	public DogInfo DogInfo;

	public LoginInfo(int userID, String qQ, String wX, String qQ_openid, String wX_openid, int loginType,
			DogInfo dogInfo) {
		super();
		UserID = userID;
		QQ = qQ;
		WX = wX;
		QQ_openid = qQ_openid;
		WX_openid = wX_openid;
		LoginType = loginType;
		DogInfo = dogInfo;
	}

	@Override
	public String toString() {
		return "LoginInfo [UserID=" + UserID + ", QQ=" + QQ + ", WX=" + WX + ", QQ_openid=" + QQ_openid
				+ ", WX_openid=" + WX_openid + ", LoginType=" + LoginType + ", DogInfo=" + DogInfo + "]";
	}

}
