/*
 * Lists the road features of the layer chosen in CurrentState. onCreate titles the action bar by
 * the layer number and copies the matching entries from the RoadBlockList cache into the adapter.
 * A click stores the chosen feature back in CurrentState and finishes with RESULT_OK so the caller
 * can read it. The layer number is the shared key, compared with each block's getType().
 */
package com.briribex.sviesoforai;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.briribex.sviesoforaiv1.R;

import java.util.ArrayList;

/**
 * Activity to show all features for one layer
 */
public class FeatureActivity extends Activity {
	
	private ListView m_featureList;
	private ArrayAdapter m_adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.features);
		
		ActionBar actionBar = getActionBar();
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
		actionBar.setSplitBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
		actionBar.setDisplayHomeAsUpEnabled(true);
		// Layers 1 to 4 each have a title; any other value leaves the title unchanged, while the
		// list still filters by that value.
		switch (CurrentState.getInstance().getCurrentLayer()) {
		case 1: // road crashes
			actionBar.setTitle(R.string.layer_name_crash);
			break;
		case 2: // road works
			actionBar.setTitle(R.string.layer_name_works);
			break;
		case 3: // closed roads
			actionBar.setTitle(R.string.layer_name_blocks);
			break;
		case 4: // traffic
			actionBar.setTitle(R.string.layer_name_traffic);
			break;
		}
		
		m_featureList = (ListView) findViewById(R.id.featureList);
		m_adapter = new ArrayAdapter(this);
		m_featureList.setAdapter(m_adapter);
		m_featureList.setFastScrollEnabled(false);
		
		ArrayList<RoadBlockList.RoadBlock> wantedList = new ArrayList<RoadBlockList.RoadBlock>();
		RoadBlockList blocks = RoadBlockList.getInstance();
		
		/* add blocks of given layer */
		for (int i = 0; i < blocks.size(); i++) {
			RoadBlockList.RoadBlock block = blocks.get(i); // get block from main cache
			// Only blocks whose type equals the current layer are kept, in cache order; a layer
			// with no matching blocks gives an empty list.
			if (block.getType() == CurrentState.getInstance().getCurrentLayer())
				wantedList.add(block);
		}
		
		m_adapter.setData(wantedList);
		
		// on click it returns the selected feature
		m_featureList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The result carries no data; the caller reads the selection from
				// CurrentState.getCurrentFeature().
				RoadBlockList.RoadBlock block = (RoadBlockList.RoadBlock)m_featureList.getItemAtPosition(position);
				CurrentState.getInstance().setCurrentFeature(block);
				FeatureActivity.this.setResult(RESULT_OK);
				FeatureActivity.this.finish();
			}
		});
		
	}
	
	/**
	 * The feature list adapter
	 *
	 */
	private class ArrayAdapter extends BaseAdapter {
		
		private Context m_context;
		private ArrayList<RoadBlockList.RoadBlock> m_list;

		public ArrayAdapter(Context c) {
			m_context = c;
			m_list = new ArrayList<RoadBlockList.RoadBlock>();
		}

		/**
		 * Takes the given list as is and tells the ListView to redraw.
		 */
		public void setData(ArrayList<RoadBlockList.RoadBlock> list) {
			m_list = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return m_list.size();
		}

		@Override
		public Object getItem(int pos) {
			return m_list.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			View v = view;
			
			// A recycled row is reused when offered; only new rows are inflated.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.feature_item, null);
			}
			
			RoadBlockList.RoadBlock block = m_list.get(position);
			
			TextView text = (TextView)v.findViewById(R.id.featureNumber);
			// Rows are numbered from 1 for display, while positions start at 0.
			text.setText(String.valueOf(position + 1));

			text = (TextView)v.findViewById(R.id.featureType);
			// The type label is a string resource looked up from the block's resource id, and the
			// place text goes in the description field.
			text.setText(m_context.getResources().getString(block.getTypeNameResId()));
			
			text = (TextView)v.findViewById(R.id.featureDesc);
			text.setText(block.getPlace());
			
			return v;
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean result = false;
		switch (item.getItemId()) {
		// The Up button finishes without setting a result, so the caller gets RESULT_CANCELED.
		case android.R.id.home:
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}
}
