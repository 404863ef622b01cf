// Stand-in for the ArcGIS map SDK for Android (not served): a point drawn as a picture, moved up
// by its offset.
package com.esri.core.symbol;

import android.graphics.drawable.Drawable;

public class PictureMarkerSymbol implements Symbol {
	private final Drawable m_drawable;
	private float m_offsetY;

	public PictureMarkerSymbol(Drawable drawable) {
		m_drawable = drawable;
	}

	public void setOffsetY(float offsetY) {
		m_offsetY = offsetY;
	}

	public float getOffsetY() {
		return m_offsetY;
	}

	public Drawable getDrawable() {
		return m_drawable;
	}
}
