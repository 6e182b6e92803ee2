/*
 * Stand-in for the AMap location SDK (com.amap.api.location): a fix as AMap hands it on, here a copy
 * of an Android Location (position, time, accuracy and extras such as "desc" and "citycode").
 */
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

/**
 * A location fix with its address. The address is the "desc" extra of the fix it was made from.
 */
public class AMapLocation extends Location {

	public AMapLocation(Location location) {
		super(location);
	}

	/**
	 * Returns the address text, or null when the fix carries no "desc" extra.
	 */
	public String getAddress() {
		Bundle extras = getExtras();
		if (extras == null) {
			return null;
		}
		return extras.getString("desc");
	}

}
