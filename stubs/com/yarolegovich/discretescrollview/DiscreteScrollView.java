// Replacement for the DiscreteScrollView library (not served): only the scroll state listener that the fragments implement.
package com.yarolegovich.discretescrollview;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class DiscreteScrollView {

    public interface ScrollStateChangeListener<T extends RecyclerView.ViewHolder> {

        void onScrollStart(@NonNull T currentItemHolder, int adapterPosition);

        void onScrollEnd(@NonNull T currentItemHolder, int adapterPosition);

        void onScroll(float scrollPosition, int currentPosition, int newPosition,
                      @Nullable T currentHolder, @Nullable T newCurrent);
    }
}
