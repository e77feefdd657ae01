/*
 * Checks the Metro News screen: it sets the toolbar title and shows one WebView. Switching between
 * the Facebook and Twitter tabs reloads that same WebView with the tab's site, and only the tapped
 * tab is marked selected.
 */
package com.talrivo.fragments;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import com.talrivo.AppTestBase;
import com.talrivo.R;
import com.talrivo.activities.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MetroNewsFragmentTest extends AppTestBase
{
    @Test
    public void tabsLoadTheirNewsPages() throws Exception
    {
        MainActivity main = startApp();
        drawer(main, R.id.news);
        assertEquals("Metro News", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        WebView web = main.findViewById(R.id.web_view);
        View facebook = main.findViewById(R.id.layout_facebook), twitter = main.findViewById(R.id.layout_twitter);
        // The Facebook tab is the default, so it is already loaded and selected before any click.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://www.facebook.com/"));
        assertTrue(facebook.isSelected());

        twitter.performClick();
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://twitter.com/"));
        assertTrue(twitter.isSelected() && !facebook.isSelected());
        // Going back shows the selection moves both ways, not only away from the default.
        facebook.performClick();
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://www.facebook.com/"));
        assertTrue(facebook.isSelected());
        assertFalse(twitter.isSelected());
    }
}
