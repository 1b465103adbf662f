/*
 * Lets the user pick a location by dragging the map so a marker sits at its centre, then returns
 * that point to the caller. onCreate reads optional "lat"/"lng" extras, sets up the map and starts
 * a LocationClient. The client's listener centres the map either on those coordinates or on the
 * device fix. The lat, lng and addressgps fields are shared state: the location listener fills
 * them, the drag-finish callback overwrites lat and lng with the new centre, and the submit button
 * sends them back as result 3001.
 */
package com.meldarex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.meldarex.app.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 拖动地图
 */
@ContentView(R.layout.activity_amp)
public class AmpActivity extends BaseActivity {

	@ViewInject(R.id.bmapView)
	private MapView mMapView = null; // 地图控件
	private BMapManager mapManager = null;
	private BaiduMap mBaiduMap = null;
	private LocationClient mLocClient;
	/**
	 * Registered with mLocClient in onCreate before initLocation calls start(), so it must already
	 * exist by then; creating it at field initialization guarantees that.
	 */
	public BDLocationListener bdmyListener = new BDMyLocationListener();

	/**
	 * Kept as strings because they arrive and leave as string extras; null or "" means no chosen
	 * point yet, which sends the next location callback to the device-fix branch of initMapter.
	 */
	private String lat;
	private String lng;
	private String addressgps;

	@ViewInject(R.id.tv_title)
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Baidu's SDK must be initialized before the layout holding the MapView is inflated by
		// ViewUtils.inject, so this runs ahead of super.onCreate; any exception here is ignored
		// and startup continues.
		try {
			SDKInitializer.initialize(this.getApplicationContext());
		} catch (Exception e) {
		}
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		tv_title.setText(getActivityName());
		// These are null when the caller passes no coordinates; initMapter then centres on the
		// device location instead.
		lat = getIntent().getStringExtra("lat");
		lng = getIntent().getStringExtra("lng");
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		// Zoom 16 is set only once here; every later update in this class changes only the centre,
		// so the zoom stays where the user leaves it.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(16));// 设置地图缩放级别
		mBaiduMap.setBaiduHeatMapEnabled(false);
		mBaiduMap.setMyLocationEnabled(true);
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(bdmyListener);
		initLocation();// 设置定位参数
		initMyLocation();
	}

	/**
	 * 实现地图的拖返事件onMapStatusListener
	 */
	private void initMyLocation() {
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus mapStatus) {
			}

			@Override
			public void onMapStatusChangeFinish(MapStatus mapStatus) {
				// Runs when a drag or zoom ends. It removes every overlay, including markers added
				// by the location listener, then places one marker at the new centre and records
				// that centre as the chosen point. addressgps is not touched here, so a submitted
				// drag keeps the street from the last device fix, or null if none was taken.
				mBaiduMap.clear();
				LatLng latlng = mapStatus.target;
				lat = String.valueOf(latlng.latitude);
				lng = String.valueOf(latlng.longitude);
				BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.map_location);
		        OverlayOptions option = new MarkerOptions().position(latlng).icon(bitmap);
		        MapStatusUpdate u2 = MapStatusUpdateFactory.newLatLng(latlng);
		        mBaiduMap.setMapStatus(u2);
		        mBaiduMap.addOverlay(option);
			}

			@Override
			public void onMapStatusChange(MapStatus mapStatus) {
			}
		});
	}

	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
		option.setCoorType("bd09ll");// 可选，默认gcj02，设置返回的定位结果坐标系
		int span = 1000;
		// A 1000 ms span makes the client report about every second until the first usable fix;
		// the listener then stops it.
		option.setScanSpan(span);// 可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
		option.setIsNeedAddress(true);// 可选，设置是否需要地址信息，默认不需要
		option.setOpenGps(true);// 可选，默认false,设置是否使用gps
		option.setLocationNotify(true);// 可选，默认false，设置是否当gps有效时按照1S1次频率输出GPS结果
		option.setIsNeedLocationDescribe(true);// 可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
		option.setIsNeedLocationPoiList(true);// 可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
		option.setIgnoreKillProcess(false);// 可选，默认true，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认杀死
		option.SetIgnoreCacheException(false);// 可选，默认false，设置是否收集CRASH信息，默认收集
		option.setEnableSimulateGps(false);// 可选，默认false，设置是否需要过滤gps仿真结果，默认需要
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	/**
	 * 定位结构回调方法
	 */
	public class BDMyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Null callbacks and fixes with latitude zero or below are dropped; for example a fix
			// at latitude 0.0 never reaches initMapter.
			if (location != null && location.getLatitude() > 0) {
				initMapter(location);
				mLocClient.stop();
			}
		}

		public void onConnectHotSpotMessage(String s, int i) {
		}

		/**
		 * Centres the map and adds a marker. If lat already holds a value, from the intent extras
		 * or from a finished drag, that stored point wins and the device fix is ignored. Otherwise
		 * the fix is used and copied into lat, lng and addressgps; the listener then stops the
		 * client, so no later callback arrives until bt_dw restarts it.
		 */
		public void initMapter(BDLocation location) {
			BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.map_location);
			if (lat != null && !lat.equals("")) {
				// lng is expected to be set whenever lat is; both go through Double.valueOf, which
				// throws on a non-numeric string.
				LatLng latlng = new LatLng(Double.valueOf(lat), Double.valueOf(lng));
				OverlayOptions option = new MarkerOptions().position(latlng).icon(bitmap);
				MapStatusUpdate u2 = MapStatusUpdateFactory.newLatLng(latlng);
				mBaiduMap.setMapStatus(u2);
				mBaiduMap.addOverlay(option);
			} else {
				LatLng latlng = new LatLng(location.getLatitude(), location.getLongitude());
				OverlayOptions option = new MarkerOptions().position(latlng).icon(bitmap);
				MapStatusUpdate u2 = MapStatusUpdateFactory.newLatLng(latlng);
				mBaiduMap.setMapStatus(u2);
				mBaiduMap.addOverlay(option);
				lat = String.valueOf(location.getLatitude());
				lng = String.valueOf(location.getLongitude());
				// Street plus street number is available because initLocation asks for address
				// information.
				addressgps = location.getAddress().street + location.getAddress().streetNumber;

			}
		}
	}

	/**
	 * 销毁地图
	 */
	@Override
	protected void onDestroy() {
		mLocClient.unRegisterLocationListener(bdmyListener);
		mLocClient.stop();
		super.onDestroy();
		// MapView has its own lifecycle, so this and the resume and pause callbacks below forward
		// each activity event to it.
		mMapView.onDestroy();
	}

	/**
	 * 恢复地图
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	/**
	 * 暂停地图
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@OnClick({ R.id.left_image, R.id.bt_dw, R.id.bt_submit })
	private void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.left_image:
				finish();
				break;
			case R.id.bt_dw:
				// Clearing to "" makes initMapter take the device-fix branch on the next callback,
				// which recentres on the current position and refreshes addressgps.
				lat = "";
				lng = "";
				mBaiduMap.setMyLocationEnabled(true);
				mLocClient.start();
				break;

			case R.id.bt_submit:
				// Null or empty is rejected. A point reaches the caller as string extras "lat", "lng"
				// and "addreegps" with result code 3001, which the caller must match when reading
				// the result.
				if (lat == null || lat.equals("")) {
					showToastMsgShort("没有获取到经纬度");
				} else if (lng == null || lng.equals("")) {
					showToastMsgShort("没有获取到经纬度");
				} else {
					Intent data = new Intent();
					data.putExtra("addreegps", addressgps);
					data.putExtra("lat", lat);
					data.putExtra("lng", lng);
					this.setResult(3001, data);
					finish();
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected String getActivityName() {
		return "拖动地图中心点选择位置";
	}

}
