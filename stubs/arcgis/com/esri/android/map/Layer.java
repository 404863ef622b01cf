// Stand-in for the ArcGIS map SDK for Android (not served): a map layer that can be shown or
// hidden and is initialized once it is added to a map.
package com.esri.android.map;

public class Layer {
	private boolean m_visible = true;
	MapView m_map;

	public void setVisible(boolean visible) {
		m_visible = visible;
		if (m_map != null) {
			m_map.invalidate();
		}
	}

	public boolean isVisible() {
		return m_visible;
	}

	public boolean isInitialized() {
		return m_map != null;
	}
}
