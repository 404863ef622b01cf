// Stand-in for the ArcGIS map SDK for Android (not served): the map's status callback.
package com.esri.android.map.event;

public interface OnStatusChangedListener {
	enum STATUS { INITIALIZED, INITIALIZATION_FAILED, LAYER_LOADED, LAYER_LOADING_FAILED }

	void onStatusChanged(Object source, STATUS status);
}
