/*
 * Serializable pair of a dog race id and its name. The no-argument constructor leaves DogRaceID 0
 * and RaceName null.
 */
package com.renlerex.pet.vmeng.bean;

import java.io.Serializable;

public class VariefyInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public int DogRaceID;
	public String RaceName;

	public VariefyInfo() {

	}

	public VariefyInfo(int dogRaceID, String raceName) {
		super();
		DogRaceID = dogRaceID;
		RaceName = raceName;
	}

	@Override
	public String toString() {
		return "VariefyInfo [DogRaceID=" + DogRaceID + ", RaceName=" + RaceName + "]";
	}

}
