package com.briribex.sviesoforai.tasks;

import android.util.Log;

import com.briribex.sviesoforai.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Task 1: finds the address "text". With "partial" set, an address that is not found as it is
 * falls back to the first partial match. The result's "address" is null when nothing is found.
 */
public class AddressSearchTask extends Task
{
    public AddressSearchTask()
    {
        super(TaskManager.TASK_ADDRESS_SEARCH);
    }

    @Override
    protected Values doInBackground(Values... params)
    {
        String text = (String) params[0].get("text");
        Values result = new Values();
        try
        {
            JSONObject feature;
            try
            {
                // The exact match is tried first. Its exception is rethrown when the fallback does
                // not apply or finds nothing.
                feature = Utils.queryAddressDetails(text);
            }
            catch (Exception e)
            {
                if (!params[0].getBoolean("partial"))
                    throw e;
                // The fallback takes the server's first partial match, then fetches its details
                // for the geometry.
                ArrayList<String> addresses = Utils.queryPartialAddress(text);
                if (addresses.isEmpty())
                    throw e;
                feature = Utils.queryAddressDetails(addresses.get(0));
            }
            result.put("address", Utils.toAddress(feature));
        }
        catch (Exception e)
        {
            // Every failure, network ones included, ends the same way: no "address" in the result.
            Log.i("Sviesoforai", "Address not found: " + text);
        }
        return result;
    }
}
