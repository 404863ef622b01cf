/*
 * Caps how large a LinearLayout may measure itself. The width and height limits come from the
 * BoundedView style attributes. Each measure pass shrinks the size the parent offers down to those
 * limits before the normal LinearLayout measuring runs.
 */
package com.briribex.sviesoforai;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.briribex.sviesoforaiv1.R;

/**
 * Bounds the measured size of this layout. 
 * Bounds are in pixels.
 */
public class BoundedLinearLayout extends LinearLayout {
	
	private final int m_boundedWidth;
	private final int m_boundedHeight;

	/**
	 * Created from code with no attributes, so both limits are 0 and measuring is left unchanged.
	 */
	public BoundedLinearLayout(Context context) {
		super(context);
		m_boundedWidth = 0;
		m_boundedHeight = 0;
	}
	
	public BoundedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An attribute that is not set reads as 0, meaning no limit.
        TypedArray a=getContext().obtainStyledAttributes(attrs, R.styleable.BoundedView);
        m_boundedWidth = a.getDimensionPixelSize(R.styleable.BoundedView_bounded_width, 0);
        m_boundedHeight = a.getDimensionPixelSize(R.styleable.BoundedView_bounded_height, 0);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Only a positive limit smaller than the offered size replaces it, and the parent's mode
        // is kept; e.g. 800 px AT_MOST with a 600 px limit becomes 600 px AT_MOST, while an offer
        // of 400 px stays 400.
        if(m_boundedWidth > 0 && m_boundedWidth < width){
            int mode = MeasureSpec.getMode(widthMeasureSpec);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(m_boundedWidth, mode);
        }
        
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (m_boundedHeight > 0 && m_boundedHeight < height) {
        	 int mode = MeasureSpec.getMode(heightMeasureSpec);
        	 heightMeasureSpec = MeasureSpec.makeMeasureSpec(m_boundedHeight, mode);
        }
        
        // The possibly reduced specs go to LinearLayout, which lays out the children within them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
