/*
 * Lists cameras from the CameraList cache: all of them, or, when started with the "route" extra,
 * only those within 100 coordinate units of any point of the current route's turns. The
 * route-filtered result is also stored as the singleton's route list. CameraActivity, opened on a
 * click with the item's position and the same route flag, looks the camera up again by that index
 * in that list. The adapter only renders the prepared list, and the filtering happens once in
 * onCreate.
 */
package com.briribex.sviesoforai;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.esri.core.geometry.Point;
import com.briribex.sviesoforaiv1.R;

import java.util.ArrayList;

public class CameraListActivity extends Activity {
	
	private ListView m_cameraList;
	private ArrayAdapter m_adapter;
	private boolean m_routeList = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.features);
		
		ActionBar actionBar = getActionBar();
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
		actionBar.setSplitBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.layer_name_cameras);
		
		m_cameraList = (ListView) findViewById(R.id.featureList);
		m_adapter = new ArrayAdapter(this);
		m_cameraList.setAdapter(m_adapter);
		m_cameraList.setFastScrollEnabled(false);
		
		ArrayList<CameraList.Camera> wantedList = new ArrayList<CameraList.Camera>();
		CameraList cameras = CameraList.getInstance();
		
		/* check if from route list */
		Intent i = getIntent();
		m_routeList = i.getBooleanExtra("route", false);
		
		/* current route list */
		Route route = CurrentState.getInstance().getRoute();
		ArrayList<Route.RouteFeature> routePoints = (route != null) ? route.getTurns() : null;
		
		for (int j = 0; j < cameras.size(); j++) { // loop all cameras
			// If the route flag is set but there are no route points, the else branch lists every
			// camera, and that full list is then stored as the route list below.
			if (m_routeList && routePoints != null) { // make sense to search only when route polyline exists and is non-null
				boolean found = false;
				CameraList.Camera camera = cameras.get(j); // get camera from the main cache
				for (int t = 0; t < routePoints.size(); t++) { // check if route passes near a camera
					ArrayList<Point> points = routePoints.get(t).getPoints();
					for (int k = 0; k < points.size(); k++) {
						// distance check
						double dx = camera.getPosition().getX() - points.get(k).getX();
						double dy = camera.getPosition().getY() - points.get(k).getY();
						double d = dx*dx + dy*dy; // squared
						// Squared distance is compared with 10000, a radius of 100 in the points'
						// units, with no square root needed; e.g. dx = 60, dy = 70 gives 3600 +
						// 4900 = 8500, so that camera is kept.
						if (d < 10000) {
							Log.i("Cameras", "Distance " + d);
							wantedList.add(camera); // add camera to list near route
							found = true;
							// This break and the found check below stop at the first close point,
							// so a camera is added once even if many route points are near it.
							break;
						}
					}
					if (found)
						break;
				}
			}
			else {
				// add all cameras
				CameraList.Camera camera = cameras.get(j); // get camera from the main cache
				wantedList.add(camera);
			}
		}
		
		// Stored so the gallery can index the same filtered list by the clicked position.
		if (m_routeList)
			CameraList.getInstance().setRouteList(wantedList);
		
		m_adapter.setData(wantedList);
		
		// click on camera in the list
		m_cameraList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked camera is saved as the current camera; RESULT_OK is set, but this
				// activity stays open under the gallery.
				CameraList.Camera camera = (CameraList.Camera)m_cameraList.getItemAtPosition(position);
				CurrentState.getInstance().setCurrentCamera(camera);
				setResult(RESULT_OK);
				// open camera gallery view
				Intent i = new Intent(CameraListActivity.this, CameraActivity.class);
				// The position indexes wantedList, which matches the route list or, without the
				// flag, the full cache list in the same order.
				i.putExtra("pos", position);
				i.putExtra("route", m_routeList);
				CameraListActivity.this.startActivity(i);
			}
		});
		
	}
	
	/**
	 * The camera list adapter
	 *
	 */
	private class ArrayAdapter extends BaseAdapter {
		
		private Context m_context;
		private ArrayList<CameraList.Camera> m_list;

		public ArrayAdapter(Context c) {
			m_context = c;
			m_list = new ArrayList<CameraList.Camera>();
		}

		/**
		 * Takes the given list as is and tells the ListView to redraw.
		 */
		public void setData(ArrayList<CameraList.Camera> list) {
			m_list = list;
			notifyDataSetChanged(); // invalidate the list
		}

		@Override
		public int getCount() {
			return m_list.size();
		}

		@Override
		public Object getItem(int pos) {
			return m_list.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			View v = view;
			
			// A recycled row is reused when the ListView offers one; only new rows are inflated.
			if (v == null) { // reuse existing views
				LayoutInflater vi = (LayoutInflater)m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.feature_item, null);
			}
			
			CameraList.Camera item = m_list.get(position);
			
			TextView text = (TextView)v.findViewById(R.id.featureNumber);
			// Rows are numbered from 1 for display, while positions start at 0.
			text.setText(String.valueOf(position + 1));

			text = (TextView)v.findViewById(R.id.featureType);
			text.setText(item.getName());
			
			text = (TextView)v.findViewById(R.id.featureDesc);
			text.setText(item.getDescription());
			
			return v;
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean result = false;
		switch (item.getItemId()) {
		// The Up button finishes this list without changing the result.
		case android.R.id.home:
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}
}
