/*
 * Holds a Page number and a single UserIDs string. The no-argument constructor leaves Page 0 and
 * UserIDs null until the setters run.
 */
package com.renlerex.pet.vmeng.bean;

public class NearbyItemInfo {
	//"Page": 1,
    //"UserIDs": ""
	
	private int Page;
	private String UserIDs;
	public int getPage() {
		return Page;
	}
	public void setPage(int page) {
		Page = page;
	}
	public String getUserIDs() {
		return UserIDs;
	}
	public void setUserIDs(String userIDs) {
		UserIDs = userIDs;
	}
	public NearbyItemInfo(int page, String userIDs) {
		super();
		Page = page;
		UserIDs = userIDs;
	}
	public NearbyItemInfo() {
	}
	
	
	@Override
	public String toString() {
		return "NearbyItemInfo [Page=" + Page + ", UserIDs=" + UserIDs + "]";
	}
	
	
	
}
