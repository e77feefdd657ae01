/*
 * Shows a menu screen with invite, rate-us and back actions, and routes the invite action through
 * referralSdk, an email prompt, a campaign screen or a plain text share. onCreate gets the SDK
 * handle and fills the static campaigns list from an asynchronous callback, which inviteFriends
 * later reads to choose a path. The email dialog validates input, then either submits it and
 * fetches campaigns again before navigating (new user) or submits it and opens the campaign screen
 * at once. Permission results for codes 102 and 103 rerun inviteFriends on grant, or show an
 * explanation dialog that offers a retry.
 */
package com.talrivo.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.appvirality.a;
import com.appvirality.appviralityui.activities.GrowthHackActivity;
import com.appvirality.appviralityui.b_2;
import com.appvirality.h;
import com.talrivo.EmailStorage;
import com.talrivo.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class InviteActivity extends AppCompatActivity
        implements android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Static, so the list is shared by every instance of this activity and outlives it. Each
     * campaign callback replaces it whole. It starts empty, so inviteFriends falls back to
     * shareApp until a callback has filled it.
     */
    static ArrayList<com.appvirality.b> campaigns = new ArrayList<>();
    Menu menu;
    /**
     * Set in onCreate, and set again in the new-user email path before the email is submitted.
     * inviteFriends and the dismiss button call i() on it, so both depend on onCreate having run.
     */
    a referralSdk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        referralSdk = a.a(this);

        // This callback only stores the list and, when it is non-empty and the flag is true,
        // passes the first campaign to b_2. Unlike the callback in showEmailDialog, it never
        // navigates.
        referralSdk.a(com.appvirality.d.a.Word_of_Mouth, new a.b() {
            @Override
            public void a(ArrayList<com.appvirality.b> campaignList, boolean appvisitortracking) {
                campaigns = campaignList;
                // The size check keeps get(0) from throwing on an empty list.
                if (campaignList.size() > 0 && appvisitortracking) {
                    new b_2(InviteActivity.this).a(campaigns.get(0));
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.toolbar_menu, menu);
        // Returning true is what makes the inflated menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled ids return true. Any other id defers to super, which decides the result.
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.btn_invite_friends:
                inviteFriends();
                break;
            case R.id.btn_rate_us:
                showRateUsDialog();
                break;
            // The home (up) button acts exactly like the back button.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * newUser picks the flow after a valid email: true submits it and waits for a new campaign
     * list before navigating; false submits it and opens the campaign screen at once.
     */
    private void showEmailDialog(final boolean newUser) {
        final EditText input = new EditText(this);
        input.setGravity(Gravity.CENTER);

        // Both buttons get null listeners here and real ones in onShow. A listener set on the
        // Button itself replaces the dialog's auto-dismiss, so invalid input keeps the dialog
        // open.
        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("Enter Email")
                .setMessage("Please enter your email which will be used to process referral reward.")
                .setView(input)
                .setPositiveButton("                  Proceed", null)
                .setNegativeButton("Not Interested In Rewards", null)
                .create();

        // getButton returns null until the dialog is shown, so styling and click handlers are
        // attached here.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {

                Button proceedBtn = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button dismissBtn = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);

                proceedBtn.setTypeface(Typeface.DEFAULT_BOLD);
                proceedBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                dismissBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

                proceedBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View btnView) {
                        // Trimming stops stray spaces from failing the pattern and from being
                        // saved.
                        final String email = input.getText().toString().trim();

                        // An empty field shows an inline error. A malformed address shows a toast,
                        // for example one with no dot after the at sign. In both cases the dialog
                        // stays open.
                        if (TextUtils.isEmpty(email)) {
                            input.setError("Required");
                        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                            Toast.makeText(InviteActivity.this.getApplicationContext(), "Please enter a valid email address", Toast.LENGTH_SHORT).show();
                        } else {
                            // The dialog is closed before the request, so only the progress dialog
                            // is visible while waiting.
                            dialog.dismiss();

                            if (newUser) {
                                referralSdk = a.a(InviteActivity.this);

                                final ProgressDialog progressDialog = new ProgressDialog(InviteActivity.this);

                                progressDialog.setMessage("Loading");
                                progressDialog.show();

                                h userDetails = new h();
                                userDetails.a(email);
                                referralSdk.a(userDetails, new a.a_2() {
                                    @Override
                                    public void a(boolean status, JSONObject response) {
                                        progressDialog.dismiss();
                                        // On a false status the flow ends here, after the progress
                                        // dialog is hidden: nothing is saved and nothing opens.
                                        if (status) {
                                            EmailStorage.saveEmail(getApplicationContext(), email);

                                            // optBoolean returns false when the key is absent, so
                                            // the "install" call runs only when the response
                                            // carries isNewSession set to true.
                                            if (response.optBoolean("isNewSession")) {
                                                referralSdk.a("install", com.appvirality.d.a.Word_of_Mouth);
                                            }
                                            referralSdk.a(com.appvirality.d.a.Word_of_Mouth, new a.b() {
                                                @Override
                                                public void a(ArrayList<com.appvirality.b> campaignList, boolean appvisitortracking) {
                                                    campaigns = campaignList;
                                                    if (campaignList.size() > 0 && appvisitortracking) {
                                                        new b_2(InviteActivity.this).a(campaigns.get(0));
                                                    }

                                                    // A non-empty list opens the campaign screen, and an
                                                    // empty one falls back to a text share.
                                                    if (campaignList.size() > 0) {
                                                        openCampaignScreen();
                                                    } else {
                                                        shareApp();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });

                            } else {
                                h userDetails = new h();
                                userDetails.a(email);

                                // The email is saved only if this callback reports true. The
                                // campaign screen below opens right away, without waiting for the
                                // callback.
                                referralSdk.a(userDetails, new a.n() {
                                    @Override
                                    public void a(boolean status) {
                                        if (status) {
                                            EmailStorage.saveEmail(getApplicationContext(), email);
                                        }
                                    }
                                });

                                openCampaignScreen();
                            }
                        }
                    }
                });

                dismissBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View btnView) {
                        // The dialog closes, l() runs only when i() is true, and a text share
                        // always follows.
                        dialog.dismiss();

                        if (referralSdk.i()) {
                            referralSdk.l();
                        }

                        shareApp();
                    }
                });
            }
        });

        alertDialog.show();
    }

    /**
     * Sends the static campaigns list, with is_earnings set to false, to GrowthHackActivity.
     */
    protected void openCampaignScreen() {
        Intent intent = new Intent(this, GrowthHackActivity.class);
        intent.putExtra("campaign_details", campaigns);
        intent.putExtra("is_earnings", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    protected void shareApp() {
        // The package name is appended, so the store link points at this app's own listing.
        String shareBody = "Hey, Delhi Metro app is very helpful, install it using the link: https://play.google.com/store/apps/details?id=" + getPackageName();
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Check out Delhi Metro App");
        sharingIntent.setType("text/plain");
        // ACTION_SEND with text/plain lets the user pick any app that accepts plain text.
        startActivity(sharingIntent);
    }

    /**
     * Custom dialog without a title bar. Tapping rate_us_layout closes it and opens the store page
     * for this package, and remind-later only closes it.
     */
    public void showRateUsDialog() {
        final Dialog dialog = new Dialog(InviteActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rate_us_dialog);
        dialog.findViewById(R.id.rate_us_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            }
        });

        dialog.findViewById(R.id.btn_remind_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * If i() is false, the new-user email dialog opens whatever campaigns holds. If i() is true: 2
     * campaigns with a stored email opens the campaign screen; 2 campaigns with none opens the
     * email dialog with newUser false; no campaigns goes straight to shareApp.
     */
    public void inviteFriends() {
        if (!referralSdk.i()) {
            showEmailDialog(true);
        } else {
            if (campaigns.size() > 0) {
                SharedPreferences preferences = getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
                String email = preferences.getString("user_email", null);
                // TextUtils.isEmpty treats a missing key (null default) and an empty string the
                // same.
                if (!TextUtils.isEmpty(email)) {
                    openCampaignScreen();
                } else {
                    showEmailDialog(false);
                }
            } else {
                shareApp();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 102:
                // An empty grantResults array counts as a denial, just like a refused grant.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    inviteFriends();

                } else {
                    showPermissionDialog(getResources().getString(R.string.write_perm_info));
                }
                // The return keeps a 102 result from also running the 103 branch. Codes other than
                // these two do nothing.
                return;
            case 103:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    inviteFriends();
                } else {
                    showPermissionDialog(getResources().getString(R.string.phone_state_perm_info));
                }

        }
    }

    /**
     * Try Again reruns inviteFriends from the start. Dismiss only closes the dialog.
     */
    private void showPermissionDialog(String msg) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle("Permissions Usage")
                .setMessage(msg)
                .setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        inviteFriends();
                    }
                })
                .setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }
}
