/*
 * Shows camera images in a swipeable pager, opened either on one image link or on a position in a
 * camera list held by the CameraList singleton. The intent's extras choose the source: "image"
 * gives a single page, otherwise "route" selects the near-route list instead of the full list, and
 * "pos" picks the starting page. The adapter builds a CameraFragment for each page from the chosen
 * list. The page-change listener rewrites the two-line action bar title from that same list, so
 * both rely on it keeping the same order and size while this activity is open.
 */
package com.briribex.sviesoforai;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.briribex.sviesoforaiv1.R;

public class CameraActivity extends FragmentActivity {
	  
    private PagerAdapter m_pagerAdapter;
    private ViewPager m_pager;
    /**
     * Set from the "image" extra; when non-null the pager has exactly one page and the action bar
     * shows a fixed title instead of camera names.
     */
    private String m_singleImage = null;
    private boolean m_routeList = false; // is it from route list
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera);
         
        m_pager = (ViewPager)findViewById(R.id.pager);
        m_pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        m_pager.setAdapter(m_pagerAdapter);
        // Keeps up to five pages on each side of the current one alive, so their images are not
        // downloaded again when swiping back nearby.
        m_pager.setOffscreenPageLimit(5);
        
        Intent i = getIntent();
        // Index into the chosen list; 0 when the extra is missing.
        int position = i.getIntExtra("pos", 0);
        m_routeList = i.getBooleanExtra("route", false);
        m_singleImage = i.getStringExtra("image"); // single image link
        m_pager.setCurrentItem(position);
        
        /* action bar */
        ActionBar actionBar = getActionBar();
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
		actionBar.setSplitBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
        actionBar.setDisplayHomeAsUpEnabled(true);
        // With a single image there is no camera to name, so a fixed title is used; otherwise a
        // custom two-line view shows the name and description of the camera at the starting
        // position.
        if (m_singleImage != null)
        	actionBar.setTitle(R.string.title_activity_schema);
		else {
			actionBar.setCustomView(R.layout.actionbar_two_lines_title);
			actionBar.setDisplayShowCustomEnabled(true);
			
			View view = actionBar.getCustomView();
			TextView nameText = (TextView)view.findViewById(R.id.name);
			TextView subnameText = (TextView)view.findViewById(R.id.subname);
			// The list read here must be the one the adapter uses, or the title would name a
			// different camera than the image shown.
			if (m_routeList) {
				nameText.setText(CameraList.getInstance().getRouteList().get(position).getName());
				subnameText.setText(CameraList.getInstance().getRouteList().get(position).getDescription());
			}
			else {
				nameText.setText(CameraList.getInstance().getList().get(position).getName());
				subnameText.setText(CameraList.getInstance().getList().get(position).getDescription());
			}

		}

        // listen pager changes
        m_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Single-image mode has no custom title view, so nothing is updated; otherwise the
				// same lookup as in onCreate is repeated for the newly selected page.
				if (m_singleImage == null) {
					ActionBar actionBar = getActionBar();
					View view = actionBar.getCustomView();
					TextView nameText = (TextView)view.findViewById(R.id.name);
					TextView subnameText = (TextView)view.findViewById(R.id.subname);
					if (m_routeList) {
						nameText.setText(CameraList.getInstance().getRouteList().get(position).getName());
						subnameText.setText(CameraList.getInstance().getRouteList().get(position).getDescription());
					}
					else {
						nameText.setText(CameraList.getInstance().getList().get(position).getName());
						subnameText.setText(CameraList.getInstance().getList().get(position).getDescription());
					}
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) { }
			
			@Override
			public void onPageScrollStateChanged(int arg0) { }
		});
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean result = false;
		switch (item.getItemId()) {
		// The Up button just finishes this activity, returning to whichever screen opened it.
		case android.R.id.home:
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}
	
    /**
     * The pager adapter
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }
 
        @Override
        public Fragment getItem(int position) {
        	// Each page gets a new fragment: with a single link the camera is null and the link is
        	// passed; otherwise the camera at this position is passed with a null link, and the
        	// fragment builds the download address from it.
        	return (m_singleImage != null) ? CameraFragment.newInstance(null, m_singleImage) :
        		m_routeList ? CameraFragment.newInstance(CameraList.getInstance().getRouteList().get(position), null) : 
        			CameraFragment.newInstance(CameraList.getInstance().getList().get(position), null);
        }
 
        @Override
        public int getCount() {
            // One page for a single image, otherwise one per camera in the selected list; the
            // route list starts out null, so it must have been set before route mode is used.
            return (m_singleImage != null) ? 1 : ((m_routeList) ? CameraList.getInstance().getRouteList().size() :  CameraList.getInstance().size());
        }
    }
}
