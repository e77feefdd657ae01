/*
 * Reads the GatesInfo rows for one station and draws them as a two-column table of gate number and
 * direction. onCreateView reuses the bus-route layout, binds the table, sets the title and lets
 * the second column stretch. onActivityCreated queries the rows into NameCode objects, with the
 * gate in name and the direction in code, then adds a header row and one row per gate. It relies
 * on the "station" argument, which it dereferences.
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
import com.talrivo.models.NameCode;
import com.talrivo.models.Station;

import java.util.ArrayList;

public final class GatesInfoFragment extends Fragment {

    Station station;
    TableLayout tableLayout;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_stn_feeder_bus, null);
        station = (Station) getArguments().getSerializable("station");
        tableLayout = view.findViewById(R.id.table_layout);
        // Column 1 stretches to fill the leftover width, because its cells below get width 0 with
        // no weight.
        tableLayout.setColumnStretchable(1, true);
        TextView header_tv = view.findViewById(R.id.tv_header_title);
        header_tv.setText("Gates Info");

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        MetroDatabase db = MetroDatabase.getInstance(getActivity());
        String stationCode = station.code;
        // The query below runs on db.database, so this assignment must come first.
        db.database = MetroDatabase.instance.getWritableDatabase();
        ArrayList<NameCode> gates = new ArrayList<>();
        // The station code is bound as a selection argument, so only rows whose station_id equals
        // it are returned.
        Cursor cursor = db.database.query("GatesInfo", null, "station_id=?", new String[]{stationCode}, null, null, null);
        // On an empty result, gates stays empty and the table is left with no rows, not even a
        // header. The cursor is closed either way.
        if (cursor.moveToFirst()) {
            do {
                NameCode gate = new NameCode();
                gate.name = cursor.getString(cursor.getColumnIndex("gate_no"));
                gate.code = cursor.getString(cursor.getColumnIndex("towards"));
                gates.add(gate);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // Converts dp to pixels and truncates: at density 3.0 this gives 45 px and 15 px.
        int paddingDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        int paddingSmallDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());

        // index -1 builds the header row
        if (gates.size() > 0)
            for (int i = -1; i < gates.size(); i++) {
                TableRow row = new TableRow(getActivity());
                TextView tvHeaderNo = new TextView(getActivity());
                TextView tvTowards = new TextView(getActivity());
                tvHeaderNo.setTextColor(getResources().getColor(R.color.table_header_text));
                tvHeaderNo.setGravity(Gravity.CENTER);
                tvTowards.setGravity(Gravity.CENTER_VERTICAL);
                tvHeaderNo.setTypeface(Typeface.DEFAULT_BOLD);

                TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
                // No weight is set here, because the stretchable column set in onCreateView gives
                // this cell its width.
                TableRow.LayoutParams paramsDiv = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT);

                tvHeaderNo.setLayoutParams(params);
                tvTowards.setLayoutParams(paramsDiv);

                row.addView(tvHeaderNo);
                row.addView(tvTowards);

                // The header row uses bold text in the header colour, small vertical padding and
                // grey cells.
                if (i == -1) {
                    tvHeaderNo.setText("GATE\nNUMBER");
                    tvTowards.setText("TOWARDS");
                    tvTowards.setTypeface(Typeface.DEFAULT_BOLD);
                    tvTowards.setTextColor(getResources().getColor(R.color.table_header_text));

                    tvHeaderNo.setPadding(paddingDp, paddingSmallDp, paddingDp, paddingSmallDp);
                    tvTowards.setPadding(paddingDp, paddingSmallDp, paddingDp, paddingSmallDp);

                    tvHeaderNo.setBackgroundResource(R.drawable.table_cell_grey_bg);
                    tvTowards.setBackgroundResource(R.drawable.table_cell_grey_bg);
                } else {
                    tvHeaderNo.setText(gates.get(i).name);
                    tvTowards.setText(gates.get(i).code);
                    tvHeaderNo.setPadding(paddingDp, paddingDp, paddingDp, paddingDp);
                    tvTowards.setPadding(paddingDp, paddingDp, paddingDp, paddingDp);

                    // With 4 gates, only the row at i equal to 3 gets the rounded bottom corners,
                    // and earlier rows use plain cells.
                    if (i == gates.size() - 1) {
                        tvHeaderNo.setBackgroundResource(R.drawable.table_cell_l_b_rounded);
                        tvTowards.setBackgroundResource(R.drawable.table_cell_r_b_rounded);
                    } else {
                        tvHeaderNo.setBackgroundResource(R.drawable.table_cell);
                        tvTowards.setBackgroundResource(R.drawable.table_cell);
                    }
                }

                tableLayout.addView(row);
            }

    }
}
