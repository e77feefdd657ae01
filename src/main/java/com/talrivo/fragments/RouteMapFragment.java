/*
 * Draws a computed route on a Google Map. The RouteResult stored in the fragment arguments under
 * "result" is read when the view is created, and the embedded MapView is started and asked for its
 * map. onMapReady then adds one marker per station, joins the stations with a single polyline and
 * fits the camera to them. Each marker icon comes from the line code in effect, and that code
 * advances through route.lines as the loop passes interchange stations, so route.stations,
 * route.interchanges and route.lines must agree. route is set in onCreateView before the map
 * callback can run.
 */
package com.talrivo.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrivo.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.talrivo.models.RouteResult;
import com.talrivo.models.Station;

public final class RouteMapFragment extends Fragment implements OnMapReadyCallback
{
    /**
     * Map handed over in onMapReady; null until then.
     */
    private GoogleMap googleMap;
    /**
     * Route to draw, read from the arguments in onCreateView; onMapReady depends on it already
     * being set.
     */
    RouteResult route;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The arguments must hold a Serializable RouteResult under "result"; missing arguments or
        // another type throw here.
        route = (RouteResult) getArguments().getSerializable("result");
        View view = inflater.inflate(R.layout.fragment_route_map, null);
        MapView mapView = (MapView) view.findViewById(R.id.map_view);

        // MapView needs lifecycle calls forwarded from its host; only onCreate and onResume are
        // forwarded here, and calling onResume at once starts the map without waiting for the
        // fragment's own resume.
        mapView.onCreate(savedInstanceState);

        mapView.onResume();

        try
        {
            // Prepares the Maps factories (BitmapDescriptorFactory, CameraUpdateFactory) that
            // onMapReady uses; a failure is only printed and the code goes on.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // onMapReady is called back once the map is available, after route was assigned above.
        mapView.getMapAsync(this);

        return view;
    }

    /**
     * route.lines needs an entry for every index interchangeIndex reaches before the last station:
     * with two interchanges, three codes. A null code makes the String switch throw
     * NullPointerException.
     */
    @Override
    public final void onMapReady(GoogleMap googleMap)
    {
        MarkerOptions markerOptions;

        this.googleMap = googleMap;
        // One polyline passes through every station in list order; the width is in pixels, and
        // geodesic makes segments follow the earth's curvature.
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.width(5);
        polylineOptions.color(Color.BLUE);
        polylineOptions.geodesic(true);
        // Collects every station position so the camera can be fitted to the whole route after the
        // loop.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // index into the line codes, advanced at each interchange and at the last station
        int interchangeIndex = 0;

        int i = 0;
        int len = route.stations.size();

        for (; i < len; i++)
        {
            Station station = route.stations.get(i);
            LatLng latLng = new LatLng(station.latitude, station.longitude);
            markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            markerOptions.title(station.name);

            // An interchange station still gets the line it was reached on, because the index
            // moves only after its marker is built.
            String lineCode = route.lines.get(interchangeIndex);

            String previousLineCode = null,
                   nextLineCode = null;

            // The neighbouring codes are looked up only where they exist, so the first leg has no
            // previous code and the last leg has no next code.
            if (interchangeIndex > 0)
            {
                previousLineCode = route.lines.get(interchangeIndex - 1);
            }

            if (interchangeIndex < route.lines.size() - 1)
            {
                nextLineCode = route.lines.get(interchangeIndex + 1);
            }

            // Two steps: the code string becomes a small index, and the index picks a drawable; an
            // unknown code leaves -1, which matches no case below, so the marker stays
            // map_marker_blue.
            int imageId = -1;

            switch (lineCode)
            {
                case "0":
                    imageId = 0;
                    break;
                case "11":
                    imageId = 1;
                    break;
                case "12":
                    imageId = 2;
                    break;
                case "13":
                    imageId = 3;
                    break;
                case "14":
                    imageId = 4;
                    break;
                case "15":
                    imageId = 5;
                    break;
                case "16":
                    imageId = 6;
                    break;
                case "17":
                    imageId = 7;
                    break;
                case "18":
                    imageId = 8;
                    break;
                case "19":
                    imageId = 9;
                    break;
                case "20":
                    imageId = 10;
                    break;
                case "21":
                    imageId = 11;
                    break;
                case "22":
                    imageId = 12;
                    break;
                case "23":
                    imageId = 13;
                    break;
                case "24":
                    imageId = 14;
            }

            int resId = R.drawable.map_marker_blue;

            switch (imageId)
            {
                // Code "0" takes its colour from an adjoining leg. With lines ["13","0"], the
                // second leg sees previous "13" and gets map_marker_rapid; with ["0","21"], the
                // first leg has no previous code, sees next "21" and also gets rapid; with
                // ["0","13"] it gets map_marker_yellow.
                case 0:
                    resId = R.drawable.map_marker_blue;
                    // the previous line decides first; the next line only when the previous one did not match
                    boolean matchedPrevious = false;

                    if (previousLineCode != null)
                    {
                        switch (previousLineCode)
                        {
                            case "13":
                                resId = R.drawable.map_marker_rapid;
                                matchedPrevious = true;
                                break;
                            case "21":
                            case "22":
                                resId = R.drawable.map_marker_yellow;
                                matchedPrevious = true;
                                break;
                        }
                    }

                    if (!matchedPrevious && nextLineCode != null)
                    {
                        switch (nextLineCode)
                        {
                            case "13":
                                resId = R.drawable.map_marker_yellow;
                                break;
                            case "21":
                            case "22":
                                resId = R.drawable.map_marker_rapid;
                        }
                    }

                    break;
                case 1:
                    resId = R.drawable.map_marker_violet;
                    break;
                case 2:
                    resId = R.drawable.map_marker_red;
                    break;
                case 3:
                    resId = R.drawable.map_marker_yellow;
                    break;
                case 4:
                    resId = R.drawable.map_marker_orange;
                    break;
                // Several codes share one drawable: "15"–"17" give green, "18"–"20" blue, and
                // "21"–"22" rapid.
                case 5:
                case 6:
                case 7:
                    resId = R.drawable.map_marker_green;
                    break;
                case 8:
                case 9:
                case 10:
                    resId = R.drawable.map_marker_blue;
                    break;
                case 11:
                case 12:
                    resId = R.drawable.map_marker_rapid;
                    break;
                case 13:
                    resId = R.drawable.map_marker_magenta;
                    break;
                case 14:
                    resId = R.drawable.map_marker_pink;

            }

            markerOptions.icon(BitmapDescriptorFactory.fromResource(resId));
            this.googleMap.addMarker(markerOptions);
            polylineOptions.add(latLng);

            // Advancing after the marker is made gives the interchange the incoming line's icon
            // and the next station the next code. Example: stations A, B, C with B an interchange
            // and lines ["11","12"]. A and B use "11" (violet), the index becomes 1, and C uses
            // "12" (red). The last station pushes the index to 2, which is never read because the
            // loop ends.
            if (route.interchanges.contains(station) || route.stations.get(route.stations.size() - 1).equals(station))
            {
                interchangeIndex++;
            }

            builder.include(latLng);
        }

        // The polyline is added once, after all points have been gathered.
        this.googleMap.addPolyline(polylineOptions);
        // An empty station list fails build() with "no included points".
        LatLngBounds latLngBounds = builder.build();
        // Fits all stations in view with 50 pixels of padding on every side.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBounds, 50);
        this.googleMap.moveCamera(cameraUpdate);
    }
}
