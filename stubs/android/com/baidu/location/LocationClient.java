// Stand-in for com.baidu.location.LocationClient (Baidu location SDK, native-only AARs; no location
// device here): start() and requestLocation() report to the registered listeners, on the main looper,
// the position the run gives in the system properties zkq.location.lat / zkq.location.lng (with
// zkq.location.city / zkq.location.address when the option asks for the address), and nothing when
// none is given.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption;
	private boolean mStarted;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		mStarted = true;
		report();
	}

	public void stop() {
		mStarted = false;
	}

	/** Returns 0 when a fix is requested, 1 when the client is not started. */
	public int requestLocation() {
		if (!mStarted) {
			return 1;
		}
		report();
		return 0;
	}

	private void report() {
		String lat = System.getProperty("zkq.location.lat");
		String lng = System.getProperty("zkq.location.lng");
		if (lat == null || lng == null) {
			return;
		}
		boolean address = mOption != null && mOption.mIsNeedAddress;
		final BDLocation location = new BDLocation(Double.parseDouble(lat), Double.parseDouble(lng),
				address ? System.getProperty("zkq.location.city") : null,
				address ? System.getProperty("zkq.location.address") : null);
		final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>(mListeners);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mStarted) {
					for (BDLocationListener listener : listeners) {
						listener.onReceiveLocation(location);
					}
				}
			}
		});
	}
}
