/*
 * A VPF declaration form. onCreateView inflates the layout, sends Submit and Cancel clicks to
 * onClick, and shows or hides the contribution section from a yes/no radio group. Cancel pops the
 * back stack and puts DashboardFragment in the container. Submit opens a Yes/No confirmation when
 * validateFields returns true. onItemSelected copies the chosen dropdown code into
 * selectedQueryType.
 */
package com.ixrano.mpowerhr.fragments.fbpreimbursement;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.fragments.general.DashboardFragment;
import com.ixrano.mpowerhr.objects.CityList;
import com.ixrano.mpowerhr.objects.DropdownList;
import com.ixrano.mpowerhr.objects.Housing;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.Calendar;

public class MyVpfInvestmentFragment extends Fragment implements
        AdapterView.OnItemSelectedListener,
        View.OnClickListener {
    public static String WEB_SERVICE_URL = "https://m.hrapp.example/index.php/api/queryApp/add_query";
    public Spinner spinner = null, spinnerSubQuery = null;
    /**
     * Starts at "0" until a query type is picked in onItemSelected.
     */
    public String selectedQueryType = "0";
    public TextView txtHeader;
    public EditText txtSubject;
    public String itdfCategory;
    public LinearLayout ltlNpsContribution = null;
    public ArrayList<CityList> cities = new ArrayList<CityList>();
    public Housing housingItem;
    public EditText txtCompletionDate,txtRemarks;
    DropdownList im = new DropdownList();

    public final Bundle addBundle = new Bundle();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("VPF Declaration");

        MySession session = new MySession(getActivity().getApplicationContext());
        View view = inflater.inflate(R.layout.fragment_myvpf_investment, container, false);

        try {
            getArguments();

            View btnSubmit = view.findViewById(R.id.btnSubmit);
            btnSubmit.setOnClickListener(this);

            View btnCancel = view.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(this);

            RadioGroup rblNpsContribution = (RadioGroup) view.findViewById(R.id.rblNpsContribution);
            ltlNpsContribution = (LinearLayout) view.findViewById(R.id.ltlNpsContribution);

            // "Yes" shows ltlNpsContribution and "No" hides it; other ids are ignored. The
            // starting visibility comes from the layout.
            rblNpsContribution.setOnCheckedChangeListener(
                    new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            switch (checkedId) {
                                case R.id.radioInvestYes:
                                    ltlNpsContribution.setVisibility(View.VISIBLE);
                                    break;
                                case R.id.radioInestNo:
                                    ltlNpsContribution.setVisibility(View.GONE);
                                    break;
                            }
                        }
                    });

            txtHeader = (TextView) view.findViewById(R.id.txtHeader);
            TextView txtHeaderBasic = (TextView) view.findViewById(R.id.txtHeaderBasic);
            txtHeader.setText("Basic Salary(INR)");
            txtHeaderBasic.setText("65,000");

            String loggedInUser = session.getLoggedInUser();
            // Offline only triggers the "NO_INTERNET" message. The form is still built and
            // returned.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(view, "NO_INTERNET", getActivity());
            }
        } catch (Exception exp) {

        }

        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return view;
    }

    /**
     * A dialogType of "error" gets the platform delete icon, and any other value gets the checked
     * icon. dialogType must be non-null because equals is called on it. OK only closes the dialog.
     */
    private void showStatusMessage(String message, String dialogType) {
        Integer dialogIcon;

        if (dialogType.equals("error")) {
            dialogIcon = android.R.drawable.ic_delete;
        } else {
            dialogIcon = R.drawable.ic_checkbox_checked;
        }

        final AlertDialog.Builder statusAlert;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            statusAlert = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        } else {
            statusAlert = new AlertDialog.Builder(getActivity());
        }

        statusAlert.setIcon(dialogIcon);
        statusAlert.setTitle("Status")
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    @Override
    public void onClick(View v) {
        final Bundle bundle = new Bundle();
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        try {
            switch (v.getId()) {
                case R.id.btnCancel:
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    // The pop is queued before this transaction commits, so the top entry is
                    // removed first. The dashboard is then added under the back-stack name
                    // "hloanlist".
                    fm.popBackStack();
                    Fragment dashboardFragment = new DashboardFragment();
                    dashboardFragment.setArguments(bundle);
                    ft.replace(R.id.container, dashboardFragment);
                    ft.addToBackStack("hloanlist");
                    ft.commit();
                    break;
                case R.id.btnSubmit:
                    // The confirmation dialog opens only when validateFields returns true. "No"
                    // has a null listener, so it just dismisses.
                    if (validateFields()) {
                        final AlertDialog.Builder statusAlert;

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            statusAlert = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        } else {
                            statusAlert = new AlertDialog.Builder(getActivity());
                        }

                        statusAlert.setIcon(R.drawable.ic_checkbox_checked);
                        statusAlert.setTitle("Confirmation")
                                .setMessage("Are you sure you want to submit?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .setNegativeButton("No", null)
                                .show();
                    }
                    break;
            }
        } catch (Exception exp) {

        }

    }

    /**
     * Its return value gates the Submit confirmation in onClick.
     */
    private boolean validateFields() {
        boolean result = true;

        return result;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String queryType = "";
        try {
            switch (parent.getId()) {
                // Only the ddlQueryType spinner is handled. A failed cast or a null selection is
                // caught and leaves selectedQueryType unchanged.
                case R.id.ddlQueryType:
                    DropdownList qt = (DropdownList) spinner.getSelectedItem();
                    selectedQueryType = qt.code;
                    queryType = selectedQueryType;
                    // Codes can join several parts with '#'; for example, "12#A" splits into "12"
                    // and "A".
                    String[] params = queryType.split("#");
                    break;
            }

        } catch (Exception exp) {

        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
