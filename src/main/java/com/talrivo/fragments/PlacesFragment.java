/*
 * Loads every row of the Attractions table into Place objects and shows them ordered by distance,
 * with a category spinner and a name search in the options menu. Distances come from a station
 * passed as an argument or, without one, from location updates once both location permissions are
 * held or requested. sortByDistance fills in each place's distance, sorts allPlaces and refills
 * displayedPlaces. The category listener narrows displayedPlaces from allPlaces, and the search
 * filters displayedPlaces further into searchResults. The adapter is created only once distances
 * are known, and both filters do nothing before that.
 */
package com.talrivo.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.talrivo.GeoUtils;
import com.talrivo.LocationTracker;
import com.talrivo.MetroDatabase;
import com.talrivo.R;
import com.talrivo.activities.InviteActivity;
import com.talrivo.activities.PlaceDetailActivity;
import com.talrivo.adapter.PlacesAdapter;
import com.talrivo.listeners.OnLocationReceivedListener;
import com.talrivo.models.Place;
import com.talrivo.models.Station;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The rate and invite rows cast getActivity() to InviteActivity, so the host must be one.
 */
public final class PlacesFragment extends android.support.v4.app.Fragment implements View.OnClickListener {
    ListView listView;
    /**
     * Null until sortByDistance has run once, through either the station path or the first
     * location fix; the spinner and search both skip work while it is null.
     */
    PlacesAdapter adapter;
    ProgressBar progressBar;
    LocationTracker locationTracker;
    /**
     * Set only when a fix is accepted, so drift is measured from the fix that last sorted the
     * list.
     */
    Location lastLocation;

    /**
     * Distance-sorted master list from the database; never filtered, so both the spinner and a
     * re-sort start from it.
     */
    ArrayList<Place> allPlaces;
    /**
     * Current category selection of allPlaces in distance order; the adapter is built on this list
     * and the search filters it, so a name search only looks inside the chosen category.
     */
    ArrayList<Place> displayedPlaces;
    ArrayList<Place> searchResults;

    AdapterView.OnItemSelectedListener categoryListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            ((TextView) view).setTextColor(Color.WHITE);

            if (adapter != null) {

                displayedPlaces.clear();

                // Filtering walks the already sorted allPlaces, so the selection stays in distance
                // order.
                if (i == 0)
                    displayedPlaces.addAll(allPlaces);
                else {
                    String category = getResources().getStringArray(R.array.categories)[i];
                    for (Place place : allPlaces) {
                        if (place.categoryType.equals(category)) {
                            displayedPlaces.add(place);
                        }
                    }
                }

                // Passes the same list object the adapter was built with, after refilling it.
                adapter.updateItems(displayedPlaces);
            }
        }

        @Override
        public final void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    AdapterView.OnItemClickListener placeClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public final void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Indexes adapter.items, not displayedPlaces, and sends that Place under the key
            // "place".
            Intent intent = new Intent(getActivity(), PlaceDetailActivity.class);
            intent.putExtra("place", (Place) adapter.items.get(i));
            startActivity(intent);
        }
    };

    /**
     * Needs allPlaces and displayedPlaces, which onActivityCreated sets up before either caller
     * runs. A coordinate of exactly 0 on either axis counts as no location: (0.0, 5.2) gives every
     * place distance 0.0, and the stable sort then keeps database order.
     */
    private void sortByDistance(double latitude, double longitude) {
        for (Place place : allPlaces) {
            place.distance = (latitude != 0 && longitude != 0) ? GeoUtils.distance(place.latitude, place.longitude, latitude, longitude) : 0.0;
        }

        // Ascending by distance, so 0.8 sorts before 3.4; ties return 0 and keep their prior
        // order.
        Collections.sort(allPlaces, new Comparator() {
            @Override
            public final int compare(Object o, Object o2) {
                Place s1 = (Place) o;
                Place s2 = (Place) o2;

                if (s1.distance < s2.distance)
                    return -1;
                else if (s1.distance > s2.distance)
                    return 1;
                else
                    return 0;
            }
        });

        // Refills with every place, dropping any category filter while the spinner keeps showing
        // its selection.
        displayedPlaces.clear();
        displayedPlaces.addAll(allPlaces);
    }

    private void startLocationUpdates() {
        locationTracker = new LocationTracker(getActivity());
        locationTracker.requestLocation(new OnLocationReceivedListener() {
            @Override
            public final void onLocationChanged(Location location) {
                // These stay 0.0 for a null location, which sortByDistance reads as no position.
                double latitude = 0.0, longitude = 0.0;

                progressBar.setVisibility(View.GONE);

                if (location != null) {
                    // Skip updates that barely moved away from the last used location
                    if (lastLocation != null && GeoUtils.distance(lastLocation.getLatitude(), lastLocation.getLongitude(), location.getLatitude(), location.getLongitude()) < 100.0) {
                        return;
                    }
                    lastLocation = location;
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                }

                sortByDistance(latitude, longitude);

                // A new adapter over the full list replaces the previous one on each accepted fix.
                adapter = new PlacesAdapter(getActivity(), displayedPlaces);
                listView.setAdapter(adapter);
            }
        });
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_places, null);

        this.listView = (ListView) view.findViewById(R.id.lv_places);
        this.progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        // Both footer rows route to onClick, which tells them apart by view id.
        view.findViewById(R.id.rate_us_layout).setOnClickListener(this);
        view.findViewById(R.id.invite_friends_layout).setOnClickListener(this);
        return view;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Starts location updates on any answer, granted or not, and for any request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        startLocationUpdates();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the location settings (104): updates restart only if a provider is now enabled.
        if (requestCode == 104 && (locationTracker.locationManager.isProviderEnabled("network") || locationTracker.locationManager.isProviderEnabled("gps")))
            startLocationUpdates();
    }

    @Override
    public final void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.places_menu, menu);


        // Kept final so the expand listener below can toggle it.
        final MenuItem spinnerItem = menu.findItem(R.id.spinner);
        Spinner categorySpinner = (Spinner) MenuItemCompat.getActionView(spinnerItem);

        categorySpinner.setBackgroundResource(R.drawable.spinner_metro);

        // Built from R.array.categories, the same array categoryListener indexes, so both must
        // keep using that one resource.
        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.categories, android.R.layout.simple_spinner_item);

        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        categorySpinner.setAdapter(spinnerAdapter);
        // Selection callbacks that arrive before the adapter exists are dropped by the listener's
        // null check.
        categorySpinner.setOnItemSelectedListener(categoryListener);

        MenuItem searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        searchView.findViewById(R.id.search_plate).setBackgroundResource(R.drawable.abc_textfield_search_default_mtrl_alpha);
        ((ImageView) searchView.findViewById(R.id.search_close_btn)).setImageResource(R.drawable.ic_action_search_cross);

        SearchView.SearchAutoComplete searchEditText = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);

        searchEditText.setTextColor(Color.WHITE);
        searchEditText.setHintTextColor(getResources().getColor(R.color.transparent_white));
        searchEditText.setHint("Search a place");

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public final boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public final boolean onQueryTextChange(String s) {
                // Skips filtering until the adapter exists. Both sides are lowercased, so "mus"
                // finds "Museum", and an empty query copies all of displayedPlaces back.
                if (adapter != null) {
                    if (searchResults == null) {
                        searchResults = new ArrayList<Place>();
                    } else {
                        searchResults.clear();
                    }

                    for (Place place : displayedPlaces) {
                        if (place.name.toLowerCase().contains(s.toLowerCase())) {
                            searchResults.add(place);
                        }
                    }
                    adapter.updateItems(searchResults);
                }
                // Returning false lets the SearchView keep its default handling.
                return false;
            }
        });

        // Hide the category spinner while the search view is expanded
        MenuItemCompat.setOnActionExpandListener(searchItem,
                new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public final boolean onMenuItemActionExpand(MenuItem item) {
                        spinnerItem.setVisible(false);
                        // Returning true from both callbacks lets the search item expand and
                        // collapse.
                        return true;
                    }

                    @Override
                    public final boolean onMenuItemActionCollapse(MenuItem item) {
                        spinnerItem.setVisible(true);
                        return true;
                    }
                });
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // listView was set in onCreateView, which runs before this method.
        listView.setOnItemClickListener(placeClickListener);

        MetroDatabase metroDatabase = MetroDatabase.getInstance(getActivity());
        // Assigns a writable database, obtained through MetroDatabase.instance, to the object
        // getInstance returned; the query below uses that field.
        metroDatabase.database = MetroDatabase.instance.getWritableDatabase();

        ArrayList<Place> results = new ArrayList<>();

        // Reads all columns and all rows of Attractions, with no filter or ordering.
        Cursor cursor = metroDatabase.database.query("Attractions", null, null, null, null, null, null);
        // An empty table makes moveToFirst return false, leaving allPlaces empty.
        if (cursor.moveToFirst()) {
            do {
                Place place = new Place();
                // Columns are looked up by name, so their order in the table does not matter.
                place.id = cursor.getString(cursor.getColumnIndex("_id"));
                place.name = cursor.getString(cursor.getColumnIndex("name"));
                place.imageFile = cursor.getString(cursor.getColumnIndex("imageFile"));
                place.nearestMetro = cursor.getString(cursor.getColumnIndex("nearByStation"));
                place.categoryType = cursor.getString(cursor.getColumnIndex("categoryType"));
                place.latitude = cursor.getDouble(cursor.getColumnIndex("lat"));
                place.longitude = cursor.getDouble(cursor.getColumnIndex("long"));
                place.content = cursor.getString(cursor.getColumnIndex("content"));
                // The stored distance text goes to distanceText and is separate from the numeric
                // distance that sortByDistance computes.
                place.distanceText = cursor.getString(cursor.getColumnIndex("distance"));
                place.address = cursor.getString(cursor.getColumnIndex("Address"));

                results.add(place);
            }
            while (cursor.moveToNext());
        }

        // Closed after every row has been copied into plain Place fields.
        cursor.close();

        this.allPlaces = results;
        // Stays empty until sortByDistance fills it.
        this.displayedPlaces = new ArrayList<>();

        // getArguments() may be null. A station argument takes priority: no location updates start and no
        // permission is requested.
        Station station = (getArguments() != null) ? (Station) getArguments().getSerializable("station") : null;

        if (station != null) {
            progressBar.setVisibility(View.GONE);
            // Distances are measured from the station's coordinates instead of the device, and the
            // adapter is built at once since no fix is awaited.
            sortByDistance(station.latitude, station.longitude);
            adapter = new PlacesAdapter(getActivity(), displayedPlaces);
            listView.setAdapter(adapter);
        } else if (GeoUtils.hasPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) && GeoUtils.hasPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION))
            startLocationUpdates();
        else {
            // Uses request code 101, though onRequestPermissionsResult here ignores the code.
            requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION}, 101);
        }

        setHasOptionsMenu(true);
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Only a tracker that was started is stopped; on the station path none exists.
        if (locationTracker != null)
            locationTracker.removeUpdates();
    }

    @Override
    public final void onClick(View v) {
        // Other view ids fall through and do nothing.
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
