/*
 * Shows a fixed layout for parking information and only sets its header text to "Parking Info"; it
 * reads no arguments or state.
 */
package com.talrivo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrivo.R;

public final class ParkingInfoFragment extends android.support.v4.app.Fragment {
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_stn_parking, null);
        ((TextView) view.findViewById(R.id.tv_header_title)).setText("Parking Info");
        return view;
    }
}
