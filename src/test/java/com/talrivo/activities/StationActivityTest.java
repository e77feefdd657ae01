/*
 * Tests StationActivity for stations opened by code. The header shows the line, a colour icon and
 * elevated or underground, and each row opens a page in fragment_container whose title replaces
 * the toolbar's until back. Pages are checked by reading their tables into text. Station 1 has
 * every facility, station 2 lacks parking and both bus facilities, station 3 is an interchange and
 * station 18 a fork.
 */
package com.talrivo.activities;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.talrivo.AppTestBase;
import com.talrivo.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StationActivityTest extends AppTestBase
{
    @Test
    public void stationPageShowsLineAndRowsOpenPagesThatBackLeaves() throws Exception
    {
        StationActivity a = openStation("1");
        assertEquals("Tallow Gate", a.toolbar.getTitle());
        assertEquals("Tallow Gate", text(a, R.id.tv_stn_name));
        // For station 1 the line info shows the line's two ends joined by the double arrow.
        assertEquals("Tallow Gate", text(a, R.id.tv_line_info));
        assertEquals("Ferrow End", text(a, R.id.tv_line_info_2));
        assertTrue(a.findViewById(R.id.iv_doubly_arrow).isShown());
        assertEquals(R.drawable.train_red, icon(a));
        assertEquals("Elevated", text(a, R.id.tv_underground));
        // rows and titles are paired by index, so both arrays must keep the same order.
        int[] rows = {R.id.tv_train_timings, R.id.tv_gates, R.id.layout_parking, R.id.layout_feeder_bus,
                R.id.layout_dtc_bus, R.id.tv_contact, R.id.tv_places};
        String[] titles = {"Train Timings", "Gates Info", "Parking Info", "Feeder Bus Info", "DTC Bus Info",
                "Station Contact", "Places"};
        // Station 1 has all three facilities, so none of the not-available labels is shown.
        for (int na : new int[]{R.id.tv_parking_na, R.id.tv_feeder_na, R.id.tv_dtc_bus_na})
            assertEquals(View.GONE, a.findViewById(na).getVisibility());
        for (int i = 0; i < rows.length; i++)
        {
            click(a, rows[i]);
            assertEquals(titles[i], a.toolbar.getTitle());
            // Back from a page restores the station header and title; a back with no page open
            // finishes the activity.
            a.onBackPressed();
            idle(100);
            assertEquals("Tallow Gate", a.toolbar.getTitle());
            assertEquals("Tallow Gate", text(a, R.id.tv_stn_name));
        }
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void missingFacilitiesAreLabelledAndOpenNothing() throws Exception
    {
        StationActivity a = openStation("2");
        int[] labels = {R.id.tv_parking_na, R.id.tv_feeder_na, R.id.tv_dtc_bus_na};
        int[] rows = {R.id.layout_parking, R.id.layout_feeder_bus, R.id.layout_dtc_bus};
        for (int i = 0; i < rows.length; i++)
        {
            assertTrue(a.findViewById(labels[i]).isShown());
            click(a, rows[i]);
            // currentPage stays 0 and the title stays the station's, so a row whose facility is
            // missing opens no page.
            assertEquals(0, a.currentPage);
            assertEquals("Brindle Row", a.toolbar.getTitle());
        }
    }

    @Test
    public void interchangeShowsJunctionAndForkShowsDiversion() throws Exception
    {
        StationActivity a = openStation("3");
        // An interchange shows junction text and icon and hides the second end and the arrow.
        assertEquals("Junction of Red and Yellow line.", text(a, R.id.tv_line_info));
        assertEquals(R.drawable.ic_junction, icon(a));
        assertEquals(View.GONE, a.findViewById(R.id.tv_line_info_2).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.iv_doubly_arrow).getVisibility());
        assertEquals("Underground", text(a, R.id.tv_underground));

        // Upland Fork ends lines 18 and 19 and starts 20: a terminal where one line starts.
        a = openStation("18");
        assertEquals("Diversion station for Blue line.", text(a, R.id.tv_line_info));
        // The fork takes the Blue line's icon, and the arrow stays hidden as for the interchange.
        assertEquals(R.drawable.train_blue, icon(a));
        assertEquals(View.GONE, a.findViewById(R.id.iv_doubly_arrow).getVisibility());
    }

    @Test
    public void trainTimingsListFirstAndLastTrains() throws Exception
    {
        StationActivity a = openStation("2");
        click(a, R.id.tv_train_timings);
        TextView first = a.findViewById(R.id.first_header).findViewById(R.id.tv_header_title);
        TextView last = a.findViewById(R.id.second_header).findViewById(R.id.tv_header_title);
        assertEquals("First Train Timings", first.getText().toString());
        assertEquals("Last Train Timings", last.getText().toString());
        // One row per direction, time then direction, for the first trains and again for the last.
        assertEquals("06:22|Towards Tallow Gate\n06:05|Towards Ferrow End\n", table(a, R.id.table_first_trains));
        assertEquals("22:52|Towards Tallow Gate\n22:35|Towards Ferrow End\n", table(a, R.id.table_last_trains));
    }

    @Test
    public void gatesListWhereEachLeadsAndNoGatesNoTable() throws Exception
    {
        StationActivity a = openStation("1");
        click(a, R.id.tv_gates);
        assertEquals("Gates Info", text(a, R.id.tv_header_title));
        // The header row's first cell holds a line break, so "GATE\nNUMBER" spans two lines of the
        // joined text.
        assertEquals("GATE\nNUMBER|TOWARDS\n1|Tallow Market, Bus Depot\n2|Old Mill Road\n",
                table(a, R.id.table_layout));

        a = openStation("2");
        click(a, R.id.tv_gates);
        // A station with no gates gets a table with no rows at all, not even the header.
        assertEquals("", table(a, R.id.table_layout));
    }

    @Test
    public void parkingPageShowsItsInfo() throws Exception
    {
        StationActivity a = openStation("1");
        click(a, R.id.layout_parking);
        assertEquals("Parking Info", text(a, R.id.tv_header_title));
        // The parking text has no id; it is the second child of the page's root view.
        ViewGroup page = (ViewGroup) ((ViewGroup) a.findViewById(R.id.fragment_container)).getChildAt(0);
        assertEquals("Parking is available at this station. Charges are shown at the parking gate.",
                ((TextView) page.getChildAt(1)).getText().toString());
    }

    @Test
    public void feederAndDtcBusRouteTables() throws Exception
    {
        StationActivity a = openStation("1");
        click(a, R.id.layout_feeder_bus);
        assertEquals("Feeder Bus Route", text(a, R.id.tv_header_title));
        assertEquals("ROUTE\nNUMBER|FROM|TO\nFD-11|Tallow Gate|Westfield Colony\nFD-12|Tallow Gate|Old Mill\n",
                table(a, R.id.table_layout));
        // Back first, so the DTC page opens from the station header rather than over the feeder
        // page.
        a.onBackPressed();
        idle(100);
        click(a, R.id.layout_dtc_bus);
        assertEquals("DTC Bus Info", text(a, R.id.tv_header_title));
        assertEquals("ROUTE\nNUMBER|FROM|TO\n104|Tallow Gate|Riverside\n211|Westfield|Ember Cross\n",
                table(a, R.id.table_layout));
    }

    @Test
    public void contactShowsMobileAndLandline() throws Exception
    {
        // Station 5's mobile and landline numbers each fill their own field.
        StationActivity a = openStation("5");
        click(a, R.id.tv_contact);
        assertEquals("Station Contact Number", text(a, R.id.tv_header_title));
        assertEquals("555-0005", text(a, R.id.tv_mobile_no));
        assertEquals("555-1005", text(a, R.id.tv_land_line));
    }

    private static void click(Activity a, int id)
    {
        // Idles after the click so the page's fragment transaction has run before the caller
        // checks the screen.
        a.findViewById(id).performClick();
        idle(100);
    }

    private static String text(Activity a, int id)
    {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int icon(Activity a)
    {
        return shadowOf(((ImageView) a.findViewById(R.id.iv_line_color)).getDrawable()).getCreatedFromResId();
    }

    /** The table's rows, one a line, their cells joined by "|". */
    private static String table(Activity a, int id)
    {
        // Every child must be a TableRow of TextViews, or the casts fail.
        TableLayout table = a.findViewById(id);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < table.getChildCount(); i++)
        {
            TableRow row = (TableRow) table.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++)
                s.append(j > 0 ? "|" : "").append(((TextView) row.getChildAt(j)).getText());
            s.append('\n');
        }
        return s.toString();
    }
}
