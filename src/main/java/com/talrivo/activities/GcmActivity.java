/*
 * Hands off to the library's growth-hack screen with the inherited campaigns list and an earnings
 * flag, then closes itself; with no campaigns, it stays open.
 */
package com.talrivo.activities;

import android.content.Intent;
import android.os.Bundle;

import com.appvirality.appviralityui.activities.GrowthHackActivity;

public class GcmActivity extends InviteActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (campaigns.size() > 0) {
            Intent intent = new Intent(GcmActivity.this, GrowthHackActivity.class);
            intent.putExtra("is_earnings", true);
            intent.putExtra("campaign_details", campaigns);
            startActivity(intent);
            finish();
        }
    }
}
