/*
 * Extends the library carousel layout manager with a smooth scroller whose speed is scaled by 1.2
 * from the default, and with horizontal scrolling switched off in vertical orientation. Both
 * constructors pass their arguments straight to the library class.
 */
package com.aldavex.liveengine.fragment;

import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;

public class MyCarouselLayoutManager extends CarouselLayoutManager {

    public MyCarouselLayoutManager(final int orientation) {
        super(orientation);
    }

    public MyCarouselLayoutManager(final int orientation, final boolean circleLayout) {
        super(orientation, circleLayout);
    }


    @Override
    public void smoothScrollToPosition(final RecyclerView recyclerView, final RecyclerView.State state, final int position) {
        final LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(final int targetPosition) {
                // Takes the direction from this layout manager, so the scroller moves toward the
                // target the way the carousel lays items out.
                return MyCarouselLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            // slightly slower smooth scrolling than the default
            @Override
            protected float calculateSpeedPerPixel(final DisplayMetrics displayMetrics) {
                return super.calculateSpeedPerPixel(displayMetrics)*1.2f;
            }


        };
        linearSmoothScroller.setTargetPosition(position);
        // The scroller is set to the target position, then handed to the layout manager, which
        // runs it.
        startSmoothScroll(linearSmoothScroller);
    }


    /**
     * In vertical orientation it returns 0, so no horizontal movement is consumed. Otherwise the
     * library's scrollBy moves items and reports the distance used.
     */
    @Override
    public int scrollHorizontallyBy(final int dx, final RecyclerView.Recycler recycler, final RecyclerView.State state) {
        if (RecyclerView.VERTICAL == getOrientation()) {
            return 0;
        }
        return scrollBy(dx, recycler, state);
    }


}
