// Stand-in for AppVirality's app visit tracker: a small local stand-in, not the real service.
package com.appvirality.appviralityui;

import android.content.Context;
import android.util.Log;

import com.appvirality.b;

/**
 * Tracks an app visit for a campaign; the stand-in only logs it.
 */
public class b_2 {

    private final Context context;

    public b_2(Context context) {
        this.context = context;
    }

    public void a(b campaign) {
        Log.d("AppVirality", context.getPackageName() + " visit for campaign " + campaign.name);
    }
}
