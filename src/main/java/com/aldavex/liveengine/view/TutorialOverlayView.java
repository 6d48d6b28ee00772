/*
 * Inflates a caller-chosen layout into this ConstraintLayout and sets only its top and bottom
 * padding. It then reads where an anchor view sits on screen and re-applies the current
 * constraints of the inflated child with id container.
 */
package com.aldavex.liveengine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.aldavex.liveengine.MainActivity;
import com.aldavex.liveengine.R;

public class TutorialOverlayView extends ConstraintLayout {

    public TutorialOverlayView(Context context) {
        super(context);
        init(null);
    }

    public TutorialOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TutorialOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
    }

    public void setLayout(int layout, View anchorView, int paddingBottom, int paddingTop) {
        // With this view as the root, the inflated views become its children, so each call adds
        // another copy of the layout.
        inflate(getContext(), layout, this);
        setPadding(0, paddingTop, 0, paddingBottom);

        //Find screen position of anchor view
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        // The context must be a MainActivity, or this cast throws ClassCastException; the width is
        // taken from the window's decor view.
        int screenWidth = ((MainActivity) getContext()).getWindow().getDecorView()
                .getWidth();
        int anchorCenterX = location[0];
        int anchorCenterY = location[1];
        int anchorViewMidWidth = anchorView.getWidth() / 2;

        // The inflated layout must contain a ConstraintLayout with id container; clone copies its
        // children's current constraints into the set.
        ConstraintLayout container = findViewById(R.id.container);
        ConstraintSet set = new ConstraintSet();
        set.clone(container);
        set.applyTo(container);
    }
}
