// Replacement for the azoft carousel layout manager library (not served): items shrink as they move away from the centre.
package com.azoft.carousellayoutmanager;

import android.view.View;

public class CarouselZoomPostLayoutListener extends CarouselLayoutManager.PostLayoutListener {

    // Full size at the centre, half size one item away, a third two items away, and so on.
    @Override
    public ItemTransformation transformChild(View child, float itemPositionToCenterDiff, int orientation) {
        final float scale = 1f / (1f + Math.abs(itemPositionToCenterDiff));
        return new ItemTransformation(scale, scale, 0, 0);
    }
}
