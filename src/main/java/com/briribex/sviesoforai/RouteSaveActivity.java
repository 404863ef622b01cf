/*
 * Lets the user name the current route and store it. onCreate fills the edit box with the name of
 * the CurrentState route. The save item writes the typed name into that same route object and
 * hands it to the RouteList, which inserts a row and reloads. It then shows a toast and closes.
 */
package com.briribex.sviesoforai;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.briribex.sviesoforaiv1.R;

/**
 * Saves the current route under the name typed in; the name starts as the route's own.
 */
public class RouteSaveActivity extends Activity {
	private EditText m_editName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.routesave);
		ActionBar actionBar = getActionBar();
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
		actionBar.setDisplayHomeAsUpEnabled(true);
		m_editName = (EditText) findViewById(R.id.editName);
		m_editName.setText(CurrentState.getInstance().getRoute().getName());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1 is the id that onOptionsItemSelected checks for the save action.
		menu.add(0, 1, 1, R.string.ab_name_save_route)
			.setIcon(R.drawable.icon_ab_add)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 1) {
			Route route = CurrentState.getInstance().getRoute();
			// Set before saving so the stored row carries the typed name; an empty box is saved as
			// an empty name.
			route.setName(m_editName.getText().toString());
			CurrentState.getInstance().getRouteList().saveRoute(route);
			Toast.makeText(getApplicationContext(), R.string.route_save_toast, Toast.LENGTH_SHORT).show();
			finish();
			return true;
		} else if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
