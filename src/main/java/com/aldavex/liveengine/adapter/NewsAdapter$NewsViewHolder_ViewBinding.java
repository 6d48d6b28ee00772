/*
 * Connects the ten view fields of a NewsAdapter news holder to views inside one inflated row, and
 * later detaches them. The constructor keeps the holder and fills every field from the row. unbind
 * clears the fields and may run only once, because it empties its own target reference first and a
 * second call then throws.
 */
package com.aldavex.liveengine.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldavex.liveengine.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * ButterKnife binding for NewsViewHolder. Each field is looked up by id. findRequiredViewAsType
 * throws if the view is absent or has another type, so the layout must contain all ten ids.
 */
public class NewsAdapter$NewsViewHolder_ViewBinding implements Unbinder {
    /**
     * Holder whose fields are filled; it becomes null after unbind, which is how a repeated unbind
     * is detected.
     */
    private NewsAdapter.NewsViewHolder target;

    public NewsAdapter$NewsViewHolder_ViewBinding(NewsAdapter.NewsViewHolder target, View source) {
        this.target = target;

        // The quoted text names the field in the exception message when this id is missing or has
        // another type, so a failure points at the field to check.
        target.picture = Utils.findRequiredViewAsType(source, R.id.mainAdapterVideosLatest_picture, "field 'picture'", ImageView.class);
        target.playButton = Utils.findRequiredViewAsType(source, R.id.mainAdapterVideosLatest_playButton, "field 'playButton'", ImageView.class);
        target.sourcePicture = Utils.findRequiredViewAsType(source, R.id.mainAdapterVideosLatest_sourceLogo, "field 'sourcePicture'", CircleImageView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.mainAdapterVideosLatest_title, "field 'title'", TextView.class);
        target.source = Utils.findRequiredViewAsType(source, R.id.mainAdapterVideosLatest_source, "field 'source'", TextView.class);
        target.date = Utils.findRequiredViewAsType(source, R.id.mainAdapterVideosLatest_date, "field 'date'", TextView.class);
        target.bookmark = Utils.findRequiredViewAsType(source, R.id.main_adapter_video_latest_bookmark, "field 'bookmark'", ImageButton.class);
        target.share = Utils.findRequiredViewAsType(source, R.id.main_adapter_video_latest_share, "field 'share'", ImageButton.class);
        target.viewCount = Utils.findRequiredViewAsType(source, R.id.mainAdapterVideosLatest_viewCount, "field 'viewCount'", TextView.class);
        target.container = Utils.findRequiredViewAsType(source, R.id.mainAdapterVideosLatest_container, "field 'container'", CardView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        NewsAdapter.NewsViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the reference before the fields makes any later unbind fail the null check
        // above instead of repeating the work.
        this.target = null;

        target.picture = null;
        target.playButton = null;
        target.sourcePicture = null;
        target.title = null;
        target.source = null;
        target.date = null;
        target.bookmark = null;
        target.share = null;
        target.viewCount = null;
        target.container = null;
    }
}
