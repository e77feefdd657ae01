/*
 * Builds a distance-sorted station list from the stations held by EmailStorage and lets the user
 * filter it by name or open a station. onActivityCreated wraps each station in a StationDistance,
 * then either starts location updates or asks for both location permissions, and the permission
 * answer leads back to the same start. Each accepted location fix fills in distances, sorts
 * allStations ascending, copies them into displayedStations and installs a fresh PlacesAdapter.
 * The search box filters displayedStations into searchResults and hands them to that adapter, so
 * searching does nothing until the first fix has created it, and onStop stops the tracker.
 */
package com.talrivo.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.talrivo.EmailStorage;
import com.talrivo.GeoUtils;
import com.talrivo.LocationTracker;
import com.talrivo.R;
import com.talrivo.activities.InviteActivity;
import com.talrivo.activities.StationActivity;
import com.talrivo.adapter.PlacesAdapter;
import com.talrivo.listeners.OnLocationReceivedListener;
import com.talrivo.models.Station;
import com.talrivo.models.StationDistance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Lists every station ordered by distance from the device's location, with a name search over that
 * ordering. The rate and invite rows require getActivity() to return an InviteActivity; any other type
 * throws ClassCastException on click.
 */
public final class NearestStationsFragment extends android.support.v4.app.Fragment implements View.OnClickListener {
    ListView listView;
    /**
     * Null until the first location callback creates it; the search listener checks for this, so
     * typing before a fix has arrived changes nothing.
     */
    PlacesAdapter adapter;
    ProgressBar progressBar;
    LocationTracker locationTracker;
    /**
     * Set only when a fix is accepted, so small drifts are measured against the fix that last
     * sorted the list, not against the latest ignored one.
     */
    Location lastLocation;

    /**
     * One entry per stored station, built in onActivityCreated and re-sorted in place on each
     * accepted fix.
     */
    ArrayList<StationDistance> allStations;
    /**
     * Sorted copy handed to each new adapter and used as the source for name searches, so a search
     * always filters the full sorted list rather than a previous result.
     */
    ArrayList<StationDistance> displayedStations;
    /**
     * Created lazily by the first query, then reused and cleared before each refill.
     */
    ArrayList<StationDistance> searchResults;

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public final void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Intent intent = new Intent(getActivity(), StationActivity.class);
            intent.putExtra("station", ((StationDistance) adapter.items.get(i)).station);
            startActivity(intent);
        }
    };

    private void startLocationUpdates() {
        // Each call builds a new LocationTracker and overwrites the field, so onStop and
        // onActivityResult act on the most recent one.
        locationTracker = new LocationTracker(getActivity());
        locationTracker.requestLocation(new OnLocationReceivedListener() {
            @Override
            public final void onLocationChanged(Location location) {
                // Hidden on every callback, including null locations and fixes that are then
                // skipped.
                progressBar.setVisibility(View.GONE);

                // A null location leaves lastLocation untouched and falls through with every
                // distance set to 0.0.
                if (location != null) {
                    // Skip updates that barely moved away from the last used location
                    if (lastLocation != null && GeoUtils.distance(lastLocation.getLatitude(), lastLocation.getLongitude(), location.getLatitude(), location.getLongitude()) < 100.0) {
                        return;
                    }
                    lastLocation = location;
                }

                // Distance is measured from each station to the new fix; with a null location all
                // entries get 0.0, and since Collections.sort is stable the list then keeps its
                // previous order.
                for (StationDistance stationDistance : allStations) {
                    stationDistance.distance = (location != null) ? GeoUtils.distance(stationDistance.station.latitude, stationDistance.station.longitude, location.getLatitude(), location.getLongitude()) : 0.0;
                }

                // Ascending by distance: stations at 2.5 and 7.0 compare as -1, so the nearer one
                // comes first; equal distances return 0 and keep their relative order.
                Collections.sort(allStations, new Comparator() {
                    @Override
                    public final int compare(Object o, Object o2) {
                        StationDistance s1 = (StationDistance) o;
                        StationDistance s2 = (StationDistance) o2;

                        if (s1.distance < s2.distance)
                            return -1;
                        else if (s1.distance > s2.distance)
                            return 1;
                        return 0;
                    }
                });

                // Clearing and refilling keeps the same list object instead of replacing it.
                displayedStations.clear();
                displayedStations.addAll(allStations);

                // A new adapter over the full list replaces the old one, so text still in the
                // search box no longer filters the visible rows after a fix.
                adapter = new PlacesAdapter(getActivity(), displayedStations);
                listView.setAdapter(adapter);

            }
        });
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_nearest_stations, null);

        this.listView = (ListView) view.findViewById(R.id.lv_stations);
        this.progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        // Both footer rows route to onClick, which tells them apart by view id.
        view.findViewById(R.id.rate_us_layout).setOnClickListener(this);
        view.findViewById(R.id.invite_friends_layout).setOnClickListener(this);
        return view;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 104 is handled; it needs locationTracker to exist already, which holds
        // only once startLocationUpdates has run, and it restarts updates if either the network or
        // the GPS provider is on.
        switch (requestCode) {
            case 104:
                if (locationTracker.locationManager.isProviderEnabled("network") || locationTracker.locationManager.isProviderEnabled("gps")) {
                    startLocationUpdates();
                }
                break;
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Restarts location updates whatever the request code or grant results contain.
        startLocationUpdates();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items already in the menu before inflating places_menu, so this fragment's items
        // replace rather than add to them.
        menu.clear();
        inflater.inflate(R.menu.places_menu, menu);

        // The places menu also carries a category spinner, which has no use for stations and is
        // hidden.
        menu.findItem(R.id.spinner).setVisible(false);

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));

        // Restyles the support SearchView's internal plate, close button and text field, reached
        // by their view ids.
        searchView.findViewById(R.id.search_plate).setBackgroundResource(R.drawable.abc_textfield_search_default_mtrl_alpha);
        ((ImageView) searchView.findViewById(R.id.search_close_btn)).setImageResource(R.drawable.ic_action_search_cross);

        SearchView.SearchAutoComplete searchEditText = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);

        searchEditText.setTextColor(Color.WHITE);
        searchEditText.setHintTextColor(getResources().getColor(R.color.transparent_white));
        searchEditText.setHint("Search a station");

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public final boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit handling to the SearchView itself; filtering
                // happens as the text changes.
                return false;
            }

            @Override
            public final boolean onQueryTextChange(String s) {
                if (adapter != null) {
                    if (searchResults == null) {
                        searchResults = new ArrayList<StationDistance>();
                    } else {
                        searchResults.clear();
                    }

                    for (StationDistance stationDistance : displayedStations) {
                        // Case-insensitive substring match: "cent" matches "Central" because both
                        // sides are lowercased, and an empty query matches every station,
                        // restoring the full sorted list.
                        if (stationDistance.station.name.toLowerCase().contains(s.toLowerCase())) {
                            searchResults.add(stationDistance);
                        }
                    }
                    adapter.updateItems(searchResults);
                }
                return false;
            }
        });
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Distances stay at their default until the first location callback sets them.
        ArrayList<StationDistance> stationDistances = new ArrayList<>();

        for (Station station : EmailStorage.getInstance(getActivity()).stations) {
            StationDistance stationDistance = new StationDistance();
            stationDistance.station = station;
            stationDistances.add(stationDistance);
        }

        this.allStations = stationDistances;
        this.displayedStations = new ArrayList<>();

        // listView is assigned in the inflating onCreateView(...) method, which must have run first.
        listView.setOnItemClickListener(itemClickListener);

        // Updates start only when both coarse and fine permission are held; otherwise both are
        // requested with code 100, and onRequestPermissionsResult starts updates once the user
        // answers.
        if (GeoUtils.hasPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) && GeoUtils.hasPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION))
            startLocationUpdates();
        else {
            requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION}, 100);
        }

        setHasOptionsMenu(true);
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Stops updates only if a tracker was ever created.
        if (locationTracker != null)
            locationTracker.removeUpdates();
    }

    @Override
    public final void onClick(View v) {
        // Only the two footer row ids are handled; clicks from any other view do nothing.
        switch (v.getId()) {
            case R.id.rate_us_layout:
                ((InviteActivity) getActivity()).showRateUsDialog();
                break;
            case R.id.invite_friends_layout:
                ((InviteActivity) getActivity()).inviteFriends();
                break;
        }
    }
}
