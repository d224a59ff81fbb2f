/*
 * Shows a dialog with no title whose WebView renders fixed HTML, a disclaimer followed by an
 * income slab table, plus a close button that dismisses it. Both HTML strings are constants joined
 * in onCreateView; nothing is computed from user data.
 */
package com.ixrano.mpowerhr.fragments.dynamictax;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;

import com.ixrano.mpowerhr.R;

public class MyDtcFaqDetailsFragment extends DialogFragment {
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Requested here because DialogFragment sets the content view later, and
        // requestWindowFeature must run before any content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dtc_faq_details, container, false);
        WebView txtGuidelines = (WebView) view.findViewById(R.id.txtGuidelines);
        View buttonClose = view.findViewById(R.id.button_close);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss goes through the fragment manager, so the fragment is removed along with
                // the dialog window.
                dismiss();
            }
        });

        String msg ="<h3><p>Disclaimer:</p></h3><p>This tax calculator can be used to calculate the approximate income tax payable by salaried individuals" +
                " Any update on this calculator will not impact the tax computations.</p><p>For getting exemptions, investments should be declared using income tax declaration option and actual tax computation will be seen in Tax computation sheet.</p>";

        // The table holds display text only; no rate or amount in it is used by any calculation in
        // this class.
        String incomeTaxSlab = "<h3><p>Income Slab</p></h3><table width=\"100%\" style=\"border:1px solid #999999;\"><tr><td style=\"border:1px solid #999999;\" width=" +
                "\"40%\"><p><strong>Taxable Income</strong></p></td><td style=\"border:1px solid #999999;\"><p><strong>Tax Rate</strong></p></td></tr>" +
                "<tr><td style=\"border:1px solid #999999;\"><p><span>Up to Rs. 2,50,000</span></p></td><td style=\"border:1px solid #999999;\"><p><span>Nil</span></p></td></tr>" +
                "<tr><td style=\"border:1px solid #999999;\"><p><span>Rs. 2,50,000 to Rs. 5,00,000</span></p></td>" +
                "<td style=\"border:1px solid #999999;\"><p><span>5% of amount in excess of Rs. 2,50,000/-</span></p></td></tr>" +
                "<tr><td style=\"border:1px solid #999999;\"><p><span>Rs. 5,00,000 to Rs. 10,00,000</span></p></td>" +
                "<td style=\"border:1px solid #999999;\"><p><span>Rs. 12,500/-+20% of the amount in excess of Rs. 5,00,000/-</span></p></td></tr>" +
                "<tr><td style=\"border:1px solid #999999;\"><p><span>Above Rs. 10,00,000</span></p></td><td style=\"border:1px solid #999999;\">" +
                "<p><span>Rs. 1,12,500/- + 30% of the amount in excess of Rs. 10,00,000/-</span></p></td></tr></table><BR>";



        // The disclaimer is placed first and the slab table after it.
        String finalMessage = msg +incomeTaxSlab;
        // loadDataWithBaseURL is used because plain loadData treats the '#' in the inline colours
        // as the start of a URL fragment unless the data is percent-encoded; the null base URL
        // makes the page load as about:blank.
        txtGuidelines.loadDataWithBaseURL(null, finalMessage, "text/html", "utf-8", null);

        return view;
    }
}
