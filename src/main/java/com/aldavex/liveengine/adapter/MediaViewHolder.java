/*
 * Base holder for a channel row. Its constructor looks up the container, logo, name, replay and
 * EPG views by id, and registers the holder as the click listener for the container only.
 * Subclasses implement onClick and wire any further views. The fields are package-private so
 * adapters in this package set and read them directly.
 */
package com.aldavex.liveengine.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.aldavex.liveengine.R;

public abstract class MediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    CardView channelContainer;
    ViewGroup channelSubContainer;
    ImageView channelLogo;
    TextView channelName;
    TextView epgButton;
    Button replayButton;
    /**
     * Not looked up here; stays null unless a subclass assigns it, as ContentViewHolder does when
     * knownWidth is set.
     */
    View fullScreenButton;

    public MediaViewHolder(View itemView) {
        super(itemView);
        channelContainer = itemView.findViewById(R.id.channelContainer);
        channelLogo = itemView.findViewById(R.id.channelLogo);
        channelName = itemView.findViewById(R.id.channelName);
        replayButton = itemView.findViewById(R.id.replayButton);
        epgButton = itemView.findViewById(R.id.epgButton);
        channelContainer.setOnClickListener(this);
    }
}
