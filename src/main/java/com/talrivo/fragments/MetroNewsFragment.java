/*
 * Shows one of two social pages in a WebView, switched by tapping one of two layouts. The tapped
 * layout is marked selected and its id kept in selectedId, so tapping the current choice does
 * nothing. NewsWebViewClient keeps followed links inside the WebView and shows the progress bar
 * while a page loads.
 */
package com.talrivo.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.talrivo.R;

public final class MetroNewsFragment extends Fragment
        implements View.OnClickListener {

    WebView webView;
    ProgressBar progressBar;
    RelativeLayout facebookLayout, twitterLayout;

    /**
     * Id of the last tapped layout. It starts at 0, so the first tap on either layout always loads
     * its page, even the facebook one shown at start.
     */
    int selectedId;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_metro_news, null);

        webView = view.findViewById(R.id.web_view);
        progressBar = view.findViewById(R.id.progress_bar);
        facebookLayout = view.findViewById(R.id.layout_facebook);
        twitterLayout = view.findViewById(R.id.layout_twitter);

        view.findViewById(R.id.layout_facebook).setOnClickListener(this);
        view.findViewById(R.id.layout_twitter).setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The facebook layout starts marked selected, and its page is loaded below.
        facebookLayout.setSelected(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new NewsWebViewClient());
        webView.loadUrl("https://www.facebook.com/Delhi-Metro-Rail-Corporation-Limited-1688677008095665/");
    }

    @Override
    public void onClick(View view) {

        // Tapping the layout that is already selected skips the reload.
        if(view.getId() != selectedId)
        {
            switch (view.getId()) {
                case R.id.layout_facebook:
                    webView.loadUrl("https://www.facebook.com/Delhi-Metro-Rail-Corporation-Limited-1688677008095665/");
                    facebookLayout.setSelected(true);
                    twitterLayout.setSelected(false);
                    break;
                case R.id.layout_twitter:
                    webView.loadUrl("https://twitter.com/DelhiMetro_Rail");
                    facebookLayout.setSelected(false);
                    twitterLayout.setSelected(true);
                    break;
            }
            selectedId = view.getId();
        }

    }

    public final class NewsWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps link navigation inside this WebView
            // instead of handing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The bar shows for each page load, including redirects and followed links, and
            // onPageFinished hides it again.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }
    }

}
