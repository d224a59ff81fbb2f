/*
 * Shows a ViewPager with two tabs: a tax details page and a tax documents page. The tabs are
 * linked to the pager, and a page listener sets the activity title to match the page on screen.
 * onCreateView must link the tabs, fill the adapter and then add that listener, in that order.
 * While this fragment is active, the options menu shows the dashboard item and hides help.
 */
package com.ixrano.mpowerhr.fragments.epsf;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.adapter.EpsfDashboardPagerAdapter;

public class EpsfTabsDashboard extends Fragment {
    // Initializing the ViewPagerAdapter
    public EpsfDashboardPagerAdapter epsfDashboardPagerAdapter;
    public TabLayout tablayout_epsf_dashboard;
    public ViewPager viewpager_epsf_dashboard;




    public EpsfTabsDashboard() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onPrepareOptionsMenu below is never called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_epsf_tabs_dashboard, container, false);
        // Initializing the TabLayout
        tablayout_epsf_dashboard = view.findViewById(R.id.tablayout_epsf_dashboard);
        viewpager_epsf_dashboard = view.findViewById(R.id.viewpager_epsf_dashboard);
        tablayout_epsf_dashboard.setupWithViewPager(viewpager_epsf_dashboard);

        // The order of the addFragment calls in setUpViewPager fixes the tab order. onPageSelected
        // relies on that order when it maps index 0 to the details title.
        setUpViewPager(viewpager_epsf_dashboard);
        viewpager_epsf_dashboard.addOnPageChangeListener(pageChangeListener);
        return view;
    }

    private void setUpViewPager(ViewPager viewpager_epsf_dashboard) {
         // The child fragment manager keeps both pages inside this fragment's lifecycle rather
         // than the activity's.
         epsfDashboardPagerAdapter = new EpsfDashboardPagerAdapter(getChildFragmentManager());
        epsfDashboardPagerAdapter.addFragment(new MyEpsfDashboard(), getString(R.string.tax_details));
        epsfDashboardPagerAdapter.addFragment(new TaxProofAttachments(), getString(R.string.tax_documents));
        viewpager_epsf_dashboard.setAdapter(epsfDashboardPagerAdapter);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem mnuDashboard = menu.findItem(R.id.mnuDashboard);
        mnuDashboard.setVisible(true);
        MenuItem menu_tab_help = menu.findItem(R.id.mnuHelp);
        menu_tab_help.setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        // Cleared after the first settled scroll callback. Every finished swipe also reports a
        // zero offset, but onPageSelected already covers those cases.
        public Boolean initialScrollPending = true;

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            // The first scroll callback sets the title for the initial page
            if (initialScrollPending && positionOffset == 0
                    && positionOffsetPixels == 0) {
                this.onPageSelected(position);
                initialScrollPending = false;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int pos) {
            // Index 0 is the first fragment added in setUpViewPager. With two pages, any other
            // index means 1 and gets the documents title.
            if (pos == 0){

                getActivity().setTitle(getString(R.string.tax_details));
            }else{
                getActivity().setTitle(getString(R.string.tax_documents));
            }


        }
    };
}
