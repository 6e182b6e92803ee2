/*
 * Stand-in for the AMap location SDK (com.amap.api.location): the listener the app registers with
 * LocationManagerProxy. It is an Android LocationListener that also takes AMapLocation fixes.
 */
package com.amap.api.location;

import android.location.LocationListener;

/**
 * Receives the fixes LocationManagerProxy hands on, as AMapLocation.
 */
public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation aMapLocation);

}
