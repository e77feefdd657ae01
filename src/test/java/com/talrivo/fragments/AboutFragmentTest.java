/*
 * Checks the About screen opened from the drawer: the website link starts a view of the site's
 * address, the mail link starts a mailto with a subject, and the terms link opens a dialog whose
 * message is the tnc_text string.
 */
package com.talrivo.fragments;

import android.app.Activity;
import android.widget.TextView;

import com.talrivo.AppTestBase;
import com.talrivo.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AboutFragmentTest extends AppTestBase
{
    @Test
    public void websiteMailAndTerms() throws Exception
    {
        Activity main = startApp();
        drawer(main, R.id.about);
        // getNextStartedActivity takes each started intent off the queue, so every click is
        // checked straight after it.
        main.findViewById(R.id.tv_visit_website).performClick();
        assertEquals("http://www.app.example/", shadowOf(main).getNextStartedActivity().getDataString());
        main.findViewById(R.id.tv_mail).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("mailto:support@app.example?subject="));
        main.findViewById(R.id.tv_tnc).performClick();
        TextView terms = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(main.getString(R.string.tnc_text), terms.getText().toString());
    }
}
