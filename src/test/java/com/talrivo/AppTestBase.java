package com.talrivo;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;

import com.appvirality.a;
import com.talrivo.activities.SplashActivity;
import com.talrivo.activities.StationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests. Each test starts as a fresh process would: the app's singletons are
 * cleared first, and the referral stand-in has no campaigns.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
    @Before
    public void freshProcess() throws Exception
    {
        Field storage = EmailStorage.class.getDeclaredField("instance");
        storage.setAccessible(true);
        storage.set(null, null);
        MetroDatabase.instance = null;
    }

    @After
    public void noCampaigns()
    {
        a.setTestCampaigns();
    }

    /**
     * Starts the app as its launcher does: SplashActivity past its delay, then the screen it
     * opens, shown and idle.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T startApp() throws ClassNotFoundException
    {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(3000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        return (T) open(next);
    }

    /** Opens the activity that an intent names, as the system would, and lets it settle. */
    @SuppressWarnings("unchecked")
    protected static Activity open(Intent intent) throws ClassNotFoundException
    {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(100);
        return activity;
    }

    /** Starts the app, then opens the page of the station with this code as the station lists do. */
    protected static StationActivity openStation(String code) throws ClassNotFoundException
    {
        Activity main = startApp();
        return (StationActivity) open(new Intent(main, StationActivity.class)
                .putExtra("station", EmailStorage.getInstance(main).findStation(code)));
    }

    /** Picks an item of MainActivity's drawer as the user does and lets its screen open. */
    protected static void drawer(Activity main, int item)
    {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idle(500);
    }

    /** Runs what the main thread has due within the next milliseconds. */
    protected static void idle(long milliseconds)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milliseconds));
    }
}
