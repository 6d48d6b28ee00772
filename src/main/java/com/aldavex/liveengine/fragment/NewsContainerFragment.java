/*
 * Hosts a ViewPager with one tab per show, built from the show-to-news map in the activity-scoped
 * MainViewModel. The observer made in onCreate is registered in onStart against the view's
 * lifecycle. It throttles updates to one per 300 ms, then clears the pager's adapter and adds a
 * NewsElementFragment for each key of the map. The attaching activity must implement
 * CommunicationLister. It gets the ViewPager for setup when the view is built and a release call
 * on teardown.
 */
package com.aldavex.liveengine.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.aldavex.liveengine.AsrAnalyseActivity;
import com.aldavex.liveengine.R;
import com.aldavex.liveengine.model.News;
import com.aldavex.liveengine.viewmodel.MainViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class NewsContainerFragment extends Fragment {

    /**
     * Holds the attaching context, cast in onAttach. The attach fails if the context does not
     * implement the interface.
     */
    private CommunicationLister communicationLister;

    private SectionPagerAdapter adapter;

    private MainViewModel viewModel;

    private ViewPager viewPager;

    private Observer<HashMap<String,LinkedList<News>>> observer;

    /**
     * Stays 0 until the first update is accepted. The elapsed-time check therefore passes for the
     * first update, since current time minus 0 is far above 300.
     */
    private long mLastNewsUpdate;

    /** Set while an update held back by the 300 ms check waits to be delivered again. */
    private boolean mNewsPending;

    public static NewsContainerFragment newInstance() {
        return new NewsContainerFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        observer = newsByShow -> {
            // updates arriving within 300 ms of the previous one are held back: the latest news is
            // delivered again once 300 ms have passed
            if(System.currentTimeMillis()-mLastNewsUpdate<300){
                if(!mNewsPending){
                    mNewsPending = true;
                    // The retry reads the LiveData's current value when it fires, so only the
                    // newest map is delivered. Example: accepted at t, held at t+100 and t+200; at
                    // t+400 the latest map arrives, 400 ms after t, and passes the check.
                    new Handler().postDelayed(() -> {
                        mNewsPending = false;
                        observer.onChanged(viewModel.getNewsLiveData().getValue());
                    },300);
                }
                return;
            }
            // Only the first accepted update with more than two shows rebuilds the tabs at once.
            // Every later one rebuilds after a 300 ms delay.
            boolean shouldReplace = mLastNewsUpdate == 0 &&  newsByShow.size()>2;
            // The timestamp is recorded before either rebuild path, so updates during the next 300
            // ms are held back.
            mLastNewsUpdate = System.currentTimeMillis();
            if(shouldReplace){
                SectionPagerAdapter adapter = (SectionPagerAdapter) viewPager.getAdapter();
                adapter.clear(false);
                for (String channel : newsByShow.keySet()) {
                    adapter.addNewTab(NewsElementFragment.newInstance(channel), channel);
                }
                // getItemPosition returns POSITION_NONE, so this call makes the ViewPager discard
                // and re-instantiate every page.
                adapter.notifyDataSetChanged();
                return;
            }

            // The map captured here is the one accepted now. The rebuild runs 300 ms later against
            // whatever adapter the pager holds then.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((SectionPagerAdapter)viewPager.getAdapter()).clear(false);
                    for (String channel : newsByShow.keySet()) {
                        ((SectionPagerAdapter)viewPager.getAdapter()).addNewTab(NewsElementFragment.newInstance(channel), channel);
                    }
                    ((SectionPagerAdapter)viewPager.getAdapter()).notifyDataSetChanged();
                }
            },300);


        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.news_container_fragment, container, false);

        // Scoped to the activity, so this fragment and each NewsElementFragment share the same
        // MainViewModel and news LiveData.
        viewModel = ViewModelProviders.of(getActivity()).get(MainViewModel.class);

        viewPager = v.findViewById(R.id.viewPager);

        // Uses the child fragment manager, so tab pages belong to this fragment rather than to the
        // activity.
        adapter = new SectionPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(0);

        // Hands the pager to the activity for setup, such as linking tabs, then asks it to show
        // the tab view.
        if (communicationLister != null) {
            communicationLister.onRequestSetup(viewPager);
            communicationLister.onRequestTabView();
        }
        // If the activity has no search_view, findViewById returns null, and the resulting
        // exception is ignored, so the view is still returned.
        try {
            getActivity().findViewById(R.id.search_view).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.search_view).setOnClickListener(view -> {
                Intent intent = new Intent(getContext(), AsrAnalyseActivity.class);
                startActivity(intent);
            });
        }catch (Exception e){

        }

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The view is the owner, so the observer goes with this fragment's view.
        viewModel.getNewsLiveData()
                .observe(getViewLifecycleOwner(), observer);

    }

    /**
     * Runs after onDestroy, which also calls onReleaseTabView, so a full teardown signals the
     * listener twice.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (communicationLister != null) {

            communicationLister.onReleaseTabView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (communicationLister != null) {
            communicationLister.onReleaseTabView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast turns any non-implementing context into a ClassCastException that names
            // that context.
            communicationLister = (CommunicationLister) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement CommunicationLister");
        }
    }

    /**
     * Setup and tab-view requests are sent from onCreateView. The release call is sent from
     * onDestroy and onDetach.
     */
    public interface CommunicationLister {

        void onRequestSetup(ViewPager viewPager);
        void onRequestTabView();
        void onReleaseTabView();

    }

    /**
     * fragmentList and tabTitleList are kept parallel: index i of each describes the same tab. A
     * page is kept by its show name, so a rebuild moves or replaces pages instead of keeping the
     * old ones by position.
     */
    private class SectionPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragmentList;

        private List<String> tabTitleList;

        SectionPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentList = new ArrayList<>();
            tabTitleList = new ArrayList<>();
        }

        @Override
        public Fragment getItem(int position) {

            return fragmentList.get(position);
        }

        @Override
        public int getCount() {

            return fragmentList.size();
        }

        void addNewTab(Fragment fragment, String title) {

            fragmentList.add(fragment);
            tabTitleList.add(title);
        }

        /**
         * The observer passes false and then calls notifyDataSetChanged itself after adding the
         * new tabs.
         */
        public void clear(boolean notify){
            fragmentList.clear();
            tabTitleList.clear();
            if(notify)
                notifyDataSetChanged();
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return tabTitleList.get(position);
        }

        /**
         * FragmentPagerAdapter tags each page's fragment with this id. Pages are therefore matched
         * across rebuilds by the hash of their show name, not by index.
         */
        @Override
        public long getItemId(int position) {
            return tabTitleList.get(position).hashCode();
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page is reported as gone, so each notifyDataSetChanged rebuilds all pages from
            // the current lists.
            return POSITION_NONE;
        }

    }

}
