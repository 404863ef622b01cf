// Stand-in for the ArcGIS map SDK for Android (not served): turns the map's touches into taps,
// long presses and drags. A drag pans the map unless a subclass handles it.
package com.esri.android.map;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class MapOnTouchListener implements View.OnTouchListener {
	private final MapView m_map;
	private final int m_touchSlop;
	private MotionEvent m_down;
	private float m_lastX;
	private float m_lastY;
	private boolean m_dragging;
	private boolean m_longPressed;
	private final Runnable m_longPress = new Runnable() {
		@Override
		public void run() {
			m_longPressed = true;
			onLongPress(m_down);
		}
	};

	public MapOnTouchListener(Context context, MapView view) {
		m_map = view;
		m_touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			m_down = MotionEvent.obtain(event);
			m_lastX = event.getX();
			m_lastY = event.getY();
			m_dragging = false;
			m_longPressed = false;
			m_map.postDelayed(m_longPress, ViewConfiguration.getLongPressTimeout());
			break;
		case MotionEvent.ACTION_MOVE:
			if (m_down == null) {
				break;
			}
			if (!m_dragging && Math.hypot(event.getX() - m_down.getX(), event.getY() - m_down.getY()) > m_touchSlop) {
				m_dragging = true;
				m_map.removeCallbacks(m_longPress);
			}
			if (m_dragging) {
				onDragPointerMove(m_down, event);
				m_lastX = event.getX();
				m_lastY = event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			m_map.removeCallbacks(m_longPress);
			if (m_down != null && !m_dragging && !m_longPressed) {
				onSingleTap(event);
			}
			m_down = null;
			break;
		}
		return true;
	}

	public boolean onSingleTap(MotionEvent event) {
		return false;
	}

	public void onLongPress(MotionEvent event) {
	}

	public boolean onDragPointerMove(MotionEvent from, MotionEvent to) {
		m_map.panBy(m_lastX - to.getX(), m_lastY - to.getY());
		return true;
	}
}
