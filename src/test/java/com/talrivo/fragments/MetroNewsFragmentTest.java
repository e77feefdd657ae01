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
    private static final String FACEBOOK = "https://www.facebook.com/Delhi-Metro-Rail-Corporation-Limited-1688677008095665/";

    @Test
    public void tabsLoadTheirNewsPages() throws Exception
    {
        MainActivity main = startApp();
        NearestStationsFragmentTest.drawer(main, R.id.news);
        assertEquals("Metro News", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        WebView web = main.findViewById(R.id.web_view);
        View facebook = main.findViewById(R.id.layout_facebook), twitter = main.findViewById(R.id.layout_twitter);
        assertEquals(FACEBOOK, shadowOf(web).getLastLoadedUrl());
        assertTrue(facebook.isSelected());

        twitter.performClick();
        assertEquals("https://twitter.com/DelhiMetro_Rail", shadowOf(web).getLastLoadedUrl());
        assertTrue(twitter.isSelected() && !facebook.isSelected());
        facebook.performClick();
        assertEquals(FACEBOOK, shadowOf(web).getLastLoadedUrl());
        assertTrue(facebook.isSelected());
        assertFalse(twitter.isSelected());
    }
}
