/*
 * Lets the user edit three routing addresses, kept in CurrentState slots 0, 1 and 2, and plan a
 * route through them. Each edit box has its own TextWatcher that writes the box's text into its
 * slot on every change, so the shared state tracks what is typed; swapping and clearing go through
 * that same path or bypass it on purpose. Planning copies the three slots into the shared Route
 * and starts the route task through TaskManager, with a progress dialog that also guards against a
 * second start. onTaskResult then finishes with RESULT_OK or shows the Route's error text, and
 * onPause/onResume keep TaskManager told which activity is live.
 */
package com.briribex.sviesoforai;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;

import com.briribex.sviesoforai.dialogs.ErrorDialog;
import com.briribex.sviesoforai.dialogs.ProgressDialog;
import com.briribex.sviesoforai.tasks.TaskManager;
import com.briribex.sviesoforai.tasks.TaskResultListener;
import com.briribex.sviesoforai.tasks.Values;
import com.briribex.sviesoforaiv1.R;

import java.util.ArrayList;

/**
 * Screen for editing the three routing addresses (indices 0, 1, 2) kept in CurrentState. Planning
 * a route runs the route task and finishes with RESULT_OK on success.
 */
public class RouteActivity extends Activity implements TaskResultListener {
	// Controls
	private AutoCompleteTextView m_editAddress1;
	private AutoCompleteTextView m_editAddress2;
	private AutoCompleteTextView m_editAddress3;
	// Progress dialog
	private ProgressDialog m_dialogProgress;
	/**
	 * Both arrays are indexed by routing point (0, 1, 2) and filled after the three boxes are set
	 * up, so swapAddresses can detach and reattach exactly the watcher that belongs to each box.
	 */
	private AutoCompleteTextView[] m_editArray;
	private TextWatcher[] m_watcherArray;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// Create dialogs
		if (savedInstanceState != null) {
			// After recreation the fragment manager restores the progress dialog under the same
			// tag; binding it back keeps m_dialogProgress non-null, so planRoute will not start a
			// second task and onTaskResult can still dismiss it.
			Fragment prev = getFragmentManager().findFragmentByTag("dialogProgress2");
			if (prev != null)
				m_dialogProgress = (ProgressDialog) prev;		
		}
		// Setup edit boxes
		m_editAddress1 = setupEditTextControl(0, R.id.editAddress1, R.id.btnMyLocation1, R.id.btnDelete1, m_watcher1);
		m_editAddress2 = setupEditTextControl(1, R.id.editAddress2, R.id.btnMyLocation2, R.id.btnDelete2, m_watcher2);
		m_editAddress3 = setupEditTextControl(2, R.id.editAddress3, R.id.btnMyLocation3, R.id.btnDelete3, m_watcher3);
		m_editArray = new AutoCompleteTextView[] {m_editAddress1, m_editAddress2, m_editAddress3};
		m_watcherArray = new TextWatcher[] {m_watcher1, m_watcher2, m_watcher3};
		// Setup swap buttons
		ImageButton btnSwapAB = (ImageButton) findViewById(R.id.btnSwapAB);
		btnSwapAB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				swapAddresses(0, 1);
			}
		});
		ImageButton btnSwapBC = (ImageButton) findViewById(R.id.btnSwapBC);
		btnSwapBC.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				swapAddresses(1, 2);
			}
		});
		ImageButton btnSwapAC = (ImageButton) findViewById(R.id.btnSwapAC);
		btnSwapAC.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				swapAddresses(0, 2);
			}
		});
		// Setup start button
		Button btnRoutePlan = (Button) findViewById(R.id.btnRoutePlan);
		btnRoutePlan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				planRoute();
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Inform task manager
		TaskManager.onActivityPaused();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Inform task manager
		TaskManager.onActivityResumed(this);
	}
	
    /**
     * Exchanges both the shown text and the stored Address objects of two points. Watchers are
     * detached first because setText would otherwise fire afterTextChanged and replace each
     * swapped object with a new Address(text, null). Example: slot 0 holds A and slot 1 holds B;
     * afterwards box 0 shows B's text, box 1 shows A's text, slot 0 holds B and slot 1 holds A. A
     * null slot is shown as an empty box.
     */
    private void swapAddresses(int point1, int point2) {
    	// Remove watchers
    	m_editArray[point1].removeTextChangedListener(m_watcherArray[point1]);
    	m_editArray[point2].removeTextChangedListener(m_watcherArray[point2]);
    	// Swap records
    	Address addr1 = CurrentState.getInstance().getRoutingAddress(point1);
    	Address addr2 = CurrentState.getInstance().getRoutingAddress(point2);
    	m_editArray[point1].setText(addr2 != null ? addr2.getAddress() : "");
    	m_editArray[point2].setText(addr1 != null ? addr1.getAddress() : "");
    	CurrentState.getInstance().setRoutingAddress(point1, addr2);
    	CurrentState.getInstance().setRoutingAddress(point2, addr1);
    	// Restore watchers
    	m_editArray[point1].addTextChangedListener(m_watcherArray[point1]);
    	m_editArray[point2].addTextChangedListener(m_watcherArray[point2]);
    	// Reset focus
    	m_editArray[point1].setSelected(false);
    	m_editArray[point2].setSelected(false);
    }
    
	/**
	 * Fills the box from its slot before attaching the watcher, so this initial setText does not
	 * rewrite the slot. The my-location button finishes at once with RESULT_OK and the point index
	 * in the "point" extra. The delete button only clears the text and lets the watcher null the
	 * slot.
	 */
	private AutoCompleteTextView setupEditTextControl(final int point, int id, int myLoc, int delete, TextWatcher watcher) {
		final AutoCompleteTextView edit = (AutoCompleteTextView) findViewById(id);
    	Address address = CurrentState.getInstance().getRoutingAddress(point);
		if (address != null)
			edit.setText(address.getAddress());
		// Each box gets its own adapter, so suggestions typed in one box never appear in another.
		AutoCompleteAdapter adapter = new AutoCompleteAdapter(this, android.R.layout.simple_dropdown_item_1line);
		edit.setAdapter(adapter);
		// Add a text listener
		edit.addTextChangedListener(watcher);
		// Add my location listener
		ImageButton btnMyLoc = (ImageButton) findViewById(myLoc);
		btnMyLoc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
    			Intent intent = new Intent();
    			intent.putExtra("point", point);
    			setResult(RESULT_OK, intent);
    			finish();
			}
		});
		// Add delete address listener
		ImageButton btnDelete = (ImageButton) findViewById(delete);
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With the watcher attached, the empty text makes afterTextChanged store null in
				// this box's slot.
				edit.setText("");
			}
		});
		return edit;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1 is the id handled by case 1 in onOptionsItemSelected, which plans the route
		// just like the on-screen button.
		menu.add(0, 1, 1, R.string.menu_route)
			.setIcon(R.drawable.icon_ab_route)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret;
		switch (item.getItemId()) {
		    case android.R.id.home:
		    	finish();
		    	ret = true;
		        break;
			case 1:
				planRoute();
				ret = true;
				break;
		    default:
		        ret = super.onOptionsItemSelected(item);
		        break;
		}
		return ret;
	}

	private void planRoute() {
		// The dialog field is non-null from here until onTaskResult clears it, so repeated taps
		// while a route is being computed do nothing.
		if (m_dialogProgress == null) {
			// Show progress dialog
			m_dialogProgress = new ProgressDialog(R.string.progress_routing);
			m_dialogProgress.show(getFragmentManager(), "dialogProgress2");
			// Request route to the service
			Route route = CurrentState.getInstance().getRoute();
			// The Route is rebuilt from scratch in point order 0, 1, 2; a cleared slot yields null
			// from getRoutingAddress, and that null is passed to addPoint unchanged.
			route.reset();
			route.addPoint(CurrentState.getInstance().getRoutingAddress(0));
			route.addPoint(CurrentState.getInstance().getRoutingAddress(1));
			route.addPoint(CurrentState.getInstance().getRoutingAddress(2));
			// Create async task
			Values params = new Values();
			// The route task reads the points from the shared Route, so only this marker value is passed.
			params.put("route", -2);
			// This activity is passed as the listener, so the task's outcome arrives in
			// onTaskResult.
			TaskManager.startTask(TaskManager.TASK_ROUTE, params, this);
		}
	}
	
	@Override
	public void onTaskResult(Values result) {
		// Only the route task is handled; other results are ignored.
		int task = result.getInt("task");
		switch (task) {
		case TaskManager.TASK_ROUTE:
			// Dismiss progress dialog
			if (m_dialogProgress != null) {
				m_dialogProgress.dismiss();
				m_dialogProgress = null;
			}
			// Check if operation succeeded
			boolean res = result.getBoolean("result");
			if (res) {
				// Show the result
				setResult(RESULT_OK);
				finish();
			} else {// Operation failed
				Route route = CurrentState.getInstance().getRoute();
				String errorText = route.getError(this);
				ErrorDialog dlg = ErrorDialog.newInstance(errorText);
				dlg.show(getFragmentManager(), "dialogError");
			}
			break;
		}
	}	

	// Auto completion of address edit box
	public class AutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {
	    /**
	     * getCount and getItem read mData instead of the ArrayAdapter's own storage, which stays
	     * empty; the filter below is the only thing that replaces mData.
	     */
	    private ArrayList<String> mData = new ArrayList<String>();

	    public AutoCompleteAdapter(Context context, int textViewResourceId) {
	        super(context, textViewResourceId);
	    }

	    @Override
	    public int getCount() {
	        return mData == null ? 0 : mData.size();
	    }

	    @Override
	    public String getItem(int index) {
	        return mData == null ? "" : mData.get(index);
	    }

	    @Override
	    public Filter getFilter() {
	        return new Filter() {
	            @Override
	            protected FilterResults performFiltering(CharSequence constraint) {
	            	FilterResults filterResults = new FilterResults();
	                // A null constraint returns empty FilterResults, so publishResults keeps the
	                // old list and invalidates the dropdown.
	                if (constraint != null) {
	                    Log.i("Sviesoforai", "Searching suggestions for: " + constraint.toString());
	                    // On a worker thread: mData is replaced in publishResults, on the UI thread.
	                    // On an exception or a null result, the previous suggestions are published again.
	                    ArrayList<String> data = mData;
	                    try {
	                        // performFiltering runs on the Filter's worker thread, so this address
	                        // lookup does not block the UI.
	                        ArrayList<String> addresses = Utils.queryPartialAddress(constraint.toString());
	                        if (addresses != null)
	                        	data = addresses;
	                    } catch (Exception e) {
	                    }
	                    Log.i("Sviesoforai", " Found: " + data.size());
	                    // Assign the data
	                    filterResults.values = data;
	                    filterResults.count = data.size();
	                }
	                return filterResults;
	            }

	            @Override
	            protected void publishResults(CharSequence contraint, FilterResults results) {
	                // A null values field keeps the current list; a zero count invalidates the
	                // dropdown rather than refreshing it, so an empty lookup hides the
	                // suggestions.
	                if (results != null && results.values != null)
	                    mData = (ArrayList<String>) results.values;
	                if (results != null && results.count > 0) 
	                    notifyDataSetChanged();
	                else 
	                    notifyDataSetInvalidated();
	            }
	        };
	    }
	}

    // Listener for address editing
	private TextWatcher m_watcher1 = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
	    	// Every edit replaces slot 0 with a fresh Address whose second argument is null; an
	    	// empty box stores null, so slot 0 is null exactly when the box is empty.
	    	if (s.length() > 0)
	    		CurrentState.getInstance().setRoutingAddress(0, new Address(s.toString(), null));
	    	else
	    		CurrentState.getInstance().setRoutingAddress(0, null);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};
    // Listener for address editing
	private TextWatcher m_watcher2 = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
	    	// Same rule as the first watcher, applied to slot 1.
	    	if (s.length() > 0)
	    		CurrentState.getInstance().setRoutingAddress(1, new Address(s.toString(), null));
	    	else
	    		CurrentState.getInstance().setRoutingAddress(1, null);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};
    // Listener for address editing
	private TextWatcher m_watcher3 = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
	    	// Same rule as the first watcher, applied to slot 2.
	    	if (s.length() > 0)
	    		CurrentState.getInstance().setRoutingAddress(2, new Address(s.toString(), null));
	    	else
	    		CurrentState.getInstance().setRoutingAddress(2, null);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};
}
