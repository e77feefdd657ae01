/*
 * Tests MainActivity's share_app drawer item, its rate dialog and its answers to permission
 * results. The first pick asks for an email in an AlertDialog. Proceed checks the address, stores
 * it in "app_prefs" and goes on to a campaign screen or a plain send intent, while the negative
 * button goes straight to sharing. Each test starts with no campaigns unless it sets some.
 */
package com.talrivo.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.appvirality.a;
import com.appvirality.appviralityui.activities.GrowthHackActivity;
import com.appvirality.b;
import com.talrivo.AppTestBase;
import com.talrivo.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class InviteActivityTest extends AppTestBase
{
    /** Types an email into the open email dialog and taps Proceed. */
    private static AlertDialog proceed(String email)
    {
        // Finds the latest AlertDialog the shadow recorded, so call this only while the email
        // dialog is the newest one open.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(email);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's posted work (dialog close, toast, started activity) run before callers
        // check it.
        idle(100);
        return dialog;
    }

    private static String message(Dialog dialog)
    {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void inviteRegistersEmailThenOpensCampaignScreen() throws Exception
    {
        // With one campaign set, a valid email leads to a screen whose first content child shows
        // that campaign's title.
        a.setTestCampaigns(new b("Ride Rewards"));
        MainActivity main = startApp();
        drawer(main, R.id.share_app);
        proceed("rider@mail.example");
        assertEquals("rider@mail.example", main.getSharedPreferences("app_prefs", 0).getString("user_email", null));
        ViewGroup screen = open(shadowOf(main).getNextStartedActivity()).findViewById(android.R.id.content);
        assertEquals("Ride Rewards", ((TextView) screen.getChildAt(0)).getText().toString());

        // A second pick, now that an email is stored, starts GrowthHackActivity.
        drawer(main, R.id.share_app);
        assertEquals(GrowthHackActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emailMustBeGivenAndWellFormed() throws Exception
    {
        MainActivity main = startApp();
        drawer(main, R.id.share_app);
        // A blank entry sets the field error "Required" with no toast. "rider@mail" is refused by
        // a toast while the dialog stays open. A well-formed address closes it and, with no
        // campaigns, starts a send intent.
        AlertDialog dialog = proceed(" ");
        assertEquals("Required", ((EditText) shadowOf(dialog).getView()).getError().toString());
        assertNull(ShadowToast.getTextOfLatestToast());
        proceed("rider@mail");
        assertEquals("Please enter a valid email address", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        proceed("rider@mail.example");
        assertFalse(dialog.isShowing());
        assertEquals(Intent.ACTION_SEND, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void shareTextAndRateDialog() throws Exception
    {
        MainActivity main = startApp();
        drawer(main, R.id.share_app);
        // The negative button shares without asking for an email, and the share text ends with the
        // store link.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                " install it using the link: https://play.google.com/store/apps/details?id=com.talrivo"));

        // Tapping the rate layout closes the dialog and opens the market URI. Remind later closes
        // it and starts nothing.
        shadowOf(main).clickMenuItem(R.id.btn_rate_us);
        Dialog rate = ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.rate_us_layout).performClick();
        assertFalse(rate.isShowing());
        assertEquals(Uri.parse("market://details?id=com.talrivo"), shadowOf(main).getNextStartedActivity().getData());
        shadowOf(main).clickMenuItem(R.id.btn_rate_us);
        rate = ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.btn_remind_later).performClick();
        assertFalse(rate.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void deniedPermissionExplainsAndTryAgainInvites() throws Exception
    {
        MainActivity main = startApp();
        // Code 103 with empty arrays still shows the phone-state explanation. Code 102 with a
        // denial shows the write explanation, and its positive button leads to the email dialog.
        main.onRequestPermissionsResult(103, new String[0], new int[0]);
        assertEquals(main.getString(R.string.phone_state_perm_info), message(ShadowDialog.getLatestDialog()));
        main.onRequestPermissionsResult(102, new String[] {"p"}, new int[] {PackageManager.PERMISSION_DENIED});
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.write_perm_info), message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals("Enter Email", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }
}
