package com.briribex.sviesoforai;

import android.content.Context;
import android.util.SparseArray;

import com.esri.core.geometry.Point;

/**
 * Singleton class to remember and restore current appplication state
 */
public class CurrentState {
	
	/* created routes */
	private Route m_route = new Route(); // route built
    private RouteList m_routeList = null; // saved routes
    private SparseArray<Address> m_routeAddresses = new SparseArray<Address>();
	
    /* remember some state when activity goes to background and back */
	private String m_mapState; // map position/zoom
	private int m_currentLayer; // currrent layer
	private RoadBlockList.RoadBlock m_currentFeature; // current feature
	private Route.RouteFeature m_currentRouteFeature; // current feature
	private int m_currentRoutePosition; // current route position
	private CameraList.Camera m_currentCamera; // current camera
	private Point m_myLocation; // my current location
	
	private static CurrentState m_instance;
	
	private CurrentState() {
		
	}
	
	/**
	 * Lazy creation without any locking, so it is meant to be used from one thread.
	 */
	public static final CurrentState getInstance(){
		if(m_instance == null){
			m_instance = new CurrentState();
		}
		return m_instance;
	}
	
	/**
	 * Reset all data
	 */
	public void resetAll() {
		/* remember some state when activity goes to background and back */
		m_mapState = null; // remember zoom map state
		m_currentLayer = 0; // currrent layer
		m_currentFeature = null; // current feature
		m_currentRouteFeature = null; // current feature
		m_currentRoutePosition = 0; // current route position
		m_currentCamera = null; // current camera
		m_myLocation = null; // my current location
		
		/* created routes */
		m_routeList = null; // saved routes
		m_route.reset();
		m_routeAddresses.clear();
	}
	
	/**
	 * Replaces the saved route list with a new one loaded for this context.
	 */
	public void loadRouteList(Context context) {
		m_routeList = new RouteList(context);
		m_routeList.loadRoutes();
	}
	
	public void saveMapState(String state) {
		m_mapState = state;
	}
	
	public String getMapState() {
		return m_mapState;
	}
	
	public void setCurrentLayer(int currentLayer) {
		m_currentLayer = currentLayer;
	}
	
	public int getCurrentLayer() {
		return m_currentLayer;
	}
	
	public void setCurrentFeature(RoadBlockList.RoadBlock feature) {
		m_currentFeature = feature;
	}
	
	public RoadBlockList.RoadBlock getCurrentFeature() {
		return m_currentFeature;
	}
	
	public void setCurrentRouteFeature(Route.RouteFeature feature) {
		m_currentRouteFeature = feature;
	}
	
	public Route.RouteFeature getCurrentRouteFeature() {
		return m_currentRouteFeature;
	}
	
	public void setCurrentCamera(CameraList.Camera camera) {
		m_currentCamera = camera;
	}
	
	public CameraList.Camera getCurrentCamera() {
		return m_currentCamera;
	}
	
	public void setCurrentRoutePosition(int pos) {
		m_currentRoutePosition = pos;
	}
	
	public int getCurrentRoutePosition() {
		return m_currentRoutePosition;
	}
	
	/* route list */
	public RouteList getRouteList() {
		return m_routeList;
	}
	
	/* current route (one from list) */
	public Route getRoute() {
		return m_route;
	}
	
	/* set my current location */
	public void setMyLocation(Point location) {
		m_myLocation = location;
	}
	
	/* get my current location */
	public Point getMyLocation() {
		return m_myLocation;
	}
	
	/**
	 * Addresses are keyed by route point number; setting the same number again replaces the
	 * earlier address.
	 */
	public void setRoutingAddress(int pointNumber, Address adr) {
		m_routeAddresses.put(pointNumber, adr);
	}
	
	/**
	 * Returns null for a point number that has no address.
	 */
	public Address getRoutingAddress(int pointNumber) {
		return m_routeAddresses.get(pointNumber);
	}
}
