package com.briribex.sviesoforai;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.esri.core.geometry.Point;
import com.briribex.sviesoforai.error.RouteInternetException;
import com.briribex.sviesoforai.error.RouteLogicException;

import java.util.ArrayList;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network state, location comparison, the address layer (3) lookups and the reading of route
 * geometry. Server failures throw RouteInternetException, unusable replies RouteLogicException.
 */
public class Utils {
	/**
	 * In milliseconds, to compare with Location.getTime: 1000 * 60 * 2 = 120000.
	 */
	private static final int TWO_MINUTES = 1000 * 60 * 2;
	public static final int ADDRESS_LAYER = 3;
	/**
	 * A digit's value is its position, 0 to 31. A character not in this string reads as -1.
	 */
	private static final String BASE32 = "0123456789abcdefghijklmnopqrstuv";

	public static boolean isOnline(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// There is no active network when this is null, which counts as offline.
		return info != null && info.isConnected();
	}

	/**
	 * True when the new fix is better than the best one so far: much newer, more accurate, or
	 * newer and not much less accurate from the same provider.
	 */
	public static boolean isBetterLocation(Location location, Location currentBestLocation) {
		if (currentBestLocation == null) {
			return true;
		}
		long timeDelta = location.getTime() - currentBestLocation.getTime();
		// Fixes more than two minutes apart are judged by age alone, whatever their accuracy.
		if (timeDelta > TWO_MINUTES) {
			return true;
		} else if (timeDelta < -TWO_MINUTES) {
			return false;
		}
		boolean isNewer = timeDelta > 0;
		// Accuracy is a radius in meters, so a negative delta means the new fix is more precise.
		// The cast drops fractions, e.g. 4.5 - 4.2 gives 0.
		int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
		// Two fixes with no provider count as the same provider.
		boolean isSameProvider = location.getProvider() == null ? currentBestLocation.getProvider() == null
				: location.getProvider().equals(currentBestLocation.getProvider());
		if (accuracyDelta < 0) {
			return true;
		} else if (isNewer && accuracyDelta == 0) {
			return true;
		}
		// A newer fix from the same provider is still taken when it is up to 200 m less accurate.
		return isNewer && accuracyDelta <= 200 && isSameProvider;
	}

	/**
	 * Addresses that contain the text, in the server's order.
	 */
	public static ArrayList<String> queryPartialAddress(String text) throws RouteInternetException, RouteLogicException {
		ArrayList<String> addresses = new ArrayList<String>();
		try {
			// Only names are needed, so geometry is not requested.
			JSONArray features = queryLayer(ADDRESS_LAYER, null, text, null, false).getJSONArray("features");
			for (int i = 0; i < features.length(); i++) {
				addresses.add(features.getJSONObject(i).getJSONObject("attributes").getString("ADRESAS"));
			}
		} catch (JSONException e) {
			throw new RouteLogicException();
		}
		return addresses;
	}

	/**
	 * The address feature whose name is the given address, with its geometry.
	 */
	public static JSONObject queryAddressDetails(String address) throws RouteInternetException, RouteLogicException {
		try {
			JSONArray features = queryLayer(ADDRESS_LAYER, null, address, null, true).getJSONArray("features");
			for (int i = 0; i < features.length(); i++) {
				JSONObject feature = features.getJSONObject(i);
				// The reply may hold several features. Only one whose name equals the trimmed
				// address, ignoring case, is taken.
				if (feature.getJSONObject("attributes").getString("ADRESAS").equalsIgnoreCase(address.trim())) {
					return feature;
				}
			}
		} catch (JSONException e) {
			// reported below
		}
		// Reached alike on no exact match, an empty reply or malformed JSON.
		throw new RouteLogicException();
	}

	/**
	 * The address of an address layer feature queried with its geometry.
	 */
	public static Address toAddress(JSONObject feature) throws JSONException {
		// This needs a feature fetched with returnGeometry true. Otherwise "geometry" is missing
		// and JSONException is thrown.
		JSONObject geometry = feature.getJSONObject("geometry");
		return new Address(feature.getJSONObject("attributes").getString("ADRESAS"),
				new Point(geometry.getDouble("x"), geometry.getDouble("y")));
	}

	/**
	 * Queries a layer of the map service by a where clause, a text or an envelope (any may be
	 * null) and returns the server's reply.
	 */
	public static JSONObject queryLayer(int layer, String where, String text, String envelope, boolean returnGeometry)
			throws RouteInternetException, RouteLogicException {
		// appendQueryParameter percent-encodes each value, so text with spaces or non-ASCII
		// letters is sent as typed.
		Uri.Builder builder = new Uri.Builder();
		builder.scheme("http")
			.authority("www.traffic-map.example")
			.path("ArcGIS/rest/services/Vilnius_sde_dynamic/MapServer/" + layer + "/query")
			.appendQueryParameter("f", "pjson")
			.appendQueryParameter("outFields", "*")
			.appendQueryParameter("returnGeometry", String.valueOf(returnGeometry));
		if (where != null) {
			builder.appendQueryParameter("where", where);
		}
		if (text != null) {
			builder.appendQueryParameter("text", text);
		}
		if (envelope != null) {
			// The envelope filter selects features whose geometry intersects the box.
			builder.appendQueryParameter("geometry", envelope)
				.appendQueryParameter("geometryType", "esriGeometryEnvelope")
				.appendQueryParameter("spatialRel", "esriSpatialRelIntersects");
		}
		String response;
		try {
			HttpParams params = new BasicHttpParams();
			// Allows 15 s to connect and 15 s between reads. A slower server ends as
			// RouteInternetException.
			HttpConnectionParams.setConnectionTimeout(params, 15000);
			HttpConnectionParams.setSoTimeout(params, 15000);
			HttpClient httpClient = new DefaultHttpClient(params);
			try {
				// BasicResponseHandler throws for a status of 300 or above, so an error page never
				// reaches the JSON parser.
				response = httpClient.execute(new HttpGet(builder.build().toString()), new BasicResponseHandler());
			} finally {
				// Each call gets a new client, shut down even on failure so that no connection
				// stays open.
				httpClient.getConnectionManager().shutdown();
			}
		} catch (Exception e) {
			// Any transport failure, timeout or error status becomes RouteInternetException.
			throw new RouteInternetException();
		}
		try {
			return new JSONObject(response);
		} catch (JSONException e) {
			// A reply that is not a JSON object is a logic error, not a network one.
			throw new RouteLogicException();
		}
	}

	/**
	 * Reads a compressed geometry: signed base-32 numbers, the first one the factor that the
	 * coordinates were multiplied by, then x and y as differences from the previous point.
	 */
	public static ArrayList<Point> extractPointsFromCompressedGeometry(String compressed) {
		ArrayList<Long> numbers = new ArrayList<Long>();
		int i = 0;
		while (i < compressed.length()) {
			// Each number starts with a sign character. Anything but '-' in that place counts as
			// '+'.
			int sign = compressed.charAt(i) == '-' ? -1 : 1;
			long value = 0;
			// Digits run until the next sign, e.g. "+1a" is 1 * 32 + 10 = 42.
			for (i++; i < compressed.length() && compressed.charAt(i) != '+' && compressed.charAt(i) != '-'; i++) {
				value = value * 32 + BASE32.indexOf(compressed.charAt(i));
			}
			numbers.add(sign * value);
		}
		ArrayList<Point> points = new ArrayList<Point>();
		// The first number is the scale: coordinates are stored multiplied by it and divided back
		// here. An empty input has no factor and throws IndexOutOfBoundsException.
		double factor = numbers.get(0);
		long x = 0;
		long y = 0;
		// After the factor, pairs are deltas summed into running x and y, and a trailing unpaired
		// number is ignored. E.g. factor 10 with +5 +3 -2 +1 gives (0.5, 0.3) and (0.3, 0.4).
		for (int n = 1; n + 1 < numbers.size(); n += 2) {
			x += numbers.get(n);
			y += numbers.get(n + 1);
			points.add(new Point(x / factor, y / factor));
		}
		return points;
	}
}
