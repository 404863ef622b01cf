// Stand-in for the ArcGIS map SDK for Android (not served): a geometry with its symbol and
// attributes. The info template, which the app always passes as null, is not used.
package com.esri.core.map;

import com.esri.core.geometry.Geometry;
import com.esri.core.symbol.Symbol;

import java.util.HashMap;
import java.util.Map;

public class Graphic {
	private final Geometry m_geometry;
	private final Symbol m_symbol;
	private final Map<String, Object> m_attributes;

	public Graphic(Geometry geometry, Symbol symbol, Map<String, Object> attributes, Object infoTemplate) {
		m_geometry = geometry;
		m_symbol = symbol;
		m_attributes = attributes != null ? new HashMap<String, Object>(attributes) : new HashMap<String, Object>();
	}

	public Geometry getGeometry() {
		return m_geometry;
	}

	public Symbol getSymbol() {
		return m_symbol;
	}

	public Map<String, Object> getAttributes() {
		return m_attributes;
	}

	public Object getAttributeValue(String name) {
		return m_attributes.get(name);
	}
}
