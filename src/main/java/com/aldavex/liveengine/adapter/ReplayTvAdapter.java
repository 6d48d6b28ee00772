/*
 * Lists replay programs as media rows and opens a program screen on a click. While the program
 * list is empty the adapter reports a single loader row; once updateData fills it, every row is a
 * content row bound by bindContent. Binding sets the title on the replay button and posts a logo
 * load sized to the logo view's width. For the first row it may also add a one-shot layout
 * listener while the tutorial flag is unset. Clicks log analytics and then start ProgramActivity.
 */
package com.aldavex.liveengine.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.aldavex.liveengine.ProgramActivity;
import com.aldavex.liveengine.R;
import com.aldavex.liveengine.model.ReplayProgram;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ReplayTvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_CONTENT = 0;
    public static final int TYPE_LOADER = 1;
    /**
     * One CookieManager shared by all instances, created when the class loads and set to accept
     * cookies only from the original server.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER;

    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    private Context mContext;
    /**
     * Held by reference; updateData clears and refills the caller's list.
     */
    private List<ReplayProgram> replays;

    public ReplayTvAdapter(List<ReplayProgram> replays, Context context) {
        this.replays = replays;
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_CONTENT)
            return new ContentViewHolder(LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.adapter_media, parent, false));
        else return new LoadingViewHolder(LayoutInflater.from(parent.getContext()).
                inflate(R.layout.adapter_loading, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder itemViewHolder, int position) {
        // The loader row carries no data, so only content rows are bound.
        if (getItemViewType(position) == TYPE_CONTENT) {
            bindContent(((ContentViewHolder) itemViewHolder), position);
        }
    }

    private void bindContent(final ContentViewHolder viewHolder, int position) {
        if (position == 0) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
            if (!prefs.getBoolean("tutorial_shown", false)) {

                viewHolder.channelLogo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself on its first layout pass, so it runs once
                        // per registration.
                        viewHolder.channelLogo.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        int[] location = new int[2];
                        viewHolder.channelLogo.getLocationOnScreen(location);
                    }
                });

            }
        }
        final ReplayProgram replayProgram = this.replays.get(position);
        viewHolder.channelName.setText(replayProgram.getTitle());
        // The title goes on the replay button as well because the constructor hides channelName.
        // Clearing the compound drawables leaves the button showing text only.
        viewHolder.replayButton.setText(replayProgram.getTitle());
        viewHolder.replayButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        if (mContext == null) {
            return;
        }
        // Posting waits for layout so the logo width is known for the ?width= query. On API 17 and
        // later a destroyed Activity skips the load, and any exception inside is swallowed.
        viewHolder.channelLogo.post(new Runnable() {
            public void run() {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (mContext == null || ((Activity) mContext).isDestroyed()) {
                            return;
                        }
                        Glide.with(mContext)
                                .load(replayProgram.getLogo() + "?width=" + viewHolder.channelLogo.getWidth())
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                .into(viewHolder.channelLogo);
                    } else {
                        if (mContext == null) {
                            return;
                        }
                        Glide.with(mContext)
                                .load(replayProgram.getLogo() + "?width=" + viewHolder.channelLogo.getWidth())
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                .into(viewHolder.channelLogo);
                    }
                } catch (Exception e) {
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // An empty list still has the loader row.
        return replays.isEmpty() ? 1 : replays.size();
    }

    public void updateData(List<ReplayProgram> data) {
        // A null list is treated as empty, which brings back the loader row.
        if (data == null) {
            data = new ArrayList<>();
        }
        replays.clear();
        replays.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends on the whole list, not the position: when the list is empty the only
        // row is the loader, otherwise every row is content.
        return replays.isEmpty() ? TYPE_LOADER : TYPE_CONTENT;
    }

    class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class ContentViewHolder extends MediaViewHolder {


        public ContentViewHolder(View itemView) {
            super(itemView);
            channelName.setVisibility(View.INVISIBLE);
            // Only the replay button listens for clicks; channelName is hidden because the title
            // shows on the button.
            replayButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Any failure here, such as a non-Activity context or a holder with no layout
            // position, is swallowed, so the click then does nothing visible.
            try {
                ReplayProgram replayProgram = replays.get(getLayoutPosition());
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "open replay " + replayProgram.getTitle());
                // The event name uses the lower-cased title with spaces as underscores, e.g. Le
                // Journal becomes open_replay_le_journal.
                String title = replayProgram.getTitle().replace(" ", "_").toLowerCase();
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, "open replay");
                FirebaseAnalytics.getInstance(mContext).logEvent("open_replay" + "_" + title, params);
                //mixpanel
                String projectToken = mContext.getString(R.string.mixpanel);
                MixpanelAPI mixpanel = MixpanelAPI.getInstance(mContext, projectToken);
                JSONObject props = new JSONObject();
                mixpanel.track("Open Replay " + replayProgram.getTitle(), props);
                // The program is passed as an extra and the screen is started for result code 200.
                Intent intent = new Intent(mContext, ProgramActivity.class);
                intent.putExtra(ProgramActivity.KEY_PROGRAM, replayProgram);
                ((Activity) mContext).startActivityForResult(intent, 200);
            } catch (Exception e) {
            }
        }

    }

}
