/*
 * Shows the news for one show, named in its arguments, in a RecyclerView backed by NewsAdapter.
 * While started, it observes the shared MainViewModel news map and passes its show's list to the
 * adapter. It also loads native ads through NativeAdsManager and gives them to the adapter once
 * loaded. The layout uses 3 columns when the "is_tv" preference is set, otherwise 1.
 */
package com.aldavex.liveengine.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAdsManager;
import com.aldavex.liveengine.R;
import com.aldavex.liveengine.adapter.NewsAdapter;
import com.aldavex.liveengine.model.News;
import com.aldavex.liveengine.viewmodel.MainViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class NewsElementFragment extends Fragment implements NativeAdsManager.Listener {

    private NewsAdapter mAdapter;

    /**
     * Bundle key under which newInstance stores the show name that onCreate reads back.
     */
    public static final String KEY_SHOW_NAME = "show_name";

    private RecyclerView recyclerView;

    /**
     * Stays null when the arguments lack the key. The observer then looks up the map with a null
     * key.
     */
    private String showName;

    private Observer<HashMap<String, LinkedList<News>>> observer;

    private NativeAdsManager nativeAdsManager;

    private String nativeAdType;

    public NewsElementFragment() {

    }

    public static NewsElementFragment newInstance(String name) {

        Bundle args = new Bundle();
        args.putString(KEY_SHOW_NAME, name);
        NewsElementFragment fragment = new NewsElementFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null && getArguments().containsKey(KEY_SHOW_NAME)) {
            showName = getArguments().getString(KEY_SHOW_NAME);
        }
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
        // Asks for up to 5 native ads. This fragment receives onAdsLoaded or onAdError.
        nativeAdsManager = new NativeAdsManager(getActivity(), "YOUR_PLACEMENT_ID", 5);
        nativeAdsManager.setListener(this);
        nativeAdsManager.loadAds();

        // The map holds every show. Only this fragment's entry is passed on, and a missing key
        // passes null to updateData.
        observer = shows -> {
            ((NewsAdapter)recyclerView.getAdapter()).updateData(shows.get(showName));
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.show_fragment, container, false);
        SharedPreferences preferences = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // The ad type read here is given to the adapter on creation, with "ADMOB" used when the
        // preference is unset.
        nativeAdType = preferences.getString("native_ad_type", "ADMOB");
        // By default we assume the list is empty
        recyclerView = view.findViewById(R.id.showRecycler);
        mAdapter = new NewsAdapter(getContext(), new ArrayList<Object>(), nativeAdType);




        boolean isTv = PreferenceManager.getDefaultSharedPreferences(this.getContext()).getBoolean("is_tv", false);
        // Example: "is_tv" true gives a 3-column grid; unset or false gives a single column.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), isTv ? 3 : 1, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        MainViewModel viewModel = ViewModelProviders.of(getActivity()).get(MainViewModel.class);
        // The activity is the lifecycle owner here, not this fragment. The observer would outlive
        // the fragment's view, so onStop removes it by hand.
        viewModel.getNewsLiveData().observe(getActivity(), observer);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Observation ends at onStop and begins again at the next onStart.
        if (ViewModelProviders.of(getActivity()).get(MainViewModel.class).getNewsLiveData() != null) {
            ViewModelProviders.of(getActivity()).get(MainViewModel.class).getNewsLiveData().removeObserver(observer);
        }

    }

    @Override
    public void onAdsLoaded() {
        // The adapter gets the manager itself and is fully refreshed so ad items can appear.
        mAdapter.setNativeAds(nativeAdsManager);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAdError(AdError adError) {
        Log.d("error", "error");
    }
}
