/*
 * Feeds a RecyclerView with news cards mixed with ad rows. The constructor reads the ad spacing
 * from preferences and inserts ad placeholder objects into the given list; updateData replaces the
 * contents and inserts them again, while the three-argument updateData adds one entry without
 * re-spacing. getItemViewType picks a type from each entry's runtime class, onCreateViewHolder
 * turns that into a holder, and onBindViewHolder uses the holder's own getType to send it to
 * bindLatestVideos or bindNativeAdView. Clicks in a news card open details, share, or toggle a
 * stored bookmark through the view model's database.
 */
package com.aldavex.liveengine.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.aldavex.liveengine.R;
import com.aldavex.liveengine.R2;
import com.aldavex.liveengine.SplashScreenActivity;
import com.aldavex.liveengine.data.NewsDao;
import com.aldavex.liveengine.model.News;
import com.aldavex.liveengine.news.PlayVideoDetailsActivity;
import com.aldavex.liveengine.utils.ConfigUtil;
import com.aldavex.liveengine.utils.DateFormatsUtils;
import com.aldavex.liveengine.utils.RoundViewCountUtils;
import com.aldavex.liveengine.view.BaseFBAdView;
import com.aldavex.liveengine.view.NativeFbNewsAdView;
import com.aldavex.liveengine.viewmodel.MainViewModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * View-type ids returned by getItemViewType; the adapter only compares them, so what matters
     * is that they differ.
     */
    private static final int NATIVE_AD_ADVANCED_VIEW_TYPE = 11;
    private static final int NATIVE_EXPRESS_AD_VIEW_TYPE = 10;
    private static final int NEWS_AD_VIEW_TYPE = 7;
    private static final int NEWS_VIEW_TYPE = 6;
    private Context mContext;
    /**
     * Mixed entries: News items, ad placeholders and any objects added later. It is the caller's
     * list itself, so inserts and clears here change it for the caller too.
     */
    private List<Object> newsList;
    private NativeAdsManager nativeAds;
    private String nativeAdType;
    private UnifiedNativeAd unifiedNativeAd;
    /**
     * Highest position animated so far by setAnimation; starts at 0.
     */
    private int lastPosition;
    private MainViewModel viewModel;
    /**
     * Ad spacing: one placeholder follows every mItemPerAD entries.
     */
    private int mItemPerAD;

    public NewsAdapter(Context context, List<Object> newsList, String nativeAdType) {
        mContext = context;
        this.newsList = newsList;
        this.nativeAdType = nativeAdType;
        // The context must be a FragmentActivity, both for this cast and for the view model lookup
        // that depends on it.
        viewModel = ViewModelProviders.of((FragmentActivity) context).get(MainViewModel.class);
        SharedPreferences prefs = context.getSharedPreferences(
                "prefs", Context.MODE_PRIVATE);
        // A value of zero is replaced because generateNativeAdsItems would then insert at 0, 1, 2
        // and so on while the list grows by one each step, never reaching its end.
        mItemPerAD = prefs.getInt("ads_every", SplashScreenActivity.DISPLAY_ADS_VALUE);
        if (mItemPerAD == 0)
            mItemPerAD = SplashScreenActivity.DISPLAY_ADS_VALUE;
        generateNativeAdsItems();
    }

    /**
     * Inserts a placeholder after every mItemPerAD items. The bound is re-read on each pass
     * because every insert grows the list. Example: 12 items with a step of 5 get placeholders at
     * 5 and 11, and the list ends with 14 entries. A list no longer than the step gets none.
     */
    private void generateNativeAdsItems() {
        if (newsList != null) {
            int pos = mItemPerAD;
            if (newsList.size() > mItemPerAD) {
                while (pos < newsList.size()) {
                    // The placeholder reports type NEWS_AD_VIEW_TYPE and zero dates, so it carries no
                    // news content.
                    newsList.add(pos, new com.aldavex.liveengine.model.Object() {
                        @Override
                        public int getType() {
                            return NEWS_AD_VIEW_TYPE;
                        }

                        @Override
                        public long getDate() {
                            return 0;
                        }

                        @Override
                        public long getInsertDate() {
                            return 0;
                        }
                    });
                    // The extra 1 skips the placeholder just inserted. With a step of 5 the
                    // inserts land at 5 and then 11, leaving five news items between ads.
                    pos += mItemPerAD + 1;
                }
            }
        }
    }

    /**
     * Replaces the whole list, treating null as empty, and inserts the ad placeholders again.
     */
    public void updateData(List<News> data) {
        if (data == null) {
            data = new ArrayList<>();
        }
        newsList.clear();
        newsList.addAll(data);
        // Spacing is recomputed on the fresh list; old placeholders cannot carry over because
        // clear removed them.
        generateNativeAdsItems();
        notifyDataSetChanged();
    }

    public void updateData(int pos, Object latest, boolean isInsert) {
        // pos may equal the size, which appends; larger positions are ignored. Placeholders are
        // not re-spaced after this insert.
        if (pos > newsList.size()) {
            return;
        }
        newsList.add(pos, latest);
        // With isInsert false no change is announced, so the caller must notify the adapter before
        // the list is drawn again.
        if (isInsert) notifyItemInserted(pos);
    }

    @Override
    public int getItemCount() {
        return newsList.size();
    }

    /**
     * Facebook NativeAd entries and ad placeholders get the ad view. Every other view type, AdMob
     * ads included, gets the news card layout.
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == NATIVE_EXPRESS_AD_VIEW_TYPE || viewType == NEWS_AD_VIEW_TYPE) {
            BaseFBAdView v = new NativeFbNewsAdView(mContext);

            return new NativeAdViewHolder(v);
        } else {
            View rootView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.main_adapter_video_latest, parent, false);
            return new NewsViewHolder(rootView);
        }
    }

    public void setAdmobNativeAds(List<UnifiedNativeAd> admobNativeAds) {
        this.mAdmobNativeAds = admobNativeAds;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder viewHolder, int position) {
        // Routing uses the holder's getType rather than the entry's view type, so each holder is
        // bound according to the kind of view it was created with.
        if (viewHolder.getType() == NEWS_AD_VIEW_TYPE)
            bindNativeAdView(viewHolder, position);
        else
            bindLatestVideos((NewsViewHolder) viewHolder, position);
    }

    /**
     * The type follows the runtime class of the list entry; an ad placeholder is
     * NEWS_AD_VIEW_TYPE, anything else that is not an ad is treated as news.
     */
    @Override
    public int getItemViewType(int position) {
        if (newsList.get(position) instanceof UnifiedNativeAd) {
            return NATIVE_AD_ADVANCED_VIEW_TYPE;
        } else if (newsList.get(position) instanceof com.facebook.ads.NativeAd) {
            return NATIVE_EXPRESS_AD_VIEW_TYPE;
        } else if (newsList.get(position) instanceof com.aldavex.liveengine.model.Object) {
            return NEWS_AD_VIEW_TYPE;
        }
        return NEWS_VIEW_TYPE;
    }

    private List<UnifiedNativeAd> mAdmobNativeAds = new ArrayList<>();

    private void bindLatestVideos(@NonNull BaseViewHolder itemViewHolder, int position) {
        NewsViewHolder viewHolder = (NewsViewHolder) itemViewHolder;
        // The play button is hidden on every bind because RecyclerView reuses holders across rows.
        viewHolder.playButton.setVisibility(View.GONE);
        News latest = (News) newsList.get(position);
        Glide.with(mContext).
                load(latest.getImage()).
                diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(viewHolder.picture);

        // The circular placeholder shows while the source logo loads and stays in its place when
        // the load fails.
        RequestOptions options = new RequestOptions().
                placeholder(R.drawable.circular_placeholder).
                error(R.drawable.circular_placeholder);
        Glide.with(mContext).
                load(latest.getSourceLogo()).
                diskCacheStrategy(DiskCacheStrategy.RESOURCE).
                apply(options).
                into(viewHolder.sourcePicture);
        viewHolder.title.setText(latest.getTitle());
        viewHolder.source.setText(latest.getSource());
        // getDate is treated as seconds and converted to milliseconds; the 1000L keeps the product
        // in long arithmetic, e.g. 90 becomes 90,000.
        viewHolder.date.setText(DateFormatsUtils.getDisplayableTime(latest.getDate() * 1000L));
    }

    private void bindNativeAdView(final BaseViewHolder itemViewHolder, int position) {
        // Only Facebook NativeAd entries are loaded into the ad view; a placeholder entry matches
        // neither branch, so its view stays as created.
        if (getItemViewType(position) == NATIVE_EXPRESS_AD_VIEW_TYPE) {
            BaseFBAdView adView = (BaseFBAdView) itemViewHolder.itemView;
            NativeAd ad = (NativeAd) newsList.get(position);
            adView.load(ad);
        } else if (getItemViewType(position) == NATIVE_AD_ADVANCED_VIEW_TYPE) {
            // AdMob advanced native ads are not rendered here
        }

    }

    /**
     * Animates a row only when its position exceeds every position animated before, so scrolling
     * back does not replay it. Example: binding 4 animates and sets lastPosition to 4; binding 2
     * afterwards does nothing. Position 0 never animates, since lastPosition starts there.
     */
    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(mContext, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    /**
     * Shows the count as rounded by RoundViewCountUtils.format, followed directly by the localized
     * suffix string; no separator is added here.
     */
    private void setFormattedViewCount(TextView viewCountView, long viewCount) {
        viewCountView.setText(new StringBuilder().append(RoundViewCountUtils.format(viewCount)).append(mContext.getResources().getString(R.string.news_videos_view_count_suffix)));
    }

    public void setNativeAds(NativeAdsManager nativeAds) {
        this.nativeAds = nativeAds;
    }

    public NativeAdsManager getNativeAds() {
        return nativeAds;
    }

    /**
     * News card holder; ButterKnife fills its fields through the generated binding class, and the
     * card, bookmark and share buttons all report to one onClick.
     */
    class NewsViewHolder extends BaseViewHolder implements View.OnClickListener {
        @BindView(R2.id.mainAdapterVideosLatest_container)
        CardView container;
        @BindView(R2.id.mainAdapterVideosLatest_picture)
        ImageView picture;
        @BindView(R2.id.mainAdapterVideosLatest_playButton)
        ImageView playButton;
        @BindView(R2.id.mainAdapterVideosLatest_sourceLogo)
        CircleImageView sourcePicture;
        @BindView(R2.id.mainAdapterVideosLatest_title)
        TextView title;
        @BindView(R2.id.mainAdapterVideosLatest_source)
        TextView source;
        @BindView(R2.id.mainAdapterVideosLatest_date)
        TextView date;
        @BindView(R2.id.main_adapter_video_latest_bookmark)
        ImageButton bookmark;
        @BindView(R2.id.main_adapter_video_latest_share)
        ImageButton share;
        @BindView(R2.id.mainAdapterVideosLatest_viewCount)
        TextView viewCount;

        public NewsViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            container.setOnClickListener(this);
            bookmark.setOnClickListener(this);
            share.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition gives the entry currently laid out, which can differ from the
            // position the holder was bound at after list changes.
            final int position = getLayoutPosition();
            News item = (News) newsList.get(position);
            int id = v.getId();
            if (id == R.id.mainAdapterVideosLatest_container) {
                // The context must be an Activity so the details screen can return a result under
                // ACTIVITY_REQUEST_CODE.
                Activity activity = (Activity) mContext;
                Intent i = new Intent(mContext, PlayVideoDetailsActivity.class);
                i.putExtra(PlayVideoDetailsActivity.KEY_EXTRA_NEWS, item);
                i.putExtra(PlayVideoDetailsActivity.KEY_EXTRA_ENABLE_JS, false);
                activity.startActivityForResult(i, PlayVideoDetailsActivity.ACTIVITY_REQUEST_CODE);
            } else if (id == R.id.main_adapter_video_latest_share) {
                ConfigUtil.shareNewsContent(item, mContext, item.getUrl(), mContext.getString(
                        R.string.share_video_header));
            } else if (id == R.id.main_adapter_video_latest_bookmark) {
                // The database is touched off the main thread. The bookmark toggles: if no stored
                // row has this item's url the item is inserted, otherwise it is deleted.
                AsyncTask.execute(() -> {
                    NewsDao dao = viewModel.getDb().newsDao();
                    if (dao.loadAllByIds(item.getUrl()).isEmpty()) {
                        dao.insert(item);
                    } else {
                        dao.delete(item);
                    }
                });
            }
        }

        /**
         * onBindViewHolder routes this holder to bindLatestVideos.
         */
        @Override
        public int getType() {
            return NEWS_VIEW_TYPE;
        }
    }

    public class NativeAdViewHolder extends BaseViewHolder {
        NativeAdViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * onBindViewHolder routes this holder to bindNativeAdView.
         */
        @Override
        public int getType() {
            return NEWS_AD_VIEW_TYPE;
        }
    }
}
