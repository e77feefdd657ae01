package com.talrivo.activities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.e;

import com.a.a.b.a_2;
import com.a.a.b.c_2;
import com.a.a.b.d_2;
import com.a.a.b.e_2;
import com.a.a.c.d$1;
import com.talrivo.EmailStorage;
import com.talrivo.MetroDatabase;
import com.talrivo.listeners.OnToggleListener;
import com.talrivo.models.Station;

public class SplashActivity extends e{

    private final long splashDelay = 2000; //Splash screen delay, after this splash screen will jump to another activity

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.appvirality.a.a(this);

        // Create global configuration and initialize ImageLoader
        e_2.a config = new e_2.a(this);
        // Each unset field gets a default. A field that was already set is kept, and a companion
        // flag is raised instead.
        if (config.c == null) {
            config.c = a_2.a(config.g_3, config.h, config.j);
        } else {
            config.e = true;
        }
        if (config.d == null) {
            config.d = a_2.a(config.g_3, config.h, config.j);
        } else {
            config.f = true;
        }
        if (config.o == null) {
            if (config.p == null) {
                config.p = new com.a.a.a.a.b.b();
            }
            config.o = a_2.a(config.b, config.p, config.l, config.m);
        }
        if (config.n == null) {
            Context context = config.b;
            int cacheSize = config.k;
            // A size of 0 means derive it from the heap: one eighth of the memory class in bytes.
            // For example, a 64 MB class gives 64 * 1048576 / 8 = 8388608 bytes.
            if (cacheSize == 0) {
                ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
                int memoryClass = activityManager.getMemoryClass();
                // Use the large memory class when the app runs with a large heap
                boolean largeHeap = Build.VERSION.SDK_INT >= 11
                        && (context.getApplicationInfo().flags & 0x100000) != 0;
                cacheSize = (largeHeap ? activityManager.getLargeMemoryClass() : memoryClass) * 1048576 / 8;
            }
            config.n = new com.a.a.a.b.a.b(cacheSize);
        }
        if (config.i) {
            config.n = new com.a.a.a.b.a.a(config.n, new d$1());
        }
        if (config.q == null) {
            config.q = new com.a.a.b.d.a(config.b);
        }
        if (config.r == null) {
            config.r = new com.a.a.b.b.a(config.t);
        }
        if (config.s == null) {
            config.s = new c_2.a().a();
        }
        d_2.a().a(new e_2(config, (byte) 0));

        // Instance created early. The delayed load below fetches it again through getInstance.
        MetroDatabase.getInstance(this);

        // The Handler is created on the main thread, so this runs there after splashDelay (2000
        // ms), and the query below does too.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                EmailStorage storage = EmailStorage.getInstance(getApplicationContext());
                // The listener is set before loading and cleared after one call, so onToggle fires
                // at most once per run.
                storage.listener = new OnToggleListener() {
                    @Override
                    public void onToggle(boolean isCompleted) {
                        if (isCompleted) {
                            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            // On failure the OK button finishes the splash without opening
                            // MainActivity.
                            AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                            builder.a("Error");
                            builder.b("Unable to load data.");
                            builder.c("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    finish();
                                }
                            });
                            builder.a.r = false;
                            builder.b();
                        }
                    }
                };

                // Load the stations from the database unless they are already loaded
                boolean isLoaded;
                if (storage.stations.size() <= 0) {
                    isLoaded = false;
                    // isLoaded stays false if anything here throws, so errors end in the dialog.
                    // Stations added before the exception remain in the list.
                    try {
                        MetroDatabase metroDatabase = MetroDatabase.getInstance(storage.context);
                        metroDatabase.database = MetroDatabase.helper.getWritableDatabase();
                        // All columns of MasterTable are read. An empty table counts as a failure.
                        Cursor cursor = metroDatabase.database.query("MasterTable", null, null, null, null, null, null);
                        if (cursor.moveToFirst()) {
                            do {
                                Station station = new Station();
                                station.id = cursor.getString(cursor.getColumnIndex("_id")).trim();
                                station.name = cursor.getString(cursor.getColumnIndex("STATION"));
                                // isJunction holds "1" or "2" as text. Any other value leaves both
                                // flags false.
                                station.isJunction = cursor.getString(cursor.getColumnIndex("isJunction")).equals("1");
                                station.isJunctionTypeTwo = cursor.getString(cursor.getColumnIndex("isJunction")).equals("2");
                                station.latitude = cursor.getDouble(cursor.getColumnIndex("Lat"));
                                station.longitude = cursor.getDouble(cursor.getColumnIndex("Long"));
                                // isUnderGround is true for any non-zero value, while the parking,
                                // feeder and bus flags need exactly 1.
                                station.isUnderground = cursor.getInt(cursor.getColumnIndex("isUnderGround")) != 0;
                                station.hasParking = cursor.getInt(cursor.getColumnIndex("isParking")) == 1;
                                station.hasFeeder = cursor.getInt(cursor.getColumnIndex("isFeeder")) == 1;
                                station.hasBus = cursor.getInt(cursor.getColumnIndex("isBus")) == 1;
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
                        exception.printStackTrace();
                    }
                } else {
                    isLoaded = true;
                }
                // Checked because the listener is cleared after its single call.
                if (storage.listener != null) {
                    storage.listener.onToggle(isLoaded);
                    storage.listener = null;
                }
            }
        }, splashDelay);

    }
}
