/*
 * Checks the route search form and its history. pick() types into an AutoCompleteTextView and taps
 * the first suggestion. search() clears both fields, picks both stations and taps Search,
 * returning the intent sent to SearchResultActivity. The first test covers validation, clearing,
 * swapping and the Station extras. The second checks that the history keeps three distinct
 * searches, newest first, across a restart.
 */
package com.talrivo.fragments;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivo.AppTestBase;
import com.talrivo.R;
import com.talrivo.activities.SearchResultActivity;
import com.talrivo.models.Station;

import org.junit.Test;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchRouteFragmentTest extends AppTestBase
{
    /** Types the start of a station's name into a field and taps the first suggestion. */
    static void pick(Activity main, int field, String typed)
    {
        AutoCompleteTextView input = (AutoCompleteTextView) main.findViewById(field);
        input.setText(typed);
        // The drop-down is shown by hand and given time to fill before its first row is tapped.
        input.showDropDown();
        idle(100);
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
    }

    /** Fills the form afresh, taps Search and returns the intent the form sends. */
    public static Intent search(Activity main, String from, String to)
    {
        // Cancelling both fields first frees any station picked earlier, so each call starts from
        // an empty form.
        main.findViewById(R.id.btn_cancel_from).performClick();
        main.findViewById(R.id.btn_cancel_to).performClick();
        pick(main, R.id.auto_from_stn, from);
        pick(main, R.id.auto_to_stn, to);
        main.findViewById(R.id.btn_search).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static String sent(Intent search)
    {
        assertEquals(SearchResultActivity.class.getName(), search.getComponent().getClassName());
        // Joins the two Station extras as "From > To" so a single assertion checks both.
        return ((Station) search.getSerializableExtra("from_stn_id")).name + " > "
                + ((Station) search.getSerializableExtra("to_stn_id")).name;
    }

    @Test
    public void formNeedsTwoPickedStationsSwapsClearsAndSearches() throws Exception
    {
        Activity main = startApp();
        TextView from = main.findViewById(R.id.auto_from_stn), to = main.findViewById(R.id.auto_to_stn);
        View search = main.findViewById(R.id.btn_search), swap = main.findViewById(R.id.btn_swap);
        // Typed text alone names no station.
        from.setText("Kiln Park");
        search.performClick();
        assertEquals("Enter Source", from.getError().toString());
        pick(main, R.id.auto_from_stn, "Tallow");
        assertEquals("Tallow Gate", from.getText().toString());
        // A picked field stays locked until its cancel button is pressed.
        assertFalse(from.isEnabled());
        search.performClick();
        assertEquals("Enter Destination", to.getError().toString());
        pick(main, R.id.auto_to_stn, "Tallow");
        search.performClick();
        // When both fields hold the same station, the form shows a toast and starts nothing.
        assertEquals("Select different stations", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        main.findViewById(R.id.btn_cancel_to).performClick();
        assertEquals("", to.getText().toString());
        assertTrue(to.isEnabled());
        // Swap stays disabled while one of the fields is empty.
        assertFalse(swap.isEnabled());
        pick(main, R.id.auto_to_stn, "Kiln");
        // Swap exchanges the picked stations, not only the texts, so the search then sends Kiln
        // Park > Tallow Gate.
        swap.performClick();
        assertEquals("Kiln Park", from.getText().toString());
        assertEquals("Tallow Gate", to.getText().toString());
        search.performClick();
        assertEquals("Kiln Park > Tallow Gate", sent(shadowOf(main).getNextStartedActivity()));
    }

    @Test
    public void historyKeepsLastThreeSearchesNewestFirst() throws Exception
    {
        Activity main = startApp();
        // With no history yet, the history layout is hidden.
        assertFalse(main.findViewById(R.id.history_layout).isShown());
        search(main, "Tallow", "Dovecote");
        search(main, "Tallow", "Jasper");
        // The repeated Tallow>Dovecote is not stored again, so it keeps its old place and is the
        // one dropped. The kept lists run [T>D], [T>J, T>D], [T>J, T>D], [C>K, T>J, T>D], [E>N,
        // C>K, T>J].
        search(main, "Tallow", "Dovecote");
        search(main, "Cinder", "Kiln");
        search(main, "Ember", "Nettle");
        // The next start shows what was kept, and fills the form with the newest search.
        main = startApp();
        ListView history = main.findViewById(R.id.lv_history);
        String rows = "";
        for (int i = 0; i < history.getAdapter().getCount(); i++)
        {
            View row = history.getAdapter().getView(i, null, history);
            rows += ((TextView) row.findViewById(R.id.tv_source)).getText() + " > "
                    + ((TextView) row.findViewById(R.id.tv_dest)).getText() + "; ";
        }
        assertEquals("Ember Cross > Nettle Bridge; Cinder Square > Kiln Park; Tallow Gate > Jasper Steps; ", rows);
        assertEquals("Ember Cross", ((TextView) main.findViewById(R.id.auto_from_stn)).getText().toString());
        // Position 2 is the oldest kept row, Tallow Gate > Jasper Steps, and tapping it sends that
        // search again.
        history.performItemClick(null, 2, 2);
        assertEquals("Tallow Gate > Jasper Steps", sent(shadowOf(main).getNextStartedActivity()));
    }
}
