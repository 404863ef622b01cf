// Stand-in for the ArcGIS map SDK for Android (not served): a line of one colour and width.
package com.esri.core.symbol;

public class SimpleLineSymbol implements Symbol {
	private final int m_color;
	private final float m_width;

	public SimpleLineSymbol(int color, float width) {
		m_color = color;
		m_width = width;
	}

	public int getColor() {
		return m_color;
	}

	public float getWidth() {
		return m_width;
	}
}
