// Stand-in for the ArcGIS map SDK for Android (not served): the tiled base map of a map
// service. The stand-in draws no tiles; it keeps the service address.
package com.esri.android.map.ags;

import com.esri.android.map.Layer;

public class ArcGISTiledMapServiceLayer extends Layer {
	private final String m_url;

	public ArcGISTiledMapServiceLayer(String url) {
		m_url = url;
	}

	public String getUrl() {
		return m_url;
	}
}
