/*
 * Hosts the app's main screens in one container, switched from a navigation drawer. A drawer
 * selection maps the menu item to a position index. That index picks both the title from the
 * drawer_titles array and the fragment that showSelectedFragment builds. The fragment is tagged
 * with that title, so a screen already shown is not rebuilt. Back returns to position 0 before
 * leaving, onCreate starts the registration service each time, and request code 104 is forwarded
 * to the fragment on screen.
 */
package com.talrivo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.talrivo.R;
import com.talrivo.fragments.AboutFragment;
import com.talrivo.fragments.MetroNewsFragment;
import com.talrivo.fragments.MetroRouteFragment;
import com.talrivo.fragments.NearestStationsFragment;
import com.talrivo.fragments.PlacesFragment;
import com.talrivo.fragments.SearchRouteFragment;
import com.talrivo.fragments.ShareAppFragment;
import com.talrivo.gcm.GcmRegistrationIntentService;

public class MainActivity extends InviteActivity {

    Handler handler;

    Toolbar toolbar;

    private NavigationView navigationView;
    DrawerLayout drawerLayout;
    android.support.v7.app.ActionBarDrawerToggle drawerToggle;

    /**
     * Static, so the selected position outlives the activity instance. It is also kept in the saved
     * Bundle, which the restore branch in onCreate reads after the process was killed.
     */
    static int currentPosition = 0;

    String[] drawerTitles;
    String currentTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Search Route");
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        navigationView = (NavigationView) findViewById(R.id.nav_view);

        // The toggle ties the drawer to the toolbar's home button; calling syncState after each
        // open or close keeps its icon matching the drawer state.
        drawerToggle = new android.support.v7.app.ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
                syncState();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                syncState();
            }
        };

        drawerLayout.addDrawerListener(drawerToggle);

        // One sync at start so the icon matches the drawer's initial state before any open or
        // close event.
        drawerToggle.syncState();
        // Indexed by currentPosition, so the array needs an entry for every position set below, up
        // to 7.
        drawerTitles = getResources().getStringArray(R.array.drawer_titles);
        handler = new Handler();

        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        // Rate us and share act without changing screen, so they close the drawer
                        // and return false, leaving the checked item as it was. Every other item
                        // sets a position; for example About sets 7, which then makes
                        // drawerTitles[7] both the title and the fragment tag.
                        switch (menuItem.getItemId()) {
                            case R.id.rate_us:
                                showRateUsDialog();
                                drawerLayout.closeDrawers();
                                return false;
                            case R.id.about:
                                currentPosition = 7;
                                break;
                            case R.id.metro_route_map:
                                currentPosition = 2;
                                break;
                            case R.id.news:
                                currentPosition = 6;
                                break;
                            case R.id.nearest_stations:
                                currentPosition = 1;
                                break;
                            case R.id.places:
                                currentPosition = 3;
                                break;
                            case R.id.search_route:
                                currentPosition = 0;
                                break;
                            case R.id.share_app:
                                inviteFriends();
                                drawerLayout.closeDrawers();
                                return false;
                            // An unknown item falls back to the first screen.
                            default:
                                currentPosition = 0;
                        }
                        currentTitle = drawerTitles[currentPosition];
                        showSelectedFragment();
                        menuItem.setChecked(true);
                        return true;
                    }
                });

        // On a fresh start the first screen is built. On recreation the position and title are
        // restored, and the existing fragment comes back with the saved state.
        if (savedInstanceState == null) {
            currentPosition = 0;
            currentTitle = drawerTitles[currentPosition];
            showSelectedFragment();
        } else {
            // If the key is missing, the static value already held is kept.
            currentPosition = savedInstanceState.getInt("position", currentPosition);
            currentTitle = drawerTitles[currentPosition];
            toolbar.setTitle(currentTitle);
        }

        // Runs on every creation, including recreation after a configuration change.
        startService(new Intent(this, GcmRegistrationIntentService.class));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back by the restore branch in onCreate.
        outState.putInt("position", currentPosition);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent dataIntent) {
        super.onActivityResult(requestCode, resultCode, dataIntent);
        // The result arrives at this activity first, so request 104 is passed on to the fragment
        // tagged with the current title; other codes are ignored.
        switch (requestCode) {
            case 104:
                Fragment placesFragment = getSupportFragmentManager().findFragmentByTag(currentTitle);
                placesFragment.onActivityResult(requestCode, resultCode, dataIntent);
                break;
            default:
        }
    }

    /**
     * Marks the drawer item at index currentPosition, sets the title, and shows the matching
     * fragment. A fragment already tagged with currentTitle is left in place and only the drawer
     * closes. Otherwise the replacement is posted to the handler so it runs after this call
     * returns, while the drawer closes at once. Callers must set currentTitle first, since both
     * the tag lookup and the replace use it.
     */
    final void showSelectedFragment() {
        navigationView.getMenu().getItem(currentPosition).setChecked(true);
        toolbar.setTitle(drawerTitles[currentPosition]);
        if (getSupportFragmentManager().findFragmentByTag(currentTitle) != null) {
            drawerLayout.closeDrawers();
        } else {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    Fragment fragment;
                    // Position 5, like any other value without a case, falls to the default Search
                    // Route screen.
                    switch (currentPosition) {
                        case 0: //Search Route
                            fragment = new SearchRouteFragment();
                            break;
                        case 1: //Nearest Stations
                            fragment = new NearestStationsFragment();
                            break;
                        case 2: //Metro Route Map
                            fragment = new MetroRouteFragment();
                            break;
                        case 3: //Places
                            fragment = new PlacesFragment();
                            break;
                        case 4:
                            fragment = new ShareAppFragment();
                            fragment.setArguments(new Bundle());
                            break;
                        case 6:
                            fragment = new MetroNewsFragment();
                            break;
                        case 7: //About
                            fragment = new AboutFragment();
                            break;
                        default:
                            fragment = new SearchRouteFragment();
                    }
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                    // replace removes whatever the container holds and tags the new fragment with
                    // the title, which the lookup above finds on the next call.
                    ft.replace(R.id.fragment_container, fragment, currentTitle);
                    // commitAllowingStateLoss lets the commit go through even after state was
                    // saved. On API 17 and above, isDestroyed is checked first so nothing is
                    // committed on a destroyed activity; older versions lack that method.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (!isDestroyed()) {
                            ft.commitAllowingStateLoss();
                        }
                    } else {
                        ft.commitAllowingStateLoss();
                    }
                }
            };
            handler.post(r);
            drawerLayout.closeDrawers();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Expects the menu filled by the superclass to hold the sort item, which this screen
        // hides.
        MenuItem sort = menu.findItem(R.id.btn_sort);
        sort.setVisible(false);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, then returns any other screen to Search Route at
        // position 0, and leaves the activity only from position 0.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        } else if (currentPosition != 0) {
            currentPosition = 0;
            currentTitle = drawerTitles[currentPosition];
            showSelectedFragment();
        } else {
            super.onBackPressed();
        }
    }
}
