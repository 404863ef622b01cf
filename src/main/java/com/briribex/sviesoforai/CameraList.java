/*
 * Holds camera data in one shared instance. addFromJson replaces the main list with cameras parsed
 * from JSON features. A separate list of cameras near a route is built elsewhere and stored
 * through setRouteList. Activities read both lists by index, so the order kept here is the order
 * shown in lists and pager pages.
 */
package com.briribex.sviesoforai;

import com.esri.core.geometry.Point;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton class - storage for cameras
 */
public class CameraList {
	private static CameraList m_instance;
	private ArrayList<Camera> m_cameras = new ArrayList<Camera>();
	/**
	 * Stays null until setRouteList is called; the list is stored as given, not copied.
	 */
	private ArrayList<Camera> m_routeCameras = null; // camera list near route
	
	private CameraList() {
		
	}
	/**
	 * Created lazily on first call with no locking, so it relies on being called from one thread.
	 */
	public static final CameraList getInstance(){
		if(m_instance == null){
			m_instance = new CameraList();
		}
		return m_instance;
	}
	
	/* list of cameras near route */
	public ArrayList<Camera> getRouteList() {
		return m_routeCameras;
	}
	public void setRouteList(ArrayList<Camera> list) {
		m_routeCameras = list;
	}
	
	public void removeAll() {
		m_cameras.clear();
	}
	
	public int size() {
		return m_cameras.size();
	}
	
	public Camera get(int n) {
		return m_cameras.get(n);
	}
	
	/**
	 * Returns the live list, so changes made by a caller change the cache itself.
	 */
	public ArrayList<Camera> getList() {
		return m_cameras;
	}
	
	/**
	 * Replace the cached cameras with the given JSON features
	 */
	public void addFromJson(JSONArray data) throws Exception {
		// Old cameras are cleared first, so if parsing throws part way the list holds only the
		// features read before the failure.
		removeAll();
		
		for (int i = 0; i < data.length(); i++) {

			JSONObject geometry = data.getJSONObject(i).getJSONObject("geometry");
			JSONObject atributes = data.getJSONObject(i).getJSONObject("attributes");
        	// Each feature needs geometry x and y and the NAME, FILEPATH and DESCRIPTION
        	// attributes; a missing key makes org.json throw and ends the load.
        	m_cameras.add(new Camera(atributes.getString("NAME"), atributes.getString("FILEPATH"), atributes.getString("DESCRIPTION"), new Point(geometry.getDouble("x"), geometry.getDouble("y"))));
		}
	}
	
	/**
	 * Class to handle camera data
	 */
    public static class Camera implements Serializable {
		/**
		 * Fixed so serialized cameras, such as those passed in fragment arguments, stay readable
		 * when the class changes.
		 */
		private static final long serialVersionUID = -4697728286167429353L;
		private String m_name;
    	private Point m_pos;
    	private String m_fileName;
    	private String m_description;
    	
    	public Camera(String name, String fileName, String description, Point pos) {
    		m_name = name;
    		m_fileName = fileName;
    		m_description = description;
    		m_pos = pos;
    	}
    	public String getName() {
    		return m_name;
    	}
    	public String getFileName() {
    		return m_fileName;
    	}
    	public String getDescription() {
    		return m_description;
    	}
    	public Point getPosition() {
    		return m_pos;
    	}
    	/**
    	 * Compares by name only; throws if this camera's name is null.
    	 */
    	public boolean isSame(String name) {
    		return m_name.equals(name);
    	}
    }
	
}
