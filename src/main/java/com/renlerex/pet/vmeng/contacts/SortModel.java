package com.renlerex.pet.vmeng.contacts;

/**
 * One row of the breed chooser: a breed's id and name, and the letter it is sorted and grouped
 * under ("A".."Z", or "#" when its pinyin does not start with a letter).
 */
public class SortModel {

	private int DogRaceID;
	private String RaceName;
	private String SortLetters;

	public int getDogRaceID() {
		return DogRaceID;
	}

	public void setDogRaceID(int dogRaceID) {
		DogRaceID = dogRaceID;
	}

	public String getRaceName() {
		return RaceName;
	}

	public void setRaceName(String raceName) {
		RaceName = raceName;
	}

	public String getSortLetters() {
		return SortLetters;
	}

	public void setSortLetters(String sortLetters) {
		SortLetters = sortLetters;
	}

}
