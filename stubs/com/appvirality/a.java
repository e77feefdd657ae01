// Stand-in for the AppVirality referral SDK's entry point, under the names the app calls: a small
// local stand-in, not the real service. It talks to no server: it answers with no campaigns
// unless a test adds some, registers user details at once and answers every call synchronously.
// The registered email is kept in the app's preferences, as a registration outlives the process.
package com.appvirality;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class a {

    /** Answer to a campaign fetch. */
    public interface b {
        void a(ArrayList<com.appvirality.b> campaignList, boolean appvisitortracking);
    }

    /** Answer to a user-details registration. */
    public interface a_2 {
        void a(boolean status, JSONObject response);
    }

    /** Answer to a user-details update. */
    public interface n {
        void a(boolean status);
    }

    private static final ArrayList<com.appvirality.b> campaigns = new ArrayList<>();
    /** Holds "registered" and the registered user's "email". */
    private final SharedPreferences user;

    private a(Context context) {
        user = context.getSharedPreferences("appvirality", Context.MODE_PRIVATE);
    }

    /** Returns the instance for this app. */
    public static a a(Context context) {
        return new a(context);
    }

    /**
     * For tests only: the campaigns every later fetch answers with (none, to go back to the
     * default).
     */
    public static void setTestCampaigns(com.appvirality.b... testCampaigns) {
        campaigns.clear();
        campaigns.addAll(Arrays.asList(testCampaigns));
    }

    /** Fetches the campaigns of a type; app visitor tracking is on. */
    public void a(d.a campaignType, b callback) {
        callback.a(new ArrayList<>(campaigns), true);
    }

    /**
     * Registers the user's details. Answers success; "isNewSession" is true when no user was
     * registered before.
     */
    public void a(h userDetails, a_2 callback) {
        JSONObject response = new JSONObject(Collections.singletonMap("isNewSession", !i()));
        register(userDetails);
        callback.a(true, response);
    }

    /** Replaces the registered user's details. Answers success. */
    public void a(h userDetails, n callback) {
        register(userDetails);
        callback.a(true);
    }

    private void register(h userDetails) {
        user.edit().putBoolean("registered", true).putString("email", userDetails.email).commit();
    }

    /** Records an event such as "install"; the stand-in has nowhere to send it. */
    public void a(String event, d.a campaignType) {
    }

    /** Tells whether user details were registered. */
    public boolean i() {
        return user.getBoolean("registered", false);
    }

    /** The registered user declines rewards: the email given for them is dropped. */
    public void l() {
        user.edit().remove("email").commit();
    }
}
