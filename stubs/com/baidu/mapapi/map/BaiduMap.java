/*
 * Stand-in for the Baidu map SDK's BaiduMap (outside map service, not served): draws nothing; it
 * keeps the map status set last, the overlays added and the status listener, which tests read and
 * fire through the getters.
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {

	public static final int MAP_TYPE_NORMAL = 1;

	/** Told when the user moves or zooms the map (here: only when a test fires it). */
	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus mapStatus);

		void onMapStatusChange(MapStatus mapStatus);

		void onMapStatusChangeFinish(MapStatus mapStatus);
	}

	/** No centre yet, default zoom 12. */
	private MapStatus mapStatus = new MapStatus(12, null);
	private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
	private OnMapStatusChangeListener onMapStatusChangeListener;

	BaiduMap() {
	}

	/** Accepted; there is one map type. */
	public void setMapType(int type) {
	}

	/** Accepted; no heat map is drawn. */
	public void setBaiduHeatMapEnabled(boolean enabled) {
	}

	/** Accepted; no location layer is drawn. */
	public void setMyLocationEnabled(boolean enabled) {
	}

	/** Applies the update at once; listeners are not told. */
	public void setMapStatus(MapStatusUpdate update) {
		mapStatus = update.applyTo(mapStatus);
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}

	public void addOverlay(OverlayOptions options) {
		overlays.add(options);
	}

	/** Removes every overlay. */
	public void clear() {
		overlays.clear();
	}

	/** For tests: the overlays added since the last clear, oldest first. */
	public List<OverlayOptions> getOverlays() {
		return Collections.unmodifiableList(new ArrayList<OverlayOptions>(overlays));
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		onMapStatusChangeListener = listener;
	}

	/** For tests: the listener to fire. */
	public OnMapStatusChangeListener getOnMapStatusChangeListener() {
		return onMapStatusChangeListener;
	}
}
