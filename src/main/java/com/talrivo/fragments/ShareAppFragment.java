/*
 * Shows a screen with an invite button that opens the system share chooser with a plain-text
 * recommendation of the app.
 */
package com.talrivo.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrivo.R;

public final class ShareAppFragment extends Fragment
{
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_share_app, null);
        View inviteFriendsButton = view.findViewById(R.id.btn_invite_friends);

        inviteFriendsButton.setOnClickListener(shareClickListener);
        return view;
    }

    /**
     * The field initializer runs when the fragment is constructed, so the listener already exists
     * when onCreateView attaches it.
     */
    View.OnClickListener shareClickListener = new View.OnClickListener()
    {
        @Override
        public final void onClick(View view)
        {
            // The package name is read at click time, so the shared text names the running app's
            // own store listing.
            String shareBody = "Hey, Delhi Metro app is very helpful, install it using the link: " +
                    "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out Delhi Metro App");
            sharingIntent.setType("text/plain");
            // ACTION_SEND with text/plain lets any app that accepts shared text handle it; apps
            // that support a subject also receive one.
            startActivity(sharingIntent);
        }
    };
}
