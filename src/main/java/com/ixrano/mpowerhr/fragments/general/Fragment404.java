package com.ixrano.mpowerhr.fragments.general;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixrano.mpowerhr.R;

/**
 * Shown in place of a screen the app does not know: a drawer or dashboard title without a case
 * in MainActivity, or a section or group code without a screen of its own. Any arguments the
 * caller passes are not read.
 */
public class Fragment404 extends Fragment {

    public Fragment404() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(getString(R.string.str404Title));
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_404, container, false);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }
}
