/*
 * Robolectric tests cover saving a planned route, listing saved routes after the app starts again,
 * and turning location fixes into the my-location marker and route points. Starting LogoActivity
 * again resets the current route, so routing the saved entry afterwards shows the route was read
 * back from storage. Location fixes are fed through the shadow LocationManager, and the rules of
 * Utils.isBetterLocation are checked case by case.
 */
package com.briribex.sviesoforai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.briribex.sviesoforaiv1.R;
import com.esri.android.map.MapView;
import com.esri.core.geometry.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** J12 save a route, J13 saved routes, J14 my location. */
@RunWith(RobolectricTestRunner.class)
public class SavedRoutesTest extends AppTestBase {

	@Test
	public void savedRouteIsListedAfterARestartAndRoutesAgain() {
		Robolectric.setupActivity(LogoActivity.class);
		SviesoforaiActivity map = MapTest.loadedMap();
		// Save (item 3) refuses an unrouted route and the list (item 4) refuses when nothing is
		// saved; each answers with a toast and opens no screen.
		map.onOptionsItemSelected(new RoboMenuItem(3));
		assertEquals(map.getString(R.string.route_save_not_routed_toast), ShadowToast.getTextOfLatestToast());
		map.onOptionsItemSelected(new RoboMenuItem(4));
		assertEquals(map.getString(R.string.route_list_empty_toast), ShadowToast.getTextOfLatestToast());

		RouteTest.planOnRouteScreen(map, "Gedimino pr. 1", "Konstitucijos pr. 3");
		map.onOptionsItemSelected(new RoboMenuItem(3));
		RouteSaveActivity save = Robolectric.buildActivity(RouteSaveActivity.class, shadowOf(map).getNextStartedActivity()).setup().get();
		TextView name = (TextView) save.findViewById(R.id.editName);
		// The save screen proposes a name from the two addresses; the test replaces it with one
		// holding non-ASCII letters, which must come back unchanged after the restart.
		assertEquals("Gedimino pr. 1 - Konstitucijos pr. 3", name.getText().toString());
		name.setText("Į darbą");
		// Menu item 1 on the save screen stores the route, shows the toast and finishes.
		save.onOptionsItemSelected(new RoboMenuItem(1));
		assertEquals(map.getString(R.string.route_save_toast), ShadowToast.getTextOfLatestToast());
		assertTrue(save.isFinishing());

		// a new start loads the saved routes from the database
		Robolectric.setupActivity(LogoActivity.class);
		// After the restart nothing is routed, so the route that follows can only come from the
		// saved list.
		assertFalse(CurrentState.getInstance().getRoute().isRouted());
		map = MapTest.loadedMap();
		map.onOptionsItemSelected(new RoboMenuItem(4));
		Intent intent = shadowOf(map).getNextStartedActivity();
		RouteListActivity routes = Robolectric.buildActivity(RouteListActivity.class, intent).setup().get();
		ListView list = (ListView) routes.findViewById(R.id.listView);
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals("Į darbą", ((TextView) row.findViewById(R.id.routeName)).getText().toString());
		// The saved row keeps length and duration, "0.92 km, 2 min.", as the details header shows
		// them.
		assertEquals("0.92 km, 2 min.", ((TextView) row.findViewById(R.id.routeDesc)).getText().toString());
		shadowOf(list).performItemClick(0);
		shadowOf(map).receiveResult(intent, shadowOf(routes).getResultCode(), null);
		RouteTest.waitForRouting(map);
		Route route = CurrentState.getInstance().getRoute();
		assertTrue(route.isRouted());
		assertEquals("Gedimino pr. 1", route.getPoint(0).getAddress());
		// More than two vertices shows that a route was computed again, not just a line between A
		// and B.
		assertTrue(RouteTest.path(MapTest.mapView(map)).getPointCount() > 2);
	}

	/**
	 * Builds a fix from the provider, WGS84 latitude and longitude, accuracy in metres and time in
	 * milliseconds; no other fields are set.
	 */
	static Location fix(String provider, double lat, double lon, float accuracy, long time) {
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setAccuracy(accuracy);
		location.setTime(time);
		return location;
	}

	@Test
	public void locationFixesBecomeTheMyLocationMarker() {
		SviesoforaiActivity map = MapTest.loadedMap();
		MapView mapView = MapTest.mapView(map);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		long now = System.currentTimeMillis();
		// A GPS fix in degrees becomes my-location in map coordinates, centres the map on it and
		// draws one marker in group 5.
		shadowOf(lm).simulateLocation(fix(LocationManager.GPS_PROVIDER, 54.6858, 25.2877, 5, now));
		waitFor(() -> CurrentState.getInstance().getMyLocation() != null);
		Point first = CurrentState.getInstance().getMyLocation();
		// LKS94 metres in the city centre
		assertEquals(583029, first.getX(), 50);
		assertEquals(6061802, first.getY(), 50);
		assertEquals(first.getX(), mapView.getExtent().getCenterX(), 0.01);
		assertEquals(1, graphics(mapView, 5).size());

		// a worse fix keeps the better one
		CurrentState.getInstance().setMyLocation(null);
		// A network fix from the same moment with accuracy 900 against 5 loses, so my-location is
		// set back to the first point.
		shadowOf(lm).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 54.70, 25.30, 900, now));
		waitFor(() -> CurrentState.getInstance().getMyLocation() != null);
		assertEquals(first.getX(), CurrentState.getInstance().getMyLocation().getX(), 0.01);

		// The my-location button opens its callout, and adding from there makes it route point 0.
		map.findViewById(R.id.btnMyLocation).performClick();
		assertEquals(map.getString(R.string.text_my_location), ((TextView) mapView.findViewById(R.id.calloutAddress)).getText().toString());
		mapView.findViewById(R.id.btnLocationAdd).performClick();
		assertEquals(first.getX(), CurrentState.getInstance().getRoute().getPoint(0).getMapPos().getX(), 0.01);
	}

	@Test
	public void betterLocationRules() {
		// Against best (accuracy 50, time now): no previous fix, three minutes newer or a more
		// accurate fix one minute older win; three minutes older loses even at 1 m; with equal
		// accuracy only the newer wins; a newer fix 100 less accurate wins from the same provider
		// but not from another; 250 less accurate loses.
		long now = 10_000_000;
		Location best = fix("gps", 0, 0, 50, now);
		assertTrue(Utils.isBetterLocation(best, null));
		assertTrue(Utils.isBetterLocation(fix("network", 0, 0, 900, now + 3 * 60_000), best));
		assertFalse(Utils.isBetterLocation(fix("gps", 0, 0, 1, now - 3 * 60_000), best));
		assertTrue(Utils.isBetterLocation(fix("network", 0, 0, 10, now - 60_000), best));
		assertFalse(Utils.isBetterLocation(fix("gps", 0, 0, 50, now - 1), best));
		assertTrue(Utils.isBetterLocation(fix("gps", 0, 0, 50, now + 1), best));
		assertTrue(Utils.isBetterLocation(fix("gps", 0, 0, 150, now + 1), best));
		assertFalse(Utils.isBetterLocation(fix("network", 0, 0, 150, now + 1), best));
		assertFalse(Utils.isBetterLocation(fix("gps", 0, 0, 300, now + 1), best));
	}
}
