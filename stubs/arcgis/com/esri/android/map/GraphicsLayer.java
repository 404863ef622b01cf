// Stand-in for the ArcGIS map SDK for Android (not served): a layer of graphics kept under
// numeric ids, hit-tested in screen pixels through the map it belongs to.
package com.esri.android.map;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GraphicsLayer extends Layer {
	private final Map<Integer, Graphic> m_graphics = new LinkedHashMap<Integer, Graphic>();
	private int m_nextId = 1;

	public int addGraphic(Graphic graphic) {
		int id = m_nextId++;
		m_graphics.put(id, graphic);
		repaint();
		return id;
	}

	public Graphic getGraphic(int id) {
		return m_graphics.get(id);
	}

	public void removeGraphic(int id) {
		m_graphics.remove(id);
		repaint();
	}

	/**
	 * Keeps the symbol and attributes of the graphic and moves it to the new geometry.
	 */
	public void updateGraphic(int id, Geometry geometry) {
		Graphic old = m_graphics.get(id);
		if (old != null) {
			m_graphics.put(id, new Graphic(geometry, old.getSymbol(), old.getAttributes(), null));
			repaint();
		}
	}

	public int[] getGraphicIDs() {
		return toArray(new ArrayList<Integer>(m_graphics.keySet()));
	}

	/**
	 * Ids of the point graphics whose screen position lies within tolerance pixels of (x, y).
	 */
	public int[] getGraphicIDs(float x, float y, int tolerance) {
		List<Integer> hits = new ArrayList<Integer>();
		if (m_map != null && isVisible()) {
			for (Map.Entry<Integer, Graphic> entry : m_graphics.entrySet()) {
				if (entry.getValue().getGeometry() instanceof Point) {
					Point screen = m_map.toScreenPoint((Point) entry.getValue().getGeometry());
					if (Math.abs(screen.getX() - x) <= tolerance && Math.abs(screen.getY() - y) <= tolerance) {
						hits.add(entry.getKey());
					}
				}
			}
		}
		return toArray(hits);
	}

	List<Graphic> getGraphics() {
		return new ArrayList<Graphic>(m_graphics.values());
	}

	private void repaint() {
		if (m_map != null) {
			m_map.postInvalidate();
		}
	}

	private static int[] toArray(List<Integer> list) {
		int[] ids = new int[list.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = list.get(i);
		}
		return ids;
	}
}
