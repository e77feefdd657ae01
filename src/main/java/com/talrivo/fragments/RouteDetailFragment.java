/*
 * Shows one route's summary and its stations from a RouteResult argument, and opens the tapped
 * station's screen. onCreateView reads the argument first, fills in the run time, fare, stop and
 * interchange counts, then backs the list with a StationInfoAdapter and the click listener below.
 */
package com.talrivo.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivo.R;
import com.talrivo.activities.StationActivity;
import com.talrivo.adapter.StationInfoAdapter;
import com.talrivo.models.RouteResult;

public final class RouteDetailFragment extends android.support.v4.app.Fragment {
    /**
     * Set in onCreateView, before the listener below can be attached, so row taps always find it.
     */
    RouteResult routeResult;

    AdapterView.OnItemClickListener stationClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public final void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Intent intent = new Intent(getActivity(), StationActivity.class);
            // Position i is used directly as an index into routeResult.stations.
            intent.putExtra("station", routeResult.stations.get(i));
            startActivity(intent);
        }
    };

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Unlike PlacesFragment, getArguments() is not null-checked, so a "result" RouteResult argument is
        // required.
        this.routeResult = (RouteResult) getArguments().getSerializable("result");
        // Run time shows duration divided by 60; stops count all stations but two, so a route of 7
        // stations shows 5; switches shows the number of interchanges.
        View view = layoutInflater.inflate(R.layout.fragment_route_detail, null);
        ((TextView) view.findViewById(R.id.tv_run_time)).setText("" + routeResult.duration / 60);
        ((TextView) view.findViewById(R.id.tv_fare)).setText(routeResult.fare);
        ((TextView) view.findViewById(R.id.tv_stops)).setText("" + (routeResult.stations.size() - 2));
        ((TextView) view.findViewById(R.id.tv_switches)).setText("" + routeResult.interchanges.size());

        ListView listView = (ListView) view.findViewById(R.id.lv_route);

        listView.setAdapter(new StationInfoAdapter(getActivity(), routeResult));
        listView.setOnItemClickListener(this.stationClickListener);
        return view;
    }
}
