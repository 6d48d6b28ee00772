/*
 * Backs a RecyclerView of radio channels. It shows a single loader row while the list is empty and
 * otherwise one content row per Radio, whose logo Glide loads at the view's measured width. Drag
 * reordering comes in through SwipeAndDragHelper's contract, and each swap is written to the
 * "channel_positions" preferences. Clicks go to ContentViewHolder.onClick. The channel name opens
 * a programTv URL in a custom tab. Any other view passes a chain of checks (no streams,
 * mobile-data warning, FORCED stream, VLC stream), each of which can end the click. A click that
 * gets past them is logged to analytics and hands the radio to full screen, the TV guide app or
 * RadioListener.
 */
package com.aldavex.liveengine.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.aldavex.liveengine.R;
import com.aldavex.liveengine.fragment.RadioFragmentV2;
import com.aldavex.liveengine.helper.SwipeAndDragHelper;
import com.aldavex.liveengine.model.News;
import com.aldavex.liveengine.model.Radio;
import com.aldavex.liveengine.model.Stream;
import com.aldavex.liveengine.utils.ConnectionUtils;
import com.aldavex.liveengine.utils.IntentUtil;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class LiveRadioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SwipeAndDragHelper.ActionCompletionContract{

    private static final CookieManager DEFAULT_COOKIE_MANAGER = new CookieManager();
    static {
        // ACCEPT_ORIGINAL_SERVER keeps a cookie only when its domain matches the host that sent
        // it.
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }


    /**
     * View type for a radio row; used whenever the list has at least one item.
     */
    public static final int TYPE_CONTENT = 0;
    /**
     * View type for the single placeholder row shown while the list is empty.
     */
    public static final int TYPE_LOADER = 1;

    /**
     * The constructor keeps the caller's list itself, so updateData and onViewMoved change that
     * same list in place.
     */
    private List<Radio> radios;
    private Context mContext;
    private RadioFragmentV2.RadioListener radioListener;
    private ShowTutorial showTutorial;
    /**
     * Chooses the definite-width layout and decides whether the full screen, EPG and channel name
     * views get click listeners.
     */
    private boolean knownWidth;
    /**
     * Maps lower-cased radio names to program URLs; read when a channel name is clicked.
     */
    private HashMap<String, String> programTv;

    public LiveRadioAdapter(List<Radio> list, Context context, boolean knownWidth)
    {
        this.radios = list;
        this.mContext = context;
        this.knownWidth = knownWidth;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        // knownWidth picks the layout; both layouts use ContentViewHolder.
        if(viewType==TYPE_CONTENT)
            return new ContentViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(knownWidth ? R.layout.adapter_media_definite : R.layout.adapter_media, viewGroup, false));
        else
            return new LoadingViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_loading, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i)
    {
        // Loader rows have nothing to bind.
        if(getItemViewType(i)==TYPE_CONTENT)
            bindContent((LiveRadioAdapter.ContentViewHolder) viewHolder,i);
    }
    private void bindContent(final ContentViewHolder contentViewHolder, int i)
    {
        // Rows whose radio has no name get a dimmer EPG button (0.54 instead of 0.87 alpha).
        contentViewHolder.epgButton.setAlpha(radios.get(i).getName()==null ? 0.54f:0.87f);
        // Only the first row, and only while "tutorial_shown" is false, gets a layout listener.
        // The listener removes itself on its first call, so it runs once per bind and then reads
        // the logo's screen position.
        if(i==0  && !PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext()).getBoolean("tutorial_shown",false))
        {
            contentViewHolder.channelLogo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    contentViewHolder.channelLogo.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int[] location = new int[2];
                    contentViewHolder.channelLogo.getLocationOnScreen(location);
                }
            });
        }

        final Radio radio = radios.get(i);

        if(mContext==null)
            return;

        // Both views are hidden on every bind, because recycled holders may carry state from
        // another row.
        contentViewHolder.replayButton.setVisibility(View.GONE);
        contentViewHolder.channelName.setVisibility(View.GONE);

        // Load the logo once the view's width is known
        contentViewHolder.channelLogo.post(() -> {
            // Posting defers the load until after layout, so getWidth is real. A 300 px logo, for
            // example, requests getLogoNegative() + "?width=300". Any exception is swallowed and
            // leaves the view as it was.
            try
            {

                // Activity.isDestroyed exists from API 17 on; there, no load is started for a
                // destroyed activity. Older versions only check for null.
                if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                {
                    if(mContext!=null && !((Activity) mContext).isDestroyed())
                        Glide.with(mContext).load(radio.getLogoNegative() + "?width=" + contentViewHolder.channelLogo.getWidth()).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(contentViewHolder.channelLogo);
                }
                else
                {
                    if(mContext!=null )
                        Glide.with(mContext).load(radio.getLogoNegative() + "?width=" + contentViewHolder.channelLogo.getWidth()).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(contentViewHolder.channelLogo);
                }
            }
            catch (Exception ignored){}
        });
    }

    @Override
    public int getItemCount()
    {
        // An empty list still has the loader row.
        return radios.isEmpty() ? 1 : radios.size();
    }
    /**
     * Null is treated as an empty list, which switches the adapter to its loader row.
     */
    public void updateData(List<Radio> data)
    {
        if(data==null)
            data = new ArrayList<>();

        // Clears and refills rather than reassigning, because radios is the caller's own list.
        radios.clear();
        radios.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {

        // Agrees with getItemCount: one loader row when empty, content rows otherwise.
        if(radios.isEmpty())
            return TYPE_LOADER;

        return TYPE_CONTENT;
    }

    public void setRadioListener(RadioFragmentV2.RadioListener radioListener) {
        this.radioListener = radioListener;
    }

    public RadioFragmentV2.RadioListener getRadioListener() {
        return radioListener;
    }

    public void setProgramTv(HashMap<String, String> programTv) {
        this.programTv = programTv;
    }

    public HashMap<String, String> getProgramTv() {
        return programTv;
    }

    public interface ShowTutorial
    {
        void showTutorial(View... views);
    }


    @Override
    public void onViewMoved(int oldPosition, int newPosition)
    {
        //Save swap to preference
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("channel_positions", Context.MODE_PRIVATE);
        // Both names are saved before the swap, while they still sit at their old indexes. Moving
        // 2 to 3, for example, stores the name at 2 with 3 and the name at 3 with 2. Swapping
        // first would record the positions the wrong way round.
        sharedPreferences.edit()
                .putInt(radios.get(oldPosition).getName(), newPosition)
                .putInt(radios.get(newPosition).getName(), oldPosition).apply();

        Collections.swap(radios, oldPosition, newPosition);
        // notifyItemMoved animates just this move instead of rebinding the whole list.
        notifyItemMoved(oldPosition, newPosition);
    }

    @Override
    public void onViewSwiped(int position)
    {

    }

    /**
     * Holder for the placeholder row; it binds nothing and handles no clicks.
     */
    class LoadingViewHolder extends RecyclerView.ViewHolder
    {

        public LoadingViewHolder(View itemView)
        {
            super(itemView);
        }
    }
    /**
     * Handles every click for a radio row. The full screen and EPG buttons and the sub container
     * exist only in the definite layout, so they are looked up and wired only when knownWidth is
     * true.
     */
    public class ContentViewHolder extends MediaViewHolder
    {

        public ContentViewHolder(View itemView)
        {
            super(itemView);
            if(LiveRadioAdapter.this.knownWidth)
            {
                fullScreenButton = itemView.findViewById(R.id.fullScreenButton);
                epgButton = itemView.findViewById(R.id.epgButton);
                channelSubContainer = itemView.findViewById(R.id.channelSubContainer);

                fullScreenButton.setOnClickListener(this);
                epgButton.setOnClickListener(this);
                channelName.setOnClickListener(this);
            }

        }

        @Override
        public void onClick(View view)
        {

            // getLayoutPosition is the row's current place in the list, so a clicked row still
            // maps to the right radio after drag swaps.
            Radio radio = radios.get(getLayoutPosition());

            if (mContext == null || radio == null)
                return;

            /*
            CHANNEL NAME OPENS THE PROGRAM TV LINK
             */
            if(view.getId() == R.id.channelName){

                // Without a programTv map, clicking the channel name does nothing.
                if (programTv == null) {
                    return;
                }
                // The lookup uses the lower-cased name, so the map keys must be lower-case too.
                String programUrl = programTv.get(radio.getName().toLowerCase());

                if(programUrl  !=null){

                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "program tv " + radio.getName());

                    String actionAnalyticsName = radio.getName().replace(" ", "_").toLowerCase();

                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "program tv");
                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(mContext);

                    // No separator is added, so a radio named "Radio One" logs the event
                    // "program_tvradio_one".
                    String actionName = "program_tv" + actionAnalyticsName;
                    firebaseAnalytics.logEvent(actionName, bundle);

                    String token = mContext.getString(R.string.mixpanel);
                    MixpanelAPI mixpanelAPI = MixpanelAPI.getInstance(mContext, token);
                    String mixpanelActionName = "program TV " + radio.getName();
                    mixpanelAPI.track(mixpanelActionName, new JSONObject());

                    News news = new News();
                    news.setTitle(radio.getName());
                    news.setUrl(programUrl);
                    news.setJSEnabled(true);
                    try {
                        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                                .addDefaultShareMenuItem()
                                .setToolbarColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
                                .build();
                        // news only carries the title and URL; only its URL reaches the custom
                        // tab.
                        customTabsIntent.intent.setData(Uri.parse(news.getUrl()));



                        ((Activity)mContext).startActivityForResult(customTabsIntent.intent,200);

                    }catch (Exception e){

                    }
                    return;
                }

                // A name with no URL in the map gets an "unavailable" dialog instead.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("Le programme Radio  " + radio.getName() +
                        " n'est pas disponible pour le moment, merci pour votre compréhension" )
                        .setCancelable(true)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                builder.create().show();
                return;
            }


            // A radio with no streams stops here with a message, before any analytics or launch.
            if (radio != null && radio.getStreams() == null || radio.getStreams().size() < 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("Nous sommes entrain de mettre à jour les liens de streaming, merci pour votre support")
                        .setCancelable(true)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                builder.create().show();
                return;
            }
            //Check if phone on mobile network and user want to be reminded of it
            if (view.getId() == R.id.channelContainer && !PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext()).getBoolean("never_repeat_alert", false) && ConnectionUtils.isOnMobileConnection(mContext))
            {
                // "Toujours" saves never_repeat_alert and replays the click. "time" replays it
                // once, and cancel drops it. Each replay passes channelLogo, whose id is not
                // channelContainer, so the prompt is not shown again. The replay also skips the
                // full screen and EPG branches and ends at radioListener.onClick.
                new AlertDialog.Builder(mContext).setCancelable(true).setTitle(mContext.getString(R.string.data_connection)).setNeutralButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                }).setPositiveButton(mContext.getString(R.string.Toujours), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext()).edit().putBoolean("never_repeat_alert", true).apply();
                        ContentViewHolder.this.onClick(channelLogo);
                    }
                }).setNegativeButton(mContext.getString(R.string.time), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        ContentViewHolder.this.onClick(channelLogo);
                    }
                }).setMessage(mContext.getString(R.string.fees_data)).show();
                return;
            }




            // The first FORCED stream opens in a custom tab and ends the click, so the VLC check
            // and the default open below don't run.
            for (Stream stream : radio.getStreams()) {

                // FORCED needs an exact status match, while the VLC check below only needs "VLC"
                // somewhere in the status.
                if (stream != null && stream.getStatus() != null) {
                    if (stream.getStatus().equals("FORCED")) {

                        try {
                            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                                    .addDefaultShareMenuItem()
                                    .setToolbarColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
                                    .build();
                            // The stream link opens in the custom tab instead of in the in-app
                            // player.
                            customTabsIntent.intent.setData(Uri.parse(stream.getLink()));

                            ((Activity)mContext).startActivityForResult(customTabsIntent.intent,200);


                        } catch (Exception e) {

                        }
                        return;
                    }
                }

            }

            // CHECK FOR VLC STREAMING
            for (Stream stream : radio.getStreams()) {

                if (stream != null && stream.getStatus() != null && stream.getStatus().contains("VLC")) {

                    try {

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(stream.getLink()), "video/*");
                        // setPackage limits the intent to the VLC app. If it is not installed,
                        // starting the activity throws and the install dialog below opens instead.
                        intent.setPackage("org.videolan.vlc");

                        ((Activity) mContext).startActivityForResult(intent, 200);

                    } catch (Exception e) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setMessage(R.string.install_vlc)
                                .setCancelable(true)
                                .setPositiveButton("Installer", new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int id)
                                    {
                                        try
                                        {
                                            IntentUtil.openAppPlayStore(mContext, "org.videolan.vlc");
                                        }
                                        catch (Exception ignored){}
                                    }
                                });
                        builder.create().show();
                    }
                    // The click ends after the first VLC stream, whether or not the launch worked.
                    return;
                }
            }


            List<Stream> streams = radio.getStreams();
            // The radio now holds a new ArrayList with the same streams, so later changes to its
            // list do not touch the old list object.
            radio.setStreams(new ArrayList<>(streams));

            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "open radio " + radio.getName());

            // A null name gives an empty suffix here: "Radio One" becomes "open_radio_radio_one",
            // and null becomes "open_radio_".
            String actionAnalyticsName = radio.getName() == null ? "" : radio.getName().replace(" ", "_").toLowerCase();

            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "open radio");
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(mContext);

            String actionName = "open_radio_" + actionAnalyticsName;
            firebaseAnalytics.logEvent(actionName, bundle);

            String token = mContext.getString(R.string.mixpanel);
            MixpanelAPI mixpanelAPI = MixpanelAPI.getInstance(mContext, token);
            String mixpanelActionName = "Open Channel " + radio.getName();
            mixpanelAPI.track(mixpanelActionName, new JSONObject());


            //Open the radio in full screen
            if (knownWidth && view.getId() == R.id.fullScreenButton)
            {
                // Full screen goes to radioListener without a null check, unlike the default
                // branch at the end.
                radioListener.openFullScreen(radio);
            }
            else if (knownWidth && view.getId() == R.id.epgButton)
            {
                Intent intent = null;

                // Picks the guide action by country code. Unknown or null countries fall back to
                // the US action.
                if ("FR".equals(radio.getCountry())) {
                    intent = new Intent(mContext.getString(R.string.default_tv_guide_action_fr));
                } else if ("US".equals(radio.getCountry())) {
                    intent = new Intent(mContext.getString(R.string.default_tv_guide_action_us));
                } else if ("UK".equals(radio.getCountry())) {
                    intent = new Intent(mContext.getString(R.string.default_tv_guide_action_uk));
                } else {
                    intent = new Intent(mContext.getString(R.string.default_tv_guide_action_us));
                }

                // The guide app receives the radio name as channelId.
                intent.putExtra("channelId", radio.getName());

                try
                {
                    // This throws when no installed app handles the action, which leads to the
                    // install dialog.
                    mContext.startActivity(intent);
                }
                catch (Exception e)
                {
                    new AlertDialog.Builder(mContext)
                            .setTitle(R.string.app_tv_guide_name)
                            .setMessage("\nTo be able to consult channels listings you should first install our separate application for tv listings.\n\nNOTE: the new installed app will behave like and internal extension and won't require any manual navigation to the chosen channel's listings.\n")
                            .setPositiveButton("INSTALL", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only "US" maps to tv_guide_package; every other country, FR
                                    // and the fallback included, gets the UK package.
                                    if ("US".equals(radio.getCountry()))
                                        IntentUtil.openAppPlayStore(mContext, mContext.getString(R.string.tv_guide_package));
                                    else
                                        IntentUtil.openAppPlayStore(mContext, mContext.getString(R.string.tv_guide_package_uk));
                                }
                            })
                            .setNeutralButton("MAYBE LATER", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                }
            }
            else if (radioListener != null)
            {
                // With no listener set, a plain row click ends here after the analytics have been
                // logged.
                radioListener.onClick(radio);
            }

        }
    }
}
