package com.briribex.sviesoforai;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The layer names of the action bar's navigation list.
 */
public class NavigationArrayAdapter extends ArrayAdapter<String> {

	/**
	 * textViewResourceId is a row layout holding one TextView, which ArrayAdapter fills with each
	 * item's toString.
	 */
	public NavigationArrayAdapter(Context context, int textViewResourceId, List<String> items) {
		super(context, textViewResourceId, items);
	}
}
