/*
 * onCreateView must run first: it reads the fragment arguments and binds the table and title
 * views. onActivityCreated then loads routes from one of two sources into LineDetails objects and
 * builds one TableRow per route, after a header row. Each row has three columns, route number,
 * from and to, filled from the name, code and colour fields in that order. Nothing is drawn at all
 * when the list is empty.
 */
package com.talrivo.fragments;

import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.talrivo.MetroDatabase;
import com.talrivo.R;
import com.talrivo.models.LineDetails;
import com.talrivo.models.Station;

import java.util.ArrayList;

/**
 * Bus route table for one station. is_dtc picks both the title and the source: the DtcInfo table
 * or getFeederBuses.
 */
public final class FeederBusFragment extends Fragment {

    Station station;
    TableLayout tableLayout;
    /**
     * Read once in onCreateView. onActivityCreated reads it again to choose the data source.
     */
    boolean isDtc;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A missing is_dtc key reads as false, which selects feeder routes. station must be
        // present, since onActivityCreated() dereferences it.
        isDtc = getArguments().getBoolean("is_dtc");
        View view = inflater.inflate(R.layout.fragment_stn_feeder_bus, null);
        station = (Station) getArguments().getSerializable("station");
        tableLayout = view.findViewById(R.id.table_layout);
        TextView header_tv = view.findViewById(R.id.tv_header_title);
        header_tv.setText(isDtc ? "DTC Bus Info" : "Feeder Bus Route");

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ArrayList<LineDetails> feederBusRoutes;
        if (isDtc) {
            MetroDatabase db = MetroDatabase.getInstance(getActivity());
            String stationCode = station.code;
            // The query below runs on db.database, so the handle must be assigned before it.
            db.database = MetroDatabase.instance.getWritableDatabase();
            feederBusRoutes = new ArrayList<>();
            // Passing the station code as a bound argument selects every column of the matching
            // rows, with no SQL built from the code itself.
            Cursor cursor = db.database.query("DtcInfo", null, "station_id=?", new String[]{stationCode}, null, null, null);
            // moveToFirst returns false on an empty result, so the list stays empty and no table
            // is drawn. The cursor is closed on either path.
            if (cursor.moveToFirst()) {
                do {
                    LineDetails busRoute = new LineDetails();
                    // LineDetails fields carry other data here: name holds the route number, code
                    // the origin and colour the destination. The row loop below reads them back in
                    // that order.
                    busRoute.name = cursor.getString(cursor.getColumnIndex("dtc_bus_routeno"));
                    busRoute.code = cursor.getString(cursor.getColumnIndex("originating_from"));
                    busRoute.colour = cursor.getString(cursor.getColumnIndex("destination"));
                    feederBusRoutes.add(busRoute);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        else
            feederBusRoutes = MetroDatabase.getInstance(getActivity()).getFeederBuses(station.code);

        // Converts dp to pixels for the current density. At density 2.0, 15 dp gives 30 px and 5
        // dp gives 10 px. The int cast truncates, so at 1.5 the 15 dp becomes 22 px.
        int paddingDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        int paddingSmallDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());

        // index -1 builds the header row
        if (feederBusRoutes.size() > 0)
            for (int i = -1; i < feederBusRoutes.size(); i++) {

                TableRow row = new TableRow(getActivity());

                TextView tvHeaderNo = new TextView(getActivity());
                TextView tvHeaderFrom = new TextView(getActivity());
                TextView tvHeaderTo = new TextView(getActivity());

                tvHeaderNo.setTextColor(getResources().getColor(R.color.table_header_text));
                tvHeaderNo.setGravity(Gravity.CENTER);
                tvHeaderFrom.setGravity(Gravity.CENTER_VERTICAL);
                tvHeaderTo.setGravity(Gravity.CENTER_VERTICAL);

                tvHeaderNo.setTypeface(Typeface.DEFAULT_BOLD);

                TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
                // Width 0 with weight 1 makes the FROM and TO columns split the remaining width
                // equally.
                TableRow.LayoutParams paramsDiv = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 1f);

                tvHeaderNo.setLayoutParams(params);
                tvHeaderFrom.setLayoutParams(paramsDiv);
                tvHeaderTo.setLayoutParams(paramsDiv);

                row.addView(tvHeaderNo);
                row.addView(tvHeaderFrom);
                row.addView(tvHeaderTo);

                if (i == -1) {
                    tvHeaderNo.setText("ROUTE\nNUMBER");
                    tvHeaderFrom.setText("FROM");
                    tvHeaderTo.setText("TO");
                    tvHeaderFrom.setTypeface(Typeface.DEFAULT_BOLD);
                    tvHeaderTo.setTypeface(Typeface.DEFAULT_BOLD);
                    tvHeaderFrom.setTextColor(getResources().getColor(R.color.table_header_text));
                    tvHeaderTo.setTextColor(getResources().getColor(R.color.table_header_text));

                    // The header uses the small vertical padding and a grey background, while data
                    // rows use 15 dp on every side.
                    tvHeaderNo.setPadding(paddingDp, paddingSmallDp, paddingDp, paddingSmallDp);
                    tvHeaderFrom.setPadding(paddingDp, paddingSmallDp, paddingDp, paddingSmallDp);
                    tvHeaderTo.setPadding(paddingDp, paddingSmallDp, paddingDp, paddingSmallDp);

                    tvHeaderNo.setBackgroundResource(R.drawable.table_cell_grey_bg);
                    tvHeaderFrom.setBackgroundResource(R.drawable.table_cell_grey_bg);
                    tvHeaderTo.setBackgroundResource(R.drawable.table_cell_grey_bg);
                } else {

                    tvHeaderNo.setText(feederBusRoutes.get(i).name);
                    tvHeaderFrom.setText(feederBusRoutes.get(i).code);
                    tvHeaderTo.setText(feederBusRoutes.get(i).colour);

                    tvHeaderNo.setPadding(paddingDp, paddingDp, paddingDp, paddingDp);
                    tvHeaderFrom.setPadding(paddingDp, paddingDp, paddingDp, paddingDp);
                    tvHeaderTo.setPadding(paddingDp, paddingDp, paddingDp, paddingDp);
                    // The middle column always uses the plain cell background, even in the last
                    // row, because only the outer cells have rounded corners.
                    tvHeaderFrom.setBackgroundResource(R.drawable.table_cell);

                    // Only the last data row gets the bottom-left and bottom-right rounded
                    // backgrounds, so the table's lower corners appear rounded.
                    if (i == feederBusRoutes.size() - 1) {
                        tvHeaderNo.setBackgroundResource(R.drawable.table_cell_l_b_rounded);
                        tvHeaderTo.setBackgroundResource(R.drawable.table_cell_r_b_rounded);
                    } else {
                        tvHeaderNo.setBackgroundResource(R.drawable.table_cell);
                        tvHeaderTo.setBackgroundResource(R.drawable.table_cell);
                    }
                }

                tableLayout.addView(row);
            }
    }

}
