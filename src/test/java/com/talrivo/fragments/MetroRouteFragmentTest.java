/*
 * Checks the Metro Route Map screen: its WebView has zoom turned on and gets HTML through
 * loadDataWithBaseURL with the asset folder as base. The image that HTML names must therefore
 * exist among the app's assets.
 */
package com.talrivo.fragments;

import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import com.talrivo.AppTestBase;
import com.talrivo.R;
import com.talrivo.activities.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MetroRouteFragmentTest extends AppTestBase
{
    @Test
    public void showsTheBundledMapZoomable() throws Exception
    {
        MainActivity main = startApp();
        drawer(main, R.id.metro_route_map);
        assertEquals("Metro Route Map", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        WebView web = main.findViewById(R.id.web_view);
        assertTrue(web.getSettings().supportZoom() && web.getSettings().getBuiltInZoomControls());
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/", page.baseUrl);
        // Keeps only the src attribute's value, so '<img src="map.png">' becomes 'map.png', a path
        // relative to the asset base.
        String image = page.data.replaceAll(".*src=\"([^\"]+)\".*", "$1");
        main.getAssets().open(image).close(); // throws when the map is not bundled
    }
}
