package com.briribex.sviesoforai;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.briribex.sviesoforaiv1.R;

public class LogoActivity extends Activity
{
	private Handler m_handler = new Handler();
	
    //
    // Called when the activity is created
    //
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logo);
		// State is reset and the route list reloaded on every creation of this activity, so
		// anything held in CurrentState from an earlier run is discarded here.
		CurrentState.getInstance().resetAll();
        CurrentState.getInstance().loadRouteList(this);

        LinearLayout logoView = (LinearLayout)findViewById(R.id.logoView);
        logoView.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// The pending skip task is cancelled first so the delayed task cannot start a
				// second SviesoforaiActivity after this tap has already done so.
				m_handler.removeCallbacks(m_skipTask);
				Intent intent = new Intent(LogoActivity.this, SviesoforaiActivity.class);
				startActivity(intent);
				finish();
			}
		});
        
    	// Start the task to skip the logo after 3 seconds
    	m_handler.removeCallbacks(m_skipTask);
    	// Any earlier posting is removed before this one so only one skip task is pending per
    	// creation.
    	m_handler.postDelayed(m_skipTask, 3000);
    }
	
	//
	// Called when the activity is destroyed: a logo left before 3 seconds opens nothing
	//
	@Override
	protected void onDestroy()
	{
		m_handler.removeCallbacks(m_skipTask);
		super.onDestroy();
	}
	
	
	//
	// Task that closes the logo activity
	//
	private Runnable m_skipTask = new Runnable() 
	{
        public void run() 
        {
			Intent intent = new Intent(LogoActivity.this, SviesoforaiActivity.class);
			startActivity(intent);
			finish();
        }
	};
	
}
