// Replacement for the azoft carousel layout manager library (not served): when scrolling stops, the nearest item glides to the centre.
package com.azoft.carousellayoutmanager;

import androidx.recyclerview.widget.RecyclerView;

public class CenterScrollListener extends RecyclerView.OnScrollListener {

    // Only a carousel has a centred item; other layout managers are left alone.
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (newState != RecyclerView.SCROLL_STATE_IDLE || !(layoutManager instanceof CarouselLayoutManager)) {
            return;
        }
        final CarouselLayoutManager carousel = (CarouselLayoutManager) layoutManager;
        final int delta = carousel.getOffsetToCenter();
        if (delta == 0) {
            return;
        }
        if (carousel.getOrientation() == CarouselLayoutManager.VERTICAL) {
            recyclerView.smoothScrollBy(0, delta);
        } else {
            recyclerView.smoothScrollBy(delta, 0);
        }
    }
}
