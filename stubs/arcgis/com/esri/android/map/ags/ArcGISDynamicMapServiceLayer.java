// Stand-in for the ArcGIS map SDK for Android (not served): a map service layer drawn by the server. The
// stand-in draws no map images, so the service address is not fetched.
package com.esri.android.map.ags;

import com.esri.android.map.Layer;

public class ArcGISDynamicMapServiceLayer extends Layer {

	public ArcGISDynamicMapServiceLayer(String url) {
		super();
	}
}
