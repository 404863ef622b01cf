/*
 * Maps a maneuver type string to a string resource and a drawable resource. TYPES, NAMES and ICONS
 * are parallel arrays of 17 entries each. indexOf finds the type's position in TYPES, and both
 * getters read the same position from the other arrays. When the type is not found, both fall back
 * to the unknown resources.
 */
package com.briribex.sviesoforai;

import com.briribex.sviesoforaiv1.R;

/**
 * Names and icons of the route directions' maneuver types (esriDMT...). Unknown types get
 * turn_unknown.
 */
public class TurnTypeList {
	private static final String[] TYPES = { "esriDMTStop", "esriDMTStraight", "esriDMTBearRight", "esriDMTBearLeft",
			"esriDMTTurnRight", "esriDMTTurnLeft", "esriDMTSharpRight", "esriDMTSharpLeft", "esriDMTUTurn",
			"esriDMTFerry", "esriDMTRoundabout", "esriDMTHighwayMerge", "esriDMTHighwayExit", "esriDMTHighwayChange",
			"esriDMTForkRight", "esriDMTForkLeft", "esriDMTForkCenter" };
	private static final int[] NAMES = { R.string.turn_stop, R.string.turn_straight, R.string.turn_bear_right,
			R.string.turn_bear_left, R.string.turn_turn_right, R.string.turn_turn_left, R.string.turn_sharp_right,
			R.string.turn_sharp_left, R.string.turn_u_turn, R.string.turn_ferry, R.string.turn_roundabout,
			R.string.turn_highway_merge, R.string.turn_highway_exit, R.string.turn_highway_change,
			R.string.turn_fork_right, R.string.turn_fork_left, R.string.turn_fork_center };
	/**
	 * Stop, Ferry and HighwayChange keep their own names but use the unknown icon. For example,
	 * esriDMTFerry is index 9, so getTurnName gives turn_ferry and getTurnIcon gives turn_unknown.
	 */
	private static final int[] ICONS = { R.drawable.turn_unknown, R.drawable.turn_straight, R.drawable.turn_bear_right,
			R.drawable.turn_bear_left, R.drawable.turn_turn_right, R.drawable.turn_turn_left, R.drawable.turn_sharp_right,
			R.drawable.turn_sharp_left, R.drawable.turn_u_turn, R.drawable.turn_unknown, R.drawable.turn_roundabout,
			R.drawable.turn_highway_merge, R.drawable.turn_highway_exit, R.drawable.turn_unknown,
			R.drawable.turn_fork_right, R.drawable.turn_fork_left, R.drawable.turn_fork_center };

	public static int getTurnName(String maneuverType) {
		int i = indexOf(maneuverType);
		return i >= 0 ? NAMES[i] : R.string.turn_unknown;
	}

	public static int getTurnIcon(String maneuverType) {
		int i = indexOf(maneuverType);
		return i >= 0 ? ICONS[i] : R.drawable.turn_unknown;
	}

	private static int indexOf(String maneuverType) {
		for (int i = 0; i < TYPES.length; i++) {
			// The match is exact and case-sensitive; a null type matches nothing and gives -1.
			if (TYPES[i].equals(maneuverType)) {
				return i;
			}
		}
		return -1;
	}
}
