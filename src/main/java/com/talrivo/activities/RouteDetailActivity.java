/*
 * Shows one route result from the intent under two tabs, a step list and a map view. Both
 * fragments are created once, share one arguments Bundle holding the route, and sit in the same
 * container. Tab changes hide the previous fragment and show or add the new one rather than
 * replacing it, so each keeps its state while the activity lives. selectedTab holds the shown
 * index and starts at -1, meaning nothing is shown yet.
 */
package com.talrivo.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.talrivo.R;
import com.talrivo.fragments.RouteDetailFragment;
import com.talrivo.fragments.RouteMapFragment;
import com.talrivo.models.RouteResult;

import java.util.ArrayList;

public class RouteDetailActivity extends InviteActivity {

    ArrayList<Fragment> fragments;

    RouteResult route;

    TabLayout tabLayout;

    int selectedTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No saved fragments are restored: both tabs' fragments are made anew below.
        super.onCreate(null);
        setContentView(R.layout.activity_route_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Route Detail");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        route = (RouteResult)getIntent().getSerializableExtra("result");

        tabLayout = (TabLayout)findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("Route"));
        tabLayout.addTab(tabLayout.newTab().setText("Google Map"));

        fragments = new ArrayList<>();

        Bundle bundle = new Bundle();
        bundle.putSerializable("result", route);

        RouteDetailFragment routeDetailFragment = new RouteDetailFragment();
        routeDetailFragment.setArguments(bundle);
        RouteMapFragment routeMapFragment = new RouteMapFragment();
        routeMapFragment.setArguments(bundle);

        fragments.add(routeDetailFragment);
        fragments.add(routeMapFragment);

        tabLayout.setOnTabSelectedListener(tabListener);
        // Calling the listener directly shows the Route fragment at once; with selectedTab still
        // -1, nothing is hidden on this first call.
        tabListener.onTabSelected(tabLayout.getTabAt(0));

        findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);

    }

    /**
     * Handles the previously selected fragment first. It reuses f2 if the list from fm.getFragments() already
     * contains it, and adds it otherwise, so each fragment instance is added at most once.
     */
    TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            Fragment f = null;
            if (selectedTab >= 0) {
                f = fragments.get(selectedTab);
            }
            Fragment f2 = fragments.get(tab.getPosition());
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            if (f != null) {
                ft.hide(f);
            }
            // getFragments can be null before any fragment was added, hence the check. Route, then
            // Map, then Route: the first call adds Route; the second hides Route and adds Map; the
            // third hides Map and shows Route again.
            if (fm.getFragments() != null && fm.getFragments().contains(f2)) {
                ft.show(f2);
            } else {
                ft.add(R.id.fragment_container, f2);
            }
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();
            // Updated after the commit is queued, so the next selection hides this tab's fragment.
            selectedTab = tab.getPosition();
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };
}
