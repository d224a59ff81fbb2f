/*
 * Hosts a two-page ViewPager with tabs and keeps the activity title matched to the visible page.
 * onCreateView links the TabLayout to the pager, fills the pager's adapter, then attaches
 * pageChangeListener. onResume sets the first page's title. The options menu is prepared so the
 * dashboard item shows and help is hidden.
 */
package com.ixrano.mpowerhr.fragments.dynamictax;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.adapter.DtcDashboardAdapter;

public class DynamicTaxCalculatorDashboard extends Fragment{

    public TabLayout tablayout_dtc_dashboard;
    public ViewPager viewpager_dtc_dashboard;
    public DtcDashboardAdapter dtcDashboardAdapter;

    /**
     * ViewPager does not call onPageSelected for the page shown at start, so the first settled
     * onPageScrolled call (both offsets zero) is turned into one onPageSelected call; after that,
     * firstPageNotified stays false.
     */
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        public Boolean firstPageNotified = true;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (firstPageNotified && positionOffset == 0f && positionOffsetPixels == 0) {
                onPageSelected(position);
                firstPageNotified = false;
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Position 0 is the first fragment added in setUpViewPager and every other position
            // gets the comparison title, so the order of the addFragment calls must match this
            // check.
            if(position ==0){
                getActivity().setTitle(getString(R.string.existing_tab_slab));
            }else{
                getActivity().setTitle(getString(R.string.income_tax_comparision));
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onPrepareOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
    }
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dynamic_tax_calculator_dashboard, container,
                false);
        tablayout_dtc_dashboard = (TabLayout)rootView.findViewById(R.id.tablayout_dtc_dashboard);
        viewpager_dtc_dashboard = (ViewPager)rootView.findViewById(R.id.viewpager_dtc_dashboard);
        tablayout_dtc_dashboard.setupWithViewPager(viewpager_dtc_dashboard);
        setUpViewPager(viewpager_dtc_dashboard);
        viewpager_dtc_dashboard.addOnPageChangeListener(pageChangeListener);


        return rootView;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Sets the first tab's title whichever page is showing; it changes again only when
        // pageChangeListener reports a page.
        getActivity().setTitle(getString(R.string.existing_tab_slab));


    }
    private void setUpViewPager(ViewPager viewPager) {
        // Uses the child fragment manager because the pages are nested inside this fragment.
        dtcDashboardAdapter = new DtcDashboardAdapter(getChildFragmentManager());

        dtcDashboardAdapter.addFragment(new MyDtcFragment(), getString(R.string.existing_tab_slab));
        dtcDashboardAdapter.addFragment(new IncomeTaxComparisonFragment(), getString(R.string.income_tax_comparision));


        viewPager.setAdapter(dtcDashboardAdapter);
    }
    /**
     * Assumes both items exist in the menu the host inflates; findItem returns null otherwise and
     * setVisible would throw.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        (menu.findItem(R.id.mnuDashboard)).setVisible(true);
        (menu.findItem(R.id.mnuHelp)).setVisible(false);




        super.onPrepareOptionsMenu(menu);
    }

    
}
