/*
 * Plays one channel full screen. onCreate reads the channel from the intent, shows the close
 * button, sets the shrink icon, and routes the close and fullscreen buttons to onBackPressed. The
 * player is created and started in onStart and released in onStop, so it is rebuilt each time the
 * screen comes back to the foreground. Every way out goes through onBackPressed, which returns
 * RESULT_OK.
 */
package com.aldavex.liveengine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.aldavex.liveengine.model.Channel;
import com.aldavex.liveengine.view.MyPlayerView;

/**
 * Plays the channel passed under Channel.class.getName() full screen (started for result 203);
 * back, the close button or the shrink button end it with RESULT_OK.
 */
public class ExoPlayerFullScreenActivity extends Activity {

    private MyPlayerView mPlayerView;
    private Channel mChannel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or requestWindowFeature throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_exo_player_full_screen);
        mChannel = (Channel) getIntent().getSerializableExtra(Channel.class.getName());
        mPlayerView = findViewById(R.id.exoplayer);

        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        };
        View closeButton = mPlayerView.findViewById(R.id.exo_close);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(close);
        mPlayerView.findViewById(R.id.exo_fullscreen_button).setOnClickListener(close);
        ((ImageView) mPlayerView.findViewById(R.id.exo_fullscreen_icon)).setImageResource(R.drawable.ic_fullscreen_skrink);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mPlayerView.initializePlayer();
        mPlayerView.play(mChannel);
    }

    @Override
    protected void onStop() {
        // Released before super.onStop so playback ends as soon as the screen is hidden.
        mPlayerView.release();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }
}
