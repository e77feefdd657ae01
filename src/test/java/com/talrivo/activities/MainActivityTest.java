/*
 * Tests MainActivity's navigation. Each drawer item puts its fragment in fragment_container and
 * sets the toolbar title, while rate_us and share_app only open dialogs over the current screen.
 * Back first closes an open drawer, then returns to Search Route, then finishes. The chosen screen
 * also comes back after a restore from saved state.
 */
package com.talrivo.activities;

import android.os.Bundle;
import android.support.v4.view.GravityCompat;

import com.talrivo.AppTestBase;
import com.talrivo.R;
import com.talrivo.fragments.AboutFragment;
import com.talrivo.fragments.MetroNewsFragment;
import com.talrivo.fragments.MetroRouteFragment;
import com.talrivo.fragments.NearestStationsFragment;
import com.talrivo.fragments.PlacesFragment;
import com.talrivo.fragments.SearchRouteFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase
{
    /**
     * A screen counts as shown only when both the toolbar title and the fragment class in
     * fragment_container match.
     */
    private static void assertScreen(MainActivity main, String title, Class<?> type)
    {
        assertEquals(title, main.toolbar.getTitle());
        assertEquals(type, main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass());
    }

    @Test
    public void drawerItemsOpenScreensAndBackStepsOut() throws Exception
    {
        MainActivity main = startApp();
        int[] items = {R.id.nearest_stations, R.id.metro_route_map, R.id.places, R.id.news, R.id.about};
        String[] titles = {"Nearest Stations", "Metro Route Map", "Places", "Metro News", "About"};
        Class<?>[] types = {NearestStationsFragment.class, MetroRouteFragment.class, PlacesFragment.class,
                MetroNewsFragment.class, AboutFragment.class};
        for (int i = 0; i < items.length; i++)
        {
            drawer(main, items[i]);
            assertScreen(main, titles[i], types[i]);
        }
        drawer(main, R.id.rate_us);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.rate_us_layout));
        drawer(main, R.id.share_app);
        assertEquals("Enter Email", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Neither dialog changes the screen underneath, which is still About.
        assertScreen(main, "About", AboutFragment.class);

        // Opened without animation so the drawer is open at once, and the next back press only
        // closes it.
        main.drawerLayout.openDrawer(GravityCompat.START, false);
        idle(100);
        main.onBackPressed();
        idle(1000);
        main.drawerLayout.computeScroll(); // the frame that ends the close animation
        idle(100);
        assertFalse(main.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertScreen(main, "About", AboutFragment.class);
        // Back from About goes to Search Route, not to the previously picked Metro News. Any
        // drawer screen steps out to the start screen.
        main.onBackPressed();
        idle(100);
        assertScreen(main, "Search Route", SearchRouteFragment.class);
        assertFalse(main.isFinishing());
        // Back on Search Route finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void restoredAfterProcessDeathKeepsScreen() throws Exception
    {
        // Runs the splash so the stations are loaded before MainActivity is built directly.
        startApp();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        drawer(main.get(), R.id.places);
        Bundle saved = new Bundle();
        main.saveInstanceState(saved);
        MainActivity.currentPosition = 0; // a new process starts with the static at 0
        // With the static reset, the restored activity can find the Places screen only in the
        // saved bundle.
        MainActivity restored = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
        idle(100);
        assertScreen(restored, "Places", PlacesFragment.class);
        // Back after a restore still steps out to Search Route, as after a fresh pick.
        restored.onBackPressed();
        idle(100);
        assertScreen(restored, "Search Route", SearchRouteFragment.class);
    }
}
