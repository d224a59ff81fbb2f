/*
 * Shows one FAQ entry as a title-less dialog: the question as plain text and the answer rendered
 * from HTML. The entry comes from the "query" argument, which must be set before the dialog is
 * shown. The close button leaves through the activity's back handling.
 */
package com.ixrano.mpowerhr.fragments.itdf;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.objects.EpsfFAQ;

public class MyItdfFaqDetailsFragment extends DialogFragment {

    public EpsfFAQ query = new EpsfFAQ();

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Dropping the window title leaves the layout's own question text as the only heading.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    public MyItdfFaqDetailsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_myitdf_faq_details, container, false);

        //UI REFERENCES..
        TextView txt_faq_qus = (TextView) view.findViewById(R.id.txt_faq_qus);
        TextView txt_faq_ans = (TextView) view.findViewById(R.id.txt_faq_ans);

        // Closing goes through the activity's back handling rather than dismissing the dialog
        // directly.
        view.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        //FETCHING THE ARGUMENT..
        query = (EpsfFAQ) getArguments().getSerializable("query");


        txt_faq_qus.setText(query.getQuery());

        // The displayed answer uses the version-specific fromHtml; from API 24 list items are
        // separated by line breaks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txt_faq_ans.setText(Html.fromHtml(query.getAnswer(), Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST));
        } else {
            txt_faq_ans.setText(Html.fromHtml(query.getAnswer()));
        }

        return view;
    }

}
