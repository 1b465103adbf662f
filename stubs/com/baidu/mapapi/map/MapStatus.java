/* Stand-in for the Baidu map SDK's MapStatus (outside map service, not served): a map's centre and zoom. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {

	/** Centre; null until one is set. */
	public final LatLng target;
	public final float zoom;

	public MapStatus(float zoom, LatLng target) {
		this.zoom = zoom;
		this.target = target;
	}
}
