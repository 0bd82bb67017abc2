// Stand-in for com.baidu.mapapi.map.BaiduMap (Baidu map SDK, native-only AARs): the map's state
// (centre, zoom, markers) behind a MapView, with a simple linear projection from LatLng to pixels.
package com.baidu.mapapi.map;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	private final MapView mView;
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private LatLng mCenter = new LatLng(39.915, 116.404);
	private float mZoom = 12;
	/** Bounds to fit once the map's size is known. */
	private LatLngBounds mFitBounds;
	private OnMarkerClickListener mMarkerClickListener;
	private OnMapLoadedCallback mLoadedCallback;
	private boolean mLoaded;

	BaiduMap(MapView view) {
		mView = view;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		mLoadedCallback = callback;
		if (mLoaded) {
			callback.onMapLoaded();
		}
	}

	void onLoaded() {
		mLoaded = true;
		if (mLoadedCallback != null) {
			mLoadedCallback.onMapLoaded();
		}
	}

	public Overlay addOverlay(OverlayOptions options) {
		MarkerOptions o = (MarkerOptions) options;
		ImageView view = new ImageView(mView.getContext());
		o.mIcon.applyTo(view);
		final Marker marker = new Marker(this, o.mPosition, o.mZIndex, view);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMarkerClickListener != null) {
					mMarkerClickListener.onMarkerClick(marker);
				}
			}
		});
		// Children are kept in zIndex order, so a higher zIndex is drawn, and tapped, on top.
		int index = 0;
		while (index < mMarkers.size() && mMarkers.get(index).mZIndex <= o.mZIndex) {
			index++;
		}
		mMarkers.add(index, marker);
		mView.addView(view, index, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		return marker;
	}

	void removeMarker(Marker marker) {
		if (mMarkers.remove(marker)) {
			mView.removeView(marker.mView);
		}
	}

	public void clear() {
		mMarkers.clear();
		mView.removeAllViews();
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.mStatus != null) {
			mCenter = update.mStatus.target;
			mZoom = update.mStatus.zoom;
			mFitBounds = null;
		} else {
			LatLngBounds b = update.mBounds;
			mCenter = new LatLng((b.northeast.latitude + b.southwest.latitude) / 2,
					(b.northeast.longitude + b.southwest.longitude) / 2);
			mFitBounds = b;
		}
		mView.requestLayout();
	}

	/** Pixels per degree of longitude at the current zoom. */
	private double scale() {
		return 256 * Math.pow(2, mZoom) / 360 * mView.getResources().getDisplayMetrics().density;
	}

	/** Lays each marker's view out with its bottom centre at its place. */
	void placeMarkers(int width, int height) {
		if (width == 0 || height == 0) {
			return;
		}
		double stretch = 1 / Math.cos(Math.toRadians(mCenter.latitude));
		if (mFitBounds != null) {
			double lngSpan = mFitBounds.northeast.longitude - mFitBounds.southwest.longitude;
			double latSpan = (mFitBounds.northeast.latitude - mFitBounds.southwest.latitude) * stretch;
			double density = mView.getResources().getDisplayMetrics().density;
			double fit = Math.min(width * 0.8 / Math.max(lngSpan, 1e-6), height * 0.8 / Math.max(latSpan, 1e-6));
			mZoom = (float) Math.max(3, Math.min(19, Math.floor(Math.log(fit * 360 / 256 / density) / Math.log(2))));
			mFitBounds = null;
		}
		double k = scale();
		for (Marker m : mMarkers) {
			int x = (int) Math.round(width / 2.0 + (m.mPosition.longitude - mCenter.longitude) * k);
			int y = (int) Math.round(height / 2.0 - (m.mPosition.latitude - mCenter.latitude) * k * stretch);
			int w = m.mView.getMeasuredWidth();
			int h = m.mView.getMeasuredHeight();
			m.mView.layout(x - w / 2, y - h, x - w / 2 + w, y);
		}
	}
}
