package com.briribex.sviesoforai.tasks;

import android.util.Log;

import com.briribex.sviesoforai.Utils;

/**
 * Task 0: fetches the road events (layer 1) and the cameras (layer 2). Each one the server does
 * not give is returned as null.
 */
public class IncidentListLoadTask extends Task
{
    public IncidentListLoadTask()
    {
        super(TaskManager.TASK_INCIDENT_LIST_LOAD);
    }

    @Override
    protected Values doInBackground(Values... params)
    {
        Values result = new Values();
        // Passed through unchanged. It is false when not given.
        result.put("background", params[0].getBoolean("background"));
        result.put("features", queryAll(1));
        result.put("cameras", queryAll(2));
        return result;
    }

    private Object queryAll(int layer)
    {
        try
        {
            // The where clause "1=1" matches every feature of the layer.
            return Utils.queryLayer(layer, "1=1", null, null, true);
        }
        catch (Exception e)
        {
            Log.i("Sviesoforai", "Loading layer " + layer + " failed: " + e);
            // A failed layer does not stop the other one from loading.
            return null;
        }
    }
}
