/*
 * Shows fixed reimbursement guideline text in a dialog without a title bar, closed by its own
 * close button. onCreateDialog removes the title feature when the dialog is created, and
 * onCreateView renders an HTML string into a TextView and wires the button to dismiss().
 */
package com.ixrano.mpowerhr.fragments.fbpreimbursement;

import android.app.Dialog;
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

public class MyReimburseGuideLines extends DialogFragment {
    /**
     * The framework recreates dialog fragments through this no-argument constructor.
     */
    public MyReimburseGuideLines() {
        // Empty constructor is required for DialogFragment
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        Dialog dialog=super.onCreateDialog(savedInstanceState);
        // requestWindowFeature must run before the window gets content, and here it runs right
        // after creation, before the fragment's view is attached.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reimburse_guidelines, container, false);
        TextView textView = (TextView) view.findViewById(R.id.txtGuidelines);
        // This is fixed markup turned into styled text by Html.fromHtml below; it is not read from
        // resources, so it is not localised.
        final String str = "<h3>How to submit House Rent Allowance?</h3>"+
                "<ul>"+
                "<li><p>Update your Tax Savings Details with the projected investments for the Financial Year 2018 - 2019</p></li>"+
                "<li><p>Please fill the <b>Declared</b> column. Edit / Update can be done only to input fields which are not in grey colour.</p></li>"+
                "<li><p>Tax would be deducted till Dec / Jan on the basis of Investment declarations updated under this section. Failure to update the Investment details within the cutoff date would attract higher tax deductions depending upon your taxable income / tax slabs.</p></li>"+
                "<li><p>Please note that Copy of the Rental agreement needs to be submitted to Brightpath HR in the year end if the rent paid is more than or equal to Rs. 8,333 p.m.</p></li>"+
                "<li><p>Rent details needs to be filled for the entire financial year.</li>"+
                "<li><p>If you have joined in the current financial year (ie after 1st Apr 2018), needs to update their income earned from previous employment in the current year.</p></li>"+
                "</ul>";

        // dismiss() closes the dialog and removes this fragment from its fragment manager.
        view.findViewById((R.id.button_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        textView.setText(Html.fromHtml(str));

        return view;
    }
}
