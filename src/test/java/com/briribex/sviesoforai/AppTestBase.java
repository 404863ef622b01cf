package com.briribex.sviesoforai;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.Layer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import trafficserver.TrafficServer;

/**
 * Starts the server stand-in for each test class and resets the app's singletons before each test.
 */
public abstract class AppTestBase {
	protected static TrafficServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new TrafficServer(new File("stubs/data"));
		// Port 80, because the app's http URLs carry no port.
		server.start(80);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void resetState() {
		// The singletons outlive a test and are reset here, so state never leaks from one test
		// into the next.
		CurrentState.getInstance().resetAll();
		RoadBlockList.getInstance().removeAll();
		CameraList.getInstance().removeAll();
		// This also unlinks the route list a previous test may have given it.
		CameraList.getInstance().setRouteList(null);
	}

	/** Image downloads (AsyncTask.execute) end in the test that started them, not in the next one. */
	@After
	public void finishDownloads() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks in order, so this runs only after every download queued
		// before it.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		// Their onPostExecute calls, posted to the main looper, then run here.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (background tasks run meanwhile). */
	protected static void waitFor(BooleanSupplier condition) {
		// Real time, because the background threads run on real time.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("condition not met in 10 s", System.currentTimeMillis() < end);
			try {
				// Gives background threads time to post their results.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The graphics of the map's graphics layers whose "type" attribute is the given one. */
	protected static List<Graphic> graphics(MapView map, int type) {
		List<Graphic> found = new ArrayList<Graphic>();
		for (Layer layer : map.getLayers()) {
			if (layer instanceof GraphicsLayer) {
				for (int id : ((GraphicsLayer) layer).getGraphicIDs()) {
					Graphic g = ((GraphicsLayer) layer).getGraphic(id);
					// Comparing from the Integer side keeps a graphic with no "type" from
					// throwing.
					if (Integer.valueOf(type).equals(g.getAttributeValue("type"))) {
						found.add(g);
					}
				}
			}
		}
		return found;
	}

	/** A tap, or with hold a long press, at a map point. */
	protected static void touch(View map, Point mapPoint, boolean hold) {
		// Converted with the map's current extent so that the tap lands on the point.
		Point p = ((MapView) map).toScreenPoint(mapPoint);
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, (float) p.getX(), (float) p.getY(), 0));
		if (hold) {
			// 800 ms of looper time is longer than the long-press timeout, so the press becomes a
			// hold.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		}
		// Uses the same down time t, so both events form one gesture.
		map.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, (float) p.getX(), (float) p.getY(), 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
