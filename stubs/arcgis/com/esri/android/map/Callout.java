// Stand-in for the ArcGIS map SDK for Android (not served): a callout shows its content view
// inside the map view, above a map point, so that the content's buttons can be pressed.
package com.esri.android.map;

import android.view.View;

import com.esri.core.geometry.Point;

public class Callout {
	private final MapView m_map;
	private View m_content;
	private Point m_anchor;
	private int m_maxWidth = Integer.MAX_VALUE;
	private int m_maxHeight = Integer.MAX_VALUE;
	private boolean m_showing = false;

	Callout(MapView map) {
		m_map = map;
	}

	/**
	 * Takes the id of the callout's style resource; the stand-in draws no frame, so the style is
	 * not read.
	 */
	public void setStyle(int styleResourceId) {
	}

	public void setContent(View content) {
		if (m_showing && m_content != null) {
			m_map.removeView(m_content);
		}
		m_content = content;
		if (m_showing) {
			m_map.addView(m_content);
		}
	}

	public View getContent() {
		return m_content;
	}

	public void setMaxWidth(int maxWidth) {
		m_maxWidth = maxWidth;
	}

	public void setMaxHeight(int maxHeight) {
		m_maxHeight = maxHeight;
	}

	public void show(Point mapPoint) {
		m_anchor = mapPoint;
		if (!m_showing) {
			m_map.addView(m_content);
			m_showing = true;
		}
		m_map.moved();
	}

	public void hide() {
		if (m_showing) {
			m_map.removeView(m_content);
			m_showing = false;
		}
	}

	public boolean isShowing() {
		return m_showing;
	}

	Point getAnchor() {
		return m_anchor;
	}

	void measure(int width, int height) {
		if (m_showing) {
			m_content.measure(View.MeasureSpec.makeMeasureSpec(Math.min(width, m_maxWidth), View.MeasureSpec.AT_MOST),
					View.MeasureSpec.makeMeasureSpec(Math.min(height, m_maxHeight), View.MeasureSpec.AT_MOST));
		}
	}
}
