/*
 * Lists radios in a grid from MainActivity's view model, keeping only those whose country matches
 * the "countryEdit" preference or is "Tunisia" or "ALL". The grid has 4 columns in fullscreen or
 * on tablets, else 2. Opening this screen hides the activity's search view.
 */
package com.aldavex.liveengine.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldavex.liveengine.MainActivity;
import com.aldavex.liveengine.R;
import com.aldavex.liveengine.adapter.RadioAdapter;
import com.aldavex.liveengine.model.Radio;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RadioFragment extends Fragment {

    private RecyclerView recyclerView;

    private RadioAdapter radioAdapter;

    /**
     * The adapter is created with this list. The observer does not reassign this field.
     */
    private List<Radio> radios = new ArrayList<>();


    public static RadioFragment newInstance() {

        Bundle args = new Bundle();

        RadioFragment fragment = new RadioFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public RadioFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_radio, container, false);
        recyclerView = v.findViewById(R.id.radio_recycler);
        boolean isFullScreen = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("is_activity_fullscreen", false);
        // Example: phone, not fullscreen, gives 2 columns; a tablet or the fullscreen preference
        // gives 4.
        int spanCount = isFullScreen || getActivity().getResources().getBoolean(R.bool.is_tablet) ? 4 : 2;

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        radioAdapter = new RadioAdapter(getContext(), radios);
        recyclerView.setAdapter(radioAdapter);
        try {
            // Hides the search view that NewsContainerFragment makes visible. A missing view's
            // exception is ignored.
            getActivity().findViewById(R.id.search_view).setVisibility(View.GONE);
        }catch (Exception e){

        }
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cast requires the host to be MainActivity, which supplies the view model holding the
        // radios LiveData.
        MainActivity activity = (MainActivity) getActivity();
        Log.d("retrive data","retrive radio data");
        activity.getMainViewModel()
                .getRadiosLiveData()
                .observe(getViewLifecycleOwner(), (List<Radio> radios) -> {
                    Log.d("retrive data","update data");
                    LinkedList<Radio> filteredRadios;
                    String country = getContext().getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("countryEdit", "USA");
                    // The preference defaults to "USA". An empty value skips filtering and passes
                    // the full list.
                    if (!country.equals("")) {
                        filteredRadios = new LinkedList<>();
                        for (int i = 0; i < radios.size(); i++) {
                            Radio r = radios.get(i);
                            // && binds tighter than ||. Example with country "France": "France",
                            // "Tunisia" and "ALL" are kept, "Spain" is dropped, and a null country
                            // is kept by none of the tests.
                            if (r.getCountry() != null && r.getCountry().equals("Tunisia")||
                            r.getCountry() != null && r.getCountry().equals("ALL")||country.equals(r.getCountry())) {
                                filteredRadios.add(radios.get(i));
                            }
                        }
                        // This rebinds the lambda parameter, which shadows the field, so only the
                        // filtered list reaches updateData.
                        radios = filteredRadios;
                    }

                    radioAdapter.updateData(radios);
                });
    }
}
