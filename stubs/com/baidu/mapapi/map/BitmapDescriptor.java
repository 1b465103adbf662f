/* Stand-in for the Baidu map SDK's BitmapDescriptor (outside map service, not served): a marker icon, by drawable id. */
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
