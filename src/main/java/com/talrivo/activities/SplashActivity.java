/*
 * Starts the app: initialises the image loader and the database singleton, then, after a
 * two-second delay, makes sure the station list in the EmailStorage singleton is filled from the
 * database. A one-shot listener set on the storage receives the outcome. Success opens
 * MainActivity and closes the splash; failure shows a dialog that cannot be cancelled, whose OK
 * button closes the splash.
 */
package com.talrivo.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.talrivo.EmailStorage;
import com.talrivo.MetroDatabase;
import com.talrivo.listeners.OnToggleListener;
import com.talrivo.models.Station;

public class SplashActivity extends AppCompatActivity{

    private final long splashDelay = 2000; //Splash screen delay, after this splash screen will jump to another activity

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.appvirality.a.a(this);

        // Create global configuration and initialize ImageLoader
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this);
        // Must run before any ImageLoader use, such as the synchronous asset load in
        // PlaceDetailActivity.
        ImageLoader.getInstance().init(config.build());

        MetroDatabase.getInstance(this);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Nothing is loaded or opened once the user has left the splash.
                if (isFinishing())
                    return;

                EmailStorage storage = EmailStorage.getInstance(getApplicationContext());
                // The listener lives on the shared storage and is cleared after its single call
                // below.
                storage.listener = new OnToggleListener() {
                    @Override
                    public void onToggle(boolean isCompleted) {
                        if (isCompleted) {
                            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                            builder.setTitle("Error");
                            builder.setMessage("Unable to load data.");
                            builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    finish();
                                }
                            });
                            builder.setCancelable(false);
                            builder.show();
                        }
                    }
                };

                // Load the stations from the database unless they are already loaded
                boolean isLoaded;
                // A list filled by an earlier launch in the same process is reused and counts as
                // loaded.
                if (storage.stations.size() <= 0) {
                    isLoaded = false;
                    try {
                        MetroDatabase metroDatabase = MetroDatabase.getInstance(storage.context);
                        // The helper's writable database is stored on the instance, and
                        // MasterTable is read in full, one Station per row.
                        metroDatabase.database = MetroDatabase.instance.getWritableDatabase();
                        Cursor cursor = metroDatabase.database.query("MasterTable", null, null, null, null, null, null);
                        // An empty table leaves isLoaded false, so the error dialog shows.
                        if (cursor.moveToFirst()) {
                            do {
                                Station station = new Station();
                                station.code = cursor.getString(cursor.getColumnIndex("_id")).trim();
                                station.name = cursor.getString(cursor.getColumnIndex("STATION"));
                                // isJunction encodes two flags: 1 marks an interchange, 2 a
                                // terminal, and any other value neither.
                                station.interchange = cursor.getString(cursor.getColumnIndex("isJunction")).equals("1");
                                station.terminal = cursor.getString(cursor.getColumnIndex("isJunction")).equals("2");
                                station.latitude = cursor.getDouble(cursor.getColumnIndex("Lat"));
                                station.longitude = cursor.getDouble(cursor.getColumnIndex("Long"));
                                // isUnderGround counts as true for any non-zero value, while the
                                // three service flags need exactly 1.
                                station.underground = cursor.getInt(cursor.getColumnIndex("isUnderGround")) != 0;
                                station.hasParking = cursor.getInt(cursor.getColumnIndex("isParking")) == 1;
                                station.hasFeederBus = cursor.getInt(cursor.getColumnIndex("isFeeder")) == 1;
                                station.hasDtcBus = cursor.getInt(cursor.getColumnIndex("isBus")) == 1;
                                station.mobileNumber = cursor.getString(cursor.getColumnIndex("MobileNumber"));
                                station.landlineNumber = cursor.getString(cursor.getColumnIndex("LandlineNo"));
                                storage.stations.add(station);
                            } while (cursor.moveToNext());
                            isLoaded = true;
                        } else {
                            isLoaded = false;
                        }
                        cursor.close();
                    } catch (Exception exception) {
                        // An exception before the loop finishes leaves isLoaded false, which leads
                        // to the error dialog.
                        exception.printStackTrace();
                    }
                } else {
                    isLoaded = true;
                }
                // Called once and then cleared, so the same listener cannot trigger navigation
                // twice.
                if (storage.listener != null) {
                    storage.listener.onToggle(isLoaded);
                    storage.listener = null;
                }
            }
        }, splashDelay);

    }
}
