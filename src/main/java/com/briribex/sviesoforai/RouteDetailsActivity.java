/*
 * Shows the shared Route as a list: a summary row, an optional traffic warning row, then the
 * route's turns. onCreate copies the Route's turns while dropping every stop except the last one,
 * and the nested adapter places that copy after one or two fixed rows depending on isInTraffic.
 * Turns and start or stop points use two different layouts, and recycled views are reused only
 * when their layout matches. Tapping a turn stores it as the current route feature and finishes
 * with RESULT_OK; the menu item opens CameraListActivity for the route.
 */
package com.briribex.sviesoforai;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briribex.sviesoforaiv1.R;

import java.util.ArrayList;

public class RouteDetailsActivity extends Activity {
	// Controls
	private ListView m_turnList;
	/**
	 * This is the nested ArrayAdapter class declared below, not the android.widget one.
	 */
	private ArrayAdapter m_adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.routedetails);
		// Customize activity bar
		ActionBar actionBar = getActionBar();
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
		actionBar.setSplitBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
		actionBar.setDisplayHomeAsUpEnabled(true);
		// Setup the turn list
		m_turnList = (ListView) findViewById(R.id.listView);
		m_adapter = new ArrayAdapter(this);
		m_turnList.setAdapter(m_adapter);
		m_turnList.setFastScrollEnabled(false);
		// Create the intersection list
		Route route = CurrentState.getInstance().getRoute();
		// Filter stops from the list
		ArrayList<Route.RouteFeature> turns = route.getTurns();
		ArrayList<Route.RouteFeature> turnsCopy = new ArrayList<Route.RouteFeature>();
		// Example: types Depart, Turn, Stop, Depart, Turn, Stop give five rows, because the Stop
		// at index 2 is dropped and the final Stop at index 5 is kept.
		for (int i = 0; i < turns.size(); ++i) {
			Route.RouteFeature turn = turns.get(i);
			// Add turn only if it is not a stop or if it is the last one
			if (!turn.getType().equals("esriDMTStop") || i == turns.size()-1)
				turnsCopy.add(turn);
		}
		m_adapter.setData(turnsCopy);
		// Add item click listener
		m_turnList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Current route
				Route route = CurrentState.getInstance().getRoute();
				// Ignore the summary header and the traffic warning
				if (position == 0 || (route.isInTraffic() && position == 1))
					return;
				// Return this item to the calling activity
				Route.RouteFeature feature = (Route.RouteFeature) m_turnList.getItemAtPosition(position);			
				CurrentState.getInstance().setCurrentRouteFeature(feature);
			    setResult(RESULT_OK);
			    finish();
			}
	    });
	}	
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 1, R.string.menu_cameras)
			.setIcon(R.drawable.icon_ab_camera)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		if (item.getItemId() == android.R.id.home) {
	    	finish();
		} else if (item.getItemId() == 1) {
			Intent intent = new Intent(this, CameraListActivity.class);
	        // The "route" extra set to true is the only data passed to the camera list.
	        intent.putExtra("route", true);
	        startActivity(intent);
		} else ret = super.onOptionsItemSelected(item);
		return ret;
	}

    private class ArrayAdapter extends BaseAdapter
    {
    	private Context m_context;
    	private ArrayList<Route.RouteFeature> m_list;

    	public ArrayAdapter(Context context) {
    		m_context = context;
    		m_list = new ArrayList<Route.RouteFeature>();
    	}
    	
    	public void setData(ArrayList<Route.RouteFeature> list) {
    		m_list = list;
    		notifyDataSetChanged();
    	}
    	
		@Override
		public int getCount() {
			Route route = CurrentState.getInstance().getRoute();
    		// One extra row for the summary and one more for the traffic warning; for example five
    		// turns while in traffic give seven rows.
    		return m_list.size() + (route.isInTraffic() ? 2 : 1);
		}

		@Override
		public Object getItem(int position) {
			Route route = CurrentState.getInstance().getRoute();
    		// The same offset as getCount; onItemClick returns early for the fixed rows, so only
    		// turn positions reach this method.
    		return m_list.get(position - (route.isInTraffic() ? 2 : 1));
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The summary and warning rows are always inflated fresh and ignore convertView.
			View v = null;
			// Get route
			Route route = CurrentState.getInstance().getRoute();
			// Route summary header
			if (position == 0) {
    			LayoutInflater vi = (LayoutInflater)m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.routedetails_header, null);
	     		// Update point names
	     		TextView from = (TextView) v.findViewById(R.id.from);
	     		from.setText(route.getPoint(Route.START_POINT).getAddress());
	     		TextView to = (TextView) v.findViewById(R.id.to);
	     		// With no end point the route has only two points, so the destination shown is the
	     		// middle point.
	     		if (route.getPoint(Route.END_POINT) == null)
	     			to.setText(route.getPoint(Route.MIDDLE_POINT).getAddress());
	     		else
	     			to.setText(route.getPoint(Route.END_POINT).getAddress());
	     		// Update distance and duration
	     		TextView distance = (TextView) v.findViewById(R.id.distance);
	     		// The length is shown with two decimals in km and the time rounded to whole
	     		// minutes.
	     		distance.setText(String.format("%.2f km", route.getLenght()));
	     		TextView duration = (TextView) v.findViewById(R.id.duration);
	     		duration.setText(String.format("%d min.", Math.round(route.getTime())));
			} else {
				int list_index = position;
				if (route.isInTraffic()) {
					// Traffic warning row
					if (position == 1) {
		    			LayoutInflater vi = (LayoutInflater)m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		                v = vi.inflate(R.layout.routedetails_warning, null);
		                return v;
					}
					list_index -= 2;
				} else
					list_index -= 1;
				// Get route turn
				Route.RouteFeature turn = m_list.get(list_index);
				// The first row, the last row and every Depart turn (the departure from the middle
				// point) use the point layout; all other turns use the turn layout.
				boolean start_stop_point = (list_index == 0) || (list_index == m_list.size()-1) || turn.getType().equals("esriDMTDepart");
				// Need to determine if we are reusing view correctly
				if (convertView != null) {
					// A recycled view is kept only if its id matches the layout this row needs;
					// any other id, including the header or warning rows, makes the row be
					// inflated again.
					boolean is_correct = convertView.getId() == R.id.turnItem || convertView.getId() == R.id.turnPoint;
					if (convertView.getId() == R.id.turnPoint && !start_stop_point) is_correct = false;
					if (convertView.getId() == R.id.turnItem && start_stop_point) is_correct = false;
					if (is_correct)
						v = convertView;
					else v = null;
				}
				if (v == null) {
	    			LayoutInflater vi = (LayoutInflater)m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    			if (start_stop_point)
	    				v = vi.inflate(R.layout.routedetails_point, null);
	    			else v = vi.inflate(R.layout.routedetails_item, null);
				}
    			// Get controls
    			TextView type = (TextView) v.findViewById(R.id.turnName);
    			if (!start_stop_point) {
                	TextView info = (TextView) v.findViewById(R.id.turnDesc);
                    TextView time = (TextView) v.findViewById(R.id.turnTime);
                    ImageView icon = (ImageView) v.findViewById(R.id.turnIcon);
             		// Update control
                    type.setText(TurnTypeList.getTurnName(turn.getType()));
                    info.setText(turn.getName());
                	// Distance is in km
                	double dTime = turn.getTime() * 60.0;
                	double dLenght = turn.getLenght() * 1000.0;
                	String strTime;
                	// Build time/distance part
                	if (dLenght < 1000.0)
                		strTime = RouteDetailsActivity.this.getResources().getString(R.string.route_details_distance_m, Math.round(dLenght));
                	else strTime = RouteDetailsActivity.this.getResources().getString(R.string.route_details_distance_km, dLenght/1000.0);
                	if (dTime < 60.0)
                		strTime += " - " + RouteDetailsActivity.this.getResources().getString(R.string.route_details_time_sec, Math.round(dTime));
                	else strTime += " - " + RouteDetailsActivity.this.getResources().getString(R.string.route_details_time_min,  Math.round(dTime/60.0));
                    time.setText(strTime);
                    // Store turn icon
                    icon.setImageResource(TurnTypeList.getTurnIcon(turn.getType()));
    			} else {
    				ImageView icon = (ImageView) v.findViewById(R.id.turnIcon);
    				// Icons follow the planning letters: A for the first row, C for the last row
    				// when an end point exists, otherwise B with the middle address, and B for a
    				// Depart in between.
    				if (list_index == 0) {
    					icon.setImageResource(R.drawable.icon_planning_a);
    					if (route.getPoint(Route.START_POINT) != null)
    						type.setText(route.getPoint(Route.START_POINT).getAddress());
    				} else if (list_index == m_list.size()-1) {
    					if (route.getPoint(Route.END_POINT) != null) {
	    					icon.setImageResource(R.drawable.icon_planning_c);
	    					type.setText(route.getPoint(Route.END_POINT).getAddress());
    					} else if (route.getPoint(Route.MIDDLE_POINT) != null) {
	    					icon.setImageResource(R.drawable.icon_planning_b);
	    					type.setText(route.getPoint(Route.MIDDLE_POINT).getAddress());
    					}
    				} else if (turn.getType().equals("esriDMTDepart")) {
    					icon.setImageResource(R.drawable.icon_planning_b);
    					if (route.getPoint(Route.MIDDLE_POINT) != null)
    							type.setText(route.getPoint(Route.MIDDLE_POINT).getAddress());
    				}
    			}
			}
			return v;
		}
    }
}
