/* Stand-in for the Baidu map SDK's MapStatusUpdate (outside map service, not served): a change of zoom or centre. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

	/** New zoom, or null to keep it. */
	private final Float zoom;
	/** New centre, or null to keep it. */
	private final LatLng target;

	MapStatusUpdate(Float zoom, LatLng target) {
		this.zoom = zoom;
		this.target = target;
	}

	MapStatus applyTo(MapStatus status) {
		return new MapStatus(zoom != null ? zoom : status.zoom, target != null ? target : status.target);
	}
}
