/*
 * Shows a list of Video items, each with its title and an image loaded through Glide, which caches
 * the decoded resource on disk. The holder turns a tap into a News carrying the video's title and
 * url, with JS enabled, and opens PlayVideoDetailsActivity with it. The list is copied on each
 * update, so the adapter reads only its own list.
 */
package com.aldavex.liveengine.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.nativead.NativeAd;
import com.aldavex.liveengine.R;
import com.aldavex.liveengine.model.News;
import com.aldavex.liveengine.model.Video;
import com.aldavex.liveengine.news.PlayVideoDetailsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The replay videos of a programme or a show. A tap opens the video's page in
 * PlayVideoDetailsActivity. The ad stand-ins never fill, so the ads are only kept.
 */
public class ShowAdapter extends RecyclerView.Adapter<ShowAdapter.VideoViewHolder> {

    private Context mContext;
    /**
     * Replaced, not changed, by updateData; because the caller's list is copied, later changes to
     * it reach the adapter only through another updateData.
     */
    private List<Video> mVideos = new ArrayList<>();
    private String nativeAdType;
    private NativeAdsManager nativeAds;
    private List<NativeAd> mAdmobNativeAds = new ArrayList<>();

    public ShowAdapter(Context context, List<Video> videos, String nativeAdType) {
        mContext = context;
        this.nativeAdType = nativeAdType;
        updateData(videos);
    }

    /**
     * Replaces the list; null shows an empty list.
     */
    public void updateData(List<Video> videos) {
        // A new list on each call, so holders read the new data once notifyDataSetChanged runs.
        mVideos = new ArrayList<>();
        if (videos != null) {
            mVideos.addAll(videos);
        }
        // A full refresh, with no item animations and no diffing.
        notifyDataSetChanged();
    }

    /**
     * The callers refresh the list themselves after handing over the ads.
     */
    public void setNativeAds(NativeAdsManager nativeAds) {
        this.nativeAds = nativeAds;
    }

    public void setAdmobNativeAds(List<NativeAd> admobNativeAds) {
        mAdmobNativeAds = admobNativeAds;
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_show_item, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
        Video video = mVideos.get(position);
        holder.title.setText(video.getTitle());
        // DiskCacheStrategy.RESOURCE caches the decoded and transformed image rather than the
        // original download.
        Glide.with(mContext)
                .load(video.getImage())
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(holder.image);
    }

    @Override
    public int getItemCount() {
        return mVideos.size();
    }

    class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;
        TextView title;

        VideoViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.showItemImage);
            title = itemView.findViewById(R.id.showItemTitle);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION during a pending layout or after the item was removed; the tap is
            // dropped in that case.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // Read at click time, so a tap after updateData opens the item now at that position.
            Video video = mVideos.get(position);
            News news = new News();
            news.setTitle(video.getTitle());
            news.setUrl(video.getUrl());
            // The News is flagged JS-enabled for the details screen.
            news.setJSEnabled(true);
            Intent intent = new Intent(mContext, PlayVideoDetailsActivity.class);
            intent.putExtra(PlayVideoDetailsActivity.KEY_EXTRA_NEWS, news);
            // Starts with no FLAG_ACTIVITY_NEW_TASK, so mContext needs to be an Activity context.
            mContext.startActivity(intent);
        }
    }
}
