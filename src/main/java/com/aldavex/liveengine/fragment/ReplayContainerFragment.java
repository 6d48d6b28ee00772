package com.aldavex.liveengine.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.aldavex.liveengine.R;
import com.aldavex.liveengine.model.Video;
import com.aldavex.liveengine.viewmodel.MainViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Hosts one tab per show name from the shared channel-shows map. Every accepted update throws away
 * all tabs and rebuilds them.
 */
public class ReplayContainerFragment extends Fragment {

    private MainViewModel viewModel;
    private ViewPager viewPager;
    private SectionPagerAdapter adapter;
    private long mLastReplayUpdate;
    /** Set while an update held back by the 500 ms check waits to be delivered again. */
    private boolean mReplayPending;
    private Observer<HashMap<String, LinkedList<Video>>> observer;

    public static ReplayContainerFragment newInstance() {
        ReplayContainerFragment fragment = new ReplayContainerFragment();
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Updates arriving within 500 ms of the last accepted one are held back, and the latest map
        // is delivered again once 500 ms have passed. An accepted update rebuilds the tabs 500 ms
        // later.
        observer = videosByShow -> {
            if (getActivity() == null) {
                return;
            }
            // Hold back updates arriving less than 500 ms after the previous one
            if (System.currentTimeMillis() - mLastReplayUpdate >= 500L) {
                mLastReplayUpdate = System.currentTimeMillis();

                // LiveData delivers on the main thread, so this Handler, bound to the current
                // looper, posts the rebuild back onto the main thread.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        LinkedHashMap<String, LinkedList<Video>> orderedShows = handleOrder(videosByShow);

                        ((SectionPagerAdapter) viewPager.getAdapter()).clear(true);
                        Iterator<String> it = orderedShows.keySet().iterator();
                        while (it.hasNext()) {
                            String name = it.next();
                            ((SectionPagerAdapter) viewPager.getAdapter()).addNewTab(ReplayShowFragment.newInstance(name), name);
                        }
                        ((SectionPagerAdapter) viewPager.getAdapter()).notifyDataSetChanged();
                    }
                }, 500);


            } else if (!mReplayPending) {
                mReplayPending = true;
                new Handler().postDelayed(() -> {
                    mReplayPending = false;
                    observer.onChanged(viewModel.getChannelShowsLiveData().getValue());
                }, 500);
            }
        };
    }

    /**
     * Orders show names by the getOrder() of each list's first video. A zero order falls back to
     * the entry's iteration index. The iteration index in the low half of the key keeps shows that
     * share an order apart, in iteration order. Example: A=2, B=0 at index 0, C=1 gives B, C, A.
     */
    private LinkedHashMap<String, LinkedList<Video>> handleOrder(HashMap<String, LinkedList<Video>> videosByShow) {
        try {
            LinkedHashMap<String, LinkedList<Video>> orderedShows = new LinkedHashMap<>();
            TreeMap<Long, String> treeMap = new TreeMap<>();

            int i = 0;
            for (Map.Entry<String, LinkedList<Video>> show : videosByShow.entrySet()) {
                int key;

                // An empty list makes getFirst() throw. The catch below then returns every show in
                // plain HashMap order.
                if (show.getValue() != null && show.getValue().getFirst() != null && show.getValue().getFirst().getOrder() != 0) {
                    key = show.getValue().getFirst().getOrder();
                } else {
                    key = i;
                }
                treeMap.put(((long) key << 32) + i, show.getKey());
                i++;
            }

            for (Map.Entry<Long, String> entry : treeMap.entrySet()) {
                orderedShows.put(entry.getValue(), videosByShow.get(entry.getValue()));
            }

            return orderedShows;
        } catch (Exception e) {
            return new LinkedHashMap<>(videosByShow);
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.replay_container_fragment, container, false);

        // Scoped to the activity, so this shares the same MainViewModel instance with
        // ReplayShowFragment.
        viewModel = ViewModelProviders.of(getActivity()).get(MainViewModel.class);

        viewPager = view.findViewById(R.id.viewPager);
        adapter = new SectionPagerAdapter(getChildFragmentManager());

        viewPager.setAdapter(adapter);
        // Keeps two pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(2);

        // Make sure the search view is not visible
        try {
            getActivity().findViewById(R.id.search_view).setVisibility(View.GONE);
        } catch (Exception e) {
        }

        TabLayout tabLayout = getActivity().findViewById(R.id.tabLayout);
        // The TabLayout belongs to the activity layout, not to this fragment's view.
        tabLayout.setupWithViewPager(viewPager);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The activity is the lifecycle owner, so the observer would outlive this fragment's stop
        // without the removal in onStop.
        viewModel.getChannelShowsLiveData().observe(getActivity(), observer);

    }

    @Override
    public void onStop() {
        super.onStop();
        viewModel.getChannelShowsLiveData().removeObserver(observer);
    }


    /**
     * fragmentList and tabTitleList are parallel, so index i of each describes the same tab. A
     * page is kept by its show name, so a rebuild moves or replaces pages instead of keeping the
     * old ones by position.
     */
    private class SectionPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragmentList = new ArrayList<>();
        private List<String> tabTitleList = new ArrayList<>();

        SectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        void addNewTab(Fragment fragment, String tabTitle) {
            fragmentList.add(fragment);
            tabTitleList.add(tabTitle);

        }

        public void clear(boolean shouldNotifyAdapter) {
            fragmentList.clear();
            tabTitleList.clear();
            if (shouldNotifyAdapter) {
                notifyDataSetChanged();
            }
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitleList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return tabTitleList.get(position).hashCode();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    }
}
