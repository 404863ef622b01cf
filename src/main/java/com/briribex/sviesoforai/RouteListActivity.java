/*
 * Shows the saved routes in a list and reports the tapped one back to the activity that started
 * it. The adapter reads the RouteList's live list and numbers the rows from 1 in that list's
 * order. A tap stores the zero-based position in CurrentState, sets RESULT_OK and closes, so the
 * caller looks the route up by that position.
 */
package com.briribex.sviesoforai;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.briribex.sviesoforaiv1.R;

import java.util.List;

/**
 * Lists the saved routes. A tap returns the route's position through CurrentState.
 */
public class RouteListActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.routelist);
		ActionBar actionBar = getActionBar();
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
		actionBar.setDisplayHomeAsUpEnabled(true);

		// This is the same list object that RouteList.loadRoutes refills, so a position here is an
		// index into getRoutes().
		final List<Route> routes = CurrentState.getInstance().getRouteList().getRoutes();
		ListView list = (ListView) findViewById(R.id.listView);
		list.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return routes.size();
			}

			@Override
			public Object getItem(int position) {
				return routes.get(position);
			}

			@Override
			public long getItemId(int position) {
				// The position serves as the id, matching what the click handler stores.
				return position;
			}

			@Override
			public View getView(int position, View view, ViewGroup parent) {
				// Reuses the recycled row when the list offers one, and inflates a new row only
				// otherwise.
				View v = view != null ? view : LayoutInflater.from(RouteListActivity.this).inflate(R.layout.routelist_item, null);
				Route route = routes.get(position);
				((TextView) v.findViewById(R.id.routeNumber)).setText(String.valueOf(position + 1));
				((TextView) v.findViewById(R.id.routeName)).setText(route.getName());
				// A route with point C goes to C through B.
				String desc = route.getPoint(Route.END_POINT) != null
					? getString(R.string.route_list_info_via, route.getLenght(), Math.round(route.getTime()),
							route.getPoint(Route.MIDDLE_POINT).getAddress())
					: getString(R.string.route_list_info, route.getLenght(), Math.round(route.getTime()));
				((TextView) v.findViewById(R.id.routeDesc)).setText(desc);
				return v;
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stored zero-based, while the row shows position + 1: the third row reads 3 and
				// stores 2.
				CurrentState.getInstance().setCurrentRoutePosition(position);
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow closes without calling setResult, so the caller gets RESULT_CANCELED.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
