// Stand-in for AppVirality's campaign screen: a small local stand-in, not the real service's
// screen.
package com.appvirality.appviralityui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.appvirality.b;

import java.util.ArrayList;

/**
 * Shows the first campaign of the list given in "campaign_details".
 */
public class GrowthHackActivity extends Activity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<b> campaigns = (ArrayList<b>) getIntent().getSerializableExtra("campaign_details");
        TextView textView = new TextView(this);
        textView.setText(campaigns.get(0).name);
        setContentView(textView);
    }
}
