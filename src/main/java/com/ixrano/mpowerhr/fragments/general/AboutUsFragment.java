/*
 * Builds the about screen by inflating a layout and filling four text views. The product name,
 * description and company name come from string resources. The version label is a fixed literal.
 */
package com.ixrano.mpowerhr.fragments.general;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrano.mpowerhr.R;

public class AboutUsFragment extends Fragment {

    public AboutUsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets the host activity's title every time the view is created, replacing any title the
        // previous screen set.
        getActivity().setTitle(R.string.app_name);
        String strProductName=this.getResources().getString(R.string.app_name);
        String strAreParam5=this.getResources().getString(R.string.company_name);
        String strProductDesc=this.getResources().getString(R.string.product_brief);
        String strProdcuctVersion="";

        View rootView = inflater.inflate(R.layout.fragment_aboutus, container, false);
        // Any exception while binding is ignored, so the inflated view is still returned even if
        // some texts stay unset.
        try {
            TextView txtProductName = (TextView) rootView.findViewById(R.id.txtProductName);
            TextView txtProductVersion = (TextView) rootView.findViewById(R.id.txtProductVersion);
            TextView txtProductDescription = (TextView) rootView.findViewById(R.id.txtProductDescription);
            TextView txtProductCopyRight = (TextView) rootView.findViewById(R.id.txtProductCopyright);

            // The version text is built from a hardcoded literal with a leading space; it is not
            // read from package info.
            strProdcuctVersion=" Version: "+"3.7";

            txtProductName.setText(strProductName);
            txtProductVersion.setText(strProdcuctVersion);
            // The description puts the product name before the brief text, so name "A" and brief
            // "B" display as "A B".
            txtProductDescription.setText(strProductName + " " + strProductDesc);
            txtProductCopyRight.setText(strAreParam5);


        } catch (Exception ex) {
        }
        return rootView;
    }
}
