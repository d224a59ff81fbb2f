/*
 * Shows the income tax comparison list in a vertical RecyclerView. The adapter receives only the
 * activity, so the rows come from inside IncomeTaxComparisonAdapter, not from this fragment.
 */
package com.ixrano.mpowerhr.fragments.dynamictax;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.adapter.IncomeTaxComparisonAdapter;

public class IncomeTaxComparisonFragment extends Fragment {
    public IncomeTaxComparisonAdapter mAdapter;
    public RecyclerView recyclerView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_income_tax_comparison, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.holiday_recycler);
        mAdapter = new IncomeTaxComparisonAdapter(getActivity());
        // Lets RecyclerView skip measuring itself again when adapter contents change, since its
        // size comes from the layout.
        recyclerView.setHasFixedSize(true);
        //use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mAdapter);
        return rootView;
    }
}
