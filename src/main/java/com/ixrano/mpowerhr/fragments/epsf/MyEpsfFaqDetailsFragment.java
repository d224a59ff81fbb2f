/*
 * Shows one FAQ entry in a dialog fragment with no title bar. onCreateView reads the EpsfFAQ
 * passed under "query" in the arguments, shows its question as plain text and renders its answer
 * from HTML, and the close button goes through the activity's back handling.
 */
package com.ixrano.mpowerhr.fragments.epsf;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.objects.EpsfFAQ;

/**
 * This fragment is responsible to display EPSF FAQ details
 */
public class MyEpsfFaqDetailsFragment extends DialogFragment {
    /**
     * Replaced in onCreateView by the object passed in the arguments.
     */
    public EpsfFAQ query = new EpsfFAQ();

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        // request a window without the title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_myitdf_faq_details, container, false);

        TextView txtQus = (TextView) rootView.findViewById(R.id.txt_faq_qus);
        TextView txtAns = (TextView) rootView.findViewById(R.id.txt_faq_ans);

        View getClose =  rootView.findViewById(R.id.button_close);
        getClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing delegates to the activity's back press rather than dismissing the dialog
                // directly.
                getActivity().onBackPressed();
            }
        });

        Bundle bundle = this.getArguments();
        // The caller must set arguments holding an EpsfFAQ under "query" before the view is
        // created.
        query = (EpsfFAQ) bundle.getSerializable("query");

        txtQus.setText(query.getQuery());
        Spanned sp;

        // Uses the same version split as the dashboard guidelines: the list-separator flag on
        // Android N and later, the legacy overload before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
             sp = Html.fromHtml(query.getAnswer(), Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST);
        } else {
             sp = Html.fromHtml(query.getAnswer());
        }
        txtAns.setText(sp);

        return rootView;
    }

}
