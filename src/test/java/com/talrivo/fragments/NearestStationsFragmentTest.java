/*
 * Checks the Nearest Stations list against a simulated device location, and holds helpers the
 * Places tests reuse. location() grants or withholds both permissions and switches both providers,
 * at() builds a fix, rows() reads row names through the adapter, and search() types into the
 * toolbar's SearchView. The tests cover sorting by distance, search filtering, opening a station,
 * re-sorting on a new fix, the permission request, and the prompt to turn location on. Each test
 * sets permission and provider state before startApp, since the screen reads that state when it
 * opens.
 */
package com.talrivo.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivo.AppTestBase;
import com.talrivo.R;
import com.talrivo.activities.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NearestStationsFragmentTest extends AppTestBase
{
    /** Near Kiln Park (34.927928, -39.934012). */
    static final double LAT = 34.93, LON = -39.934;

    /** Grants both location permissions when asked to, and sets which providers are on. */
    static ShadowLocationManager location(boolean grant, boolean on)
    {
        // When grant is false nothing is granted here, so a test started this way meets the
        // permission request.
        if (grant)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager manager = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        // Both providers change together, so on=false leaves neither GPS nor network able to give
        // a fix.
        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        manager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
        return manager;
    }

    static Location at(double latitude, double longitude)
    {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // Stamps the fix with the current time, since a Location built this way otherwise has a
        // time of 0.
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    /** The names the list shows, row by row. */
    static List<String> rows(ListView list)
    {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // A list with no adapter yet reads as empty instead of throwing, which the permission
        // tests rely on before the list is filled.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++)
            names.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.tv_place_name)).getText().toString());
        return names;
    }

    /** Types into the toolbar's search box. */
    static void search(Activity activity, String query)
    {
        // setQuery with submit false only changes the text, so the tests expect the list to filter
        // on the text change alone.
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.search).getActionView()).setQuery(query, false);
    }

    @Test
    public void listsStationsNearestFirstSearchesAndOpensOne() throws Exception
    {
        ShadowLocationManager manager = location(true, true);
        manager.simulateLocation(at(LAT, LON));
        MainActivity main = startApp();
        drawer(main, R.id.nearest_stations);
        assertEquals("Nearest Stations", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        ListView list = main.findViewById(R.id.lv_stations);
        assertEquals(26, rows(list).size());
        assertEquals(Arrays.asList("Kiln Park", "Mossbank", "Jasper Steps"), rows(list).subList(0, 3));
        // The fix lies about 0.002 degrees of latitude, roughly 230 m, north of Kiln Park's point,
        // which prints as 0.23 Kms.
        assertEquals("0.23 Kms", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_distance)).getText().toString());

        search(main, "PARK");
        assertEquals(Arrays.asList("Kiln Park", "Zinnia Park"), rows(list));
        // Position 1 is the second row of the filtered list, so the click opens Zinnia Park rather
        // than the second station of the full list.
        list.performItemClick(null, 1, 1);
        Activity station = open(shadowOf(main).getNextStartedActivity());
        assertEquals("Zinnia Park", ((Toolbar) station.findViewById(R.id.toolbar)).getTitle());
        search(main, "");
        assertEquals(26, rows(list).size());

        // A later fix far away sorts the list again.
        manager.simulateLocation(at(35.144, -39.736));
        idle(100);
        assertEquals("Airfield Terminal", rows(list).get(0));
    }

    @Test
    public void asksForLocationPermissionThenSorts() throws Exception
    {
        // Providers are on but the permissions are withheld, so the list stays empty and the
        // screen asks for both.
        location(false, true).simulateLocation(at(LAT, LON));
        MainActivity main = startApp();
        drawer(main, R.id.nearest_stations);
        ListView list = main.findViewById(R.id.lv_stations);
        assertTrue(rows(list).isEmpty());
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION), Arrays.asList(request.requestedPermissions));

        // Grants before the callback so the screen can read the fix once told; each 0 in the
        // results is PERMISSION_GRANTED.
        location(true, true);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {0, 0});
        idle(100);
        assertEquals("Kiln Park", rows(list).get(0));
    }

    @Test
    public void locationOffPromptsForSettings() throws Exception
    {
        // Permission is granted but providers are off, so the list fills without a fix, with
        // Tallow Gate first, and a dialog asks to enable location.
        ShadowLocationManager manager = location(true, false);
        MainActivity main = startApp();
        drawer(main, R.id.nearest_stations);
        ListView list = main.findViewById(R.id.lv_stations);
        assertEquals("Tallow Gate", rows(list).get(0));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.enable_loc_msg), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        assertEquals(104, settings.requestCode);

        // Turning providers on before returning RESULT_OK mimics the user enabling location in
        // settings, after which the list sorts by the fix.
        location(true, true).simulateLocation(at(LAT, LON));
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_OK, null);
        idle(100);
        assertEquals("Kiln Park", rows(list).get(0));
    }
}
