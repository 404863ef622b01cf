/*
 * Converts a GPS fix to map coordinates with proj4j. It builds the WGS 84 and target systems from
 * their EPSG codes, transforms the fix's longitude and latitude, and returns the projected point.
 */
package com.briribex.sviesoforai.tasks;

import android.location.Location;

import com.esri.core.geometry.Point;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

/**
 * Task 4: projects the fix "location" (WGS 84) to the map's spatial reference "wkid". The result's
 * "position" is the map point.
 */
public class GpsLocationTask extends Task
{
    public GpsLocationTask()
    {
        super(TaskManager.TASK_GPS_LOCATION);
    }

    @Override
    protected Values doInBackground(Values... params)
    {
        Location location = (Location) params[0].get("location");
        // The factory and the transform are built anew on every run.
        CRSFactory factory = new CRSFactory();
        CoordinateReferenceSystem wgs84 = factory.createFromName("EPSG:4326");
        // The wkid is used directly as the EPSG code.
        CoordinateReferenceSystem map = factory.createFromName("EPSG:" + params[0].getInt("wkid"));
        CoordinateTransform transform = new CoordinateTransformFactory().createTransform(wgs84, map);
        // proj4j takes x then y, so longitude goes first; swapping the two would place the point
        // far off.
        ProjCoordinate projected = transform.transform(
                new ProjCoordinate(location.getLongitude(), location.getLatitude()), new ProjCoordinate());
        Values result = new Values();
        result.put("position", new Point(projected.x, projected.y));
        return result;
    }
}
