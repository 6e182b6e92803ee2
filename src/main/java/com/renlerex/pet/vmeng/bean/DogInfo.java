/*
 * Serializable record of one dog with its owner's UserID, name, sex, race id and name, IsMarriage
 * flag, one head image path, one background image path and a list of further image paths. The
 * constructor takes values in field order. Sex, DogRaceID and IsMarriage are adjacent int
 * parameters, so swapping them still compiles.
 */
package com.renlerex.pet.vmeng.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class DogInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public int DogID;
	public int UserID;
	public String DogName;
	public int Sex;
	public int DogRaceID;
	public String DogRaceName;
	public int IsMarriage;
	public String ImagePath;
	public String DfImagePath;
	public ArrayList<String> ImagePaths;

	public DogInfo(int dogID, int userID, String dogName, int sex, int dogRaceID, String dogRaceName, int isMarriage,
			String imagePath, String dfImagePath, ArrayList<String> imagePaths) {
		super();
		DogID = dogID;
		UserID = userID;
		DogName = dogName;
		Sex = sex;
		DogRaceID = dogRaceID;
		DogRaceName = dogRaceName;
		IsMarriage = isMarriage;
		ImagePath = imagePath;
		DfImagePath = dfImagePath;
		// The caller's list is stored as given, so later edits to it show through ImagePaths.
		ImagePaths = imagePaths;
	}

	@Override
	public String toString() {
		return "DogInfo [DogID=" + DogID + ", UserID=" + UserID + ", DogName=" + DogName + ", Sex=" + Sex
				+ ", DogRaceID=" + DogRaceID + ", DogRaceName=" + DogRaceName + ", IsMarriage=" + IsMarriage
				+ ", ImagePath=" + ImagePath + ", DfImagePath=" + DfImagePath + ", ImagePaths=" + ImagePaths + "]";
	}

}
