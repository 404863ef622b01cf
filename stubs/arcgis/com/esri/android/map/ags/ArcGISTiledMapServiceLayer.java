// Stand-in for the ArcGIS map SDK for Android (not served): the tiled base map of a map service. The
// stand-in draws no map images, so the service address is not fetched.
package com.esri.android.map.ags;

import com.esri.android.map.Layer;

public class ArcGISTiledMapServiceLayer extends Layer {

	public ArcGISTiledMapServiceLayer(String url) {
		super();
	}
}
