/* Stand-in for the Baidu map SDK's BitmapDescriptor (outside map service, not served): a marker icon. */
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	BitmapDescriptor() {
	}
}
