/*
 * Shows a bundled route-map image in a WebView that supports zoom, starting fully zoomed out.
 */
package com.talrivo.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.talrivo.R;

public final class MetroRouteFragment extends Fragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_metro_route, null);

        WebView myWebView = view.findViewById(R.id.web_view);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setSupportZoom(true);
        myWebView.getSettings().setBuiltInZoomControls(true);
        myWebView.getSettings().setUseWideViewPort(true);
        // Scale 1 with a wide viewport makes the map open zoomed out as far as the view allows.
        myWebView.setInitialScale(1);

        String html = "<img src=\"metro_route_map.png\">";
        // The base URL makes the relative src resolve to the file of that name in the app's
        // assets.
        myWebView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);

        return view;
    }

}
