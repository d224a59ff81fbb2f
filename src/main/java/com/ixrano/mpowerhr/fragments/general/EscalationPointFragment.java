/*
 * Shows a static escalation-point screen: it sets the activity title from a string resource and
 * inflates a fixed layout, with no data loading, arguments or listeners.
 */
package com.ixrano.mpowerhr.fragments.general;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixrano.mpowerhr.R;

public class EscalationPointFragment extends Fragment {

	public EscalationPointFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		getActivity().setTitle(getString(R.string.hr_escalation_point));
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_escalation_point, container, false);

	}

}
