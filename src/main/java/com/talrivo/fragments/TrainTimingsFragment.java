/*
 * Shows a station's first and last train departures in two tables. onCreateView reads the Station
 * argument, stores both TableLayouts and titles the two headers. onActivityCreated loads timings
 * from MetroDatabase, using flag 1 for first trains and 0 for last trains, and appends one row per
 * timing to the matching table. It reads fields set in onCreateView, so the view must be created
 * first.
 */
package com.talrivo.fragments;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.talrivo.EmailStorage;
import com.talrivo.MetroDatabase;
import com.talrivo.R;
import com.talrivo.models.Station;
import com.talrivo.models.TrainTiming;

import java.util.ArrayList;

public final class TrainTimingsFragment extends Fragment {

    Station station;
    EmailStorage stationRepo;
    TableLayout firstTrainTable, lastTrainTable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stn_train_timings, null);

        station = (Station) getArguments().getSerializable("station");
        firstTrainTable = (TableLayout) view.findViewById(R.id.table_first_trains);
        lastTrainTable = (TableLayout) view.findViewById(R.id.table_last_trains);

        TextView txtHeader;

        // Both headers share the tv_header_title id, so each title is looked up inside its own
        // header container instead of from the root view.
        txtHeader = (TextView) view.findViewById(R.id.first_header)
                .findViewById(R.id.tv_header_title);
        txtHeader.setText("First Train Timings");

        txtHeader = (TextView) view.findViewById(R.id.second_header)
                .findViewById(R.id.tv_header_title);
        txtHeader.setText("Last Train Timings");

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        stationRepo = EmailStorage.getInstance(getActivity());

        ArrayList<TrainTiming> firstTimings = MetroDatabase.getInstance(getActivity()).getTrainTimings(station.code,
                1);
        ArrayList<TrainTiming> lastTimings = MetroDatabase.getInstance(getActivity()).getTrainTimings(station.code,
                0);

        TableRow tableRow;
        TextView destTextView, timeTextView;
        TableRow.LayoutParams rowParams1, rowParams2;
        // Converts 5dp to pixels for cell padding. At a density of 2.0 this gives 10 px, and the
        // int cast truncates any fraction.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                getResources().getDisplayMetrics());

        ArrayList<TrainTiming> list;
        // Pass j=0 fills the first-train table from firstTimings, and pass j=1 fills the
        // last-train table from lastTimings.
        for (int j = 0; j < 2; j++) {
            list = (j == 0) ? firstTimings : lastTimings;

            // An empty list adds no rows to its table.
            if (list.size() <= 0)
                continue;

            TrainTiming trainTiming;
            for (int i = 0; i < list.size(); i++) {
                trainTiming = list.get(i);

                tableRow = new TableRow(getActivity());
                timeTextView = new TextView(getActivity());
                destTextView = new TextView(getActivity());

                timeTextView.setTextColor(Color.parseColor("#3a3a3a"));
                timeTextView.setTypeface(Typeface.DEFAULT_BOLD);

                // The time cell wraps its text, while the destination cell takes the remaining
                // width of the row.
                rowParams1 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
                        TableRow.LayoutParams.MATCH_PARENT);
                rowParams2 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.MATCH_PARENT);

                timeTextView.setLayoutParams(rowParams1);
                destTextView.setLayoutParams(rowParams2);

                tableRow.addView(timeTextView);
                tableRow.addView(destTextView);

                timeTextView.setText(trainTiming.time);
                // The concatenation uses the string form of the object that findStation returns
                // for the destination.
                destTextView.setText("Towards " + stationRepo.findStation(trainTiming.destination));

                timeTextView.setPadding(padding, padding, padding, padding);
                destTextView.setPadding(padding, padding, padding, padding);

                if (j == 0)
                    firstTrainTable.addView(tableRow);
                else
                    lastTrainTable.addView(tableRow);
            }

        }

    }

}
