/*
 * One message row read by Mailboxadapter, which shows Content, AddTime as given and the ImagePath
 * head image. ContactType picks whether the QQ or the WX string is shown.
 */
package com.renlerex.pet.vmeng.bean;

public class MessageItemInfo {

	public int MessageID;
	public String Content;
	public int UserID;
	public int ToUserID;
	public String AddTime;
	public int IsRead;
	public String QQ;
	public String WX;
	public int ContactType;
	public String DogName;
	public String ImagePath;
	
	
	/**
	 * Leaves every int field at 0. A default item therefore has ContactType 0, and Mailboxadapter
	 * takes the QQ branch for it even though QQ is null.
	 */
	public MessageItemInfo(){
		
	}

	public MessageItemInfo(int messageID, String content, int userID, int toUserID, String addTime, int isRead,
			String qQ, String wX, int contactType, String dogName, String imagePath) {
		super();
		MessageID = messageID;
		Content = content;
		UserID = userID;
		ToUserID = toUserID;
		AddTime = addTime;
		IsRead = isRead;
		QQ = qQ;
		WX = wX;
		ContactType = contactType;
		DogName = dogName;
		ImagePath = imagePath;
	}
	
	
	@Override
	public String toString() {
		return "MessageItemInfo [MessageID=" + MessageID + ", Content=" + Content + ", UserID=" + UserID
				+ ", ToUserID=" + ToUserID + ", AddTime=" + AddTime + ", IsRead=" + IsRead + ", QQ=" + QQ + ", WX="
				+ WX + ", ContactType=" + ContactType + ", DogName=" + DogName + ", ImagePath=" + ImagePath + "]";
	}
	
	
}
