/*
 * Shows personal info and family details as two tabs in a ViewPager linked to a TabLayout. The
 * category from the "itdfType" argument supplies the edit flag and description, which are stored
 * in MySession. The activity title follows whichever tab is selected, including the first one
 * shown.
 */
package com.ixrano.mpowerhr.fragments.epsf;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.objects.EpsfCategory;
import com.ixrano.mpowerhr.objects.MySession;

public class PersonalAndFamilyDetailsFragment extends Fragment {
    private TabLayout tablayout_personal_family;
    private ViewPager viewpager_personal_family;
    PersonalInfofamilyPagerAdapter personalInfofamilyPagerAdapter;
    EpsfCategory epsfType = null;
    private String canEdit = "Y"; // defaults to Y, overwritten from the selected category
    String title = "";

    public PersonalAndFamilyDetailsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal_and_family_details, container, false);
        tablayout_personal_family = (TabLayout)view. findViewById(R.id.tablayout_personal_family);
        viewpager_personal_family= (ViewPager)view.findViewById(R.id.viewpager_personal_family);
        MySession mySession = new MySession(getActivity().getApplicationContext());
        Bundle bundle = getArguments();
        // Without arguments, canEdit and title keep their defaults and MySession is not updated.
        if (bundle != null) {
            epsfType =  (EpsfCategory) bundle.getSerializable("itdfType");
            canEdit = epsfType.getCanEdit();
            title = epsfType.getDescription();
            mySession.setCanEdit(canEdit);
            mySession.setTitle(title);
        }
        tablayout_personal_family.setupWithViewPager(viewpager_personal_family);
        setUpViewPager(viewpager_personal_family);
        viewpager_personal_family.addOnPageChangeListener(pageChangeListener);
        return view;
    }
    private void setUpViewPager(ViewPager viewPager) {
        // Uses the child fragment manager so the tab fragments are nested under this fragment
        // rather than the activity.
        personalInfofamilyPagerAdapter = new PersonalInfofamilyPagerAdapter(getChildFragmentManager());
        // The order of adding fixes the positions: 0 is personal info and 1 is family details,
        // which onPageSelected relies on.
        personalInfofamilyPagerAdapter.addFragment(new MyEpsf80CPersonalInfoFragment(), getString(R.string.my_profile_family));
        personalInfofamilyPagerAdapter.addFragment(new FamilyDetailsFragment(), getString(R.string.family_details));
        viewPager.setAdapter(personalInfofamilyPagerAdapter);
    }
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        // ViewPager does not call onPageSelected for the page first shown. This flag lets the
        // first settled scroll callback set the title once.
        private Boolean needsInitialSelect = true;

        public void onPageScrolled(int position, float positionOffset, int positionOffset_px) {
            if (!needsInitialSelect) {
                return;
            }
            // Both offsets are zero only when a page sits exactly in place. At startup, position 0
            // with offsets 0 sets the my_profile_family title, and the flag then stops further
            // calls.
            if (positionOffset == 0 && positionOffset_px == 0) {
                // This passes the settled page, which is the initial one.
                onPageSelected(position);
                needsInitialSelect = false;
            }
        }

        public void onPageSelected(int position) {
            // Any position other than 0 gets the family details title.
            if(position == 0)
                getActivity().setTitle(getString(R.string.my_profile_family));
            else
                getActivity().setTitle(getString(R.string.family_details));
        }

        public void onPageScrollStateChanged(int state) { }
    };

}
