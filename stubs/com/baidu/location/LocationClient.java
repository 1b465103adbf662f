/*
 * Stand-in for the Baidu location SDK's LocationClient (outside location service, not served):
 * each start() reports once, on the main thread, to every registered listener the fix set with
 * setFix (shared by all clients; unset at first), or with none set a BDLocation with no fix.
 * A report still pending when stop() is called is dropped, unless start() runs again first.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private static BDLocation fix;

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

	private boolean started;

	public LocationClient(Context context) {
	}

	/** The location every client reports from now on; null for no fix. */
	public static void setFix(BDLocation location) {
		fix = location;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	/** Accepted and ignored. */
	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		started = true;
		final BDLocation location = fix != null ? fix : new BDLocation();
		final List<BDLocationListener> targets = new ArrayList<BDLocationListener>(listeners);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener listener : targets) {
					if (!started) {
						return;
					}
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}
}
