/*
 * Tests SplashActivity. After its 3000 ms delay it loads the stations and opens MainActivity on
 * Search Route. With MasterTable emptied it shows an error whose button closes it, and a back
 * press during the delay stops anything from opening.
 */
package com.talrivo.activities;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.talrivo.AppTestBase;
import com.talrivo.EmailStorage;
import com.talrivo.MetroDatabase;
import com.talrivo.models.Station;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTestBase
{
    @Test
    public void loadsStationsThenOpensSearchRoute() throws Exception
    {
        MainActivity main = startApp();
        assertEquals("Search Route", main.toolbar.getTitle());
        EmailStorage storage = EmailStorage.getInstance(main);
        // 26 stations, the same count MetroDatabaseTest finds in the copied file.
        assertEquals(26, storage.stations.size());
        Station fork = storage.findStation("18");
        assertEquals("Upland Fork", fork.name);
        // Station 18 is loaded as a terminal that is not an interchange.
        assertTrue(fork.terminal && !fork.interchange);
    }

    @Test
    public void noStationRowsShowsErrorAndOkCloses()
    {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The rows are deleted after setup but before the delay ends, so the load that follows
        // finds none.
        MetroDatabase.instance.getWritableDatabase().delete("MasterTable", null, null);
        idle(3000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Unable to load data.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The neutral button finishes the splash without starting MainActivity.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle(100);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void backDuringDelayOpensNothing()
    {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.onBackPressed();
        idle(3000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
