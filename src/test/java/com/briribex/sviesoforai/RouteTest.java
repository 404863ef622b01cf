/*
 * Robolectric tests drive the map activity, the route planning screen, the route details list and
 * the camera list through their views, menu items and intents, then check the route held in
 * CurrentState and the graphics drawn on the map. Activities that the app starts are not launched
 * by Robolectric: each is built by hand from the recorded intent, and its result is fed back to
 * the caller with receiveResult, so every hand-off is replayed in order. The static helpers for
 * routing, reading dialogs and reading the drawn path are also called from SavedRoutesTest.
 */
package com.briribex.sviesoforai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.briribex.sviesoforai.tasks.TaskManager;
import com.briribex.sviesoforai.tasks.Values;
import com.briribex.sviesoforaiv1.R;
import com.esri.android.map.MapView;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polyline;
import com.esri.core.map.Graphic;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import trafficserver.TrafficServer;

/** J7 address search, J8 route on the map, J9 planning screen, J10 details, J11 cameras on the route. */
@RunWith(RobolectricTestRunner.class)
public class RouteTest extends AppTestBase {
	/**
	 * Map coordinates that the tests compare with geocoded positions, for example a route planned
	 * to "Gedimino pr. 1" must end at GEDIMINO_1's Y.
	 */
	static final Point GEDIMINO_1 = new Point(581500, 6061600);
	static final Point KONSTITUCIJOS_3 = new Point(581700, 6062500);

	/**
	 * Reads the message of the AlertDialog held by the DialogFragment registered under tag; a
	 * missing fragment makes the cast yield null and the call throw NullPointerException, so call
	 * it only once that dialog is expected.
	 */
	static String dialogText(Activity activity, String tag) {
		AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	/**
	 * The first graphic of group 4 is taken as the drawn route; null when the group is empty,
	 * while a cleared route gives a Polyline with zero points.
	 */
	static Polyline path(MapView map) {
		List<Graphic> paths = graphics(map, 4);
		return paths.isEmpty() ? null : (Polyline) paths.get(0).getGeometry();
	}

	/**
	 * Waits until no fragment is tagged dialogProgress, which the tests use as the sign that
	 * routing has ended, whether it succeeded or failed.
	 */
	static void waitForRouting(Activity activity) {
		waitFor(() -> activity.getFragmentManager().findFragmentByTag("dialogProgress") == null);
	}

	/** Routes two addresses on the planning screen and hands the result to the map. */
	static RouteActivity planOnRouteScreen(SviesoforaiActivity map, String a, String b) {
		// Menu item 1 on the map starts the planning screen; the intent is only recorded, so the
		// screen is built from it on the next lines.
		map.onOptionsItemSelected(new RoboMenuItem(1));
		Intent intent = shadowOf(map).getNextStartedActivity();
		RouteActivity route = Robolectric.buildActivity(RouteActivity.class, intent).setup().get();
		((TextView) route.findViewById(R.id.editAddress1)).setText(a);
		((TextView) route.findViewById(R.id.editAddress2)).setText(b);
		// Planning either finishes the screen with a result or leaves an error dialog up; waiting
		// on both keeps a failed lookup from stalling the wait.
		route.findViewById(R.id.btnRoutePlan).performClick();
		waitFor(() -> route.isFinishing() || route.getFragmentManager().findFragmentByTag("dialogError") != null);
		// Only a finished screen has a result to hand back; on an error the map is left as it was
		// and the caller reads the dialog from the returned screen.
		if (route.isFinishing()) {
			shadowOf(map).receiveResult(intent, shadowOf(route).getResultCode(), shadowOf(route).getResultIntent());
		}
		return route;
	}

	@Test
	public void suggestionsAndSearchZoomToTheAddress() {
		// Queries the suggestion provider directly, with the typed text passed as a selection
		// argument; three places must match "gedimino".
		Cursor suggestions = Robolectric.setupActivity(LogoActivity.class).getContentResolver().query(
				Uri.parse("content://" + PlacesSuggestionProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY),
				null, " ?", new String[] { "gedimino" }, null);
		assertEquals(3, suggestions.getCount());

		ActivityController<SviesoforaiActivity> controller = Robolectric.buildActivity(SviesoforaiActivity.class).setup();
		SviesoforaiActivity map = controller.get();
		waitForRouting(map);
		// A VIEW intent whose data is a suggestion URI must leave one marker in group 5, centre
		// the map at X 581200 and show the address in the callout.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.withAppendedPath(PlacesSuggestionProvider.CONTENT_URI, "Gedimino pr. 9")));
		MapView mapView = MapTest.mapView(map);
		waitFor(() -> graphics(mapView, 5).size() == 1);
		assertEquals(581200, mapView.getExtent().getCenterX(), 0.01);
		assertEquals("Gedimino pr. 9", ((TextView) mapView.findViewById(R.id.calloutAddress)).getText().toString());

		// A SEARCH intent carries free text in SearchManager.QUERY; the wait watches the extent
		// centre, which reaches 581700 once the result is shown.
		controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "konstitucijos"));
		waitFor(() -> mapView.getExtent().getCenterX() == 581700);
		assertEquals("Konstitucijos pr. 3", ((TextView) mapView.findViewById(R.id.calloutAddress)).getText().toString());
		// Adding the searched place from the callout makes it route point 0 and removes the search
		// marker from group 5.
		mapView.findViewById(R.id.btnLocationAdd).performClick();
		assertEquals("Konstitucijos pr. 3", CurrentState.getInstance().getRoute().getPoint(0).getAddress());
		assertEquals(0, graphics(mapView, 5).size());
	}

	@Test
	public void longPressesRouteAndDragReroutes() {
		SviesoforaiActivity map = MapTest.loadedMap();
		MapView mapView = MapTest.mapView(map);
		// Two long presses set points A and B; routing only runs after the second.
		touch(mapView, GEDIMINO_1, true);
		touch(mapView, KONSTITUCIJOS_3, true);
		waitForRouting(map);
		Route route = CurrentState.getInstance().getRoute();
		assertTrue(route.isRouted());
		// Points picked on the map carry generic names, so the route name joins them with " - ".
		assertEquals("Taškas A - Taškas B", route.getName());
		// getLenght is in kilometres here: the details screen later shows "0.92 km" for the same
		// pair.
		assertEquals(0.92, route.getLenght(), 0.01);
		// The route must end at B: the last polyline vertex's Y is checked against B's within 0.5.
		assertEquals(KONSTITUCIJOS_3.getY(), path(mapView).getPoint(path(mapView).getPointCount() - 1).getY(), 0.5);

		// drag B elsewhere: the route follows
		Point b = mapView.toScreenPoint(route.getPoint(1).getMapPos());
		Point to = mapView.toScreenPoint(new Point(581700, 6063000));
		// The press is held for 800 ms of looper time before the move, and the move and up are
		// stamped 900 and 950 ms after the down, so the gesture reads as a held press followed by
		// a drag.
		long t = SystemClock.uptimeMillis();
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, (float) b.getX(), (float) b.getY(), 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_MOVE, (float) to.getX(), (float) to.getY(), 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 950, MotionEvent.ACTION_UP, (float) to.getX(), (float) to.getY(), 0));
		waitForRouting(map);
		// Both the stored point B and the end of the path must follow the drop to Y 6063000.
		assertEquals(6063000, route.getPoint(1).getMapPos().getY(), 1);
		assertEquals(6063000, path(mapView).getPoint(path(mapView).getPointCount() - 1).getY(), 1);

		// C routes through B; a fourth point starts over
		touch(mapView, new Point(581000, 6063000), true);
		waitForRouting(map);
		// Only the total over groups 1 to 3 is checked: one marker for each of the three points.
		assertEquals(3, graphics(mapView, 3).size() + graphics(mapView, 2).size() + graphics(mapView, 1).size());
		// A fourth press starts over with a single point: B is gone, one marker remains and the
		// path is emptied rather than removed.
		touch(mapView, new Point(580800, 6062000), true);
		assertNull(route.getPoint(1));
		assertEquals(1, graphics(mapView, 1).size() + graphics(mapView, 2).size());
		assertEquals(0, path(mapView).getPointCount());
	}

	@Test
	public void barrierOnTheWayShowsTheRoutingError() {
		SviesoforaiActivity map = MapTest.loadedMap();
		MapView mapView = MapTest.mapView(map);
		// No route can be found between these two points, so the routing error dialog is expected.
		touch(mapView, new Point(580400, 6060400), true);
		touch(mapView, new Point(581600, 6061200), true);
		waitForRouting(map);
		assertEquals(map.getString(R.string.dialog_error_routing), dialogText(map, "dialogError"));
		// A failed route is not kept: it stays unrouted and even point A is cleared.
		assertFalse(CurrentState.getInstance().getRoute().isRouted());
		assertNull(CurrentState.getInstance().getRoute().getPoint(0));
	}

	@Test
	public void planningScreenRoutesAndPicksPointsOnTheMap() {
		SviesoforaiActivity map = MapTest.loadedMap();
		map.onOptionsItemSelected(new RoboMenuItem(1));
		Intent intent = shadowOf(map).getNextStartedActivity();
		RouteActivity screen = Robolectric.buildActivity(RouteActivity.class, intent).setup().get();
		AutoCompleteTextView edit1 = (AutoCompleteTextView) screen.findViewById(R.id.editAddress1);
		AutoCompleteTextView edit2 = (AutoCompleteTextView) screen.findViewById(R.id.editAddress2);
		// The field's adapter is Filterable; filtering runs asynchronously, so the test waits for
		// the two "konstitucijos" suggestions.
		ListAdapter suggestions = edit1.getAdapter();
		((android.widget.Filterable) suggestions).getFilter().filter("konstitucijos");
		waitFor(() -> suggestions.getCount() == 2);
		edit1.setText("Gedimino pr. 1");
		edit2.setText("Konstitucijos pr. 3");
		// Swap exchanges both the field texts and the stored routing addresses: A now shows
		// Konstitucijos and CurrentState slot 1 holds Gedimino.
		screen.findViewById(R.id.btnSwapAB).performClick();
		assertEquals("Konstitucijos pr. 3", edit1.getText().toString());
		assertEquals("Gedimino pr. 1", CurrentState.getInstance().getRoutingAddress(1).getAddress());
		// Delete 1 clears routing address 0, so A has to be picked anew.
		screen.findViewById(R.id.btnDelete1).performClick();
		assertNull(CurrentState.getInstance().getRoutingAddress(0));

		// pick A on the map: long press, then the callout's button brings it back
		screen.findViewById(R.id.btnMyLocation1).performClick();
		// Handing the screen's result to the map makes the next long press the pick for A instead
		// of a new route point.
		shadowOf(map).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		MapView mapView = MapTest.mapView(map);
		touch(mapView, KONSTITUCIJOS_3, true);
		assertEquals(map.getString(R.string.text_point_on_map), ((TextView) mapView.findViewById(R.id.calloutAddress)).getText().toString());
		mapView.findViewById(R.id.btnLocationAdd).performClick();
		// Adding from the callout starts the planning screen again and stores the pressed position
		// as routing address 0.
		Intent back = shadowOf(map).getNextStartedActivity();
		assertEquals(RouteActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(KONSTITUCIJOS_3.getX(), CurrentState.getInstance().getRoutingAddress(0).getPosition().getX(), 0.5);

		RouteActivity again = Robolectric.buildActivity(RouteActivity.class, back).setup().get();
		// The rebuilt screen shows the placeholder for a point picked on the map, not an address.
		assertEquals(map.getString(R.string.text_point_on_map), ((TextView) again.findViewById(R.id.editAddress1)).getText().toString());
		again.findViewById(R.id.btnRoutePlan).performClick();
		waitFor(again::isFinishing);
		// Once the result reaches the map, A and B each have one marker in groups 1 and 2, and the
		// path ends at Gedimino pr. 1, which is B after the swap.
		shadowOf(map).receiveResult(back, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
		assertEquals(1, graphics(mapView, 1).size());
		assertEquals(1, graphics(mapView, 2).size());
		assertEquals(GEDIMINO_1.getY(), path(mapView).getPoint(path(mapView).getPointCount() - 1).getY(), 0.5);
	}

	@Test
	public void planningErrorsNameTheirCause() {
		SviesoforaiActivity map = MapTest.loadedMap();
		// An unknown address is named in the lookup error, while an empty second field gives the
		// too-few-points error with no lookup at all.
		RouteActivity unknown = planOnRouteScreen(map, "Gedimino pr. 1", "Nėra g. 99");
		assertEquals(map.getString(R.string.dialog_error_address_lookup, "Nėra g. 99"), dialogText(unknown, "dialogError"));
		RouteActivity single = planOnRouteScreen(map, "Gedimino pr. 1", "");
		assertEquals(map.getString(R.string.dialog_error_points), dialogText(single, "dialogError"));
	}

	@Test
	public void detailsListTurnsAndZoomToTheTapped() {
		SviesoforaiActivity map = MapTest.loadedMap();
		planOnRouteScreen(map, "Gedimino pr. 1", "Konstitucijos pr. 3");
		// Menu item 2 opens the details of the route planned just above.
		map.onOptionsItemSelected(new RoboMenuItem(2));
		Intent intent = shadowOf(map).getNextStartedActivity();
		RouteDetailsActivity details = Robolectric.buildActivity(RouteDetailsActivity.class, intent).setup().get();
		ListView list = (ListView) details.findViewById(R.id.listView);
		// header, A, the leg, B
		assertEquals(4, list.getAdapter().getCount());
		android.view.View header = list.getAdapter().getView(0, null, list);
		assertEquals("Gedimino pr. 1", ((TextView) header.findViewById(R.id.from)).getText().toString());
		// The header and the single leg agree: 0.92 km overall and 922 m on the leg, both shown as
		// 2 min.
		assertEquals("0.92 km", ((TextView) header.findViewById(R.id.distance)).getText().toString());
		assertEquals("2 min.", ((TextView) header.findViewById(R.id.duration)).getText().toString());
		android.view.View leg = list.getAdapter().getView(2, null, list);
		assertEquals(details.getString(R.string.turn_straight), ((TextView) leg.findViewById(R.id.turnName)).getText().toString());
		assertEquals("922 m - 2 min.", ((TextView) leg.findViewById(R.id.turnTime)).getText().toString());
		// Tapping the leg finishes the details screen; the result intent is passed as null, so the
		// map must draw one graphic in group 6 and centre on the leg's start, point A, from the
		// result code and shared state alone.
		shadowOf(list).performItemClick(2);
		shadowOf(map).receiveResult(intent, shadowOf(details).getResultCode(), null);
		MapView mapView = MapTest.mapView(map);
		assertEquals(1, graphics(mapView, 6).size());
		assertEquals(GEDIMINO_1.getX(), mapView.getExtent().getCenterX(), 0.01);
	}

	@Test
	public void trafficOnTheRouteAddsTheWarningRow() {
		SviesoforaiActivity map = MapTest.loadedMap();
		// This address pair is expected to lie in traffic, which adds a warning row: five rows
		// instead of the four of a plain two-point route, with the warning in row 1.
		planOnRouteScreen(map, "Ukmergės g. 12", "Kalvarijų g. 30");
		assertTrue(CurrentState.getInstance().getRoute().isInTraffic());
		// The details screen is started without the map's intent, so it takes the route from
		// CurrentState.
		RouteDetailsActivity details = Robolectric.setupActivity(RouteDetailsActivity.class);
		ListView list = (ListView) details.findViewById(R.id.listView);
		assertEquals(5, list.getAdapter().getCount());
		assertNotNull(list.getAdapter().getView(1, null, list).findViewById(R.id.turnWarning));
	}

	@Test
	public void camerasAlongTheRoute() {
		SviesoforaiActivity map = MapTest.loadedMap();
		planOnRouteScreen(map, "Gedimino pr. 1", "Konstitucijos pr. 3");
		RouteDetailsActivity details = Robolectric.setupActivity(RouteDetailsActivity.class);
		// Menu item 1 on the details screen lists the cameras along the route, one for this route;
		// tapping it opens the camera pager titled with the street name.
		details.onOptionsItemSelected(new RoboMenuItem(1));
		Intent intent = shadowOf(details).getNextStartedActivity();
		CameraListActivity cameras = Robolectric.buildActivity(CameraListActivity.class, intent).setup().get();
		ListView list = (ListView) cameras.findViewById(R.id.featureList);
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		CameraActivity pager = Robolectric.buildActivity(CameraActivity.class, shadowOf(cameras).getNextStartedActivity()).setup().get();
		assertEquals("Gedimino pr.", ((TextView) pager.getActionBar().getCustomView().findViewById(R.id.name)).getText().toString());
	}

	@Test
	public void searchResultArrivingWhilePausedIsHandedOverOnResumeOnce() throws Exception {
		List<Values> got = new java.util.ArrayList<Values>();
		Values params = new Values();
		params.put("text", "Gedimino pr. 9");
		// The search starts while the activity is marked paused; idling the looper and sleeping
		// about half a second gives it time to finish, yet nothing may reach the callback.
		TaskManager.startTask(TaskManager.TASK_ADDRESS_SEARCH, params, got::add);
		TaskManager.onActivityPaused();
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(got.isEmpty());
		// Resuming hands the held result to the new callback; its task field reads 1 and its
		// address lies at X 581200.
		TaskManager.onActivityResumed(got::add);
		waitFor(() -> got.size() == 1);
		assertEquals(1, got.get(0).getInt("task"));
		assertEquals(581200, ((Address) got.get(0).get("address")).getPosition().getX(), 0.01);
		// A second pause and resume must not deliver the same result again.
		TaskManager.onActivityPaused();
		TaskManager.onActivityResumed(got::add);
		assertEquals(1, got.size());
	}

	@Test
	public void compressedGeometryReadsTheServersEncoding() {
		// Vertices with fractions of up to two decimals are encoded by the server and decoded by
		// the app; each coordinate must come back within 0.005.
		double[][] vertices = { { 581500.25, 6061600.5 }, { 581400, 6061700.75 }, { 581400.01, 6061000 } };
		List<Point> points = Utils.extractPointsFromCompressedGeometry(TrafficServer.compress(vertices));
		assertEquals(3, points.size());
		for (int i = 0; i < 3; i++) {
			assertEquals(vertices[i][0], points.get(i).getX(), 0.005);
			assertEquals(vertices[i][1], points.get(i).getY(), 0.005);
		}
	}
}
