package com.talrivo.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivo.R;
import com.google.android.gms.b.c$2;
import com.google.android.gms.b.c$3;
import com.google.android.gms.b.c$4;
import com.google.android.gms.common.internal.p;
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
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.talrivo.models.RouteResult;
import com.talrivo.models.Station;

/**
 * Shows one route on a map: a marker per station coloured by its line, a polyline through all
 * stations, and a camera fitted to their extent.
 */
public final class RouteMapFragment extends Fragment implements OnMapReadyCallback
{
    private GoogleMap googleMap;
    RouteResult route;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Read before the map is requested, because onMapReady may run before this method returns
        // and it uses route.
        route = (RouteResult) q.getSerializable("result");
        View view = inflater.inflate(R.layout.fragment_route_map, null);
        MapView mapView = (MapView) view.findViewById(R.id.map_view);

        // pass the saved state on to the map view
        com.google.android.gms.b.c createHelper = mapView.a;
        createHelper.a(savedInstanceState, new c$2(createHelper, savedInstanceState));

        // no map delegate: show the Play services error and, when possible, a button to resolve it
        if (mapView.a.a == null)
        {
            com.google.android.gms.common.c apiAvailability = com.google.android.gms.common.c.a();
            Context context = mapView.getContext();
            int status = apiAvailability.a(context);
            String message = p.c(context, status);
            String buttonText = p.e(context, status);
            LinearLayout layout = new LinearLayout(mapView.getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            mapView.addView(layout);
            TextView messageView = new TextView(mapView.getContext());
            messageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            messageView.setText(message);
            layout.addView(messageView);
            Intent resolutionIntent = apiAvailability.a(context, status, null);

            if (resolutionIntent != null)
            {
                Button button = new Button(context);
                button.setId(android.R.id.button1);
                button.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                button.setText(buttonText);
                layout.addView(button);
                button.setOnClickListener(new c$3(context, resolutionIntent));
            }
        }

        // resume the map view
        com.google.android.gms.b.c resumeHelper = mapView.a;
        resumeHelper.a(null, new c$4(resumeHelper));

        // A failed initialisation is only printed; the map request below still goes ahead.
        try
        {
            MapsInitializer.initialize(h().getApplicationContext());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        com.google.android.gms.common.internal.c.b("getMapAsync() must be called on the main thread");

        MapView.b holder = mapView.a;

        // Either branch registers this fragment as the map callback, which is why route has to be
        // set above.
        if (holder.a != null)
        {
            holder.a.a(this);
        }
        else
        {
            holder.e.add(this);
        }

        return view;
    }

    /**
     * lineCodes needs an entry for every index interchangeIndex reaches before the last station:
     * with two interchanges, three codes. A null code makes the String switch throw
     * NullPointerException.
     */
    @Override
    public final void onMapReady(GoogleMap googleMap)
    {
        MarkerOptions markerOptions;

        this.googleMap = googleMap;
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.b = 5;
        polylineOptions.c = -16776961;
        polylineOptions.f = true;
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
            markerOptions.a = latLng;
            markerOptions.b = station.name;

            // A station is coloured by the line it is reached on. An interchange still uses the
            // incoming line's code, because interchangeIndex moves only after its marker is added.
            String lineCode = route.lineCodes.get(interchangeIndex);

            String previousLineCode = null,
                   nextLineCode = null;

            if (interchangeIndex > 0)
            {
                previousLineCode = route.lineCodes.get(interchangeIndex - 1);
            }

            if (interchangeIndex < route.lineCodes.size() - 1)
            {
                nextLineCode = route.lineCodes.get(interchangeIndex + 1);
            }

            // Codes not listed leave imageId at -1, which matches no case below and keeps the blue
            // default.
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
                // For code "0" the colour depends on the neighbouring lines. Previous "13" gives
                // rapid and previous "21" gives yellow. With no match there, next "13" gives
                // yellow and next "22" gives rapid. Anything else stays blue.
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

            markerOptions.d = BitmapDescriptorFactory.fromResource(resId);
            this.googleMap.addMarker(markerOptions);
            polylineOptions.a.add(latLng);

            // Advancing also at the last station does no harm: the loop ends there, so the
            // out-of-range index is never read.
            if (route.interchanges.contains(station) || route.stations.get(route.stations.size() - 1).equals(station))
            {
                interchangeIndex++;
            }

            // builder.a and builder.b track the smallest and largest first coordinate over all
            // stations.
            builder.a = Math.min(builder.a, latLng.a);
            builder.b = Math.max(builder.b, latLng.a);

            double d = latLng.b;

            // The first station seeds both builder.c and builder.d with its second coordinate.
            if (Double.isNaN(builder.c))
            {
                builder.c = d;
                builder.d = d;
            }
            else
            {
                boolean b = false;
                double d1 = builder.c;
                double d2 = builder.d;

                // When builder.c <= builder.d the covered range is [c, d]. Otherwise it wraps, and
                // a value is inside if it is >= c or <= d. Example: c = 170, d = -170 contains 175
                // and -175 but not 0.
                if (d1 <= d2)
                {
                    if (d1 <= d && d <= d2)
                    {
                        b = true;
                    }
                    else
                    {
                        b = false;
                    }
                }
                else if (d1 <= d || d <= d2)
                {
                    b = true;
                }

                // An outside value replaces exactly one end. The end is chosen by comparing
                // LatLngBounds.a(builder.c, value) with LatLngBounds.b(builder.d, value); on a tie
                // builder.d moves.
                if (!b)
                {
                    if (LatLngBounds.a(builder.c, d) >= LatLngBounds.b(builder.d, d))
                    {
                        builder.d = d;
                        continue;
                    }
                    else
                    {
                        builder.c = d;
                    }
                }
            }
        }

        this.googleMap.addPolyline(polylineOptions);
        // An empty station list leaves builder.c NaN and fails this check with "no included
        // points".
        com.google.android.gms.common.internal.c.a(!Double.isNaN(builder.c), "no included points");
        // The corners pair the smallest first coordinate with builder.c and the largest with
        // builder.d.
        LatLngBounds latLngBounds = new LatLngBounds(new LatLng(builder.a, builder.c),
                new LatLng(builder.b, builder.d));
        GoogleMap map = this.googleMap;
        CameraUpdate cameraUpdate = CameraUpdateFactory.a(latLngBounds);

        try
        {
            // A RemoteException here is rethrown unchecked as RuntimeRemoteException, so
            // onMapReady declares nothing.
            map.a.b(cameraUpdate.a);
            return;
        }
        catch (RemoteException e)
        {
            throw new RuntimeRemoteException(e);
        }
    }
}
