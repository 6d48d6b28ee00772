/*
 * Shows one news item, passed as a serialized extra, in a WebView, and records the visit in
 * Mixpanel, Firebase Analytics and a view counter in the Firebase Realtime Database. onCreate
 * reads the extras first and finishes at once when no news item arrives, so every later step can
 * rely on mNews. Once the options menu is inflated, a background Room lookup sets the bookmark
 * icon. The bookmark item then inserts or deletes the item in that same database. Back navigation
 * can show an interstitial ad when one is loaded and allowed, and a notification launch restarts
 * the main screen in a fresh task instead of returning.
 */
package com.aldavex.liveengine.news;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.room.Room;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.aldavex.liveengine.MainActivity;
import com.aldavex.liveengine.R;
import com.aldavex.liveengine.dailymotion.MyChromeClient;
import com.aldavex.liveengine.data.AppDatabase;
import com.aldavex.liveengine.model.News;
import com.aldavex.liveengine.utils.AdsUtil;
import com.aldavex.liveengine.utils.ConfigUtil;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayVideoDetailsActivity extends AppCompatActivity {

    /**
     * Key of the Serializable News extra read in retrieveExtras.
     */
    public static final String KEY_EXTRA_NEWS = "news";
    public static final String KEY_EXTRA_ENABLE_JS = "enable_js";
    /**
     * Key of a boolean extra read in onCreate and onBackPressed; true marks a launch from a
     * notification and changes both the tracked event name and the back behaviour.
     */
    public static final String COME_FROM_NOTIF = "come_from_notif";
    public static final int ACTIVITY_REQUEST_CODE = 419;

    /**
     * Filled by ButterKnife.bind in onCreate through PlayVideoDetailsActivity_ViewBinding; null
     * before that call.
     */
    @BindView(R.id.new_details_web_view)
    WebView webView;
    @BindView(R.id.newsDetails_indeterminateProgress)
    ProgressBar indeterminateProgress;

    /**
     * Null until retrieveExtras succeeds; onCreate finishes the activity while it is still null,
     * so the later methods assume it is set.
     */
    private News mNews;
    /**
     * Copied from the news item's own flag in retrieveExtras, not from an intent extra; setupViews
     * applies it to the WebView, and it stays false when there is no item.
     */
    private Boolean jsEnabled = false;
    /**
     * Set in onCreateOptionsMenu; CheckFavoriteTask and the bookmark handler both read its item at
     * index 1.
     */
    private Menu optionsMenu;
    private Toolbar toolbar;
    private InterstitialAd mFBInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        // Must come before setupViews, which uses the bound webView and indeterminateProgress.
        ButterKnife.bind(this);
        retrieveExtras();
        // A failed or absent extra leaves mNews null, and the screen closes before any view setup
        // or tracking.
        if (mNews == null) {
            finish();
            return;
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setupViews();
        // Counts this visit under news/<id>/viewCount in the Realtime Database.
        incrementNewsViewsCount(mNews.getId());
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(this, getString(R.string.mixpanel));
        JSONObject props = new JSONObject();
        // A JSONException is swallowed; props then lacks the URL and the event is still tracked.
        try {
            props.put("news", mNews.getUrl());
        } catch (JSONException e) {
        }
        // Notification launches are tracked under their own Mixpanel event name.
        if (getIntent().getBooleanExtra(COME_FROM_NOTIF, false)) {
            mixpanel.track("News Detail Notification", props);
        } else {
            mixpanel.track("News Detail", props);
        }
        // The Firebase event carries the constant "news_detail" as ITEM_ID and the article URL as
        // ITEM_NAME.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "news_detail");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, mNews.getUrl());
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
        firebaseAnalytics.logEvent("display_news_detail", bundle);
    }

    /**
     * Builds a Room instance each time the menu is created. It then checks off the main thread
     * whether this URL is stored, to pick the bookmark icon, and closes that instance. If anything
     * throws here, the menu keeps its inflated icon.
     */
    private void checkFav() {
        try {
            AppDatabase db = Room.databaseBuilder(getApplication(), AppDatabase.class, "app_database")
                    .fallbackToDestructiveMigration().build();
            new CheckFavoriteTask(db, this).execute(mNews.getUrl());
        } catch (Exception e) {

        }
    }

    /**
     * A missing bundle or key leaves mNews null, and a value of another type throws
     * ClassCastException, which is caught with the same result.
     */
    private void retrieveExtras() {
        try {
            if (getIntent().getExtras() != null) {
                mNews = (News) getIntent().getExtras().getSerializable(KEY_EXTRA_NEWS);
                if (mNews != null) {
                    jsEnabled = mNews.isJSEnabled();
                }
            }
        } catch (Exception e) {

        }
    }

    private void setupViews() {
        // MyChromeClient receives the progress bar to drive while pages load; the plain
        // WebViewClient keeps link navigation inside this WebView instead of handing it to another
        // app.
        webView.setWebChromeClient(new MyChromeClient(indeterminateProgress));
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(jsEnabled);
        webView.loadUrl(mNews.getUrl());
    }

    /**
     * Static and holding the activity through a WeakReference, so a pending query does not keep a
     * closed screen alive. It owns the database passed in and closes it after its single query.
     */
    private static class CheckFavoriteTask extends AsyncTask<String, Void, Boolean> {
        private WeakReference<PlayVideoDetailsActivity> mActivity;
        private final AppDatabase appDatabase;

        public CheckFavoriteTask(AppDatabase db, PlayVideoDetailsActivity activity) {
            appDatabase = db;
            mActivity = new WeakReference<>(activity);
        }

        @Override
        protected Boolean doInBackground(String... urls) {
            // Only urls[0] is queried; the URL counts as bookmarked when the DAO returns at least
            // one row.
            List<News> favourites = appDatabase.newsDao().loadAllByIds(urls[0]);
            // Closed here because checkFav builds a new instance for every call.
            appDatabase.close();
            return !favourites.isEmpty();
        }

        @Override
        protected void onPostExecute(Boolean isFavourite) {
            // Runs on the main thread after the query; a collected activity has no menu left to
            // update.
            if (mActivity == null || mActivity.get() == null) {
                return;
            }
            super.onPostExecute(isFavourite);
            // The checked flag is set only on a match; otherwise just the icon changes and the
            // flag keeps its previous value.
            if (isFavourite) {
                this.mActivity.get().optionsMenu.getItem(1).setChecked(true).setIcon(R.drawable.ic_bookmark_black);
            } else
                this.mActivity.get().optionsMenu.getItem(1).setIcon(R.drawable.ic_bookmark_border);
        }
    }

    /**
     * Increments the view counter of the given news item inside a Firebase transaction.
     */
    private void incrementNewsViewsCount(String newsUid) {

        // Failures building the reference or starting the transaction are swallowed, so the screen
        // opens regardless.
        try {
            DatabaseReference viewCountReference = FirebaseDatabase.getInstance().getReference().child("news")
                    .child(newsUid).child("viewCount");
            // A transaction keeps concurrent viewers from overwriting each other, because Firebase
            // reruns doTransaction with fresh data on conflict. A count of 41 becomes 42, no count
            // yet (null) becomes 1, while a negative count such as -1 is written back unchanged. The
            // outcome in onComplete is ignored.
            viewCountReference.runTransaction(new Transaction.Handler() {
                @NonNull
                @Override
                public Transaction.Result doTransaction(@NonNull MutableData mutableData) {
                    // Firebase returns whole numbers as Long, hence the cast to long; null is the
                    // first view (or an empty local cache, which Firebase then retries).
                    long currentCount = mutableData.getValue() == null ? 0 : (long) mutableData.getValue();
                    if (currentCount < 0) {
                        return Transaction.success(mutableData);
                    }
                    currentCount += 1;
                    mutableData.setValue(currentCount);
                    return Transaction.success(mutableData);
                }

                @Override
                public void onComplete(@Nullable DatabaseError databaseError, boolean committed, @Nullable DataSnapshot dataSnapshot) {

                }
            });
        } catch (Exception e) {

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Stored before checkFav so that the task's onPostExecute can reach the menu items.
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.news_details, menu);
        checkFav();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (id == R.id.menu_action_share) {
            // Shares the item through ConfigUtil with its URL and a localized header text.
            ConfigUtil.shareNewsContent(mNews, this, mNews.getUrl(), getString(R.string.share_news_header));
            return true;
        }
        if (id == R.id.menu_action_fav) {
            // The checked state flips first so the icon changes at once, and the database write
            // follows on a background thread.
            MenuItem favItem = optionsMenu.getItem(1);
            favItem.setChecked(!optionsMenu.getItem(1).isChecked());
            if (favItem.isChecked()) {
                favItem.setIcon(R.drawable.ic_bookmark_black);
            } else
                favItem.setIcon(R.drawable.ic_bookmark_border);
            // Captured at tap time for the lambda, so a quick second tap cannot change what this
            // queued write does.
            boolean fav = favItem.isChecked();
            AppDatabase db = Room.databaseBuilder(getApplication(), AppDatabase.class, "app_database")
                    .fallbackToDestructiveMigration().build();
            // Checked inserts the item and unchecked deletes it; the fresh Room instance is closed
            // inside the same background task.
            AsyncTask.execute(() -> { if (fav) db.newsDao().insert(mNews); else db.newsDao().delete(mNews); db.close(); });
            return true;
        }
        // False lets the system go on with its default handling of other items.
        return false;
    }

    @Override
    public void onBackPressed() {
        if (mFBInterstitialAd != null && mFBInterstitialAd.isAdLoaded()) {
            // After showing the ad, a notification launch returns here, while a normal launch
            // still falls through to super.onBackPressed.
            if (AdsUtil.showIntertielNewsVideoAds(getApplicationContext())) {
                mFBInterstitialAd.show();
                if (getIntent().getBooleanExtra(COME_FROM_NOTIF, false))
                    return;
            }
        }
        // Notification launches replace the whole task with MainActivity through CLEAR_TASK and
        // NEW_TASK instead of popping the back stack.
        if (getIntent().getBooleanExtra(COME_FROM_NOTIF, false)) {
            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Exceptions from destroy are ignored so that super.onDestroy always runs.
        try {
            webView.destroy();
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }
}
