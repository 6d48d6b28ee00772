/*
 * Shows the videos of one replay program in a vertical list, with native ads mixed in by
 * ShowAdapter. newInstance puts the program in the arguments. onCreate starts loading ads from the
 * network named in the "prefs" preferences and builds the observer. onCreateView builds the
 * adapter, asks the activity-scoped ProgramViewModel for the program's videos by identifier and
 * observes its LiveData until onDestroyView. The ad callbacks and the observer all write into the
 * adapter that onCreateView creates, so they rely on the view existing when they fire.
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
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.aldavex.liveengine.R;
import com.aldavex.liveengine.adapter.ShowAdapter;
import com.aldavex.liveengine.model.ReplayProgram;
import com.aldavex.liveengine.model.Video;
import com.aldavex.liveengine.viewmodel.ProgramViewModel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ReplayProgramFragment extends Fragment implements NativeAdsManager.Listener {

    public static final String KEY_SHOW_NAME = "show_name";

    private Observer<LinkedList<Video>> observer;
    private RecyclerView recyclerView;
    private ShowAdapter mAdapter;
    private ProgramViewModel programViewModel;

    private NativeAdsManager nativeAdsManager;
    private List<NativeAd> mNativeAds = new ArrayList<>();
    private String nativeAdType;
    private AdLoader adLoader;
    private String admobNativeAdUnit;

    public ReplayProgramFragment() {
    }

    /**
     * The program travels as a Serializable argument keyed by its class name. onCreateView reads
     * it back with that same key and expects it to be present, so the two places must stay in
     * step.
     */
    public static ReplayProgramFragment newInstance(ReplayProgram replayProgram) {
        Bundle args = new Bundle();
        args.putSerializable(ReplayProgram.class.getName(), replayProgram);
        ReplayProgramFragment fragment = new ReplayProgramFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences settings = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // When the preference is unset this picks ADMOB, the same default onCreateView passes to
        // the adapter.
        nativeAdType = settings.getString("native_ad_type", "ADMOB");

        admobNativeAdUnit = settings.getString("admob_native_ad", getString(R.string.admob_native_ad));
        // Only "FAN" and "ADMOB" load ads. Any other stored value leaves both loaders unset, and
        // the adapter is never given ads.
        if (nativeAdType.equals("FAN")) {
            // Requests 5 ads. onAdsLoaded hands the whole manager to the adapter once they arrive.
            nativeAdsManager = new NativeAdsManager(
                    getActivity(),
                    getString(R.string.facebook_native_ad),
                    5);
            nativeAdsManager.setListener(this);
            nativeAdsManager.loadAds();
        } else if (nativeAdType.equals("ADMOB")) {
            AdLoader.Builder builder = new AdLoader.Builder(getActivity(), admobNativeAdUnit);
            adLoader = builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(NativeAd nativeAd) {
                    // Each ad is collected here, but the list goes to the adapter only after the
                    // loader reports it has stopped loading. The adapter therefore gets the batch
                    // of up to 3 in one call rather than one ad at a time.
                    mNativeAds.add(nativeAd);
                    if (!adLoader.isLoading()) {
                        mAdapter.setAdmobNativeAds(mNativeAds);
                    }
                }
            }).withAdListener(new AdListener() {
            }).withNativeAdOptions(new NativeAdOptions.Builder().build()).build();

            adLoader.loadAds(new AdRequest.Builder().build(), 3);
        }

        // Replaces the adapter's data with each new list. It reaches the adapter through
        // recyclerView, so it depends on onCreateView having run first.
        observer = (LinkedList<Video> videos) -> {
            ShowAdapter adapter = (ShowAdapter) this.recyclerView.getAdapter();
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

        // Make sure the search view is not visible
        try {
            getActivity().findViewById(R.id.search_view).setVisibility(View.GONE);
        } catch (Exception e) {
        }


        ReplayProgram replayProgram = (ReplayProgram) getArguments().getSerializable(ReplayProgram.class.getName());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);

        programViewModel = ViewModelProviders.of(getActivity()).get(ProgramViewModel.class);

        // The identifier selects which program's videos the view model loads. The view model is
        // scoped to the activity, so its LiveData is shared with any other fragment that takes
        // ProgramViewModel from the same activity.
        programViewModel.retrieveProgramShowVideo(replayProgram.getIdentifier());

        // This is the only registration. onDestroyView removes it, so updates go on while the
        // fragment is paused or stopped and reach it again when the activity starts.
        programViewModel.getProgramVideoLiveData().observe(getActivity(), observer);


        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView. Without it the activity-owned LiveData
        // would keep this observer, and the recyclerView it reads, after the view is gone.
        programViewModel.getProgramVideoLiveData().removeObserver(observer);
    }


    @Override
    public void onAdsLoaded() {
        // The FAN path passes the manager itself rather than a list of ads. The explicit refresh
        // makes the adapter redraw its rows with the ads.
        mAdapter.setNativeAds(nativeAdsManager);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAdError(AdError adError) {
        // Only logs. The adapter is not told about the failure.
        Log.d("error", "error");
    }

}
