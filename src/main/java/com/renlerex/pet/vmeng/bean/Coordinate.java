/*
 * Plain, non-serializable holder for a longitude, a latitude and an address string.
 */
package com.renlerex.pet.vmeng.bean;

public class Coordinate {

	public double longitude;
	public double latitude;
	public String address;

	@Override
	public String toString() {
		return "Coordinate [longitude=" + longitude + ", latitude=" + latitude + ", address=" + address + "]";
	}

}
