package com.talrivo;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrivo.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way its launcher does, under Robolectric (its host here): SplashActivity, its
 * delay let run, then the screen it opens, whose activity, title and visible texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws ClassNotFoundException
    {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(type, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen: " + type.getSimpleName());
        System.out.println("Title: " + ((AppCompatActivity) screen).getSupportActionBar().getTitle());
        printTexts(screen.getWindow().getDecorView());
    }

    private static void printTexts(View view)
    {
        if (!view.isShown())
            return;
        if (view instanceof TextView)
        {
            TextView text = (TextView) view;
            if (!TextUtils.isEmpty(text.getText()) || !TextUtils.isEmpty(text.getHint()))
                System.out.println("  " + text.getClass().getSimpleName() + ": "
                        + (TextUtils.isEmpty(text.getText()) ? "(hint) " + text.getHint() : text.getText()));
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
