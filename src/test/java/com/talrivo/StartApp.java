/*
 * Asserts nothing and only prints, so it passes whenever startApp reaches a screen whose activity
 * has a support action bar; any other activity fails the cast.
 */
package com.talrivo;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * Starts the app the way its launcher does, under Robolectric (its host here), and prints the
 * first screen: its activity, title and visible texts.
 */
public class StartApp extends AppTestBase
{
    @Test
    public void start() throws ClassNotFoundException
    {
        Activity screen = startApp();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        System.out.println("Title: " + ((AppCompatActivity) screen).getSupportActionBar().getTitle());
        printTexts(screen.getWindow().getDecorView());
    }

    /**
     * Depth-first walk. A view that is not shown ends the walk of its subtree, which loses nothing
     * because isShown is also false for every child of a hidden view.
     */
    private static void printTexts(View view)
    {
        if (!view.isShown())
            return;
        if (view instanceof TextView)
        {
            TextView text = (TextView) view;
            // A field with empty text but a hint still prints, with its hint marked "(hint)".
            // Views with neither text nor hint are skipped.
            if (!TextUtils.isEmpty(text.getText()) || !TextUtils.isEmpty(text.getHint()))
                System.out.println("  " + text.getClass().getSimpleName() + ": "
                        + (TextUtils.isEmpty(text.getText()) ? "(hint) " + text.getHint() : text.getText()));
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
