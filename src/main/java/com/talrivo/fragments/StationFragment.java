/*
 * Displays one metro station from a Station object passed under the "station" argument key.
 * onCreateView inflates the layout, stores the views in fields and enables taps only for the
 * facilities the station has. onActivityCreated then fills in the name, the Underground/Elevated
 * label and a line description queried from MetroDatabase, using EmailStorage to turn terminal
 * entries into station names. Taps map to the numbers 1 to 7 and go to the public listener field;
 * taps are dropped while the host leaves it null.
 */
package com.talrivo.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivo.EmailStorage;
import com.talrivo.GeoUtils;
import com.talrivo.MetroDatabase;
import com.talrivo.R;
import com.talrivo.listeners.OnOptionSelectedListener;
import com.talrivo.models.Station;

import java.util.ArrayList;

public final class StationFragment extends Fragment implements View.OnClickListener {

    public OnOptionSelectedListener listener;
    Station station;
    EmailStorage stationRepo;
    MetroDatabase metroDb;

    TextView stationName, lineInfo, lineInfo2, undergroundText;
    ImageView lineColor, doublyArrow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_station, null);

        stationName = (TextView) v.findViewById(R.id.tv_stn_name);
        lineColor = (ImageView) v.findViewById(R.id.iv_line_color);
        lineInfo = (TextView) v.findViewById(R.id.tv_line_info);
        lineInfo2 = (TextView) v.findViewById(R.id.tv_line_info_2);
        doublyArrow = (ImageView) v.findViewById(R.id.iv_doubly_arrow);
        undergroundText = (TextView) v.findViewById(R.id.tv_underground);

        // The fragment needs arguments that hold a Serializable Station under "station". Without
        // arguments, getArguments() returns null and this line throws.
        station = (Station) getArguments().getSerializable("station");

        // For each missing facility, the "not available" label is shown and the row's click
        // listener is cleared, so onClick never gets option 3, 4 or 5 for it.
        if (!station.hasParking) {
            v.findViewById(R.id.tv_parking_na).setVisibility(View.VISIBLE);
            v.findViewById(R.id.layout_parking).setOnClickListener(null);
        } else {
            v.findViewById(R.id.layout_parking).setOnClickListener(this);
        }

        if (!station.hasFeederBus) {
            v.findViewById(R.id.tv_feeder_na).setVisibility(View.VISIBLE);
            v.findViewById(R.id.layout_feeder_bus).setOnClickListener(null);
        } else {
            v.findViewById(R.id.layout_feeder_bus).setOnClickListener(this);
        }

        if (!station.hasDtcBus) {
            v.findViewById(R.id.tv_dtc_bus_na).setVisibility(View.VISIBLE);
            v.findViewById(R.id.layout_dtc_bus).setOnClickListener(null);
        } else {
            v.findViewById(R.id.layout_dtc_bus).setOnClickListener(this);
        }

        // These four rows stay clickable whatever the station data says.
        v.findViewById(R.id.tv_train_timings).setOnClickListener(this);
        v.findViewById(R.id.tv_gates).setOnClickListener(this);
        v.findViewById(R.id.tv_contact).setOnClickListener(this);
        v.findViewById(R.id.tv_places).setOnClickListener(this);
        return v;

    }

    /**
     * Reads the views and station assigned in onCreateView, so onCreateView must have run first.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        /* Get repositories */
        stationRepo = EmailStorage.getInstance(getActivity());
        metroDb = MetroDatabase.getInstance(getActivity());

        stationName.setText(station.name);

        // Line codes that serve this station. The branches below read entry 0, and junctions also
        // read entry 1.
        ArrayList<String> lines = metroDb.getLinesForStation(station.code);
        undergroundText.setText(station.underground ? "Underground" : "Elevated");

        /* A terminal uses the junction view when two or more lines start there */
        boolean junction = station.interchange;
        // Only a terminal that is not an interchange needs the query, because an interchange is
        // already a junction.
        if (!junction && station.terminal) {
            metroDb.database = MetroDatabase.instance.getWritableDatabase();
            // GROUP BY with HAVING returns a row only when at least two MetroLines rows have this
            // code as SPOINT. For example, two lines starting here give a count of 2, so
            // moveToFirst returns true and junction is set.
            Cursor cursor = metroDb.database.query("MetroLines", new String[]{"SPOINT"},
                    "SPOINT=? group by SPOINT having count(SPOINT) >= 2", new String[]{station.code},
                    null, null, null);
            junction = cursor.moveToFirst();
            cursor.close();
        }

        /* Set line color/info */
        if (junction) {
            lineColor.setImageResource(R.drawable.ic_junction);
            String s = "Junction of";
            for (String l : lines)
                s += " " + GeoUtils.getLineName(l);

            // The final text names only the first two line codes, as "Junction of <first> and
            // <second> line.".
            s = "Junction of " + GeoUtils.getLineName(lines.get(0)) + " and " + GeoUtils.getLineName(lines.get(1))
                    + " line.";

            lineInfo.setText(s);
        } else {
            // A station that is not a junction takes the icon of its first line.
            lineColor.setImageResource(GeoUtils.getLineDrawable(lines.get(0), null, false));

            if (lines.size() > 1) { /*Diverging stations*/
                String s = "Diversion station for "
                        + GeoUtils.getLineName(lines.get(0)) + " line.";
                lineInfo.setText(s);
            } else {
                /* Show both directions line. */
                lineInfo2.setVisibility(View.VISIBLE);
                doublyArrow.setVisibility(View.VISIBLE);

                // A single-line station shows the line's two terminals on either side of the
                // two-way arrow: terminal entry 0 goes in lineInfo and entry 1 in lineInfo2, each
                // resolved to a name through findStation.
                lineInfo.setText(stationRepo.findStation(metroDb.getLineTerminals(lines.get(0)).get(0)).name);
                lineInfo2.setText(stationRepo.findStation(metroDb.getLineTerminals(lines.get(0)).get(1)).name);
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Stays null for any view id not listed below, which stops the callback from firing.
        Integer option = null;

        switch (v.getId()) {
            case R.id.tv_train_timings:
                option = 1;
                break;
            case R.id.tv_gates:
                option = 2;
                break;
            case R.id.layout_parking:
                option = 3;
                break;
            case R.id.layout_feeder_bus:
                option = 4;
                break;
            case R.id.layout_dtc_bus:
                option = 5;
                break;
            case R.id.tv_contact:
                option = 6;
                break;
            case R.id.tv_places:
                option = 7;
                break;
        }

        if (listener != null && option != null)
            listener.onOptionSelected(option);

    }


}
