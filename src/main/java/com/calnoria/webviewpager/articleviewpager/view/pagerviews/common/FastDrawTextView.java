package com.calnoria.webviewpager.articleviewpager.view.pagerviews.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose requestLayout does nothing, so text or size changes never trigger a relayout; its
 * size stays whatever the last layout pass gave it.
 */
public class FastDrawTextView extends TextView {

    public FastDrawTextView(Context context) {
        super(context);
    }

    public FastDrawTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FastDrawTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void requestLayout(){
        // Layout requests are ignored on purpose
    }
}
