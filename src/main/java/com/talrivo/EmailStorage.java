/*
 * Keeps one shared holder of a context, a listener and a station list, created lazily on the first
 * getInstance call. The station list starts empty and is searched by code, and a static helper
 * stores an email in private preferences.
 */
package com.talrivo;

import android.content.Context;
import android.content.SharedPreferences;

import com.talrivo.listeners.OnToggleListener;
import com.talrivo.models.Station;

import java.util.ArrayList;

public final class EmailStorage
{
    private static EmailStorage instance;

    /**
     * The context from the first call is kept, and contexts passed on later calls are ignored.
     */
    public static EmailStorage getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new EmailStorage(context);
        }
        return instance;
    }

    public OnToggleListener listener;
    public Context context;
    public ArrayList<Station> stations;

    private EmailStorage(Context context)
    {
        this.context = context;
        stations = new ArrayList<>();
    }

    public static void saveEmail(Context activity, String email)
    {
        // commit writes synchronously.
        SharedPreferences sp = activity.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("user_email", email);
        editor.commit();
    }

    /**
     * Returns the first station whose code matches ignoring case, or null when none matches.
     */
    public Station findStation(String id)
    {
        for (Station station : stations)
            if (station.code.equalsIgnoreCase(id))
                return station;
        return null;
    }
}
