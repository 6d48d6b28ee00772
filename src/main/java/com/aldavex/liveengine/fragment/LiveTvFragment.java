/*
 * Shows channels in a two-column vertical grid fed by an activity-scoped view model. onCreateView
 * inflates the layout, installs an empty adapter through initViews, then has retrieveData
 * subscribe to the merged channel data so that each emission is pushed into that adapter.
 */
package com.aldavex.liveengine.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldavex.liveengine.R;
import com.aldavex.liveengine.adapter.LiveTvAdapter;
import com.aldavex.liveengine.model.Channel;
import com.aldavex.liveengine.viewmodel.MainViewModel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class LiveTvFragment extends Fragment {

    private RecyclerView recyclerView;

    private List<Channel> mChannels = new LinkedList<>();


    /**
     * Attaching an empty Bundle means getArguments() returns a bundle rather than null.
     */
    public static LiveTvFragment newInstance() {
        Bundle bundle = new Bundle();
        LiveTvFragment fragment = new LiveTvFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_live_tv, container, false);

        MainViewModel mainViewModel = ViewModelProviders.of(getActivity())
                .get(MainViewModel.class);

        recyclerView = view.findViewById(R.id.live_tv_recycler);
        // This must run before retrieveData, because the observer casts whatever adapter is set
        // here to LiveTvAdapter.
        initViews(recyclerView);

        retrieveData(mainViewModel, recyclerView);

        return view;
    }


    void initViews(RecyclerView recyclerView) {
        // The grid starts empty; rows appear only once the observer delivers channels.
        LiveTvAdapter adapter = new LiveTvAdapter(new ArrayList<>(), getActivity(), false);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2, RecyclerView.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    void retrieveData(MainViewModel viewModel, RecyclerView recyclerView) {
        // When the fragment is not attached to an activity, nothing is observed and the grid stays
        // empty.
        if (getActivity() == null) return;
        // The ViewModel is scoped to the activity, so channel data is shared with anything else
        // using MainViewModel; this observer lives only as long as the fragment's view.
        viewModel.getChannelDataMerger().observe(getViewLifecycleOwner(), channels -> {
            // Each emission replays the layout animation before the adapter receives the new list.
            recyclerView.scheduleLayoutAnimation();
            ((LiveTvAdapter)recyclerView.getAdapter()).updateData(channels);
        });
    }

}
