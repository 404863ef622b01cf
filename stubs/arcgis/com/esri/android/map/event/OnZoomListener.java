// Stand-in for the ArcGIS map SDK for Android (not served): called around each change of the
// map's resolution.
package com.esri.android.map.event;

public interface OnZoomListener {
	void preAction(float pivotX, float pivotY, double factor);

	void postAction(float pivotX, float pivotY, double factor);
}
