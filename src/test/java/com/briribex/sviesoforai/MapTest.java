/*
 * Robolectric tests that drive the main map activity against the HTTP server the base class
 * starts. They check markers, layer filtering, the GPS prompt, event callouts and the camera
 * screens. loadedMap sets up the activity and runs the main looper until the progress fragment is
 * gone, which marks the end of the first load. Singletons are reset before each test, so counts
 * such as 8 events and 4 cameras come from one fresh load.
 */
package com.briribex.sviesoforai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briribex.sviesoforaiv1.R;
import com.esri.android.map.MapView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** J3 map load, J4 layers, J5 event callout, J6 cameras. */
@RunWith(RobolectricTestRunner.class)
public class MapTest extends AppTestBase {

	static SviesoforaiActivity loadedMap() {
		SviesoforaiActivity map = Robolectric.setupActivity(SviesoforaiActivity.class);
		// The progress fragment is removed once loading ends; waitFor fails the test if that takes
		// more than 10 s.
		waitFor(() -> map.getFragmentManager().findFragmentByTag("dialogProgress") == null);
		return map;
	}

	static MapView mapView(SviesoforaiActivity map) {
		return (MapView) map.findViewById(R.id.mapView);
	}

	@Test
	public void mapLoadDrawsEventsAndCamerasAndAsksForGps() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// With GPS off, the activity shows the dialogGps fragment, which the test clicks below.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		SviesoforaiActivity map = Robolectric.setupActivity(SviesoforaiActivity.class);
		waitFor(() -> map.getFragmentManager().findFragmentByTag("dialogProgress") == null);
		// 8 events and 4 cameras, all type 0 markers
		assertEquals(8, RoadBlockList.getInstance().size());
		// Type 0 markers are counted over every graphics layer, so events and cameras together
		// give 12.
		assertEquals(12, graphics(mapView(map), 0).size());

		AlertDialog gps = (AlertDialog) ((DialogFragment) map.getFragmentManager().findFragmentByTag("dialogGps")).getDialog();
		// The positive button should lead to the system location settings screen.
		gps.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(map).getNextStartedActivity().getAction());

		// the refresh every 30 s fetches the events again
		RoadBlockList.getInstance().removeAll();
		// Advances the looper clock by 30 s to fire the scheduled refresh; waitFor then lets the
		// background fetch refill the emptied list.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		waitFor(() -> RoadBlockList.getInstance().size() == 8);
	}

	@Test
	public void serverDownLeavesTheMapEmpty() throws Exception {
		// Stopped before the activity starts, so every layer query fails.
		server.stop();
		try {
			SviesoforaiActivity map = loadedMap();
			assertEquals(0, graphics(mapView(map), 0).size());
		} finally {
			// Restarted in finally so later tests in the class still have a server, even when the
			// assertion fails.
			startServer();
		}
	}

	@Test
	public void layerFiltersMarkersAndListZoomsToThePickedEvent() {
		SviesoforaiActivity map = loadedMap();
		map.getActionBar().setSelectedNavigationItem(1);
		// the two crashes plus the cameras, whose layer is hidden on this layer
		assertEquals(2 + 4, graphics(mapView(map), 0).size());
		// Menu item 0 opens the event list for the current layer.
		assertTrue(map.onOptionsItemSelected(new RoboMenuItem(0)));
		Intent list = shadowOf(map).getNextStartedActivity();
		assertEquals(FeatureActivity.class.getName(), list.getComponent().getClassName());

		FeatureActivity features = Robolectric.buildActivity(FeatureActivity.class, list).setup().get();
		ListView listView = (ListView) features.findViewById(R.id.featureList);
		assertEquals(2, listView.getAdapter().getCount());
		// Picking the second row finishes the list; the test then hands the list's result to the
		// map itself with receiveResult.
		shadowOf(listView).performItemClick(1);
		assertTrue(features.isFinishing());
		shadowOf(map).receiveResult(list, android.app.Activity.RESULT_OK, null);
		RoadBlockList.RoadBlock picked = CurrentState.getInstance().getCurrentFeature();
		assertEquals("Konstitucijos pr. 12", picked.getPlace());
		// The map should be centred on the picked event, to within 0.01 map units.
		assertEquals(picked.getPosition().getX(), mapView(map).getExtent().getCenterX(), 0.01);

		// The up arrow resets the current layer to 0.
		assertTrue(map.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
		assertEquals(0, CurrentState.getInstance().getCurrentLayer());
	}

	@Test
	public void emptyLayersShowToasts() {
		SviesoforaiActivity map = loadedMap();
		// Emptying both singletons after the load makes the list actions on layers 3 and 5 find
		// nothing.
		RoadBlockList.getInstance().removeAll();
		CameraList.getInstance().removeAll();
		map.getActionBar().setSelectedNavigationItem(3);
		map.onOptionsItemSelected(new RoboMenuItem(0));
		assertEquals(map.getString(R.string.feature_list_empty_toast), ShadowToast.getTextOfLatestToast());
		map.getActionBar().setSelectedNavigationItem(5);
		// onCreateOptionsMenu fills the RoboMenu, so item 0 is the one the activity defines for
		// this layer.
		RoboMenu menu = new RoboMenu(map);
		map.onCreateOptionsMenu(menu);
		map.onOptionsItemSelected(menu.findItem(0));
		assertEquals(map.getString(R.string.camera_list_empty_toast), ShadowToast.getTextOfLatestToast());
		// Neither empty list opens an activity.
		assertNull(shadowOf(map).getNextStartedActivity());
		// The back key also resets the layer to 0.
		map.onBackPressed();
		assertEquals(0, CurrentState.getInstance().getCurrentLayer());
	}

	/**
	 * Runs with the Lithuanian locale, so the callout texts are compared against the Lithuanian
	 * strings.
	 */
	@Test
	@Config(qualifiers = "lt-rLT")
	public void tapOnEventShowsCalloutAndSchemeImage() {
		SviesoforaiActivity map = loadedMap();
		RoadBlockList.RoadBlock works = RoadBlockList.getInstance().get(2);
		// A plain tap on the event's position opens its callout.
		touch(mapView(map), works.getPosition(), false);
		TextView desc = (TextView) mapView(map).findViewById(R.id.calloutAddress);
		assertEquals("Dangos remontas, siaurinama eismo juosta", desc.getText().toString());
		assertEquals("Nuo: 2026.04.01 07:00", ((TextView) mapView(map).findViewById(R.id.calloutFrom)).getText().toString());
		assertEquals("Iki: 2026.06.30 20:00", ((TextView) mapView(map).findViewById(R.id.calloutTo)).getText().toString());
		ImageView image = (ImageView) mapView(map).findViewById(R.id.calloutImage);
		// The scheme image downloads in the background; the check waits until the view holds a
		// BitmapDrawable of width 64.
		waitFor(() -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 64);
		// Tapping the image opens CameraActivity with the image URL in the "image" extra, titled
		// as a scheme view.
		image.performClick();
		Intent full = shadowOf(map).getNextStartedActivity();
		assertEquals("http://www.traffic-map.example/schemes/schema201.png", full.getStringExtra("image"));
		CameraActivity scheme = Robolectric.buildActivity(CameraActivity.class, full).setup().get();
		assertEquals(map.getString(R.string.title_activity_schema), scheme.getActionBar().getTitle().toString());
	}

	@Test
	public void cameraMarkerAndListOpenThePager() {
		SviesoforaiActivity map = loadedMap();
		CameraList.Camera camera = CameraList.getInstance().get(3);
		// Tapping a camera marker starts the pager at that camera's index.
		touch(mapView(map), camera.getPosition(), false);
		Intent pagerIntent = shadowOf(map).getNextStartedActivity();
		assertEquals(3, pagerIntent.getIntExtra("pos", -1));
		CameraActivity pager = Robolectric.buildActivity(CameraActivity.class, pagerIntent).setup().get();
		View title = pager.getActionBar().getCustomView();
		assertEquals("Ukmergės g.", ((TextView) title.findViewById(R.id.name)).getText().toString());
		ViewPager viewPager = (ViewPager) pager.findViewById(R.id.pager);
		// Moving the pager updates the custom action bar title to the camera shown.
		viewPager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Kalvarijų g.", ((TextView) title.findViewById(R.id.name)).getText().toString());
		waitFor(() -> loadedImages(viewPager) > 0);

		// The cameras button opens the camera list, and a row click starts the pager at that row's
		// index.
		map.findViewById(R.id.btnCameras).performClick();
		Intent listIntent = shadowOf(map).getNextStartedActivity();
		CameraListActivity list = Robolectric.buildActivity(CameraListActivity.class, listIntent).setup().get();
		ListView listView = (ListView) list.findViewById(R.id.featureList);
		assertEquals(4, listView.getAdapter().getCount());
		shadowOf(listView).performItemClick(1);
		assertEquals(1, shadowOf(list).getNextStartedActivity().getIntExtra("pos", -1));
		list.finish();
		// The list's own result code is handed to the map, which then centres on camera 1.
		shadowOf(map).receiveResult(listIntent, shadowOf(list).getResultCode(), null);
		assertEquals(CameraList.getInstance().get(1).getPosition().getX(), mapView(map).getExtent().getCenterX(), 0.01);
	}

	@Test
	public void cameraPagerLoadsAfterReturningAndAfterRecreation() {
		loadedMap();
		// The paused executor holds every AsyncTask download until runAll, so the test controls
		// when images arrive.
		PausedExecutorService downloads = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(downloads);
		ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class).putExtra("pos", 1)).setup();
		// left before the images arrive, then back
		controller.pause().stop().restart().start().resume();
		// runAll completes the held downloads, and idling the looper delivers them to the resumed
		// pages.
		downloads.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(loadedImages((ViewPager) controller.get().findViewById(R.id.pager)) > 0);
		// rotated: the restored pages load their images again
		controller.recreate();
		// After recreate, the restored pages must start their downloads again and show them.
		downloads.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(loadedImages((ViewPager) controller.get().findViewById(R.id.pager)) > 0);
	}

	private static int loadedImages(ViewPager pager) {
		int loaded = 0;
		// Counts only the pages the pager has created as children, which need not be every camera.
		for (int k = 0; k < pager.getChildCount(); k++) {
			ImageView image = (ImageView) pager.getChildAt(k).findViewById(R.id.image);
			if (image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 64) {
				loaded++;
			}
		}
		return loaded;
	}
}
