// Stand-in for the ArcGIS map SDK for Android (not served): a map service layer drawn by the
// server. The stand-in draws nothing; it keeps the service address.
package com.esri.android.map.ags;

import com.esri.android.map.Layer;

public class ArcGISDynamicMapServiceLayer extends Layer {
	private final String m_url;

	public ArcGISDynamicMapServiceLayer(String url) {
		m_url = url;
	}

	public String getUrl() {
		return m_url;
	}
}
