/*
 * Searches Tallow to Mossbank and opens the first route in RouteDetailActivity. Checks the
 * summary, the station rows with their start, end and change markers, that a row opens its station
 * page, the switch between the route and map tabs, and which fragments remain after recreation.
 */
package com.talrivo.activities;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivo.AppTestBase;
import com.talrivo.R;
import com.talrivo.fragments.SearchRouteFragmentTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RouteDetailActivityTest extends AppTestBase
{
    private static String text(Activity screen, int id)
    {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Whether some shown text in the view tree contains the given words. */
    private static boolean shows(View view, String words)
    {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(words))
            return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (shows(((ViewGroup) view).getChildAt(i), words))
                return true;
        return false;
    }

    @Test
    public void routeTabMarksStationsOpensThemAndMapTabShowsMap() throws Exception
    {
        Activity main = startApp();
        SearchResultActivity routes
                = SearchResultActivityTest.showRoutes(SearchRouteFragmentTest.search(main, "Tallow", "Mossbank"));
        ((ListView) routes.findViewById(R.id.routes_info)).performItemClick(null, 0, 0);
        ActivityController<RouteDetailActivity> controller
                = Robolectric.buildActivity(RouteDetailActivity.class, shadowOf(routes).getNextStartedActivity()).setup();
        RouteDetailActivity detail = controller.get();
        idle(100);
        assertEquals("Route Detail", detail.getSupportActionBar().getTitle());
        // The route is 1,2,3,9,10,12 with changes at 3 and 10 and 2268 s. 2268 / 60 = 37.8 shows
        // as 37, so the minutes drop the remainder.
        assertEquals("37 30 4 2", text(detail, R.id.tv_run_time) + " " + text(detail, R.id.tv_fare) + " "
                + text(detail, R.id.tv_stops) + " " + text(detail, R.id.tv_switches));
        ListView list = detail.findViewById(R.id.lv_route);
        String rows = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++)
        {
            // Rows are built straight from the adapter, so rows below the visible area are checked
            // too.
            View row = list.getAdapter().getView(i, null, list);
            ImageView flag = row.findViewById(R.id.iv_terminal_flag);
            // The flag's drawable resource shows the row's mark, and a hidden flag counts as none.
            // An unknown drawable is written "(?)", so a wrong marker fails with a readable
            // string.
            int mark = flag.getVisibility() == View.VISIBLE ? shadowOf(flag.getDrawable()).getCreatedFromResId() : 0;
            rows += ((TextView) row.findViewById(R.id.tv_stn_name)).getText()
                    + (mark == R.drawable.marker_green ? " (start)" : mark == R.drawable.marker_red ? " (end)"
                    : mark == R.drawable.ic_junction ? " (change)" : mark == 0 ? "" : " (?)") + ", ";
        }
        assertEquals("Tallow Gate (start), Brindle Row, Cinder Square (change), Jasper Steps, Kiln Park (change), "
                + "Mossbank (end), ", rows);
        // Row 2 is Cinder Square, and its click starts that station's page.
        list.performItemClick(null, 2, 2);
        Activity station = open(shadowOf(detail).getNextStartedActivity());
        assertEquals("Cinder Square", ((AppCompatActivity) station).getSupportActionBar().getTitle());
        TabLayout tabs = detail.findViewById(R.id.tab_layout);
        assertEquals("Google Map", tabs.getTabAt(1).getText());
        // The map tab hides the route list, and under Robolectric its area shows a message naming
        // Google Play services.
        tabs.getTabAt(1).select();
        idle(100);
        assertFalse(list.isShown());
        assertTrue(shows(detail.getWindow().getDecorView(), "Google Play services"));
        tabs.getTabAt(0).select();
        idle(100);
        assertTrue(list.isShown());

        // Turned with both tabs' fragments added: one route fragment is shown again, none doubled.
        detail = controller.recreate().get();
        idle(100);
        // getFragments counts every fragment in the manager, so a map fragment restored beside the
        // route fragment would make this 2.
        assertEquals(1, detail.getSupportFragmentManager().getFragments().size());
        assertTrue(detail.findViewById(R.id.lv_route).isShown());
    }
}
