package com.aldavex.liveengine.fragment;

import android.view.View;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.azoft.carousellayoutmanager.ItemTransformation;

public class MyCarouselZoomPostLayoutListener extends CarouselLayoutManager.PostLayoutListener {

    /**
     * Scale is 2·(1 − 2/π·atan(|diff|+1)). It is 1.0 at the center and about 0.59 one item away,
     * and it falls toward 0 further out.
     */
    @Override
    public ItemTransformation transformChild(final View child, final float itemPositionToCenterDiff, final int orientation) {

        // items shrink as they move away from the center

        final float scale = (float) (2 * (-StrictMath.atan(Math.abs(itemPositionToCenterDiff) + 1) * 2 / StrictMath.PI + 1));

        // need to adjust item position to prevent imageView from moving by X and Y axis to keep it in the center while scaling

        // vertical
        if (CarouselLayoutManager.VERTICAL == orientation) {
            // The offset is half the size the item lost, signed by its side of center. A 200 px
            // item at scale 0.59 moves by 41 px.
            return new ItemTransformation(scale, scale, 0, Math.signum(itemPositionToCenterDiff) * (child.getMeasuredHeight() * (1 - scale)) / 2);
        }

        // horizontal
        return new ItemTransformation(scale, scale, Math.signum(itemPositionToCenterDiff) * (child.getMeasuredWidth() * (1 - scale)) / 2, 0);
    }


}
