/*
 * Lists radio stations as media rows and starts playback on a click. updateData swaps in a new
 * list. Each bind sets the station name at once and posts the logo load so it runs once the logo
 * view has a width. A click first logs analytics, then either shows a notice when the station has
 * no streams or opens RadioPlayerActivity with the first stream.
 */
package com.aldavex.liveengine.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.aldavex.liveengine.MainActivity;
import com.aldavex.liveengine.R;
import com.aldavex.liveengine.model.Radio;
import com.aldavex.liveengine.player.RadioPlayerActivity;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.List;

import org.json.JSONObject;

public class RadioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference, so updateData clears and refills the caller's list.
     */
    private List<Radio> radioList;
    private Context mContext;


    public RadioAdapter(Context context, List<Radio> radioList) {
        mContext = context;
        this.radioList = radioList;
    }

    public void updateData(List<Radio> data) {
        radioList.clear();
        // data must be non-null, since its size is read here before the copy.
        Log.d("radio liust", "size =" + data.size());
        radioList.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RadioViewHolder(LayoutInflater.from(parent.getContext()).
                inflate(R.layout.adapter_media, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder itemViewHolder, final int position) {
        final Radio radio = radioList.get(position);
        final RadioViewHolder viewHolder = (RadioViewHolder) itemViewHolder;
        // Without a context the method returns before setting anything, so the row keeps whatever
        // it showed before.
        if (mContext == null) {
            return;
        }
        viewHolder.channelName.setText(radio.getName());
        // Posting defers the load until after layout, when the logo's width is known; the width
        // goes into the URL, e.g. a 240-pixel view requests the logo with ?width=240.
        viewHolder.channelLogo.post(new Runnable() {
            public void run() {
                try {
                    // isDestroyed exists only from API 17, so older devices check just for a null
                    // context. Loading into a destroyed Activity is skipped, and any exception
                    // from the load is swallowed.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (mContext == null || ((Activity) mContext).isDestroyed()) {
                            return;
                        }
                        Glide.with(mContext)
                                .load(radio.getLogoNegative() + "?width=" + viewHolder.channelLogo.getWidth())
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                .into(viewHolder.channelLogo);
                    } else {
                        if (mContext == null) {
                            return;
                        }
                        Glide.with(mContext)
                                .load(radio.getLogoNegative() + "?width=" + viewHolder.channelLogo.getWidth())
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
        return radioList.size();
    }

    class RadioViewHolder extends MediaViewHolder {

        public RadioViewHolder(View itemView) {
            super(itemView);
            // INVISIBLE hides the replay button but keeps its space in the shared media layout.
            replayButton.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onClick(View v) {
            if (mContext == null) {
                return;
            }
            Radio radio = radioList.get(getLayoutPosition());
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_ID, "open radio " + radio.getName());
            // The event name is built from the station name in lower case with spaces as
            // underscores, e.g. Radio One becomes open_radio_radio_one.
            String name = radio.getName().replace(" ", "_").toLowerCase();
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, "open radio");
            FirebaseAnalytics.getInstance(mContext).logEvent("open_radio" + "_" + name, params);
            //mixpanel
            String projectToken = mContext.getString(R.string.mixpanel);
            MixpanelAPI mixpanel = MixpanelAPI.getInstance(mContext, projectToken);
            JSONObject props = new JSONObject();
            mixpanel.track("Open Radio " + radio.getName(), props);
            // A station with a null or empty stream list gets a cancelable notice whose OK button
            // only closes it.
            if (radio.getStreams() == null || radio.getStreams().size() < 1) {

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("Nous sommes entrain de mettre à jour les liens de streaming, merci pour votre support")
                        .setCancelable(true)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();


            } else if (radio.getStreams().get(0) != null) {
                // Only the first stream is used; its link becomes the Intent data and the station
                // travels as an extra. The context must be a MainActivity to start it for result
                // code 200.
                Intent intentRadio = new Intent(mContext, RadioPlayerActivity.class);
                intentRadio.setData(Uri.parse(radio.getStreams().get(0).getLink()));
                intentRadio.putExtra(RadioPlayerActivity.RADIO_EXTRA, radio);
                ((MainActivity) mContext).startActivityForResult(intentRadio, 200);
            }
        }
    }
}
