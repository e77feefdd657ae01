/*
 * Checks push messaging. The main screen starts GcmRegistrationIntentService, which stores the
 * InstanceID token as gcm_token in the default preferences. GcmCustomListenerService turns a
 * message into a notification. deliver() packs alternating name and value strings into the intent
 * given to that service and reads back notification id 0. The tests cover the notification's
 * title, text and tap target, and the payloads that give no notification, a default title, or a
 * link view.
 */
package com.talrivo.gcm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.appvirality.a;
import com.appvirality.appviralityui.activities.GrowthHackActivity;
import com.appvirality.b;
import com.google.android.gms.iid.InstanceID;
import com.talrivo.AppTestBase;
import com.talrivo.activities.GcmActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class GcmTest extends AppTestBase
{
    /** Delivers one message with the given extras (name, value, ...) and returns the notification shown. */
    private static Notification deliver(String... extras)
    {
        Intent message = new Intent();
        // Extras go in pairs, so an odd count leaves the last name without a value and throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2)
            message.putExtra(extras[i], extras[i + 1]);
        Robolectric.buildService(GcmCustomListenerService.class, message).create().startCommand(0, 1);
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    private static String title(Notification notification)
    {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void mainStartsRegistrationThatKeepsToken() throws Exception
    {
        Activity main = startApp();
        Intent start = shadowOf(main).getNextStartedService();
        assertEquals(GcmRegistrationIntentService.class.getName(), start.getComponent().getClassName());
        // Creates the service and runs its onHandleIntent directly on the test thread, with the
        // intent that main started.
        Robolectric.buildService(GcmRegistrationIntentService.class, start).create().get().onHandleIntent(start);
        assertEquals(InstanceID.getInstance(main).getToken(),
                PreferenceManager.getDefaultSharedPreferences(main).getString("gcm_token", null));
    }

    @Test
    public void messageNotificationOpensGcmActivityThenCampaignScreen() throws Exception
    {
        Notification notification = deliver("message", "Fares drop today", "title", "Metro News");
        assertEquals("Metro News", title(notification));
        assertEquals("Fares drop today", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        a.setTestCampaigns(new b("Ride Rewards"));
        Activity gcm = open(shadowOf(notification.contentIntent).getSavedIntent());
        assertTrue(gcm instanceof GcmActivity);
        assertEquals(GrowthHackActivity.class.getName(), shadowOf(gcm).getNextStartedActivity().getComponent().getClassName());
        assertTrue(gcm.isFinishing());
    }

    @Test
    public void payloadRules()
    {
        // A message without a "message" extra posts no notification, and one without a "title"
        // gets the default title. A "deeplink" makes a tap open that address with ACTION_VIEW.
        assertNull(deliver("title", "Metro News"));
        assertEquals("Talrivo Metro", title(deliver("message", "Hi")));
        Intent view = shadowOf(deliver("message", "Hi", "deeplink", "http://app.example/news").contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://app.example/news"), view.getData());
    }
}
