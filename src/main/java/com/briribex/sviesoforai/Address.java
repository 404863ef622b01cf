/*
 * Pairs a text address with a map point; both are set once in the constructor and only read
 * afterwards.
 */
package com.briribex.sviesoforai;

import com.esri.core.geometry.Point;

public class Address {
	
	private String m_address;
	private Point m_mapPosition;
	
	public Address(String address, Point position) {
		m_address = address;
		m_mapPosition = position;
	}
	
	public String getAddress() {
		return m_address;
	}
	public Point getPosition() {
		return m_mapPosition;
	}
	
}
