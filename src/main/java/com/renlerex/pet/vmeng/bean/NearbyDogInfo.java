/*
 * Nearby-dog record with private fields behind plain getters and setters, read by NearDogadapter
 * to fill each row. The commented sample above the fields shows the expected shape of one record.
 * Unlike DogInfo, it carries a Distance and no list of extra image paths.
 */
package com.renlerex.pet.vmeng.bean;

public class NearbyDogInfo {

	// "DogID": 58,
	// "UserID": 57,
	// "DogName": "文文",
	// "Sex": 1,
	// "DogRaceID": 84,
	// "DogRaceName": "中华田园犬",
	// "IsMarriage": 0,
	// "ImagePath": "1410674587.jpg",
	// "DfImagePath":"1410674582.jpg",
	// "Distance": "-1"

	private int DogID;
	private int UserID;
	private String DogName;
	/**
	 * NearDogadapter maps 1 and 0 to two sex icons and any other value to a fallback icon.
	 */
	private int Sex;
	private int DogRaceID;
	private String DogRaceName;
	/**
	 * NearDogadapter uses only whether this equals 1 to choose the heartbeat text color.
	 */
	private int IsMarriage;
	/**
	 * A bare file name that NearDogadapter appends to Constant.IMAGE_URL with w=100&h=100;
	 * DfImagePath gets w=400&h=200 the same way.
	 */
	private String ImagePath;
	private String DfImagePath;
	/**
	 * Kept as a String even though NearDogadapter parses it as an int, so it must hold digits with
	 * an optional sign. The sample value -1 falls under the within-100 label.
	 */
	private String Distance;

	public int getDogID() {
		return DogID;
	}

	public void setDogID(int dogID) {
		DogID = dogID;
	}

	public int getUserID() {
		return UserID;
	}

	public void setUserID(int userID) {
		UserID = userID;
	}

	public String getDogName() {
		return DogName;
	}

	public void setDogName(String dogName) {
		DogName = dogName;
	}

	public int getSex() {
		return Sex;
	}

	public void setSex(int sex) {
		Sex = sex;
	}

	public int getDogRaceID() {
		return DogRaceID;
	}

	public void setDogRaceID(int dogRaceID) {
		DogRaceID = dogRaceID;
	}

	public String getDogRaceName() {
		return DogRaceName;
	}

	public void setDogRaceName(String dogRaceName) {
		DogRaceName = dogRaceName;
	}

	public int getIsMarriage() {
		return IsMarriage;
	}

	public void setIsMarriage(int isMarriage) {
		IsMarriage = isMarriage;
	}

	public String getImagePath() {
		return ImagePath;
	}

	public void setImagePath(String imagePath) {
		ImagePath = imagePath;
	}

	public String getDfImagePath() {
		return DfImagePath;
	}

	public void setDfImagePath(String dfImagePath) {
		DfImagePath = dfImagePath;
	}

	public String getDistance() {
		return Distance;
	}

	public void setDistance(String distance) {
		Distance = distance;
	}

	@Override
	public String toString() {
		return "NearbyDogInfo [DogID=" + DogID + ", UserID=" + UserID + ", DogName=" + DogName + ", Sex=" + Sex
				+ ", DogRaceID=" + DogRaceID + ", DogRaceName=" + DogRaceName + ", IsMarriage=" + IsMarriage
				+ ", ImagePath=" + ImagePath + ", DfImagePath=" + DfImagePath + ", Distance=" + Distance + "]";
	}

}
