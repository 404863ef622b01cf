/*
 * Stores saved routes in a SQLite table and mirrors them in an in-memory list. saveRoute inserts a
 * row and then calls loadRoutes. loadRoutes clears the list and refills it from the table, so
 * getRoutes matches the table after each save. Before the first loadRoutes call the list is empty.
 */
package com.briribex.sviesoforai;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Saved routes, kept in SQLite. The columns are in the order Route.loadFromCursor reads them.
 */
public class RouteList extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "routes.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE = "routes";

	private List<Route> m_routes = new ArrayList<Route>();

	public RouteList(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, time REAL, "
				+ "length REAL, date TEXT, points TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops every saved route; this runs only when DATABASE_VERSION is raised above the stored
		// version.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	public void loadRoutes() {
		m_routes.clear();
		Cursor cursor = getReadableDatabase().query(TABLE,
				new String[] { "id", "name", "time", "length", "date", "points" }, null, null, null, null, "id");
		// Rows are ordered by the AUTOINCREMENT id, so routes appear in the order they were
		// inserted.
		while (cursor.moveToNext()) {
			Route route = new Route();
			route.loadFromCursor(cursor);
			m_routes.add(route);
		}
		cursor.close();
	}

	/**
	 * Saves the route under its name and reloads the list.
	 */
	public void saveRoute(Route route) {
		ContentValues values = new ContentValues();
		values.put("name", route.getName());
		values.put("time", route.getTime());
		values.put("length", route.getLenght());
		values.put("date", route.getRouteDate());
		values.put("points", route.getPointJson());
		// Adds a new row on each call, even when a route of the same name is already stored.
		getWritableDatabase().insert(TABLE, null, values);
		loadRoutes();
	}

	public List<Route> getRoutes() {
		// Returns the live list, not a copy: loadRoutes refills this same object, so anyone
		// holding it sees each reload.
		return m_routes;
	}
}
