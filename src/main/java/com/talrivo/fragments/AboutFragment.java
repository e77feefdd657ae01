/*
 * Shows an about page whose three text views share this fragment as their click listener. onClick
 * switches on the tapped view's id: one opens the website in a browser, one opens a mail app with
 * a prefilled subject, one shows the terms text in a dialog.
 */
package com.talrivo.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrivo.R;

public final class AboutFragment extends Fragment implements View.OnClickListener {
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflating with a null parent means the layout_ attributes on the layout's root are not
        // applied against the container.
        View view = inflater.inflate(R.layout.fragment_about, null);

        view.findViewById(R.id.tv_tnc).setOnClickListener(this);
        view.findViewById(R.id.tv_mail).setOnClickListener(this);
        view.findViewById(R.id.tv_visit_website).setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {
        switch(view.getId())
        {
            case R.id.tv_visit_website:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app.example/")));
                break;
            case R.id.tv_mail:
                Intent mailIntent = new Intent(Intent.ACTION_VIEW);
                // The subject query parameter on the mailto URI lets the mail app prefill the
                // subject line.
                Uri data = Uri.parse("mailto:support@app.example?subject=Suggestion for Delhi Metro App");
                mailIntent.setData(data);
                startActivity(mailIntent);
                break;
            case R.id.tv_tnc:
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // The text comes from the tnc_text string resource. The neutral OK button only
                // closes the dialog.
                builder.setTitle("Terms & Conditions")
                        .setMessage(getResources().getString(R.string.tnc_text))
                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
                break;
        }
    }
}
