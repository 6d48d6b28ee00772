// Replacement for the azoft carousel layout manager library (not served): a carousel with the current item in the centre.
package com.azoft.carousellayoutmanager;

import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Lays the adapter's items along the orientation, one item size apart, with the current item
 * centred in the parent and up to maxVisibleItems on each side. The scroll offset is kept in
 * pixels: offset 0 centres item 0, offset n * itemSize centres item n. In a circular layout the
 * items repeat without end in both directions. Every child gets the PostLayoutListener's
 * transformation; the far children are added first, so the centred one is drawn on top.
 */
public class CarouselLayoutManager extends RecyclerView.LayoutManager
        implements RecyclerView.SmoothScroller.ScrollVectorProvider {

    public static final int VERTICAL = RecyclerView.VERTICAL;

    public abstract static class PostLayoutListener {

        public abstract ItemTransformation transformChild(View child, float itemPositionToCenterDiff, int orientation);
    }

    private final int mOrientation;
    private final boolean mCircleLayout;
    private int mMaxVisibleItems = 2;
    private PostLayoutListener mPostLayoutListener;
    private int mItemSize;
    private int mScrollOffset;
    private int mPendingPosition = RecyclerView.NO_POSITION;

    public CarouselLayoutManager(int orientation) {
        this(orientation, false);
    }

    public CarouselLayoutManager(int orientation, boolean circleLayout) {
        // No orientation check in this stub: any value other than VERTICAL lays out horizontally,
        // unlike the library, which throws IllegalArgumentException for an orientation that is
        // neither HORIZONTAL nor VERTICAL.
        mOrientation = orientation;
        mCircleLayout = circleLayout;
    }

    public int getOrientation() {
        return mOrientation;
    }

    public void setMaxVisibleItems(int maxVisibleItems) {
        mMaxVisibleItems = maxVisibleItems;
        requestLayout();
    }

    public void setPostLayoutListener(PostLayoutListener postLayoutListener) {
        mPostLayoutListener = postLayoutListener;
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return mOrientation != VERTICAL;
    }

    @Override
    public boolean canScrollVertically() {
        return mOrientation == VERTICAL;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return canScrollHorizontally() ? scrollBy(dx, recycler, state) : 0;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return canScrollVertically() ? scrollBy(dy, recycler, state) : 0;
    }

    // RecyclerView also calls this when a smooth scroll has no direction to go.
    @Override
    public void scrollToPosition(int position) {
        // A negative position is stored as it is in this stub, unlike the library, which throws
        // IllegalArgumentException for a position below 0.
        mPendingPosition = position;
        requestLayout();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        final int count = state.getItemCount();
        if (count == 0) {
            removeAndRecycleAllViews(recycler);
            mScrollOffset = 0;
            return;
        }
        // All items are taken to have the size of the first one.
        detachAndScrapAttachedViews(recycler);
        final View probe = recycler.getViewForPosition(0);
        addView(probe);
        measureChildWithMargins(probe, 0, 0);
        final int itemSize = Math.max(1, mOrientation == VERTICAL ? getDecoratedMeasuredHeight(probe) : getDecoratedMeasuredWidth(probe));
        detachAndScrapView(probe, recycler);

        if (mPendingPosition != RecyclerView.NO_POSITION) {
            mScrollOffset = mPendingPosition * itemSize;
            mPendingPosition = RecyclerView.NO_POSITION;
        } else if (mItemSize != 0 && mItemSize != itemSize) {
            mScrollOffset = Math.round(mScrollOffset * (float) itemSize / mItemSize);
        }
        mItemSize = itemSize;
        mScrollOffset = clampOffset(mScrollOffset, count);
        fill(recycler, count);
    }

    protected int scrollBy(int diff, RecyclerView.Recycler recycler, RecyclerView.State state) {
        final int count = state.getItemCount();
        if (getChildCount() == 0 || diff == 0 || mItemSize == 0) {
            return 0;
        }
        final int consumed = mCircleLayout ? diff : clampOffset(mScrollOffset + diff, count) - mScrollOffset;
        mScrollOffset = clampOffset(mScrollOffset + consumed, count);
        fill(recycler, count);
        return consumed;
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        if (mItemSize == 0) {
            return null;
        }
        final float direction = Math.signum(targetPosition * mItemSize - mScrollOffset);
        return mOrientation == VERTICAL ? new PointF(0, direction) : new PointF(direction, 0);
    }

    // Distance to scroll so that the item nearest the centre is exactly centred.
    int getOffsetToCenter() {
        if (mItemSize == 0) {
            return 0;
        }
        return Math.round(mScrollOffset / (float) mItemSize) * mItemSize - mScrollOffset;
    }

    private int clampOffset(int offset, int count) {
        if (mCircleLayout) {
            return mod(offset, count * mItemSize);
        }
        return Math.max(0, Math.min(offset, (count - 1) * mItemSize));
    }

    private static int mod(int value, int modulus) {
        return ((value % modulus) + modulus) % modulus;
    }

    private void fill(RecyclerView.Recycler recycler, int count) {
        detachAndScrapAttachedViews(recycler);
        final float centerPosition = mScrollOffset / (float) mItemSize;
        final int center = Math.round(centerPosition);
        // A circular layout must not show one item twice.
        final int sideItems = mCircleLayout ? Math.min(mMaxVisibleItems, (count - 1) / 2) : mMaxVisibleItems;
        for (int distance = sideItems; distance > 0; distance--) {
            layoutItem(recycler, center - distance, centerPosition, count);
            layoutItem(recycler, center + distance, centerPosition, count);
        }
        layoutItem(recycler, center, centerPosition, count);
        for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
    }

    private void layoutItem(RecyclerView.Recycler recycler, int index, float centerPosition, int count) {
        final int position = mCircleLayout ? mod(index, count) : index;
        if (position < 0 || position >= count) {
            return;
        }
        final View child = recycler.getViewForPosition(position);
        addView(child);
        measureChildWithMargins(child, 0, 0);
        final int width = getDecoratedMeasuredWidth(child);
        final int height = getDecoratedMeasuredHeight(child);
        final float diff = index - centerPosition;
        final int shift = Math.round(diff * mItemSize);
        int left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - width) / 2;
        int top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - height) / 2;
        if (mOrientation == VERTICAL) {
            top += shift;
        } else {
            left += shift;
        }
        layoutDecorated(child, left, top, left + width, top + height);
        if (mPostLayoutListener != null) {
            final ItemTransformation transformation = mPostLayoutListener.transformChild(child, diff, mOrientation);
            child.setScaleX(transformation.mScaleX);
            child.setScaleY(transformation.mScaleY);
            child.setTranslationX(transformation.mTranslationX);
            child.setTranslationY(transformation.mTranslationY);
        }
    }
}
