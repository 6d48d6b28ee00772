/*
 * Shows a list of TV channels in a RecyclerView, with a single loader row in place of content
 * while the list is empty. Each content row loads the channel logo through Glide, sized to the
 * logo view's measured width, and shows or dims the program and EPG controls based on channel
 * fields. Taps on a row go through ContentViewHolder.onClick, which tries each case in order: Play
 * Store redirect, program page, missing streams, mobile-data warning, forced stream, VLC stream,
 * then stream sorting, analytics and the full-screen, EPG or ChannelListener hand-off. Drag moves
 * swap two channels in the shared list and record their new indices in the "channel_positions"
 * preferences, keyed by title. The knownWidth flag picks the row layout and decides whether the
 * full-screen, EPG and name views get click handling.
 */
package com.aldavex.liveengine.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.aldavex.liveengine.R;
import com.aldavex.liveengine.fragment.LiveTvFragmentV2;
import com.aldavex.liveengine.helper.SwipeAndDragHelper;
import com.aldavex.liveengine.model.Channel;
import com.aldavex.liveengine.model.News;
import com.aldavex.liveengine.model.Stream;
import com.aldavex.liveengine.utils.ConnectionUtils;
import com.aldavex.liveengine.utils.IntentUtil;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class LiveTvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements SwipeAndDragHelper.ActionCompletionContract {

    /**
     * Used for every row while the channel list has entries.
     */
    public static final int TYPE_CONTENT = 0;

    /**
     * Used only when the channel list is empty, and then for the single row that getItemCount
     * reports.
     */
    public static final int TYPE_LOADER = 1;

    private static final CookieManager DEFAULT_COOKIE_MANAGER;

    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Kept by reference from the constructor; updateData clears and refills this same list
     * instance, so the caller's list sees every change, and drag moves reorder it in place.
     */
    private List<Channel> channels;

    /**
     * Cast to Activity when checking isDestroyed and when starting activities for result; each of
     * those casts sits inside a try block, so a non-Activity context makes those steps fail
     * quietly or fall into their catch branch.
     */
    private Context mContext;

    private LiveTvFragmentV2.ChannelListener channelListener;

    /**
     * True selects adapter_media_definite, enables the primary-colour background, and wires the
     * full-screen, EPG and name clicks in ContentViewHolder.
     */
    private boolean knownWidth;

    /**
     * Maps a lowercased channel title to a program-guide URL; while it is null, taps on the
     * channel name do nothing.
     */
    private HashMap<String, String> programTv;

    private ShowTutorial showTutorial;

    public LiveTvAdapter(List<Channel> channels, Context mContext, boolean knownWidth) {
        this.channels = channels;
        this.mContext = mContext;
        this.knownWidth = knownWidth;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type comes from getItemViewType, so the content layout is inflated only while
        // channels is non-empty.
        if (viewType == TYPE_CONTENT) {
            return new ContentViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                    knownWidth
                            ? R.layout.adapter_media_definite
                            : R.layout.adapter_media,
                    parent, false));
        } else {
            return new LoadingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_loading, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Loader rows have nothing to bind.
        if (getItemViewType(position) == TYPE_CONTENT) {

            bindContent((ContentViewHolder) holder, position);
        }
    }

    private void bindContent(final ContentViewHolder contentViewHolder, int position) {
        // Channels without an id get a dimmed EPG button (alpha 0.54) before the visibility step
        // below hides it.
        contentViewHolder.epgButton.setAlpha(channels.get(position).getId() == null ? 0.54f : 0.87f);

        // Color.parseColor throws IllegalArgumentException on strings it cannot parse, such as a
        // value missing its leading '#'.
        if (knownWidth && channels.get(position).getPrimaryColor() != null) {
            contentViewHolder.channelSubContainer.setBackgroundColor(Color.parseColor(channels.get(position).getPrimaryColor()));
        }

        // one-shot layout pass on the first item while the tutorial hasn't been shown yet
        if (position == 0 && !PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext())
                .getBoolean("tutorial_shown", false)) {
            contentViewHolder.channelLogo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    contentViewHolder.channelLogo.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int[] location = new int[2];
                    contentViewHolder.channelLogo.getLocationOnScreen(location);
                }
            });
        }

        Channel channel = channels.get(position);
        // With no context the views are left as they were, and the logo load is never scheduled.
        if (mContext == null) {
            return;
        }

        contentViewHolder.replayButton.setVisibility(View.GONE);
        contentViewHolder.channelName.setVisibility(View.GONE);
        // The comparison is against the exact lowercase string "true", so "TRUE", "yes" or null
        // all hide the name.
        if (!Boolean.TRUE.toString().toLowerCase().equals(channel.getShowprogram())) {
            contentViewHolder.channelName.setVisibility(View.GONE);
        } else {
            contentViewHolder.channelName.setVisibility(View.VISIBLE);
        }
        if (channel.getId() == null) {
            contentViewHolder.epgButton.setVisibility(View.INVISIBLE);
        } else {
            contentViewHolder.epgButton.setVisibility(View.VISIBLE);
        }


        // Fills in the missing transparent logo on the Channel object itself, so later binds and
        // other users of the same object see the plain logo URL.
        if (channel.getLogoTransparent() == null) {
            channel.setLogoTransparent(channel.getLogo());
        }

        // Posting defers the load until after layout, so getWidth returns the measured size; a
        // width of 240 requests the logo URL with "?width=240" appended.
        contentViewHolder.channelLogo.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // On API 17 and later, a destroyed Activity is skipped because Glide rejects
                    // loads for it; any other failure is swallowed by the catch below.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (mContext == null || ((Activity) mContext).isDestroyed())
                            return;
                        Glide.with(mContext).load(channel.getLogoTransparent() + "?width=" + contentViewHolder.channelLogo.getWidth())
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                .into(contentViewHolder.channelLogo);
                    } else if (mContext != null) {
                        Glide.with(mContext).load(channel.getLogoTransparent() + "?width=" + contentViewHolder.channelLogo.getWidth())
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                .into(contentViewHolder.channelLogo);
                    }
                } catch (Exception e) {
                    //do nothing
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // An empty list still has the loader row.
        return channels.isEmpty() ? 1 : channels.size();
    }

    /**
     * A null list is treated as empty, which leaves only the loader row; notifyDataSetChanged then
     * rebinds every visible row.
     */
    public void updateData(List<Channel> data) {
        if (data == null)
            data = new ArrayList<>();
        this.channels.clear();
        this.channels.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on whether the list is empty, never on the position.
        return !channels.isEmpty()
                ? TYPE_CONTENT
                : TYPE_LOADER;
    }

    public void setChannelListener(LiveTvFragmentV2.ChannelListener channelListener) {
        this.channelListener = channelListener;
    }

    public LiveTvFragmentV2.ChannelListener getChannelListener() {
        return channelListener;
    }

    public void setProgramTv(HashMap<String, String> programTv) {
        this.programTv = programTv;
    }

    public HashMap<String, String> getProgramTv() {
        return programTv;
    }

    /**
     * Preferences are written before the swap, so the title at oldPosition is stored with
     * newPosition and the title at newPosition with oldPosition. Moving row 2 onto row 3 stores 3
     * for the first title and 2 for the second. Two channels with the same title share one key.
     */
    @Override
    public void onViewMoved(int oldPosition, int newPosition) {
        mContext.getSharedPreferences("channel_positions", Context.MODE_PRIVATE)
                .edit()
                .putInt(channels.get(oldPosition).getTitle(), newPosition)
                .putInt(channels.get(newPosition).getTitle(), oldPosition)
                .apply();
        Collections.swap(channels, oldPosition, newPosition);
        notifyItemMoved(oldPosition, newPosition);
    }

    /**
     * Swipes leave the list unchanged.
     */
    @Override
    public void onViewSwiped(int position) {

    }

    /**
     * Holds the loading layout; onBindViewHolder binds nothing into it.
     */
    class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Callback that receives a variable number of views.
     */
    public interface ShowTutorial {
        void showTutorial(View... views);
    }

    /**
     * The base constructor already registers the container click. With knownWidth, this
     * constructor also looks up the full-screen button and the sub-container and sends their
     * clicks, along with EPG and name clicks, to the same onClick. channelSubContainer is set only
     * in that case, which matches bindContent touching it only when knownWidth is true.
     */
    public class ContentViewHolder extends MediaViewHolder {

        public ContentViewHolder(View itemView) {
            super(itemView);
            if (knownWidth) {
                fullScreenButton = itemView.findViewById(R.id.fullScreenButton);
                epgButton = itemView.findViewById(R.id.epgButton);
                channelSubContainer = itemView.findViewById(R.id.channelSubContainer);
                fullScreenButton.setOnClickListener(this);
                epgButton.setOnClickListener(this);
                channelName.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // The channel is looked up by layout position before the null checks, so the position
            // must still be inside the list when the click arrives.
            Channel channel = channels.get(getLayoutPosition());
            LinkedList<Stream> streamLinkedList = new LinkedList<>();
            if (mContext == null || channel == null) return;
            // A channel of type "playstore" that has a package name opens its Play Store page,
            // whichever view was tapped, and no other handling runs.
            if (channel.getType() != null && channel.getType().equals("playstore") && channel.getPackageName() != null) {
                IntentUtil.openAppPlayStore(mContext, channel.getPackageName());
                return;
            }
            if (v.getId() == R.id.channelName) {

                // The lookup key is the lowercased title, so "France 2" is looked up as "france
                // 2".
                if (programTv == null) return;

                String url = programTv.get(channel.getTitle().toLowerCase());
                if (url != null) {

                    Bundle params = new Bundle();
                    // For "France 2" the content id is "france_2" and the Firebase event name is
                    // "program_tvfrance_2"; spaces become underscores before the event is logged.
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, "program tv " + channel.getTitle());
                    String contentId = channel.getTitle().replace(" ", "_").toLowerCase();
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, "program tv");
                    FirebaseAnalytics.getInstance(mContext).logEvent("program_tv" + contentId, params);

                    // The Mixpanel token comes from a string resource, and the event is sent with
                    // empty properties.
                    String token = mContext.getString(R.string.mixpanel);
                    MixpanelAPI mixpanel = MixpanelAPI.getInstance(mContext, token);
                    JSONObject props = new JSONObject();
                    mixpanel.track("program TV " + channel.getTitle(), props);


                    // The URL opened in the custom tab is read back from this News object.
                    News news = new News();
                    news.setTitle(channel.getTitle());
                    news.setUrl(url);
                    news.setJSEnabled(true);

                    // Opens in a custom tab with a share item and the primary colour as toolbar
                    // colour, using request code 200; a launch failure is ignored.
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder().addDefaultShareMenuItem();
                    CustomTabsIntent customTabsIntent = builder.setToolbarColor(ContextCompat.getColor(mContext, R.color.colorPrimary)).build();
                    try {
                        ((Activity) mContext).startActivityForResult(customTabsIntent.intent.setData(Uri.parse(news.getUrl())), 200);
                    } catch (Exception e) {
                    }
                } else {
                    // When no URL exists for the title, a dismiss-only dialog says the program is
                    // unavailable.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage("Le programme TV de la chaine " + channel.getTitle() + " n'est pas disponible pour le moment, merci pour votre compréhension")
                            .setCancelable(true)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                }
                            });

                    AlertDialog alert = builder.create();
                    alert.show();
                }
                return;
            }

            // A channel whose stream list is missing or empty gets a dismiss-only "links are being
            // updated" dialog, and the tap ends.
            if ((channel != null && channel.getStreams() == null) || channel.getStreams().size() < 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("Nous sommes entrain de mettre à jour les liens de streaming, merci pour votre support")
                        .setCancelable(true)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
                return;
            }
            // A container tap on a mobile connection, with the "never_repeat_alert" preference
            // unset, shows a data-cost warning instead of playing. Both the "Toujours" and the
            // time buttons call onClick again with channelLogo, whose id is not channelContainer,
            // so the second pass skips this check and continues. "Toujours" also stores the flag
            // so the warning never returns, and cancel does nothing.
            if (v.getId() == R.id.channelContainer && PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext()).getBoolean("never_repeat_alert", false) == false && ConnectionUtils.isOnMobileConnection(mContext)) {
                new AlertDialog.Builder(mContext)
                        .setCancelable(true)
                        .setTitle(mContext.getString(R.string.data_connection))
                        .setNeutralButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        }).setPositiveButton(mContext.getString(R.string.Toujours), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext()).edit().putBoolean("never_repeat_alert", true).apply();
                        ContentViewHolder.this.onClick(channelLogo);
                    }
                }).setNegativeButton(mContext.getString(R.string.time), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ContentViewHolder.this.onClick(channelLogo);
                    }
                }).setMessage(mContext.getString(R.string.fees_data)).show();
                return;
            }

            // Keeps only non-null streams with a non-null status other than "FAILED", then
            // replaces the channel's streams with the filtered list. Statuses OK, FAILED and null
            // leave only the OK stream, and the removal is permanent for the Channel object.
            for (Stream stream : channel.getStreams()) {
                if (stream != null && stream.getStatus() != null && stream.getStatus().equals("FAILED") == false) {
                    streamLinkedList.add(stream);
                }
            }
            channel.setStreams(streamLinkedList);

            // The first "FORCED" stream opens in a custom tab and ends the tap, so the VLC check,
            // sorting, analytics and listener don't run.
            for (Stream stream : channel.getStreams()) {
                if (stream != null && stream.getStatus() != null && stream.getStatus().equals("FORCED")) {
                    try {
                        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder().addDefaultShareMenuItem();
                        CustomTabsIntent customTabsIntent = builder.setToolbarColor(ContextCompat.getColor(mContext, R.color.colorPrimary)).build();
                        ((Activity) mContext).startActivityForResult(customTabsIntent.intent.setData(Uri.parse(stream.getLink())), 200);
                    } catch (Exception e) {
                    }
                    return;
                }
            }

            for (Stream stream : channel.getStreams()) {
                if (stream != null && stream.getStatus() != null && stream.getStatus().contains("VLC")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(stream.getLink()), "video/*");
                        intent.setPackage("org.videolan.vlc");
                        ((Activity) mContext).startActivityForResult(intent, 200);
                    } catch (Exception e) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setMessage(R.string.install_vlc)
                                .setCancelable(true)
                                .setPositiveButton("Installer", new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        try {
                                            IntentUtil.openAppPlayStore(mContext, "org.videolan.vlc");
                                        } catch (Exception e) {
                                            // do nothing
                                        }
                                    }
                                });

                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                    return;
                }
            }
            List<Stream> streams = channel.getStreams();
            // Streams are ordered by ascending numeric failcount, e.g. failcounts "3", "0", "1"
            // become 0, 1, 3. A failcount that does not parse counts as -1.
            Collections.sort(streams, new Comparator<Stream>() {
                @Override
                public int compare(Stream o1, Stream o2) {
                    int failcount1 = -1;
                    int failcount2 = -1;
                    try {
                        failcount1 = Integer.parseInt(o1.getFailcount());
                    } catch (Exception e) {
                    }
                    try {
                        failcount2 = Integer.parseInt(o2.getFailcount());
                    } catch (Exception e) {
                    }
                    // Two unparseable failcounts both count as -1 and compare equal;
                    // Collections.sort is stable, so such streams keep their filtered order.
                    return failcount1 - failcount2;
                }
            });
            // The list was sorted in place, so this sets the same list that was already on the
            // channel.
            channel.setStreams(streams);
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_ID, "open tv " + channel.getTitle());
            String contentId = channel.getTitle().replace(" ", "_").toLowerCase();
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, "open tv");
            // For "France 2" this logs "open_tv_france_2"; the analytics run before the
            // full-screen, EPG and listener branches, so each of those paths is counted.
            FirebaseAnalytics.getInstance(mContext).logEvent("open_tv_" + contentId, params);

            String token = mContext.getString(R.string.mixpanel);
            MixpanelAPI mixpanel = MixpanelAPI.getInstance(mContext, token);
            JSONObject props = new JSONObject();
            mixpanel.track("Open Channel " + channel.getTitle(), props);

            // Full-screen and EPG taps can only happen with knownWidth, because only then are
            // those buttons wired. A full-screen tap goes to channelListener.openFullScreen, and
            // the plain onClick callback is not called.
            if (knownWidth && v.getId() == R.id.fullScreenButton) {
                channelListener.openFullScreen(channel);
                return;
            }
            if (knownWidth && v.getId() == R.id.epgButton) {
                // Without an id there are no listings to open, so a toast is shown instead of the
                // EPG.
                if (channel.getId() == null) {
                    Toast.makeText(mContext, "Listings not available for this channel, it will be available soon", Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent;
                // The intent action comes from the channel's country: "FR", "US" and "UK" each
                // have their own action string, and any other country, or null, falls back to the
                // US action.
                if ("FR".equals(channel.getCountry())) {
                    intent = new Intent(mContext.getString(R.string.default_tv_guide_action_fr));
                } else if ("US".equals(channel.getCountry())) {
                    intent = new Intent(mContext.getString(R.string.default_tv_guide_action_us));
                } else if ("UK".equals(channel.getCountry())) {
                    intent = new Intent(mContext.getString(R.string.default_tv_guide_action_uk));
                } else {
                    intent = new Intent(mContext.getString(R.string.default_tv_guide_action_us));
                }
                // The receiving guide app gets the channel id as the "channelId" extra.
                intent.putExtra("channelId", channel.getId());

                try {
                    // If no activity handles the action, the catch shows an install dialog. Its
                    // install button opens the US guide package for "US" channels and the UK
                    // package for every other country, "FR" included.
                    mContext.startActivity(intent);
                } catch (Exception error) {
                    new AlertDialog.Builder(mContext)
                            .setTitle(R.string.app_tv_guide_name)
                            .setMessage("" +
                                    "\n" +
                                    "To be able to consult channels listings you should first install our separate application for tv listings." +
                                    "\n\n" +
                                    "NOTE: the new installed app will behave like and internal extension and won't require any manual navigation to the chosen channel's listings.\n")
                            .setPositiveButton("INSTALL", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    if ("US".equals(channel.getCountry())) {
                                        IntentUtil.openAppPlayStore(mContext, mContext.getString(R.string.tv_guide_package));
                                    } else {
                                        IntentUtil.openAppPlayStore(mContext, mContext.getString(R.string.tv_guide_package_uk));
                                    }
                                }
                            })
                            .setNeutralButton("MAYBE LATER", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                }
                return;
            }


            // Every remaining tap reaches here with streams already filtered and sorted: container
            // taps, the logo re-run after the data warning, and name taps that fall through
            // without knownWidth. With no listener set, nothing more happens.
            if (channelListener != null) {
                channelListener.onClick(channel);
            }
        }
    }
}
