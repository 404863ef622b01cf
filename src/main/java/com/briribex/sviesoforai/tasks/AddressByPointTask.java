/*
 * Runs in the background. It builds a square envelope around the point and queries the address
 * layer for features inside it, with their geometry. It keeps the feature at the smallest
 * straight-line distance from the point.
 */
package com.briribex.sviesoforai.tasks;

import android.util.Log;

import com.briribex.sviesoforai.Address;
import com.briribex.sviesoforai.Utils;
import com.esri.core.geometry.Point;

import org.json.JSONArray;

/**
 * Task 2: finds the address nearest to the map point "point", within SEARCH_RADIUS map units.
 * The result's "address" is null when there is none.
 */
public class AddressByPointTask extends Task
{
    private static final double SEARCH_RADIUS = 200;

    public AddressByPointTask()
    {
        super(TaskManager.TASK_POINT_SEARCH);
    }

    @Override
    protected Values doInBackground(Values... params)
    {
        Point point = (Point) params[0].get("point");
        Values result = new Values();
        try
        {
            // The envelope is a square with sides of 2 × SEARCH_RADIUS, not a circle. For point
            // (1000, 2000) it spans x 800 to 1200 and y 1800 to 2200, so its corners lie up to
            // about 283 units away.
            String envelope = "{ xmin:" + (point.getX() - SEARCH_RADIUS) + ", ymin:" + (point.getY() - SEARCH_RADIUS)
                    + ", xmax:" + (point.getX() + SEARCH_RADIUS) + ", ymax:" + (point.getY() + SEARCH_RADIUS) + " }";
            JSONArray features = Utils.queryLayer(Utils.ADDRESS_LAYER, null, null, envelope, true).getJSONArray("features");
            double best = Double.MAX_VALUE;
            for (int i = 0; i < features.length(); i++)
            {
                Address address = Utils.toAddress(features.getJSONObject(i));
                Point position = address.getPosition();
                double d = Math.hypot(position.getX() - point.getX(), position.getY() - point.getY());
                // The strict less-than keeps the first of several equally near features.
                if (d < best)
                {
                    best = d;
                    result.put("address", address);
                }
            }
        }
        catch (Exception e)
        {
            // Any failure, even one midway through the features, leaves the result holding the
            // nearest address found so far, or none.
            Log.i("Sviesoforai", "Address search by point failed: " + e);
        }
        return result;
    }
}
