/*
 * Robolectric tests cover the start: the logo screen opens the map on a tap or after three
 * seconds, a logo destroyed before then opens nothing, and with no active network the map shows an
 * exit dialog whose button closes the app.
 */
package com.briribex.sviesoforai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.briribex.sviesoforaiv1.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J1 start and J2 no connection. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

	@Test
	public void logoOpensTheMapOnTapAndAfterThreeSeconds() {
		// A tap opens the map at once and finishes the logo, so back does not return to it.
		LogoActivity logo = Robolectric.setupActivity(LogoActivity.class);
		logo.findViewById(R.id.logoView).performClick();
		Intent next = shadowOf(logo).getNextStartedActivity();
		assertEquals(SviesoforaiActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(logo.isFinishing());

		LogoActivity waiting = Robolectric.setupActivity(LogoActivity.class);
		// Creating the logo screen already fills the route list in CurrentState.
		assertNotNull(CurrentState.getInstance().getRouteList());
		// The delayed start is checked on both sides of three seconds: nothing after 2900 ms, the
		// map after 2900 + 200 = 3100 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertEquals(null, shadowOf(waiting).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(SviesoforaiActivity.class.getName(), shadowOf(waiting).getNextStartedActivity().getComponent().getClassName());

		// a logo left before three seconds opens nothing afterwards
		ActivityController<LogoActivity> left = Robolectric.buildActivity(LogoActivity.class).setup();
		// Pausing, stopping and destroying before the delay must cancel the pending start: 3100 ms
		// later nothing has been started.
		left.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		assertEquals(null, shadowOf(left.get()).getNextStartedActivity());

		SviesoforaiActivity map = Robolectric.buildActivity(SviesoforaiActivity.class, next).setup().get();
		// The map built from the logo's intent offers six navigation items in its action bar.
		assertEquals(6, map.getActionBar().getNavigationItemCount());
	}

	@Test
	public void noConnectionShowsTheExitDialog() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network reported, the map shows the exit dialog as soon as it is set up.
		shadowOf(cm).setActiveNetworkInfo(null);
		SviesoforaiActivity map = Robolectric.setupActivity(SviesoforaiActivity.class);
		DialogFragment dialog = (DialogFragment) map.getFragmentManager().findFragmentByTag("dialogExit");
		AlertDialog alert = (AlertDialog) dialog.getDialog();
		assertTrue(alert.isShowing());
		// The positive button finishes the map; idling runs the main looper so that work queued by
		// the click completes before the check.
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(map.isFinishing());
	}
}
