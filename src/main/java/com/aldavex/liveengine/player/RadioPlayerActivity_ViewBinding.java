/*
 * Looks up the play button by id and assigns it to the activity's trigger field, which is how
 * ButterKnife.bind fills it; unbind sets the field back to null. A missing or wrongly typed view
 * makes the lookup throw, and calling unbind twice throws IllegalStateException.
 */
package com.aldavex.liveengine.player;

import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldavex.liveengine.R;

public class RadioPlayerActivity_ViewBinding implements Unbinder {

    private RadioPlayerActivity target;

    @UiThread
    public RadioPlayerActivity_ViewBinding(RadioPlayerActivity target) {
        // Searches the window's decor view, so the layout must already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public RadioPlayerActivity_ViewBinding(RadioPlayerActivity target, View source) {
        this.target = target;

        target.trigger = Utils.findRequiredViewAsType(source, R.id.playTrigger, "field 'trigger'", ImageButton.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RadioPlayerActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.trigger = null;
    }
}
