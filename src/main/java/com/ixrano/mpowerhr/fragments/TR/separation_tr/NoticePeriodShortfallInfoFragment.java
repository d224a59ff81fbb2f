/*
 * Shows notice-period shortfall notes in a dialog with no title bar. The caller passes HTML text
 * under the "ShortfallNotes" argument, onCreateView parses it into styled text for a TextView, and
 * the back control passes the press to the host activity.
 */
package com.ixrano.mpowerhr.fragments.TR.separation_tr;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ixrano.mpowerhr.R;

public class NoticePeriodShortfallInfoFragment  extends DialogFragment {
    public String shortfallInfo = "";
    /**
     * Stays null when no "ShortfallNotes" argument was supplied; otherwise holds the parsed form
     * of shortfallInfo.
     */
    public Spanned htmlAsSpanned = null;
    public TextView txtShortfallNotes;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        //remove title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_notice_period_shortfall_info, container, false);

        // The back control calls the host activity's onBackPressed, so whether the dialog closes
        // depends on how that activity handles back.
        v.findViewById(R.id.category_info_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        txtShortfallNotes = (TextView) v.findViewById(R.id.txtShortfallNotes);
        Bundle arguments = getArguments();
        // Without arguments or that key, the TextView keeps whatever text the layout gives it.
        if (arguments != null && arguments.containsKey("ShortfallNotes")) {
            shortfallInfo = arguments.getString("ShortfallNotes");
            // The two-argument fromHtml overload exists only from API 24, so older devices fall
            // back to the single-argument form.
            if (Build.VERSION.SDK_INT >= 24) {
                htmlAsSpanned = Html.fromHtml(shortfallInfo, 8); // for 24 api and more
            } else {
                htmlAsSpanned = Html.fromHtml(shortfallInfo); // or for older api
            }

            txtShortfallNotes.setText(htmlAsSpanned);
        }
        return v;
    }
}
