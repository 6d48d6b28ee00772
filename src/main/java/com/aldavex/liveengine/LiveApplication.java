/*
 * Starts app-wide services and holds shared playback settings. onCreate stores a persistent
 * per-install id, starts the ad SDK unless the package name contains "airing", and sets up
 * Firebase with offline persistence. Player code gets a media source factory from
 * buildDataSourceFactory. That factory sends HTTP requests with the current user agent and any
 * static headers, and reads through a download cache on disk that it never writes to. The
 * remaining fields are plain values held for other code through getters and setters.
 */
package com.aldavex.liveengine;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.FirebaseDatabase;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

public class LiveApplication extends MultiDexApplication {
  static {
    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
  }

  /**
   * Key in the default shared preferences that stores the per-install id; renaming it makes every
   * install generate a new id.
   */
  private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";

  private static final String DOWNLOAD_CONTENT_DIRECTORY = "downloads";
  private static final int MAX_SIMULTANEOUS_DOWNLOADS = 2;
  private static final String DOWNLOAD_ACTION_FILE = "actions";
  private static final String DOWNLOAD_TRACKER_ACTION_FILE = "tracked_actions";
  protected String userAgent = "Live TV/3.2.17";


  private DownloadManager downloadManager;
  private Activity currentActivity;
  private Cache downloadCache;
  private File downloadDirectory;
  /**
   * Static, so one header map is shared by every instance and by the static
   * createDataSourceFactory; setHeaders replaces the reference rather than merging into it.
   */
  private static HashMap<String, String> headers = new HashMap<>();
  private static String uniqueID;
  private String yacineToken;
  private String hoolaToken;
  private String removeAds;
  private String USTVNowLink;
  private String ustvLink;

  @Override
  public void onCreate() {
    super.onCreate();
    // Runs before any activity, so getUniqueID() returns a value for every later caller in this
    // process.
    uniqueID = getUniqueID(this);
    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    if (!this.getPackageName().contains("airing")) {
      AudienceNetworkAds.initialize(this);
    }
    // Replaces the field's initial user agent, so HTTP requests use this string until setUserAgent
    // is called.
    userAgent = "Android (Linux;Android 8.1" + ".0)";
    FirebaseApp.initializeApp(this.getApplicationContext());
    // Firebase accepts the persistence setting only before the database instance is first used, so
    // it is set here at startup.
    FirebaseDatabase.getInstance().setPersistenceEnabled(true);
  }

  /**
   * Deletes depth-first: children are removed before their directory, because a non-empty
   * directory cannot be deleted. The first failure stops the walk and returns false, and anything
   * already deleted stays deleted; a plain file is simply deleted.
   */
  public static boolean deleteDir(File dir) {
    if (dir.isDirectory()) {
      String[] children = dir.list();
      for (int i = 0; i < children.length; i++) {
        boolean success = deleteDir(new File(dir, children[i]));
        if (!success) {
          return false;
        }
      }
    }
    // The directory is now empty so delete it
    return dir.delete();
  }

  /**
   * Returns a {@link DataSource.Factory}.
   */
  public DataSource.Factory buildDataSourceFactory() {
    // The listener ignores every transfer event; it is passed only because createDataSourceFactory
    // requires one.
    DefaultDataSourceFactory upstreamFactory =
        createDataSourceFactory(this, userAgent, new TransferListener() {

          @Override
          public void onTransferInitializing(DataSource source, DataSpec dataSpec, boolean isNetwork) {
            // do nothing
          }

          @Override
          public void onTransferStart(DataSource source, DataSpec dataSpec, boolean isNetwork) {
            // do nothing
          }

          @Override
          public void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork,
                                         int bytesTransferred) {
          }
          @Override
          public void onTransferEnd(DataSource source, DataSpec dataSpec, boolean isNetwork) {
          }
        });
    // The HTTP factory is wrapped once more with this context and placed behind the cache, so
    // reads try the cache first and fall back to the network.
    return buildReadOnlyCacheDataSource(new DefaultDataSourceFactory(this, upstreamFactory),
        getDownloadCache());
  }

  public String getUSTVNowLink() {
    return USTVNowLink;
  }

  public void setUSTVNowLink(String USTVNowLink) {
    this.USTVNowLink = USTVNowLink;
  }

  /**
   * Returns a {@link DataSource.Factory}.
   */
  public static DefaultDataSourceFactory createDataSourceFactory(
          Context context,
          String userAgent,
          TransferListener listener) {
    // Cross-protocol redirects are allowed, so a redirect between http and https is still
    // followed; timeouts use the library defaults.
    DefaultHttpDataSourceFactory upstreamFactory =
        new DefaultHttpDataSourceFactory(userAgent,
            listener,
            DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS,
            DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS,
            true /* allowCrossProtocolRedirects */);

    // Headers are applied only when the shared map has entries at the moment this factory is
    // built.
    if (headers != null && headers.size() > 0) {
      upstreamFactory.getDefaultRequestProperties().set(headers);
    }

    // Sends file, asset and content URIs to local sources and http(s) URIs to the upstream
    // factory.
    return new DefaultDataSourceFactory(context, listener, upstreamFactory);
  }

  /**
   * Created lazily and kept for the life of the app. Only one SimpleCache may use a directory at a
   * time, and the synchronized check prevents a second instance. NoOpCacheEvictor means cached
   * content is never removed to free space.
   */
  private synchronized Cache getDownloadCache() {
    if (downloadCache == null) {
      File downloadContentDirectory = new File(getDownloadDirectory(), DOWNLOAD_CONTENT_DIRECTORY);
      downloadCache = new SimpleCache(downloadContentDirectory, new NoOpCacheEvictor());
    }
    return downloadCache;
  }

  /**
   * Prefers app-specific external storage and falls back to internal files when that storage is
   * unavailable, for example when it is not mounted.
   */
  private File getDownloadDirectory() {
    if (downloadDirectory == null) {
      downloadDirectory = this.getExternalFilesDir(null);
      if (downloadDirectory == null) {
        downloadDirectory = getFilesDir();
      }
    }
    return downloadDirectory;
  }

  /**
   * A null write sink makes the cache read-only: content already cached is served from file, and
   * misses go upstream without being stored. FLAG_IGNORE_CACHE_ON_ERROR sends the rest of a read
   * to the upstream source if the cache fails.
   */
  private static CacheDataSourceFactory buildReadOnlyCacheDataSource(
          DefaultDataSourceFactory upstreamFactory, Cache cache) {
    return new CacheDataSourceFactory(
        cache,
        upstreamFactory,
        new FileDataSourceFactory(),
        /* cacheWriteDataSinkFactory= */ null,
        CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR,
        /* eventListener= */ null);
  }


  /**
   * A null argument is ignored, so the current agent stays in place.
   */
  public void setUserAgent(String userAgent) {
    if (userAgent != null)
      this.userAgent = userAgent;
  }

  public HashMap<String, String> getHeaders() {
    return headers;
  }

  public void setHeaders(HashMap<String, String> headers) {
    LiveApplication.headers = headers;
  }

  public void setYacineToken(String yacineToken) {
    this.yacineToken = yacineToken;
  }

  public String getYacineToken() {
    return yacineToken;
  }

  public String getHoolaToken() {
    return hoolaToken;
  }

  public void setHoolaToken(String hoolaToken) {
    this.hoolaToken = hoolaToken;
  }

  public String getRemoveAds() {
  return removeAds;
}

  public void setRemoveAds(String removeAds) {
    this.removeAds = removeAds;
  }

  /**
   * Generates a random UUID on first launch and saves it, so later launches reuse it; clearing app
   * data loses it. apply writes asynchronously, so the id is returned before it reaches disk.
   */
  private String getUniqueID(Context context) {
    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    String id = sharedPrefs.getString(PREF_UNIQUE_ID, null);
    if (id == null) {
      id = UUID.randomUUID().toString();
      sharedPrefs.edit().putString(PREF_UNIQUE_ID, id).apply();
    }
    return id;
  }

  public String getUniqueID() {
    return uniqueID;
  }

  public void setUstvLink(String ustvLink) {
    this.ustvLink = ustvLink;
  }

  public String getUstvLink() {
    return ustvLink;
  }

}
