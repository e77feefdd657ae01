/*
 * Checks the Places list, opened from the drawer and from a station screen, using the location
 * helpers of NearestStationsFragmentTest. From the drawer the list sorts by the device's fix and
 * filters by the toolbar's category spinner and by search. A tap there opens PlaceDetailActivity
 * with the tapped Place. From a station it sorts by that station without any permission request.
 * The last test goes from a grant with location off, through the settings prompt, to a sort by the
 * fix.
 */
package com.talrivo.fragments;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talrivo.AppTestBase;
import com.talrivo.R;
import com.talrivo.activities.MainActivity;
import com.talrivo.activities.PlaceDetailActivity;
import com.talrivo.models.Place;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static com.talrivo.fragments.NearestStationsFragmentTest.LAT;
import static com.talrivo.fragments.NearestStationsFragmentTest.LON;
import static com.talrivo.fragments.NearestStationsFragmentTest.at;
import static com.talrivo.fragments.NearestStationsFragmentTest.location;
import static com.talrivo.fragments.NearestStationsFragmentTest.rows;
import static com.talrivo.fragments.NearestStationsFragmentTest.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlacesFragmentTest extends AppTestBase
{
    /**
     * Clears the property set mid-test, so later tests get Robolectric's default spinner selection
     * again.
     */
    @After
    public void shadowSpinner()
    {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void listsPlacesNearDeviceFiltersSearchesAndOpensOne() throws Exception
    {
        location(true, true).simulateLocation(at(LAT, LON));
        MainActivity main = startApp();
        drawer(main, R.id.places);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertEquals("Places", toolbar.getTitle());
        ListView list = main.findViewById(R.id.lv_places);
        assertEquals(14, rows(list).size());
        assertEquals(Arrays.asList("Kiln Park", "Riverside Walk", "Lantern Arcade"), rows(list).subList(0, 3));

        Spinner category = (Spinner) toolbar.getMenu().findItem(R.id.spinner).getActionView();
        // Robolectric's own setSelection hands the listener no view, which the app's listener needs.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // The category at position 2 leaves just two museum rows, and position 0 brings all 14
        // back.
        category.setSelection(2);
        idle(100);
        assertEquals(Arrays.asList("Museum of Clocks", "Rail Heritage Museum"), rows(list));
        category.setSelection(0);
        idle(100);
        assertEquals(14, rows(list).size());

        search(main, "LANTERN");
        assertEquals(Arrays.asList("Lantern Arcade", "Lantern Tower"), rows(list));
        // Position 1 of the filtered list is Lantern Tower, which travels to the detail screen as
        // the Serializable "place" extra.
        list.performItemClick(null, 1, 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PlaceDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Lantern Tower", ((Place) intent.getSerializableExtra("place")).name);
        search(main, "");
        assertEquals(14, rows(list).size());
    }

    @Test
    public void listsPlacesNearStationWithoutAskingForLocation() throws Exception
    {
        Activity station = openStation("3");
        // From a station, the list sorts around the station itself, so no location permission is
        // needed and none is asked for.
        station.findViewById(R.id.tv_places).performClick();
        idle(100);
        assertEquals("Places", ((Toolbar) station.findViewById(R.id.toolbar)).getTitle());
        assertEquals(Arrays.asList("Lantern Tower", "Lantern Arcade", "Museum of Clocks"), rows((ListView) station.findViewById(R.id.lv_places)).subList(0, 3));
        assertNull(shadowOf(station).getLastRequestedPermission());
    }

    @Test
    public void asksForLocationPermissionThenSorts() throws Exception
    {
        location(false, true).simulateLocation(at(LAT, LON));
        MainActivity main = startApp();
        drawer(main, R.id.places);
        ListView list = main.findViewById(R.id.lv_places);
        assertTrue(rows(list).isEmpty());
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(2, request.requestedPermissions.length);
        // Granting with providers off lets the list fill without a fix, with Lantern Tower first,
        // and brings up the location prompt.
        location(true, false);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {0, 0});
        idle(100);
        assertEquals("Lantern Tower", rows(list).get(0));

        // Location off: OK opens the settings, and the return with location on sorts the list.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        location(true, true);
        // Replays the settings intent as a RESULT_OK return after the providers were turned on.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        idle(100);
        assertEquals("Kiln Park", rows(list).get(0));
        // The same fix gives Kiln Park 0.61 Kms here but 0.23 Kms in the stations list, so the
        // place and the station keep their own coordinates.
        assertEquals("0.61 Kms", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_distance)).getText().toString());
    }
}
