/*
 * Shows a dialog of up to three HTML text sections (category notes, help text and footer notes)
 * plus an HTML error page, each taken from the fragment arguments. The dialog is created without a
 * title bar in onCreateDialog, and onCreateView then inflates the layout and fills it. Each
 * section appears only when its argument key is present, so callers choose which parts show by
 * which keys they put in the Bundle. The parsed Spanned values and raw strings are kept in public
 * fields after the view is built.
 */
package com.ixrano.mpowerhr.fragments.epsf;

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
import android.webkit.WebView;
import android.widget.TextView;

import com.ixrano.mpowerhr.R;

public class CategoryInfoFragment extends DialogFragment{

    public static final String TAG = CategoryInfoFragment.class.getSimpleName();
    public TextView txt_category_info,txt_category_helptext,txt_category_footer;
    public WebView webViewEpsf;
    public String categoryNotes = "";
    public String helpText = "";
    public String footerNotes = "";
    public String epsfSubmissionError = "";
    public Spanned htmlAsSpanned = null;
    public Spanned htmlAsSpannedHelpText = null;
    public Spanned htmlAsSpannedFooter = null;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_category_info, container, false);
        // The back control hands off to the host activity's own back handling and does not dismiss
        // this dialog directly.
        view.findViewById(R.id.category_info_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        txt_category_info = (TextView) view.findViewById(R.id.txt_category_info);
        txt_category_helptext = (TextView) view.findViewById(R.id.txt_category_helptext);
        txt_category_footer = (TextView) view.findViewById(R.id.txt_category_footer);

        webViewEpsf = (WebView) view.findViewById(R.id.webViewEpsf);
        // The arguments may be null when the fragment is created without them, so each block below
        // checks b before reading a key.
        Bundle b=getArguments();
       if(b!=null && b.containsKey("categoryNotes")) {
            categoryNotes = b.getString("categoryNotes");

           // The two-argument Html.fromHtml overload exists only from API 24 (N); older devices
           // fall back to the one-argument form.
           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
               htmlAsSpanned = Html.fromHtml(categoryNotes, 8);
           } else {
               htmlAsSpanned = Html.fromHtml(categoryNotes);
           }

            // A view is made visible only when its key is supplied; with no key it keeps the
            // visibility the layout declares.
            txt_category_info.setVisibility(View.VISIBLE);
            txt_category_info.setText(htmlAsSpanned);
        }
       if(b!=null && b.containsKey("helpText")) {
            helpText = b.getString("helpText");
           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
               htmlAsSpannedHelpText = Html.fromHtml(helpText, 8);
           } else {
               htmlAsSpannedHelpText = Html.fromHtml(helpText);
           }

            txt_category_helptext.setVisibility(View.VISIBLE);
            txt_category_helptext.setText(htmlAsSpannedHelpText);
        }
       if(b!=null && b.containsKey("footerNotes")) {
            footerNotes = b.getString("footerNotes");
           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
               htmlAsSpannedFooter = Html.fromHtml(footerNotes, 8);
           } else {
               htmlAsSpannedFooter = Html.fromHtml(footerNotes);
           }

            txt_category_footer.setVisibility(View.VISIBLE);
            txt_category_footer.setText(htmlAsSpannedFooter);

        }

            // The error text is rendered as a full HTML document in the WebView rather than in a
            // TextView, with no base URL, so relative links in it resolve against nothing.
            if(b!=null && b.containsKey("epsfSubmissionError")) {
                webViewEpsf.setVisibility(View.VISIBLE);
                epsfSubmissionError = b.getString("epsfSubmissionError");
                webViewEpsf.loadDataWithBaseURL(null, epsfSubmissionError, "text/html", "utf-8", null);
            }
        return view;
    }
}
