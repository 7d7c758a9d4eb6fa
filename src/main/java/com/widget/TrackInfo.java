/*
 * Stores one track point as signed integer microdegrees, built from hemisphere flags and absolute
 * degrees, and gives it to the map as a GeoPoint.
 */
package com.widget;

import com.amap.mapapi.core.GeoPoint;

/**
 * One point of a track. lat and lon are absolute degrees; isN / isE give the hemisphere.
 */
public class TrackInfo {
	private int latitude;
	private int longitude;

	public TrackInfo(boolean isN, boolean isE, double lat, double lon) {
		// With isN false and lat 33.8688, the value is -33.8688 × 1e6 rounded, which is -33868800.
		latitude = (int) Math.round((isN ? lat : -lat) * 1e6);
		longitude = (int) Math.round((isE ? lon : -lon) * 1e6);
	}

	// signed microdegrees, negative for south
	public int getLatitude() {
		return latitude;
	}

	// signed microdegrees, negative for west
	public int getLongitude() {
		return longitude;
	}

	public GeoPoint getGps() {
		// A new GeoPoint is built on each call from the stored microdegrees.
		return new GeoPoint(latitude, longitude);
	}
}
