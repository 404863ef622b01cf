/*
 * Displays one camera picture. The factory stores either a camera or a direct image link in the
 * fragment arguments, and onCreateView reads them back and starts a background download. When the
 * task completes it puts the decoded bitmap in the image view and hides the progress spinner.
 */
package com.briribex.sviesoforai;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.briribex.sviesoforaiv1.R;

import java.io.InputStream;
import java.net.URL;

/**
 * Show a camera image
 */
public class CameraFragment extends Fragment {
	
	private CameraList.Camera m_camera;
	private String m_imageLink;
	private ImageView m_image;
	private ProgressBar m_progress;
	/**
	 * Held so onDestroyView can cancel it; a fresh task replaces it each time the view is created.
	 */
	private LoadOperation m_loadTask;
	
	/**
	 * One of the two is expected to be non-null; if both are given, the link wins when the view is
	 * created.
	 */
	public static CameraFragment newInstance(CameraList.Camera camera, String imageLink) {
		CameraFragment cf = new CameraFragment();
		// Kept as arguments, so a fragment that the system restores gets them back
		Bundle args = new Bundle();
		args.putSerializable("camera", camera);
		args.putString("image", imageLink);
		cf.setArguments(args);
		return cf;
	}
	  
	/**
	 * Load image
	 *
	 */
	private class LoadOperation extends AsyncTask<String, Void, Bitmap> {
	    @Override
	    protected Bitmap doInBackground(String... params) {  
	        Bitmap bitMap = null;
	        // Runs off the UI thread; on any failure the error is logged and null is returned, so
	        // the image view is set to no bitmap and the spinner is still hidden.
	        try (InputStream in = new URL(params[0]).openStream()) {
	            bitMap = BitmapFactory.decodeStream(in);
	        } catch (Exception e) {
	            Log.e("Error", e.getMessage());
	            e.printStackTrace();
	        }  
	        return bitMap;
	    }
	 
	    @Override
	    protected void onProgressUpdate(Void... values) { }
	 
	    @Override
	    protected void onPostExecute(Bitmap result) {                         
	       // Runs on the UI thread after the download; it is not called for a task cancelled in
	       // onDestroyView, since AsyncTask then calls onCancelled instead.
	       if (m_image != null) {
	    	   m_image.setImageBitmap(result);
	    	   if (m_progress != null)
	    		   m_progress.setVisibility(View.INVISIBLE);
	       }
	    }
	 
	    @Override
	    protected void onPreExecute() { }
	}
	  
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.camera_view, container, false);
		
		m_image = (ImageView)rootView.findViewById(R.id.image);
		m_progress = (ProgressBar)rootView.findViewById(R.id.progress);
		m_camera = (CameraList.Camera)getArguments().getSerializable("camera");
		m_imageLink = getArguments().getString("image");
		
		m_loadTask = new LoadOperation();
		// Without a link, the address is built from a fixed base and the camera's file name, so
		// the camera must be non-null when no link was given.
		m_loadTask.execute(m_imageLink != null ? m_imageLink : ("http://www.roadcams.example/map/camera.aspx?size=full&image=" + m_camera.getFileName()));
		
		return rootView;
	}
	
	/**
	 * Cancels the pending download when the fragment's view is destroyed; a new one starts when
	 * the view is created again.
	 */
	@Override
	public void onDestroyView() {
		if (m_loadTask != null) {
			m_loadTask.cancel(true);
			m_loadTask = null;
		}
		super.onDestroyView();
	}

}
