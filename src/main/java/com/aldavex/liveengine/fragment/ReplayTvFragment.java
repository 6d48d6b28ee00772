/*
 * Shows the replay programs as a two-column grid. onCreateView sets up an empty ReplayTvAdapter,
 * then subscribes to MainViewModel's replay TV LiveData and pushes every emission into that
 * adapter. It also hides the activity's search view.
 */
package com.aldavex.liveengine.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldavex.liveengine.R;
import com.aldavex.liveengine.adapter.ReplayTvAdapter;
import com.aldavex.liveengine.model.ReplayProgram;
import com.aldavex.liveengine.viewmodel.MainViewModel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ReplayTvFragment extends Fragment {

    private RecyclerView recyclerView;
    private List<ReplayProgram> mReplays = new LinkedList<>();

    public static ReplayTvFragment newInstance() {
        Bundle args = new Bundle();
        ReplayTvFragment fragment = new ReplayTvFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the live TV layout and its recycler id for the replay grid.
        View view = inflater.inflate(R.layout.fragment_live_tv, container, false);

        MainViewModel mainViewModel = ViewModelProviders.of(getActivity()).get(MainViewModel.class);

        recyclerView = view.findViewById(R.id.live_tv_recycler);

        // initViews must run before retrieveData. The observer that retrieveData attaches casts
        // recyclerView's adapter, and only initViews sets that adapter.
        initViews(recyclerView);

        retrieveData(mainViewModel, recyclerView);

        // Make sure the search view is not visible
        try {
            getActivity().findViewById(R.id.search_view).setVisibility(View.GONE);
        } catch (Exception e) {
        }


        return view;
    }

    void initViews(RecyclerView recyclerView) {
        ReplayTvAdapter adapter = new ReplayTvAdapter(new ArrayList<>(), getContext());
        // Two columns, scrolling vertically and not reversed.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2,
                RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

    }


    void retrieveData(MainViewModel viewModel, RecyclerView recyclerView) {
        // With no activity, nothing is subscribed and the grid stays empty.
        if (getActivity() == null) {
            return;
        }
        // The view is the owner, so the observer and its RecyclerView go with this fragment's view.
        viewModel.getReplayTVLiveData()
                .observe(getViewLifecycleOwner(),
                        replayPrograms -> {
                            // Restarts the layout animation before the adapter's data is swapped,
                            // so each new list animates in.
                            recyclerView.scheduleLayoutAnimation();
                            ReplayTvAdapter adapter = (ReplayTvAdapter) recyclerView.getAdapter();
                            adapter.updateData(replayPrograms);
                        });
    }

}
