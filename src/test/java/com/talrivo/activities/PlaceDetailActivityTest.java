/*
 * Follows a place from station 3's Places list into PlaceDetailActivity. Checks that the first
 * place's title, text fields (each with its label prefix) and image appear.
 */
package com.talrivo.activities;

import android.app.Activity;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivo.AppTestBase;
import com.talrivo.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class PlaceDetailActivityTest extends AppTestBase
{
    @Test
    public void showsThePlaceTappedInAStationsPlaces() throws Exception
    {
        Activity station = openStation("3");
        // Opening the station's Places page fills lv_places, and tapping row 0 starts the detail
        // intent.
        station.findViewById(R.id.tv_places).performClick();
        idle(100);
        ((ListView) station.findViewById(R.id.lv_places)).performItemClick(null, 0, 0);
        // Builds the detail screen from the started intent, with its "place" extra, as the system
        // would.
        Activity place = open(shadowOf(station).getNextStartedActivity());

        assertEquals("Lantern Tower", ((Toolbar) place.findViewById(R.id.toolbar)).getTitle());
        assertEquals("Lantern Tower", text(place, R.id.tv_place_name));
        assertEquals("A stone tower with a great lantern at its top, lit every evening since the town was founded.", text(place, R.id.tv_place_info));
        assertEquals("Nearest Metro Station : Cinder Square", text(place, R.id.tv_nearest_metro));
        assertEquals("Distance from Nearest Metro : 0.5 Km", text(place, R.id.tv_distance_nearest_metro));
        assertEquals("Address : Lantern Arcade, Cinder Square", text(place, R.id.tv_address));
        // The cast fails unless the image was set as a RoundedBitmapDrawable, and a non-null
        // bitmap shows the image was decoded.
        assertNotNull(((RoundedBitmapDrawable) ((ImageView) place.findViewById(R.id.iv_place)).getDrawable()).getBitmap());
    }

    private static String text(Activity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
