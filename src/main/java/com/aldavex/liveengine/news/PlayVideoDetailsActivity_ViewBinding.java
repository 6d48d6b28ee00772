/*
 * Looks up the news screen's WebView and progress bar by id and assigns them to the activity's
 * package-visible fields, which is how ButterKnife.bind fills them. findRequiredViewAsType throws
 * when a view is missing or of the wrong type, naming the field in its message. unbind nulls both
 * fields, and a second unbind call throws IllegalStateException.
 */
package com.aldavex.liveengine.news;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldavex.liveengine.R;

public class PlayVideoDetailsActivity_ViewBinding implements Unbinder {

    private PlayVideoDetailsActivity target;

    @UiThread
    public PlayVideoDetailsActivity_ViewBinding(PlayVideoDetailsActivity target) {
        // Without an explicit root, the search runs over the window's decor view, so
        // setContentView must come first.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PlayVideoDetailsActivity_ViewBinding(PlayVideoDetailsActivity target, View source) {
        this.target = target;

        target.webView = Utils.findRequiredViewAsType(source, R.id.new_details_web_view, "field 'webView'", WebView.class);
        target.indeterminateProgress = Utils.findRequiredViewAsType(source, R.id.newsDetails_indeterminateProgress, "field 'indeterminateProgress'", ProgressBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PlayVideoDetailsActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.webView = null;
        target.indeterminateProgress = null;
    }
}
