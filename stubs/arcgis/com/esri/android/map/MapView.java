// Stand-in for the ArcGIS map SDK for Android (not served; a map renderer is not rebuilt). The
// map keeps its extent as a centre and a resolution (map units per pixel), converts between
// screen and map points with them, reports INITIALIZED once its layers are added, draws the
// graphics of its graphics layers (no tiles) and lays out the callout's content inside itself.
package com.esri.android.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.android.map.event.OnZoomListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polyline;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleLineSymbol;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	// The map services are in LKS94 (EPSG:3346); the stand-in does not ask them.
	private static final int SERVICE_WKID = 3346;

	private final List<Layer> m_layers = new ArrayList<Layer>();
	private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private double m_centerX;
	private double m_centerY;
	private double m_resolution = 1;
	private boolean m_initialized = false;
	private boolean m_initPosted = false;
	private boolean m_paused = false;
	private OnStatusChangedListener m_statusListener;
	private OnZoomListener m_zoomListener;
	private Callout m_callout;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public void setOnStatusChangedListener(OnStatusChangedListener listener) {
		m_statusListener = listener;
	}

	public void setOnZoomListener(OnZoomListener listener) {
		m_zoomListener = listener;
	}

	public void addLayer(Layer layer) {
		layer.m_map = this;
		m_layers.add(layer);
		if (!m_initPosted) {
			m_initPosted = true;
			// reported after the caller has added the rest of its layers
			post(new Runnable() {
				@Override
				public void run() {
					m_initialized = true;
					if (m_statusListener != null) {
						m_statusListener.onStatusChanged(MapView.this, OnStatusChangedListener.STATUS.INITIALIZED);
					}
				}
			});
		}
		invalidate();
	}

	public Layer[] getLayers() {
		return m_layers.toArray(new Layer[0]);
	}

	public void removeAll() {
		for (Layer layer : m_layers) {
			layer.m_map = null;
		}
		m_layers.clear();
		invalidate();
	}

	public SpatialReference getSpatialReference() {
		return m_initialized ? SpatialReference.create(SERVICE_WKID) : null;
	}

	/**
	 * Centres the map on the extent and picks the resolution at which all of it fits.
	 */
	public void setExtent(Geometry extent) {
		Envelope envelope = new Envelope();
		extent.queryEnvelope(envelope);
		double resolution = Math.max(envelope.getWidth() / viewWidth(), envelope.getHeight() / viewHeight());
		m_centerX = envelope.getCenterX();
		m_centerY = envelope.getCenterY();
		if (resolution > 0 && resolution != m_resolution) {
			double factor = m_resolution / resolution;
			if (m_zoomListener != null) {
				m_zoomListener.preAction(viewWidth() / 2f, viewHeight() / 2f, factor);
			}
			m_resolution = resolution;
			if (m_zoomListener != null) {
				m_zoomListener.postAction(viewWidth() / 2f, viewHeight() / 2f, factor);
			}
		}
		moved();
	}

	public Envelope getExtent() {
		double halfWidth = viewWidth() * m_resolution / 2;
		double halfHeight = viewHeight() * m_resolution / 2;
		return new Envelope(m_centerX - halfWidth, m_centerY - halfHeight, m_centerX + halfWidth, m_centerY + halfHeight);
	}

	public double getResolution() {
		return m_resolution;
	}

	public Point toMapPoint(Point screen) {
		return toMapPoint((float) screen.getX(), (float) screen.getY());
	}

	public Point toMapPoint(float x, float y) {
		return new Point(m_centerX + (x - viewWidth() / 2.0) * m_resolution, m_centerY - (y - viewHeight() / 2.0) * m_resolution);
	}

	public Point toScreenPoint(Point map) {
		return new Point((map.getX() - m_centerX) / m_resolution + viewWidth() / 2.0,
				(m_centerY - map.getY()) / m_resolution + viewHeight() / 2.0);
	}

	/**
	 * Moves the map by a distance in screen pixels.
	 */
	void panBy(float dx, float dy) {
		m_centerX += dx * m_resolution;
		m_centerY -= dy * m_resolution;
		moved();
	}

	public String retainState() {
		return m_centerX + "," + m_centerY + "," + m_resolution;
	}

	public void restoreState(String state) {
		String[] parts = state.split(",");
		m_centerX = Double.parseDouble(parts[0]);
		m_centerY = Double.parseDouble(parts[1]);
		m_resolution = Double.parseDouble(parts[2]);
		moved();
	}

	public Callout getCallout() {
		if (m_callout == null) {
			m_callout = new Callout(this);
		}
		return m_callout;
	}

	public void pause() {
		m_paused = true;
	}

	public void unpause() {
		m_paused = false;
		invalidate();
	}

	void moved() {
		requestLayout();
		invalidate();
	}

	private int viewWidth() {
		return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
	}

	private int viewHeight() {
		return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
		if (m_callout != null) {
			m_callout.measure(getMeasuredWidth(), getMeasuredHeight());
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (m_callout != null && m_callout.isShowing()) {
			View content = m_callout.getContent();
			Point anchor = toScreenPoint(m_callout.getAnchor());
			int x = (int) anchor.getX() - content.getMeasuredWidth() / 2;
			int y = (int) anchor.getY() - content.getMeasuredHeight();
			content.layout(x, y, x + content.getMeasuredWidth(), y + content.getMeasuredHeight());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (m_paused) {
			return;
		}
		for (Layer layer : m_layers) {
			if (!(layer instanceof GraphicsLayer) || !layer.isVisible()) {
				continue;
			}
			for (Graphic graphic : ((GraphicsLayer) layer).getGraphics()) {
				if (graphic.getGeometry() instanceof Point && graphic.getSymbol() instanceof PictureMarkerSymbol) {
					PictureMarkerSymbol symbol = (PictureMarkerSymbol) graphic.getSymbol();
					Drawable drawable = symbol.getDrawable();
					Point at = toScreenPoint((Point) graphic.getGeometry());
					int w = drawable.getIntrinsicWidth() / 2;
					int h = drawable.getIntrinsicHeight() / 2;
					int y = (int) (at.getY() - symbol.getOffsetY());
					drawable.setBounds((int) at.getX() - w, y - h, (int) at.getX() + w, y + h);
					drawable.draw(canvas);
				} else if (graphic.getGeometry() instanceof Polyline && graphic.getSymbol() instanceof SimpleLineSymbol) {
					SimpleLineSymbol symbol = (SimpleLineSymbol) graphic.getSymbol();
					Polyline line = (Polyline) graphic.getGeometry();
					m_paint.setColor(symbol.getColor());
					m_paint.setStrokeWidth(symbol.getWidth());
					for (int i = 1; i < line.getPointCount(); i++) {
						Point a = toScreenPoint(line.getPoint(i - 1));
						Point b = toScreenPoint(line.getPoint(i));
						canvas.drawLine((float) a.getX(), (float) a.getY(), (float) b.getX(), (float) b.getY(), m_paint);
					}
				}
			}
		}
	}
}
