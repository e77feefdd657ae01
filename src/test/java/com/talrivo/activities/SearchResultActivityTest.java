/*
 * Tests SearchResultActivity, reached through the search form in SearchRouteFragmentTest: the
 * routes found between two stations, their cards, the sort menu and the intent of a tapped card.
 * The route search runs as an AsyncTask that showRoutes holds back and runs by hand, so the
 * toolbar menu already exists when results arrive. RouteDetailActivityTest also uses showRoutes to
 * reach a route list.
 */
package com.talrivo.activities;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivo.AppTestBase;
import com.talrivo.R;
import com.talrivo.fragments.SearchRouteFragmentTest;
import com.talrivo.models.RouteResult;
import com.talrivo.models.Station;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchResultActivityTest extends AppTestBase
{
    /**
     * Opens the routes screen a search intent names. The route search is held until the toolbar
     * menu exists (on a device the search outlasts the first frame), then run and shown.
     */
    static SearchResultActivity showRoutes(Intent search) throws ClassNotFoundException
    {
        List<Runnable> held = new ArrayList<>();
        // The AsyncTask executor is swapped for a list, so the search's background work is queued
        // rather than run.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        SearchResultActivity screen = (SearchResultActivity) open(search);
        // Runs the first queued task; get(0) throws if the screen queued none. The idle then
        // delivers its result to the main thread.
        held.get(0).run();
        idle(100);
        return screen;
    }

    /** Each card shown, as "minutes fare stops interchanges". */
    private static String cards(Activity screen)
    {
        // Idles first so the list has laid out its rows, because getChildCount counts only
        // laid-out rows.
        idle(100);
        ListView list = screen.findViewById(R.id.routes_info);
        String cards = "";
        for (int i = 0; i < list.getChildCount(); i++)
            for (int id : new int[] {R.id.tv_run_time, R.id.tv_fare, R.id.tv_stops, R.id.tv_switches})
                cards += ((TextView) list.getChildAt(i).findViewById(id)).getText()
                        + (id == R.id.tv_switches ? "; " : " ");
        return cards;
    }

    /** Taps a sort option: the popup the sort button opens calls onMenuItemClick with it. */
    private static String sortBy(SearchResultActivity screen, int key)
    {
        // The item carries only an id, which is all the activity reads from it here.
        screen.onMenuItemClick(new RoboMenuItem(key));
        return cards(screen);
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void routesListedSortedAndOpened() throws Exception
    {
        Activity main = startApp();
        SearchResultActivity screen = showRoutes(SearchRouteFragmentTest.search(main, "Tallow", "Zinnia"));
        assertEquals("Tallow Gate", ((TextView) screen.findViewById(R.id.tv_from_stn)).getText());
        assertEquals("Zinnia Park", ((TextView) screen.findViewById(R.id.tv_to_stn)).getText());
        assertTrue(screen.menu.findItem(R.id.btn_sort).isVisible());
        // Run-time order, ascending: 55, 59, 93 minutes.
        String byTime = "55 100 6 3; 59 35 8 1; 93 35 12 3; ";
        assertEquals(byTime, cards(screen));
        assertTrue(shadowOf(screen).clickMenuItem(R.id.btn_sort));
        // Switches 1, 3, 3. The tie on 3 keeps the 55-minute card before the 93-minute one, as in
        // time order.
        assertEquals("59 35 8 1; 55 100 6 3; 93 35 12 3; ", sortBy(screen, R.id.action_switches));
        // Stops 6, 8, 12 give the same order as run time.
        assertEquals(byTime, sortBy(screen, R.id.action_stops));
        // Fares 35, 35, 100. The tie keeps 59 before 93.
        assertEquals("59 35 8 1; 93 35 12 3; 55 100 6 3; ", sortBy(screen, R.id.action_fare));
        assertEquals(byTime, sortBy(screen, R.id.action_run_time));
        sortBy(screen, R.id.action_fare);
        ((ListView) screen.findViewById(R.id.routes_info)).performItemClick(null, 0, 0);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(RouteDetailActivity.class.getName(), detail.getComponent().getClassName());
        // After the fare sort the first card is the 59-minute route, whose intent carries 3546 s
        // (59.1 min shown as 59).
        assertEquals(3546, ((RouteResult) detail.getSerializableExtra("result")).duration);
    }

    /** Searches with the form; each route found as "station ids/changes seconds fare; ". */
    private static String routes(Activity main, String from, String to) throws ClassNotFoundException
    {
        SearchResultActivity screen = showRoutes(SearchRouteFragmentTest.search(main, from, to));
        // In the cases below, "sortable " appears only when the search found more than one route.
        String text = screen.menu.findItem(R.id.btn_sort).isVisible() ? "sortable " : "";
        for (RouteResult route : screen.results)
            text += codes(route.stations) + "/" + codes(route.interchanges) + " " + route.duration + "s "
                    + route.fare + "; ";
        return text;
    }

    private static String codes(List<Station> stations)
    {
        String codes = "";
        for (Station station : stations)
            codes += (codes.isEmpty() ? "" : ",") + station.code;
        return codes;
    }

    @Test
    public void searchFindsDirectAndChangingRoutesAndPrunesLongOnes() throws Exception
    {
        Activity main = startApp();
        // A trip on one line has no interchanges, so nothing follows "/".
        assertEquals("1,2,3,4/ 1026s 20; ", routes(main, "Tallow", "Dovecote"));
        assertEquals("5,16,13/ 792s 20; ", routes(main, "Ember", "Nettle"));
        // One change, at station 3.
        assertEquals("1,2,3,9/3 1305s 20; ", routes(main, "Tallow", "Jasper"));
        // Two routes, changing at 3 and 10 or at 5 and 13, listed by duration: 2268 before 2898.
        assertEquals("sortable 1,2,3,9,10,12/3,10 2268s 30; 1,2,3,4,5,16,13,12/5,13 2898s 30; ",
                routes(main, "Tallow", "Mossbank"));
        assertEquals("7,49,23/49 1092s 60; ", routes(main, "Glimmer", "Skylark"));
    }
}
