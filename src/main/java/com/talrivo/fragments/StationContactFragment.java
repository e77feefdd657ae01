/*
 * Displays the contact details of the station passed in the fragment arguments: a fixed header
 * plus the station's mobile and landline numbers in three text views.
 */
package com.talrivo.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrivo.R;
import com.talrivo.models.Station;

public final class StationContactFragment extends Fragment
{
    Station station;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_stn_contact, null);
        // The arguments must hold a Serializable Station under "station"; missing arguments throw
        // here.
        station = (Station) getArguments().getSerializable("station");
        ((TextView) view.findViewById(R.id.tv_header_title)).setText("Station Contact Number");
        ((TextView) view.findViewById(R.id.tv_mobile_no)).setText(station.mobileNumber);
        ((TextView) view.findViewById(R.id.tv_land_line)).setText(station.landlineNumber);
        return view;
    }
}
