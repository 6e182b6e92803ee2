package com.renlerex.pet.vmeng.bean;

/**
 * One system message as /api/SysMessageList sends it: text, picture path on the image host, the
 * link it opens, and when it was added.
 */
public class SysMessageItemInfo {

	public int SysMessageID;
	public String Content;
	public String ImagePath;
	public String Url;
	public String AddTime;

	public String getUrl() {
		return Url;
	}

}
