/*
 * Lists the videos of one show, picked by name from the channel-show map that MainViewModel holds,
 * with native ads mixed in by ShowAdapter. The name comes from the arguments set by newInstance.
 * onCreate loads ads from the network named in the "prefs" preferences and builds an observer that
 * looks up that name in each new map. onCreateView creates the adapter that the observer and the
 * ad callbacks write into. The observer is attached to the activity-scoped LiveData in onStart and
 * removed in onStop, so a stopped page gets no updates.
 */
package com.aldavex.liveengine.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.aldavex.liveengine.R;
import com.aldavex.liveengine.adapter.ShowAdapter;
import com.aldavex.liveengine.model.Video;
import com.aldavex.liveengine.viewmodel.MainViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ReplayShowFragment extends Fragment implements NativeAdsManager.Listener {

    public static final String KEY_SHOW_NAME = "show_name";

    private String showName;
    private Observer<HashMap<String, LinkedList<Video>>> observer;
    private RecyclerView recyclerView;
    private ShowAdapter mAdapter;

    private NativeAdsManager nativeAdsManager;
    private List<NativeAd> mNativeAds = new ArrayList<>();
    private String nativeAdType;
    private String admobNativeAdUnit;

    public ReplayShowFragment() {
    }

    /**
     * The show name is the key used later to pick this page's list out of the shared map, so it
     * must match a key of that map exactly.
     */
    public static ReplayShowFragment newInstance(String showName) {
        Bundle args = new Bundle();
        args.putString(KEY_SHOW_NAME, showName);
        ReplayShowFragment fragment = new ReplayShowFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the argument, showName stays null and the observer looks up the null key.
        if (getArguments() != null && getArguments().containsKey(KEY_SHOW_NAME)) {
            showName = getArguments().getString(KEY_SHOW_NAME);
        }

        AdSettings.addTestDevice("a2789b8b-73b6-4823-ba0e-b4b5a8a7c6bf");

        SharedPreferences settings = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        nativeAdType = settings.getString("native_ad_type", "ADMOB");
        admobNativeAdUnit = settings.getString("admob_native_ad", getString(R.string.admob_native_ad));
        // Hides the activity's search view. Any exception here, such as the view being absent, is
        // swallowed so that creation goes on.
        try {
            getActivity().findViewById(R.id.search_view).setVisibility(View.GONE);
        } catch (Exception e) {
        }

        if (nativeAdType.equals("FAN")) {
            nativeAdsManager = new NativeAdsManager(
                    getActivity(),
                    getString(R.string.facebook_native_ad),
                    5);
            nativeAdsManager.setListener(this);
            nativeAdsManager.loadAds();
        } else if (nativeAdType.equals("ADMOB")) {
            AdLoader.Builder builder = new AdLoader.Builder(getActivity(), admobNativeAdUnit);
            AdLoader loader = builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(NativeAd nativeAd) {
                    // Unlike the program page, each ad goes to the adapter as it arrives. The
                    // adapter is refreshed only when the fifth ad lands, so if fewer than 5 load,
                    // no refresh comes from here.
                    mNativeAds.add(nativeAd);
                    mAdapter.setAdmobNativeAds(mNativeAds);
                    if (mNativeAds.size() == 5) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }).withAdListener(new AdListener() {
            }).withNativeAdOptions(new NativeAdOptions.Builder().build()).build();

            loader.loadAds(new AdRequest.Builder().build(), 5);
        }

        // get returns null when the map has no entry for showName, and that null is passed on to
        // updateData.
        observer = (HashMap<String, LinkedList<Video>> videosByShow) -> {
            ShowAdapter adapter = (ShowAdapter) this.recyclerView.getAdapter();
            List<Video> videos = videosByShow.get(showName);
            adapter.updateData(videos);
        };

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.show_fragment, container, false);

        SharedPreferences settings = getActivity().getSharedPreferences("prefs",
                Context.MODE_PRIVATE);
        nativeAdType = settings.getString("native_ad_type", "ADMOB");

        recyclerView = view.findViewById(R.id.showRecycler);

        mAdapter = new ShowAdapter(getContext(), new ArrayList<Video>(), nativeAdType);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                RecyclerView.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // This is the same activity-scoped instance that ReplayContainerFragment observes, so the
        // tabs and this page react to the same map updates.
        MainViewModel viewModel = ViewModelProviders.of(getActivity()).get(MainViewModel.class);
        // Paired with the removal in onStop.
        viewModel.getChannelShowsLiveData().observe(getActivity(), observer);

    }

    @Override
    public void onStop() {
        super.onStop();
        MainViewModel viewModel = ViewModelProviders.of(getActivity()).get(MainViewModel.class);
        viewModel.getChannelShowsLiveData().removeObserver(observer);
    }

    @Override
    public void onAdsLoaded() {
        // The FAN path passes the manager itself rather than a list of ads. The explicit refresh
        // redraws the rows with the ads.
        mAdapter.setNativeAds(nativeAdsManager);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAdError(AdError adError) {
        Log.d("error", "error");
    }

}
