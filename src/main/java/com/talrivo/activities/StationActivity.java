/*
 * Shows one station, passed as a serialized Station under the key station, as a set of pages in a
 * single container. Page 0 is a StationFragment kept for the activity's life; its option listener
 * calls back into pageListener to open pages 1 to 7. Those pages are created anew each time, get
 * the station in their arguments and replace the container. Back from any page other than 0
 * returns to page 0 first.
 */
package com.talrivo.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import com.talrivo.R;
import com.talrivo.fragments.FeederBusFragment;
import com.talrivo.fragments.GatesInfoFragment;
import com.talrivo.fragments.ParkingInfoFragment;
import com.talrivo.fragments.PlacesFragment;
import com.talrivo.fragments.StationContactFragment;
import com.talrivo.fragments.StationFragment;
import com.talrivo.fragments.TrainTimingsFragment;
import com.talrivo.listeners.OnOptionSelectedListener;
import com.talrivo.models.Station;

public class StationActivity extends InviteActivity {

    Toolbar toolbar;

    Station station;
    StationFragment stationInfoFragment;

    /**
     * Index last passed to pageListener; onBackPressed reads it to decide between page 0 and
     * leaving.
     */
    int currentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        station = (Station)getIntent().getSerializableExtra("station");

        stationInfoFragment = new StationFragment();
        // Assigned before page 0 is shown, so the fragment has the listener from its first
        // display.
        stationInfoFragment.listener = pageListener;
        pageListener.onOptionSelected(0);
        // Set after page 0 has titled the toolbar, so the activity label does not replace it.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public void onBackPressed() {
        if (currentPage != 0) {
            pageListener.onOptionSelected(0);
        } else {
            super.onBackPressed();
        }
    }

    OnOptionSelectedListener pageListener = new OnOptionSelectedListener() {
        // Sets currentPage even for an index with no case; such a position adds no fragment and
        // keeps the current title.
        @Override
        public void onOptionSelected(int position) {
            currentPage = position;
            Fragment fragment = null;
            Bundle arguments = new Bundle();
            switch (position) {
                case 0:
                    toolbar.setTitle(station.name);
                    fragment = stationInfoFragment;
                    break;
                case 1:
                    fragment = new TrainTimingsFragment();
                    toolbar.setTitle("Train Timings");
                    break;
                case 2:
                    fragment = new GatesInfoFragment();
                    toolbar.setTitle("Gates Info");
                    break;
                case 3:
                    fragment = new ParkingInfoFragment();
                    toolbar.setTitle("Parking Info");
                    break;
                case 4:
                    fragment = new FeederBusFragment();
                    toolbar.setTitle("Feeder Bus Info");
                    break;
                case 5:
                    // Pages 4 and 5 share FeederBusFragment; page 5 differs only by is_dtc set to
                    // true in its arguments.
                    fragment = new FeederBusFragment();
                    arguments.putBoolean("is_dtc", true);
                    toolbar.setTitle("DTC Bus Info");
                    break;
                case 6:
                    fragment = new StationContactFragment();
                    toolbar.setTitle("Station Contact");
                    break;
                case 7:
                    fragment = new PlacesFragment();
                    toolbar.setTitle("Places");
                    break;
            }
            if (fragment != null) {
                // Every page, including the reused page 0 fragment, gets the station under the
                // same key in a fresh Bundle on each visit.
                arguments.putSerializable("station", station);
                fragment.setArguments(arguments);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                // No back stack entry is added; Back is handled by onBackPressed above rather than
                // by the fragment manager.
                ft.replace(R.id.fragment_container, fragment);
                ft.commit();
            }
        }
    };
}
