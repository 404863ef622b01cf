/*
 * Shows a map of road incidents, traffic cameras and a user-built route, and turns taps, long
 * presses, drags, searches and menu picks into changes to that map. Network and location work is
 * handed to TaskManager with a Values bag, and every result returns through onTaskResult, which
 * updates the CurrentState, RoadBlockList and CameraList singletons and then redraws markers.
 * Markers sit in three graphics layers stacked over two map service layers, and each graphic
 * carries a "type" attribute (0 incident or camera, 1-3 route points A-C, 4 route path, 5 location
 * or search pin, 6 turn pin) that updateFeatures and the touch listener use to tell them apart.
 * Location updates and a 30 second refresh of incidents and cameras run only between onResume and
 * onPause. The selected action bar item, kept as CurrentState's current layer, decides which
 * incidents are drawn, which menu items exist and whether touches edit the route.
 */
package com.briribex.sviesoforai;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.esri.android.map.Callout;
import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapOnTouchListener;
import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISDynamicMapServiceLayer;
import com.esri.android.map.ags.ArcGISTiledMapServiceLayer;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.android.map.event.OnZoomListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.briribex.sviesoforai.dialogs.ErrorDialog;
import com.briribex.sviesoforai.dialogs.NoGpsDialog;
import com.briribex.sviesoforai.dialogs.NoInternetDialog;
import com.briribex.sviesoforai.dialogs.ProgressDialog;
import com.briribex.sviesoforai.tasks.TaskManager;
import com.briribex.sviesoforai.tasks.TaskResultListener;
import com.briribex.sviesoforai.tasks.Values;
import com.briribex.sviesoforaiv1.R;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SviesoforaiActivity extends Activity implements
ActionBar.OnNavigationListener, 
NoInternetDialog.NoInternetDialogListener,
NoGpsDialog.NoGpsDialogListener,
TaskResultListener {
	private static final boolean TURN_MARKER_LINE = false;
	
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult to
	 * decide what to zoom to or whether to route.
	 */
	private static final int REQUEST_SELECT_FEATURE = 1; 
	private static final int REQUEST_SELECT_ROUTE = 2; 
	private static final int REQUEST_SELECT_ROUTE_FEATURE = 3; 
	private static final int REQUEST_ROUTE = 4;
	private static final int REQUEST_SELECT_CAMERA = 5; 
	
	/**
	 * Passed to setOffsetY of every marker symbol, so each pin icon is shifted vertically from its
	 * map point by the same amount.
	 */
	private static final float POINT_MARKER_OFFSET = 23;

	/**
	 * Bit flags for updateFeatures, combined with | and tested with &; for example UPDATE_POINTS |
	 * UPDATE_PATH is 6, which clears and redraws the A/B/C pins and the route line but leaves
	 * incident markers alone.
	 */
	private static final int UPDATE_BLOCKS = 1;
	private static final int UPDATE_POINTS = 2;
	private static final int UPDATE_PATH = 4;
	
	/**
	 * Delay between background reloads of incidents and cameras, in milliseconds (30 000, so 30
	 * seconds).
	 */
	private static final int UPDATE_PERIOD = 1000 * 30;
	
	private MapView m_mapView;
	/**
	 * Dynamic roads layer; it is shown only while the map resolution is below 11, checked after
	 * restore and after every zoom.
	 */
	private ArcGISDynamicMapServiceLayer m_layerRoads;
	/**
	 * Holds incident markers (type 0), route pins (types 1-3) and the route path (type 4);
	 * updateFeatures removes and re-adds them by type.
	 */
	private GraphicsLayer m_layerCustom;
	/**
	 * Added last in setupMap, so the location, search and turn pins draw above every other layer.
	 */
	private GraphicsLayer m_layerCustomTop;
	/**
	 * Holds one marker per server camera, with the camera name as its "object" attribute;
	 * updateCameras keeps it in step with CameraList.
	 */
	private GraphicsLayer m_layerCustomCameras;
	private Callout m_callout;
	/**
	 * Becomes true only when the map reports INITIALIZED; marker placement, callouts and saving
	 * map state are skipped until then.
	 */
	private boolean m_mapInitialized = false;
	/**
	 * Screen densityDpi; half of it becomes the target density of every marker bitmap in
	 * addMapFeature.
	 */
	private int m_screenDensity;
	private MenuItem m_searchMenuItem;
	/**
	 * Graphic id of the route pin being dragged, or -1 when no drag is in progress; set by a long
	 * press on a pin and cleared on finger lift.
	 */
	private int m_movingFeatureId = -1; 
	/**
	 * Route point index of the dragged pin, taken as its type minus one, so A is 0, B is 1 and C
	 * is 2.
	 */
	private int m_movingPoint = -1;
	/**
	 * Graphic ids in the top layer; -1 means the pin has not been added yet, so the next call
	 * creates it instead of moving it.
	 */
	private int m_myLocationId = -1; 
	private int m_searchId = -1; 
	private int m_turnId = -1; 
	private ProgressDialog m_dialogProgress;
	/**
	 * When true, the first GPS position zooms the map around itself; it is then cleared so later
	 * fixes only move the marker.
	 */
	private boolean m_centerMapOnMyLocation = true;
	/**
	 * Set when RouteActivity returns asking for a point on the map; long presses then show a
	 * callout whose add button fills routing slot m_selectInto instead of editing the route
	 * directly.
	 */
	private boolean m_pointSelectionMode = false;
	/**
	 * Routing address slot to fill in point selection mode, read from the "point" extra of the
	 * returned intent.
	 */
	private int m_selectInto = 0;
	/**
	 * Created while the activity is constructed on the main thread, so the posted refresh runs on
	 * that thread and may touch views.
	 */
	private Handler m_handler = new Handler();
	/**
	 * Starts a background reload and then reposts itself, so it repeats every UPDATE_PERIOD until
	 * onPause removes it; "background" true tells onTaskResult to skip the progress dialog and the
	 * GPS prompt.
	 */
	private Runnable m_updateTask = new Runnable() {
		@Override
		public void run() {
			Values vals = new Values();
			vals.put("background", true);
			// task 0: update road features and cameras
			TaskManager.startTask(TaskManager.TASK_INCIDENT_LIST_LOAD, vals, SviesoforaiActivity.this);
			m_handler.postDelayed(this, UPDATE_PERIOD);
		}
	};

	/**
	 * Registered for both the GPS and network providers in onResume and removed in onPause.
	 */
	private final LocationListener m_gpsListener = new LocationListener() {
		
		// Best fix seen so far; each update sends this fix, which may be an older one than the
		// update just received if Utils.isBetterLocation rejects the new one.
		private Location m_currentBestLocation;
		
		@Override
		public void onLocationChanged(Location location) {
		    Log.i("Sviesoforai", "Location changed (" + location.getProvider() +  "): " + location.getLatitude() +  ", " + location.getLongitude());
			if (Utils.isBetterLocation(location, m_currentBestLocation)) {
				m_currentBestLocation = location;
			}
			// Fallback spatial reference id, used until the map has a spatial reference of its
			// own; the task converts the fix into the map's coordinate system.
			int wkid = 3346;
			if (m_mapView != null) {
				if (m_mapView.getSpatialReference() != null) {
					wkid = m_mapView.getSpatialReference().getID();
				}
			}
			Values vals = new Values();
			vals.put("location", m_currentBestLocation);
			vals.put("wkid", wkid);
			// task 4: convert location into map position
			TaskManager.startTask(TaskManager.TASK_GPS_LOCATION, vals, SviesoforaiActivity.this);
		}
		
		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Kept for addMapFeature, where half of it scales the marker icons.
		m_screenDensity = metrics.densityDpi;
		Log.i("Sviesoforai", "Screen density " + m_screenDensity);
		
		// requestFeature must run before setContentView, and the overlay mode lets the map extend
		// under the action bar.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		setContentView(R.layout.main);
		// setup action bar
		setupActionBar();
		// A fresh start checks the connection first; when offline it shows the exit dialog and
		// returns, skipping all map setup, so m_mapView stays null and the null checks in the
		// lifecycle methods matter.
		if (savedInstanceState == null) {
			m_centerMapOnMyLocation = true;
			if (!Utils.isOnline(this)) {
				NoInternetDialog dlg = new NoInternetDialog();
				dlg.setNoInternetDialogListener(this);
				dlg.show(getFragmentManager(), "dialogExit");
				return;
			}
			// First load of incidents and cameras, shown behind a progress dialog.
			loadBlocks();
		} else {
			// On recreation the dialog fragments are restored by the FragmentManager, so they are
			// found by tag and pointed at this new activity instance as their listener.
			Fragment fragment = getFragmentManager().findFragmentByTag("dialogExit");
			if (fragment != null) {
				((NoInternetDialog) fragment).setNoInternetDialogListener(this);
			}
			fragment = getFragmentManager().findFragmentByTag("dialogGps");
			if (fragment != null) {
				((NoGpsDialog) fragment).setNoGpsDialogListener(this);
			}
			fragment = getFragmentManager().findFragmentByTag("dialogProgress");
			if (fragment != null) {
				// Keeps the restored progress dialog so onTaskResult can still dismiss it when the
				// pending task finishes.
				m_dialogProgress = (ProgressDialog)fragment;
			}
		}
		m_mapView = (MapView)findViewById(R.id.mapView);
		// check if mapview is initialized
		m_mapView.setOnStatusChangedListener(new OnStatusChangedListener() {
			@Override
			public void onStatusChanged(Object source, STATUS status) {
				if (status == OnStatusChangedListener.STATUS.INITIALIZED) {
				      Log.i("Sviesoforai", "Map initialized.");
				      m_mapInitialized = true;
				      // Map state saved in onPause is restored if present; otherwise the map opens
				      // on a fixed extent.
				      String mapState = CurrentState.getInstance().getMapState();
				      if (mapState != null) {
					      Log.i("Sviesoforai", "  restoring positions.");
				    	  m_mapView.restoreState(mapState);
				    	  // Same resolution rule as the zoom listener, applied here because
				    	  // restoreState can change the resolution without a zoom event.
				    	  m_layerRoads.setVisible(m_mapView.getResolution() < 11);
				      } else {
					      Log.i("Sviesoforai", "  center map on Vilnius.");
				    	  m_mapView.setExtent(new Envelope(
				    	                  578279.7844534299,
				    	                  6057282.491789755,
				    	                  583767.9449104342,
				    	                  6066074.765903804));
				      }
				      // The graphics layers of this instance start empty, so the last known
				      // location and selected turn pins are placed again once the map is ready.
				      Point myLocation = CurrentState.getInstance().getMyLocation();
				      if (myLocation != null) {
				    	  setOrUpdateMyLocation(myLocation);
				      }

		      		  Route.RouteFeature currentFeature = CurrentState.getInstance().getCurrentRouteFeature();
				      if (currentFeature != null) {
				    	  if (currentFeature.getPoints() != null && currentFeature.getPoints().size() > 0) {
				    		  setOrUpdateTurnLocation(currentFeature);
				    	  }
				      }
				} else  if (status == OnStatusChangedListener.STATUS.INITIALIZATION_FAILED) {
				      Log.e("Sviesoforai", "Map initialization failed, retrying");
				      // Retrying rebuilds every layer through setupMap, which first removes all
				      // layers from the map.
				      setupMap();
				} else  if (status == OnStatusChangedListener.STATUS.LAYER_LOADED) {
				    Log.i("Sviesoforai", "Layer loaded");
				} else  if (status == OnStatusChangedListener.STATUS.LAYER_LOADING_FAILED) {
				    Log.e("Sviesoforai", "Layer loading failed");
				}
			}
		});
		// Layers are added after the status listener is set, so the INITIALIZED status that
		// follows is not missed.
		setupMap();
		
		// Custom listener that handles taps, long presses and drags for callouts, camera markers
		// and route editing.
		MyMapOnTouchListener touchListener = new MyMapOnTouchListener(this, m_mapView);
		m_mapView.setOnTouchListener(touchListener);
		// show/hide layers depending on zoom level
		m_mapView.setOnZoomListener(new OnZoomListener() {
			
			@Override
			public void preAction(float arg0, float arg1, double arg2) {
			}
			
			@Override
			public void postAction(float arg0, float arg1, double arg2) {
				// Hides the dynamic roads layer when zoomed out to resolution 11 or more, and
				// shows it again when zoomed in below 11.
				m_layerRoads.setVisible(m_mapView.getResolution() < 11);			
			}
		});
		
		// setup buttons
		ImageButton btnMyLocation = (ImageButton)findViewById(R.id.btnMyLocation);
		btnMyLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing until both the map is ready and at least one location has been
				// converted into map coordinates.
				Point myLocation = CurrentState.getInstance().getMyLocation();
				if (m_mapInitialized && myLocation != null) {
					 // Envelope built around the point as center, 1500 by 1500 map units.
					 Envelope zoomExtent = new Envelope(myLocation, 1500, 1500);
					 m_mapView.setExtent(zoomExtent);
                     // show callout with information about current position
					 if (m_mapInitialized) {
						 // The callout from loadView(Address) carries an add button, so the
						 // current position can be added to the route from here.
						 final Address address = new Address(getResources().getString(R.string.text_my_location), myLocation);
		   		         m_callout = m_mapView.getCallout();
		   		         m_callout.setStyle(R.xml.callout);
		   		         m_callout.setContent(loadView(address));
		   		         m_callout.setMaxWidth(1280);
		   		         m_callout.show(address.getPosition());
					 }
				}
			}
		});
		ImageButton btnCameras = (ImageButton)findViewById(R.id.btnCameras);
		btnCameras.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SviesoforaiActivity.this, CameraListActivity.class);
				// The camera list returns RESULT_OK after a pick, and onActivityResult then zooms
				// to CurrentState's current camera.
				startActivityForResult(intent, REQUEST_SELECT_CAMERA);
			}
		});
	
	}
	
	private void loadBlocks() {
		// Foreground load: background false makes onTaskResult dismiss this dialog and then check
		// whether GPS is enabled.
		m_dialogProgress = new ProgressDialog(R.string.progress_map_load);
		m_dialogProgress.show(getFragmentManager(), "dialogProgress");
		Values vals = new Values();
		vals.put("background", false);
		TaskManager.startTask(TaskManager.TASK_INCIDENT_LIST_LOAD, vals, this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Search results are only handled on layer 0, the map with all incidents, which is also
		// the only layer whose menu shows the search view.
		if (CurrentState.getInstance().getCurrentLayer() != 0) {
			// do nothing when not in Map mode
			return;
		}
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			// open selected suggestion
			Uri uri = intent.getData();
			if (uri != null) {
				// A suggestion tap opens the suggestion's row; its first text column is searched
				// with partial false, while a typed query is searched with partial true.
				Cursor cursor = managedQuery(uri, null, null, null, null);
				if (cursor != null) {
					cursor.moveToFirst();
					int textColumn = cursor        
					        .getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1); 
					String text = cursor.getString(textColumn); 
					searchAddress(text, false);
					if (m_searchMenuItem != null) {
						// Collapses the search view once a suggestion has been taken.
						m_searchMenuItem.collapseActionView();
					}
				}
			}
		} else if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			// search
			searchAddress(query, true);
		}
	}
	
	private void searchAddress(String address, boolean firstMatch) {
		Log.i("Sviesoforai", address);
		
		Values vals = new Values();
		// The address text and partial flag are the only inputs; the result returns as an Address
		// under "address" in onTaskResult.
		vals.put("text", address);
		vals.put("partial", firstMatch);
		// task 1: search address
		TaskManager.startTask(TaskManager.TASK_ADDRESS_SEARCH, vals, this);
	}
	
	private void setupMap() {
		// Clearing first lets this run again after a failed initialization without stacking
		// duplicate layers.
		m_mapView.removeAll();
		ArcGISTiledMapServiceLayer cacheLayer = new ArcGISTiledMapServiceLayer(
		        "http://www.traffic-map.example/ArcGIS/rest/services/Vilnius_sde_cache/MapServer");
		// Layers draw in the order added: cached tiles, dynamic roads, cameras, custom markers,
		// then the top layer.
		m_mapView.addLayer(cacheLayer);
		m_layerRoads = new ArcGISDynamicMapServiceLayer("http://www.traffic-map.example/ArcGIS/rest/services/Vilnius_sde_dynamic/MapServer");
		m_layerRoads.setVisible(true);
		m_mapView.addLayer(m_layerRoads);
		m_layerCustomCameras = new GraphicsLayer();
		m_mapView.addLayer(m_layerCustomCameras);
		m_layerCustom = new GraphicsLayer();
		m_mapView.addLayer(m_layerCustom);
		m_layerCustomTop = new GraphicsLayer();
		m_mapView.addLayer(m_layerCustomTop);
	}
	
	/**
	 * Shortcut for markers in the main custom layer that carry no object attribute, as used for
	 * the A/B/C pins.
	 */
	private int addMapFeature(int resourceId, float y, Point point, int type) {
		return addMapFeature(m_layerCustom, resourceId, y, point, type, null);
	}

	/**
	 * Returns the graphic id from addGraphic; callers keep it to move or remove the marker later.
	 */
	private int addMapFeature(GraphicsLayer layer, int resourceId, float y, Point point, int type, Object object) {
		BitmapDrawable value = (BitmapDrawable)this.getResources().getDrawable(resourceId);
		// Scales the icon as if drawn for half the screen density; on a 320 dpi screen the target
		// density is 160.
		value.setTargetDensity(m_screenDensity / 2);
		PictureMarkerSymbol icon = new PictureMarkerSymbol(value);
		icon.setOffsetY(y);

		HashMap<String, Object> symbolAtt = new HashMap<String, Object>();
		// "type" tells marker kinds apart in updateFeatures and the touch handlers; "object" holds
		// an incident index or camera name for lookup on tap.
		symbolAtt.put("type", type);
		symbolAtt.put("object", object); // custom object
		return layer.addGraphic(new Graphic(point, icon, symbolAtt, null));
	}

	/**
	 * Adds the location pin on the first call and only moves it afterwards; calls before the map
	 * is ready are dropped, and the INITIALIZED handler places the pin later from CurrentState.
	 */
	private void setOrUpdateMyLocation(Point position) {
		if (m_mapInitialized) {
			if (m_myLocationId == -1) {
				m_myLocationId = addMapFeature(m_layerCustomTop, R.drawable.my_location, POINT_MARKER_OFFSET, position, 5, null);
			} else {
				m_layerCustomTop.updateGraphic(m_myLocationId, position);
			}
		}
	}

	/**
	 * Same add-or-move pattern as the location pin; loadView's add button removes this pin and
	 * resets its id to -1.
	 */
	private void setOrUpdateSearchLocation(Point position) {
		if (m_mapInitialized) {
			if (m_searchId == -1) {
				m_searchId = addMapFeature(m_layerCustomTop, R.drawable.search_location, POINT_MARKER_OFFSET, position, 5, null);
			} else {
				m_layerCustomTop.updateGraphic(m_searchId, position);
			}
		}
	}

	/**
	 * The turn pin marks the first point of a route feature; features without points leave the map
	 * unchanged.
	 */
	private void setOrUpdateTurnLocation(Route.RouteFeature feature) {
		if (m_mapInitialized) {
			if (feature.getPoints() != null && feature.getPoints().size() > 0) {
				if (m_turnId == -1) {
					m_turnId = addMapFeature(m_layerCustomTop, 
							R.drawable.pin_map_turn, 
							POINT_MARKER_OFFSET, 
							feature.getPoints().get(0), 
							6,
							null);
				} else {
					m_layerCustomTop.updateGraphic(m_turnId, feature.getPoints().get(0));
				}
			}
		}
	}

	private void setupActionBar() {
	    // show the action bar
	    ActionBar actionBar = getActionBar();
	    actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
	    actionBar.setSplitBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
	    
	    // Item positions double as layer indices stored in CurrentState: 0 shows all incidents,
	    // 1-4 are compared with each incident's getType(), and 5 is cameras.
	    List<String> items = new ArrayList<String>();
	    // layers
	    items.add(getResources().getString(R.string.layer_name_all));
	    items.add(getResources().getString(R.string.layer_name_crash));
	    items.add(getResources().getString(R.string.layer_name_works));
	    items.add(getResources().getString(R.string.layer_name_blocks));
	    items.add(getResources().getString(R.string.layer_name_traffic));
	    items.add(getResources().getString(R.string.layer_name_cameras));
	    
        NavigationArrayAdapter adapter = new NavigationArrayAdapter(
	        	actionBar.getThemedContext(), 
	        	android.R.layout.simple_spinner_item,
	        	items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
	    actionBar.setListNavigationCallbacks(adapter, this);
	    actionBar.setDisplayShowTitleEnabled(false);
	    actionBar.setIcon(R.drawable.icon_program);
	    // Reopens on the layer last selected, since the current layer lives in the CurrentState
	    // singleton.
	    actionBar.setSelectedNavigationItem(CurrentState.getInstance().getCurrentLayer());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Rebuilt on each invalidateOptionsMenu call: the map layer gets search and the four route
		// items with ids 1-4, every other layer gets only the list item with id 0.
		if (CurrentState.getInstance().getCurrentLayer() == 0) {
			// The items are automatically added to the action bar if it is present.
			getMenuInflater().inflate(R.menu.search_action, menu);
		    // Get the SearchView and set the searchable configuration
			m_searchMenuItem = menu.findItem(R.id.menu_search);
            SearchView searchView = (SearchView)m_searchMenuItem.getActionView();      
            searchView.setSubmitButtonEnabled(false);
            searchView.setQueryHint(getString(R.string.menu_search_hint));
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            // Assumes current activity is the searchable activity
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
	
            menu.add(Menu.NONE, 1, 1, R.string.ab_name_planning)
	            .setIcon(R.drawable.icon_ab_route)
	            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menu.add(Menu.NONE, 2, 2, R.string.ab_name_route_information)
	            .setIcon(R.drawable.icon_ab_info)
	            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menu.add(Menu.NONE, 3, 3, R.string.ab_name_save_route)
	            .setIcon(R.drawable.icon_ab_add)
	            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menu.add(Menu.NONE, 4, 4, R.string.ab_name_route_list)
	            .setIcon(R.drawable.icon_ab_list)
	            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		} else {
            menu.add(Menu.NONE, 0, 0, R.string.ab_name_list)
	            .setIcon(R.drawable.icon_ab_list)
	            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean handled = false;
	    // The up arrow, shown only off the map layer, switches back to layer 0 and rebuilds the
	    // menu.
	    if (item.getItemId() == android.R.id.home) {
	    	if (CurrentState.getInstance().getCurrentLayer() != 0) {
	    		CurrentState.getInstance().setCurrentLayer(0);
	    		getActionBar().setSelectedNavigationItem(CurrentState.getInstance().getCurrentLayer());
	    		invalidateOptionsMenu();
	    	}
	    	handled = true;
	    } else {
	    	// Item 0 exists only off the map layer; on the camera layer it opens the camera list,
	    	// and on the others it opens FeatureActivity only if at least one incident has the
	    	// selected type, else a toast is shown.
	    	if (CurrentState.getInstance().getCurrentLayer() != 0 && item.getItemId() == 0) {
		    	if (CurrentState.getInstance().getCurrentLayer() == 5) {
		    		if (CameraList.getInstance().size() > 0) {
		    	        Intent intent = new Intent(this, CameraListActivity.class);
		    	        startActivityForResult(intent, REQUEST_SELECT_CAMERA);
		    		} else {
		    			Toast.makeText(getApplicationContext(),
		    			    	R.string.camera_list_empty_toast,
		    				    Toast.LENGTH_SHORT).show();
		    		}
		    	} else {
		    		if (RoadBlockList.getInstance().isTypeExists(CurrentState.getInstance().getCurrentLayer())) {
				        Intent intent = new Intent(this, FeatureActivity.class);
				        startActivityForResult(intent, REQUEST_SELECT_FEATURE);
		    		} else {
		    			Toast.makeText(getApplicationContext(),
		    			    	R.string.feature_list_empty_toast,
		    				    Toast.LENGTH_SHORT).show();
		    		}
		    	}
		    	handled = true;
	    	} else {
			    switch (item.getItemId()) {
				case 1:
					{
		                Intent intent = new Intent(SviesoforaiActivity.this, RouteActivity.class);
		                startActivityForResult(intent, REQUEST_ROUTE);
					}
		            handled = true;
					break;
				case 2:
					{
						// Route details need a computed route; otherwise a toast is shown and
						// nothing opens.
						Route route = CurrentState.getInstance().getRoute();
						if (route.isRouted()) {
			                Intent intent = new Intent(SviesoforaiActivity.this, RouteDetailsActivity.class);
			                startActivityForResult(intent, REQUEST_SELECT_ROUTE_FEATURE);
						} else {
							Toast.makeText(getApplicationContext(), 
		    						getResources().getString(R.string.route_save_not_routed_toast),
		    						Toast.LENGTH_SHORT).show();
						}
					}
		            handled = true;
					break;
				case 3:
					{
						// Saving uses the same routed check and toast as route details.
						Route route = CurrentState.getInstance().getRoute();
						if (route.isRouted()) {
			                Intent intent = new Intent(SviesoforaiActivity.this, RouteSaveActivity.class);
			                startActivity(intent);
						} else {
							Toast.makeText(getApplicationContext(), 
		    						getResources().getString(R.string.route_save_not_routed_toast),
		    						Toast.LENGTH_SHORT).show();
						}
					}
					handled = true;
					break;
				case 4:
					{
						// The saved route list opens only when at least one route exists, and the
						// pick returns as REQUEST_SELECT_ROUTE.
						List<Route> routes = CurrentState.getInstance().getRouteList().getRoutes();
						if (routes != null && routes.size() > 0) {
				            Intent intent = new Intent(this, RouteListActivity.class);
				            startActivityForResult(intent, REQUEST_SELECT_ROUTE);
						} else {
				            Toast.makeText(getApplicationContext(), 
				            		R.string.route_list_empty_toast,
				            		Toast.LENGTH_SHORT).show();
						}
				    }
				    handled = true;
					break;
				default:
			        handled = super.onOptionsItemSelected(item);
			        break;
				}
			}
	    }
        return handled;
    }

	@Override
	public void onBackPressed() {
		// Back on any other layer returns to the map layer; only back on the map layer leaves the
		// activity.
		if (CurrentState.getInstance().getCurrentLayer() != 0) {
			// if not map, then return to map
    		CurrentState.getInstance().setCurrentLayer(0);
    		getActionBar().setSelectedNavigationItem(CurrentState.getInstance().getCurrentLayer());
    		invalidateOptionsMenu();
		} else {
			// close application
			super.onBackPressed();
		}
	}

	@Override
	public void onRequestExit() {
		finish();
	}

	@Override
	public void onSettingsOpen() {
		// Opens the system location source settings so the user can turn GPS on.
		Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops the location listener, saves map state for the next INITIALIZED restore, pauses
		// the map and cancels the queued refresh, undoing what onResume started.
		TaskManager.onActivityPaused();
		LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		locationManager.removeUpdates(m_gpsListener);
		if (m_mapInitialized) {
			CurrentState.getInstance().saveMapState(m_mapView.retainState());
		}
	    if (m_mapView != null) {
	      m_mapView.pause();
	    }
	    m_handler.removeCallbacks(m_updateTask);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		TaskManager.onActivityResumed(this);
		LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		// Both providers report at most every 5000 ms and only after 5 m of movement, and both
		// feed the same best-fix listener.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 5, m_gpsListener);
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 5, m_gpsListener);
	    if (m_mapView != null) {
	      m_mapView.unpause();
	    }
	    // Camera markers are shown only on the map layer (0) and the camera layer (5).
	    if (m_mapView != null) {
	    	// enable only when needed
	    	if (CurrentState.getInstance().getCurrentLayer() == 0 || CurrentState.getInstance().getCurrentLayer() == 5) {
	    		m_layerCustomCameras.setVisible(true);
	    	} else {
	    		m_layerCustomCameras.setVisible(false);
	    	}
	    }
		// Removing first keeps only one refresh queued even if onResume runs twice; the first
		// refresh comes a full period after resume, not at once.
		m_handler.removeCallbacks(m_updateTask);
		m_handler.postDelayed(m_updateTask, UPDATE_PERIOD);
	}
	
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// Changing layer redraws every custom graphic, because incident markers are filtered by
		// the current layer.
		CurrentState.getInstance().setCurrentLayer(itemPosition);
		updateFeatures(UPDATE_BLOCKS | UPDATE_POINTS | UPDATE_PATH);
	    if (m_mapView != null) {
	    	if (CurrentState.getInstance().getCurrentLayer() == 0 || CurrentState.getInstance().getCurrentLayer() == 5) {
	    		m_layerCustomCameras.setVisible(true);
	    	} else {
	    		m_layerCustomCameras.setVisible(false);
	    	}
	    }
	    invalidateOptionsMenu();
	    // The up arrow appears on every layer except the map layer, and onOptionsItemSelected
	    // handles it.
	    getActionBar().setDisplayHomeAsUpEnabled(itemPosition != 0);
        return true;
	}

	/**
	 * Compares camera markers with CameraList by camera name: markers missing from the list are
	 * removed, list entries without a marker are added; for markers X and Y and server cameras Y
	 * and Z, X is removed, Y is left and Z is added.
	 */
	private void updateCameras() {
		if (m_mapView == null || m_layerCustomCameras == null || !m_layerCustomCameras.isInitialized()) {
			return;
		}
		int []ids =  m_layerCustomCameras.getGraphicIDs();
		List<String> cameras = new ArrayList<String>();
		// A copy, so removing matched cameras while comparing leaves CameraList itself unchanged;
		// whatever stays in the copy has no marker yet.
		List<CameraList.Camera> serverCameras = new ArrayList<CameraList.Camera>(CameraList.getInstance().getList());

		if (ids != null && ids.length > 0) {
    		for (int i = 0; i < ids.length; i++) {
    			Graphic g = m_layerCustomCameras.getGraphic(ids[i]);
    			if (g != null) {
    				cameras.add((String)g.getAttributeValue("object"));
    			}
    		}
    	}
		// find if camera is still active
		for (int i = 0; i < cameras.size(); i++) {
			boolean found = false;
			for (int j = 0; j < serverCameras.size(); j++) {
				if (serverCameras.get(j).isSame(cameras.get(i))) {
					serverCameras.remove(j);
					found = true;	
					break;
				}
			}
			if (!found) {
				// delete camera
				m_layerCustomCameras.removeGraphic(ids[i]);
			}
		}
		// add new cameras
		for (int i = 0; i < serverCameras.size(); i++) {
			addMapFeature(m_layerCustomCameras, 
					R.drawable.pin_map_camera, 
					POINT_MARKER_OFFSET, 
					serverCameras.get(i).getPosition(),
					0,
					serverCameras.get(i).getName());
		}
	}
	
	/**
	 * Removes graphics of the kinds named in updateFlags and adds them again from RoadBlockList
	 * and the current route; it returns without effect until the custom layer is initialized.
	 */
	private void updateFeatures(int updateFlags) {
	    if (m_mapView == null || m_layerCustom == null || !m_layerCustom.isInitialized()) {
	    	return;
	    }
	    // remove graphics of the requested kinds
	    int[] ids =  m_layerCustom.getGraphicIDs();
	    if (ids != null && ids.length > 0) {
    		for (int i = 0; i < ids.length; i++) {
    			Graphic g = m_layerCustom.getGraphic(ids[i]);
    			if (g != null) {
    				Integer type = (Integer)g.getAttributeValue("type");
    				// Incident markers (type 0), route pins (types 1-3) and the path (type 4) are
    				// each removed only when their flag is set, so other kinds stay on the map.
    				if (type == 0 && (updateFlags & UPDATE_BLOCKS) != 0) {
    					// remove blocks
    					m_layerCustom.removeGraphic(ids[i]);
    				}
    				if (type == 4 && (updateFlags & UPDATE_PATH) != 0) {
    					// remove path
    					m_layerCustom.removeGraphic(ids[i]);
    				}
    				if (type > 0 && type < 4 && (updateFlags & UPDATE_POINTS) != 0) {
    					// remove points
    					m_layerCustom.removeGraphic(ids[i]);
    				}
    			}
    		}
	    }
    	if ((updateFlags & UPDATE_BLOCKS) != 0) {
		    // add current events
		    RoadBlockList list = RoadBlockList.getInstance();
		    for (int i = 0; i < list.size(); i++) {
		    	RoadBlockList.RoadBlock roadFeature = list.get(i);
		    	// Layer 0 shows every incident; any other layer shows only incidents whose type
		    	// equals the layer index, such as layer 2 showing type 2 only.
		    	if (CurrentState.getInstance().getCurrentLayer() == 0 || CurrentState.getInstance().getCurrentLayer() == roadFeature.getType()) {
			    	addMapFeature(
			    			m_layerCustom,
			    			roadFeature.getTypeIconResId(),
			    			POINT_MARKER_OFFSET,
			    			roadFeature.getPosition(),
			    			0,
			    			i);
		    	}
		    }
    	}
	    // add route
    	Route route = CurrentState.getInstance().getRoute();
    	// Pins are added only for the route points that exist, so a route with only A gets a
    	// single pin.
    	if ((updateFlags & UPDATE_POINTS) != 0) {
		    Route.RoutePoint point = route.getPoint(Route.START_POINT);
		    if (point != null) {
			    // add A point
		    	addMapFeature(R.drawable.pin_map_a, POINT_MARKER_OFFSET, point.getMapPos(), 1);
		    }
		    point = route.getPoint(Route.MIDDLE_POINT);
		    if (point != null) {
			    // add B point
		    	addMapFeature(R.drawable.pin_map_b, POINT_MARKER_OFFSET, point.getMapPos(), 2);
		    }
		    point = route.getPoint(Route.END_POINT);
		    if (point != null) {
			    // add C point
		    	addMapFeature(R.drawable.pin_map_c, POINT_MARKER_OFFSET, point.getMapPos(), 3);
		    }
    	}
	    // The line is rebuilt from route.getPath() each time the path flag is set.
	    if ((updateFlags & UPDATE_PATH) != 0) {
			HashMap<String, Object> attributes = new HashMap<String, Object>();
		    attributes.put("type", 4);
		    // semi-transparent blue line
		    m_layerCustom.addGraphic(new Graphic(route.getPath(), new SimpleLineSymbol(0x800000FF, 5), attributes, null));
	    }
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_SELECT_FEATURE) {
	        if (resultCode == RESULT_OK) {
		        RoadBlockList.RoadBlock feature = CurrentState.getInstance().getCurrentFeature();
                // Zooms to a 1500 by 1500 box around the incident chosen in FeatureActivity.
                Envelope zoomExtent = new Envelope(feature.getPosition(), 1500, 1500);
                m_mapView.setExtent(zoomExtent);
	        }
		} else if (requestCode == REQUEST_SELECT_CAMERA) {
	        if (resultCode == RESULT_OK) {
		        CameraList.Camera camera = CurrentState.getInstance().getCurrentCamera();
                Envelope zoomExtent = new Envelope(camera.getPosition(), 1500, 1500);
                m_mapView.setExtent(zoomExtent);
	        }
		} else if (requestCode == REQUEST_SELECT_ROUTE_FEATURE) {
	        if (resultCode == RESULT_OK) {
			    // zoom in to start point of this turn
		        Route.RouteFeature feature = CurrentState.getInstance().getCurrentRouteFeature();
		        // Turns are zoomed wider than single places, 2500 by 2500, and the turn pin is
		        // moved to the turn's first point.
		        if (feature != null) {
			        if (feature.getPoints() != null && feature.getPoints().size() > 0) {
			            Envelope zoomExtent = new Envelope(feature.getPoints().get(0), 2500, 2500);
		                m_mapView.setExtent(zoomExtent);
		                setOrUpdateTurnLocation(feature);
			        }
		        }
	        }
		} else if (requestCode == REQUEST_SELECT_ROUTE) {
	        if (resultCode == RESULT_OK) {
		        // copy selected route into current route
			    try {
					// The picked route is copied by index into the current route and routed again;
					// any exception during lookup or copy is swallowed and routing is skipped.
					Route route = CurrentState.getInstance().getRouteList().getRoutes().get(CurrentState.getInstance().getCurrentRoutePosition());
					CurrentState.getInstance().getRoute().cloneFrom(route);
				    startRouting();
				} catch (Exception e) {
					// ignore
				}
	        }
	    } else if (requestCode == REQUEST_ROUTE) {
	        if (resultCode == RESULT_OK) {
	        	// Null data means RouteActivity already produced a route, so only the pins and
	        	// line are redrawn and fitted; data carrying "point" means the user is to pick
	        	// that point on the map.
	        	if (data == null) {
	        	    // compute route
	        		m_pointSelectionMode = false;
		        	// fit to route
					Route route = CurrentState.getInstance().getRoute();
					if (route != null) {
						updateFeatures(UPDATE_POINTS | UPDATE_PATH);
						m_mapView.setExtent(route.getEnvelope());
					}
	        	} else {
	        		// select route point
	        		m_pointSelectionMode = true;
	        		m_selectInto = data.getIntExtra("point", 0);
	        	}
	        }
	    }
	}
	
	/**
	 * Adds a point to the route and its marker. Returns true when routing should start, which is
	 * after B or C is added. RESET means the route started over with only A, so the old markers
	 * and path are cleared.
	 */
	private boolean addRoutePoint(Point point, String address) {
		// The index returned by addPoint says which slot took the point and chooses the pin to
		// draw; a null address, as from a long press, is replaced by the slot's default label.
		Route route = CurrentState.getInstance().getRoute();
		boolean needRouting = false;
		int index = route.addPoint(address, point);
		switch (index) {
		case Route.START_POINT:
			if (address == null) {
				route.getPoint(index).setAddress(getResources().getString(R.string.text_a_location));
			}
	    	addMapFeature(R.drawable.pin_map_a, POINT_MARKER_OFFSET, point, 1);
			break;
		case Route.MIDDLE_POINT:
			if (address == null) {
				route.getPoint(index).setAddress(getResources().getString(R.string.text_b_location));
			}
	    	addMapFeature(R.drawable.pin_map_b, POINT_MARKER_OFFSET, point, 2);
	    	needRouting = true;
			break;
		case Route.END_POINT:
			if (address == null) {
				route.getPoint(index).setAddress(getResources().getString(R.string.text_c_location));
			}
	    	addMapFeature(R.drawable.pin_map_c, POINT_MARKER_OFFSET, point, 3);
	    	needRouting = true;
			break;
		case Route.RESET: // drop all, replace 1st to new
			if (address == null) {
				route.getPoint(Route.START_POINT).setAddress(getResources().getString(R.string.text_a_location));
			}
			// clear map points
			updateFeatures(UPDATE_POINTS | UPDATE_PATH);
			break;
		}
		// Copies the address and position of every existing route point into CurrentState's
		// routing address slots 0-2, skipping slots with no point.
		for (int i = 0; i < 3; i++) {
			Route.RoutePoint pointR = route.getPoint(i);
			if (pointR != null) {
				CurrentState.getInstance().setRoutingAddress(i, new Address(pointR.getAddress(), pointR.getMapPos()));
			}
		}
		return needRouting;
	}

	/**
	 * Starts the routing task behind a progress dialog. The result arrives in onTaskResult, case
	 * TASK_ROUTE.
	 */
	private void startRouting() {
		// The dialog is kept in m_dialogProgress, so the TASK_ROUTE result dismisses it on either
		// success or failure.
		m_dialogProgress = new ProgressDialog(R.string.progress_routing);
		m_dialogProgress.show(getFragmentManager(), "dialogProgress");
		Values vals = new Values();
		vals.put("route", -2);
		// task 3: routing
		TaskManager.startTask(TaskManager.TASK_ROUTE, vals, this);
    }
	
	/**
	 * Inner listener reading and writing the activity's marker, callout and drag fields; route
	 * editing happens only on layer 0.
	 */
	private class MyMapOnTouchListener extends  MapOnTouchListener {
		
	    public MyMapOnTouchListener(Context context, MapView view) {
	      super(context, view);
	    }

	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
	    	// Lifting the finger after a pin drag reroutes if the route is routable; the drag id
	    	// is cleared on every lift, dragged or not.
	    	if (CurrentState.getInstance().getCurrentLayer() == 0) {
	    	      if (event.getAction() == MotionEvent.ACTION_UP) {
	    	    	  if (m_movingFeatureId != -1) {
	    	    		  Route route = CurrentState.getInstance().getRoute();
	    	    		  if (route.isRoutable()) {
		    	    		  startRouting();
	    	    		  }
	    	    	  }
	    	    	  m_movingFeatureId = -1;
	    	      }
	    	}
	    	return super.onTouch(v, event);
	    }
	    
	    @Override
	    public boolean onSingleTap(MotionEvent event) {
	    	// In point selection mode taps go straight to default map handling, so incident and
	    	// camera callouts stay closed.
	    	if (m_pointSelectionMode) {
	    		return super.onSingleTap(event);
	    	}
	    	// hide callout
	    	if (m_callout != null && m_callout.isShowing()) {
	    		m_callout.hide();
	    		m_callout = null;
	    	}
	    	// check if road block is selected or not
	    	int[] ids =  m_layerCustom.getGraphicIDs(event.getX(), event.getY(), 40);
	    	if (ids != null && ids.length > 0) {
	    		// only road blocks are of interest here
	    		for (int i = 0; i < ids.length; i++) {
	    			Integer type = (Integer)m_layerCustom.getGraphic(ids[i]).getAttributeValue("type");
	    			if (type != null) {
		    			if (type == 0) {
		    				// hide callout
		    				if (m_callout != null && m_callout.isShowing()) {
		    					m_callout.hide();
		    					m_callout = null;
		    				}
		    				// show info window
	    					Integer object = (Integer)m_layerCustom.getGraphic(ids[i]).getAttributeValue("object");
	    					RoadBlockList list = RoadBlockList.getInstance();
	    					// The stored index is checked against the current list size before
	    					// use, since the list can change after the marker was drawn.
	    					if (object.intValue() < list.size()) {
		    					RoadBlockList.RoadBlock block = list.get(object);
		    					if (block != null) {
			    					m_callout = m_mapView.getCallout();
			    					m_callout.setStyle(R.xml.callout);
			    					m_callout.setContent(loadView(block));
			    					m_callout.setMaxWidth(1280);
			    					m_callout.setMaxHeight(1280);
			    					m_callout.show(block.getPosition());
			    					return true;
		    					}
	    					}
		    			}
	    			}
	    		}
	    	}

	    	// check if camera is selected or not
	    	int[] idsCameras =  m_layerCustomCameras.getGraphicIDs(event.getX(), event.getY(), 40);
	    	if (idsCameras != null && idsCameras.length > 0) {
	    		for (int i = 0; i < idsCameras.length; i++) {
    				String object = (String)m_layerCustomCameras.getGraphic(idsCameras[i]).getAttributeValue("object");
    				if (object == null) {
    					continue;
    				}
					List<CameraList.Camera> serverCameras = new ArrayList<CameraList.Camera>(CameraList.getInstance().getList());
					for (int j = 0; j < serverCameras.size(); j++) {
						if (serverCameras.get(j).isSame(object)) {
							// j is still the camera's position in CameraList's list order, because
							// the copy is changed only after the match, and it is passed to
							// CameraActivity as "pos".
							serverCameras.remove(j);

							Intent intent = new Intent(SviesoforaiActivity.this, CameraActivity.class);
							intent.putExtra("pos", j);
							intent.putExtra("route", false); // marker
							startActivity(intent);
							
							return true;
						}					
					}	    			
	    		}
	    	}
	    	return super.onSingleTap(event);
	    }
	    
	    @Override
	    public void onLongPress(MotionEvent event) {
	    	// Long presses act only on the map layer: outside selection mode they grab a route pin
	    	// or add a route point, and in selection mode they show a callout for the pressed
	    	// spot.
	    	if (CurrentState.getInstance().getCurrentLayer() == 0) {
		    	if (!m_pointSelectionMode) {
			    	// hide callout
			    	if (m_callout != null && m_callout.isShowing()) {
			    		m_callout.hide();
			    		m_callout = null;
			    	}
			    	// check if route point is selected or not
			    	int[] ids =  m_layerCustom.getGraphicIDs(event.getX(), event.getY(), 40);
			    	// A press within 40 pixels of a route pin (type 1-3) starts a drag of that
			    	// pin, confirmed by a 150 ms vibration, and no new point is added.
			    	if (ids != null && ids.length > 0) {
			    		// take the first route point
			    		for (int i = 0; i < ids.length; i++) {
			    			Integer type = (Integer)m_layerCustom.getGraphic(ids[i]).getAttributeValue("type");
			    			if (type != null && type > 0 && type < 4) {
			    				// can move to new location
			    				m_movingFeatureId = ids[i];
			    				// Pin type 1 (A) maps to route point 0, type 2 (B) to 1, and type
			    				// 3 (C) to 2.
			    				m_movingPoint = type - 1;
			    				// vibrate
							    Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
							    vibrator.vibrate(150);
			    				return;
			    			}
			    		}
			    	}
			    	// No pin was hit, so the screen point becomes a route point; routing starts
			    	// once B or C exists.
			    	if (addRoutePoint(m_mapView.toMapPoint(new Point(event.getX(), event.getY())), null)) {
				    	startRouting();
			    	}
	    		} else {
	    			if (m_mapInitialized) {
	    				// In selection mode the spot is offered through a callout, and its add
	    				// button sends it back to RouteActivity.
	    				final Address address = new Address(getResources().getString(R.string.text_point_on_map), m_mapView.toMapPoint(new Point(event.getX(), event.getY())));
		   		        m_callout = m_mapView.getCallout();
		   		        m_callout.setStyle(R.xml.callout);
		   		        m_callout.setContent(loadView(address));
		   		        m_callout.setMaxWidth(1280);
		   		        m_callout.show(address.getPosition());
	    			}
	    		}
	    	}
	        super.onLongPress(event);
	    }
	    
	    @Override
	    public boolean onDragPointerMove (MotionEvent from, MotionEvent to) {
	    	// While a pin is dragged the route model and the pin follow the finger, and the event
	    	// is consumed so the map does not pan; the path is recomputed only after the finger
	    	// lifts.
	    	if (CurrentState.getInstance().getCurrentLayer() == 0 && m_movingFeatureId != -1) {
	    		// we can move point
	    		Route route = CurrentState.getInstance().getRoute();
	    		route.setPointPos(m_movingPoint, m_mapView.toMapPoint(new Point(to.getX(), to.getY())));
	    		m_layerCustom.updateGraphic(m_movingFeatureId, m_mapView.toMapPoint(new Point(to.getX(), to.getY())));
	    		return true;
	    	}
	    	return super.onDragPointerMove(from, to);
	    }

	}

	@Override
	public void onTaskResult(Values result) {
		// Every task result carries its task id under "task" and is routed to one case here.
		int task = result.getInt("task");
		switch (task) {
		case TaskManager.TASK_ROUTE:
			{
			    // routing finished
				if (m_dialogProgress != null) {
					m_dialogProgress.dismiss();
					m_dialogProgress = null;
				}
				m_pointSelectionMode = false;

				boolean success = result.getBoolean("result");
				Route route = CurrentState.getInstance().getRoute();
			    if (success) {
			    	// add route on map
			    	updateFeatures(UPDATE_POINTS | UPDATE_PATH);
			    	// fit to view
			    	m_mapView.setExtent(route.getEnvelope());
				    // A new route makes the old turn pin meaningless, so it is removed and the
				    // current route feature is cleared.
				    if (m_layerCustomTop != null && m_turnId != -1) {
				    	m_layerCustomTop.removeGraphic(m_turnId);
					    m_turnId = -1;
					    CurrentState.getInstance().setCurrentRouteFeature(null);
				    }
			    } else {
					// The error text comes from the route before it is reset; reset then empties
					// the route and the redraw removes its pins and line.
					String error = route.getError(SviesoforaiActivity.this);
					ErrorDialog dialog = ErrorDialog.newInstance(error);
					dialog.show(getFragmentManager(), "dialogError");
			    	CurrentState.getInstance().getRoute().reset();
					updateFeatures(UPDATE_POINTS | UPDATE_PATH);
			    }
			}
			break;
		case TaskManager.TASK_ADDRESS_SEARCH:
			{
			    // display address
				Address address = (Address)result.get("address");
				// A null address means nothing was found, and the map is left unchanged.
				if (address != null) {
	                Envelope zoomExtent = new Envelope(address.getPosition(), 1500, 1500);
	                m_mapView.setExtent(zoomExtent);
	            	// no current route
	            	CurrentState.getInstance().setCurrentRouteFeature(null);
	        	    // Pins the found place and opens its callout, from which it can be added to
	        	    // the route.
	        	    setOrUpdateSearchLocation(address.getPosition());
					if (m_mapInitialized) {
	   		    	     m_callout = m_mapView.getCallout();
	   		    	     m_callout.setStyle(R.xml.callout);
	   		    	     m_callout.setContent(loadView(address));
	   		    	     m_callout.setMaxWidth(1280);
	   		    	     m_callout.show(address.getPosition());
					}
			    }
			}
			break;
		case TaskManager.TASK_INCIDENT_LIST_LOAD:
			{
			    // update road features
				boolean background = result.getBoolean("background");
				JSONObject feed = (JSONObject)result.get("features");
				JSONObject cams = (JSONObject)result.get("cameras");
			    if (feed != null) {
					JSONArray list;
					// JSON errors in either part are swallowed, and the markers are then redrawn
					// from whatever the lists hold.
					try {
						list = feed.getJSONArray("features");
		    		    Log.i("Sviesoforai", "Found " + list.length() + " features (blocks, incedents and etc.)");
		    		    RoadBlockList.getInstance().addFromJson(list);
					} catch (Exception e) {
						// ignore this exception
					}
			    }
			    if (cams != null) {
					JSONArray list;
					try {
						list = cams.getJSONArray("features");
		    		    Log.i("Sviesoforai", "Found " + list.length() + " cameras.");
		    		    CameraList.getInstance().addFromJson(list);
					} catch (Exception e) {
						// ignore this exception
					}
			    }
		    	// Only the foreground startup load owns the progress dialog, so background
		    	// refreshes leave it alone.
		    	if (!background) {
		    		if (m_dialogProgress != null) {
						m_dialogProgress.dismiss();
						m_dialogProgress = null;
		    		}
		    	}
		    	// update features
			    updateFeatures(UPDATE_BLOCKS);
			    // update cameras
		    	updateCameras();
		    	// The GPS prompt appears only after the startup load, not on every 30 second
		    	// refresh.
		    	if (!background) {
		    		LocationManager manager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		    		boolean enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		    		if (!enabled) {
		    			// ask to enable GPS
		    			NoGpsDialog dlg = new NoGpsDialog();
		    			dlg.setNoGpsDialogListener(this);
		    			dlg.show(getFragmentManager(), "dialogGps");
		    		}
		    	}
			}
			break;
		case TaskManager.TASK_GPS_LOCATION:
			{
				// The converted position is stored even before the map is ready, so the
				// INITIALIZED handler can place the marker later.
				Point position = (Point)result.get("position");
				if (position != null) {
					// update position
					if (m_mapInitialized) {
						if (m_centerMapOnMyLocation) {
							// fit to screen
							 Envelope zoomExtent = new Envelope(position, 2000, 2000);
							 m_mapView.setExtent(zoomExtent);
						     m_centerMapOnMyLocation = false;
						}
						setOrUpdateMyLocation(position);
					}
					CurrentState.getInstance().setMyLocation(position);
				}
			}
			break;
		}
	}

	/**
	 * Builds the callout for a place; its add button either adds the place to the route or, in
	 * point selection mode, returns it to RouteActivity.
	 */
	private View loadView(final Address address) {
		View layout = LayoutInflater.from(this).inflate(R.layout.callout, null);

		TextView text = (TextView) layout.findViewById(R.id.calloutAddress);
	    text.setText(address.getAddress());
		text = (TextView) layout.findViewById(R.id.calloutInfo);
	    // The second line of this callout is always the fixed city text, not taken from the
	    // address.
	    text.setText("Vilnius");
	    ImageButton btn = (ImageButton)layout.findViewById(R.id.btnLocationAdd);
	    btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!m_pointSelectionMode) {
					// add point to route
					boolean routing = addRoutePoint(address.getPosition(), address.getAddress());
	    	    	if (m_callout != null && m_callout.isShowing()) {
	    	    		m_callout.hide();
	    	    		m_callout = null;
	    	    	}
	    			if (m_layerCustomTop != null && m_searchId != -1) {
	    				m_layerCustomTop.removeGraphic(m_searchId);
	    				m_searchId = -1;
	    			}
	    			// route only if A and B is provided
	    			if (routing) {
				    	startRouting();
	    			}
				} else {
					// return address to route activity
					CurrentState.getInstance().setRoutingAddress(m_selectInto, address);
					m_pointSelectionMode = false;
	    	    	if (m_callout != null && m_callout.isShowing()) {
	    	    		m_callout.hide();
	    	    		m_callout = null;
	    	    	}
                    Intent intent = new Intent(SviesoforaiActivity.this, RouteActivity.class);
                    startActivityForResult(intent, REQUEST_ROUTE);
				}
			}
		});
	    
	    return(layout);
	}
	
	@SuppressLint("SimpleDateFormat")
	private View loadView(final RoadBlockList.RoadBlock block) {
		// The layout with an image is used only when the image name is longer than 4 characters;
		// the same test decides later whether to load it.
		View layout = LayoutInflater.from(this).inflate((block.getImage() != null && block.getImage().length() > 4) ?
				R.layout.callout_block : R.layout.callout_block_noimage, null);

		TextView text = (TextView) layout.findViewById(R.id.calloutAddress);
	    text.setText(block.getDescription());
		text = (TextView) layout.findViewById(R.id.calloutInfo);
	    text.setText(block.getPlace());
		String from = "";
		String to = "";
		// Input times are US 12-hour with AM/PM, output times are 24-hour; both dates are parsed
		// before either is formatted, so if either parse fails both fields stay empty.
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa", Locale.US);
			SimpleDateFormat out = new SimpleDateFormat("yyyy.MM.dd HH:mm");
			Date dateF = sdf.parse(block.getFrom());
			Date dateT = sdf.parse(block.getTo());
			from = out.format(dateF);
			to = out.format(dateT);
		} catch (Exception e) { 
			// do nothing
		};
		// Each date is shown after a fixed label prefix, or the label alone when parsing failed.
		text = (TextView) layout.findViewById(R.id.calloutFrom);
	    text.setText("Nuo: " + from);
		text = (TextView) layout.findViewById(R.id.calloutTo);
	    text.setText("Iki: " + to);
	    if (block.getImage() != null && block.getImage().length() > 4) {
		    final ImageView image = (ImageView) layout.findViewById(R.id.calloutImage);
		    // Tapping the image opens it full screen in CameraActivity, passing the full scheme
		    // image URL as the "image" extra.
		    image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    Intent intent = new Intent(SviesoforaiActivity.this, CameraActivity.class);
				    intent.putExtra("image", "http://www.traffic-map.example/schemes/" + block.getImage());
				    startActivity(intent);
				}
			});
		    // load scheme image in background
		    AsyncTask<String, Void, Bitmap> loadTask = new AsyncTask<String, Void, Bitmap>() {
				 protected void onPreExecute() {
				 }

				 // download and decode image (no UI)
				 protected Bitmap doInBackground(String... params) {
				     Bitmap bm = null;
				     // try-with-resources closes the stream whether decoding succeeds or throws.
				     try (InputStream is = new URL(params[0]).openStream()) {
				         bm = BitmapFactory.decodeStream(is);
				     } catch (Exception e) {
				         Log.e("Error", e.getMessage());
				         e.printStackTrace();
				     }
				     return bm;
				 }

				 protected void onProgressUpdate(Void... values) {
				 }

				 // show downloaded image
				 protected void onPostExecute(Bitmap result) {
					 if (image != null) {
						 image.setImageBitmap(result);
					 }
				 }
			};

			loadTask.execute("http://www.traffic-map.example/schemes/" + block.getImage());
	    }
	    
	    return(layout);
	}
}
