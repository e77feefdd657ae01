/*
 * Shows one place passed in the intent as a serialized Place under the key place. Its name goes in
 * the toolbar and a heading, alongside a circular image from the app's assets and its description.
 * Three labelled lines follow, for the nearest metro station, the distance in km and the address.
 */
package com.talrivo.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrivo.R;
import com.talrivo.models.Place;

public class PlaceDetailActivity extends InviteActivity {

    ImageView placeImage;
    TextView nameView, infoView, nearestMetroView, distanceView, addressView;
    Place place;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_detail);

        place = (Place)getIntent().getSerializableExtra("place");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(place.name);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        placeImage = (ImageView)findViewById(R.id.iv_place);
        nameView = (TextView)findViewById(R.id.tv_place_name);
        infoView = (TextView)findViewById(R.id.tv_place_info);
        nearestMetroView = (TextView)findViewById(R.id.tv_nearest_metro);
        distanceView = (TextView)findViewById(R.id.tv_distance_nearest_metro);
        addressView = (TextView)findViewById(R.id.tv_address);

        // Loads synchronously on the main thread from assets/attractions/<imageFile>2x.jpg; the
        // ImageLoader singleton must already be initialised, which SplashActivity does.
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(this.getResources(), ImageLoader.getInstance().loadImageSync("assets://attractions/"+place.imageFile+"2x.jpg"));
        drawable.setCircular(true);
        placeImage.setImageDrawable(drawable);

        nameView.setText(place.name);
        infoView.setText(place.content);

        // Html.fromHtml gets this colour and Color.BLACK as their int values written in decimal
        // into each font tag; labels are bold and black, and values use this colour.
        int color = Color.parseColor("#ff63696b");

        nearestMetroView.setText(Html.fromHtml("<b><font color="+Color.BLACK+">Nearest Metro Station : </font></b><font color="+color+">"+place.nearestMetro+"</font>"));
        distanceView.setText(Html.fromHtml("<b><font color="+Color.BLACK+">Distance from Nearest Metro : </font></b><font color="+color+">"+place.distanceText+" Km</font>"));
        addressView.setText(Html.fromHtml("<b><font color="+Color.BLACK+">Address : </font></b><font color="+color+">"+place.address+"</font>"));
    }
}
