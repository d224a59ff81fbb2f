/*
 * Shows the entry form for one rent-paid item. onCreateView reads the HRAItem passed under
 * "hraItem", binds the title, three text fields and the metro spinner, and wires Submit, Cancel
 * and the header image. Submit calls validateFields, which checks the metro selection and then
 * each field in order. Only when all pass does it hide the keyboard and open a yes/no
 * confirmation. Cancel hides the keyboard and goes back through the activity. The header image
 * stacks a CategoryInfoFragment that carries footerNotes.
 */
package com.ixrano.mpowerhr.fragments.dynamictax;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.fragments.epsf.CategoryInfoFragment;
import com.ixrano.mpowerhr.objects.CityList;
import com.ixrano.mpowerhr.objects.DropdownList;
import com.ixrano.mpowerhr.objects.HRAItem;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;

/**
 * The arguments must hold a serializable HRAItem under "hraItem". MyDtcHraListFragment supplies it
 * when a list row is tapped.
 */
public class MyDtcHraAddFragment extends Fragment implements View.OnClickListener {

    public static String WEB_SERVICE_URL = "https://m.payroll.example/index.php/api/queryApp/add_query";
    public TextView txtHeader, txtMetro, txtHRAPercentage, txtRent, txtHRA;
    public EditText etHRAPercentage, etRent, etHRA;
    public Spinner spinnerMetro = null;
    /**
     * "0" is the sentinel for no metro chosen. validateFields refuses to submit while it holds
     * that value.
     */
    public String selectedMetro = "0";
    public String itdfCategory;
    public String footerNotes = "";

    public ProgressDialog progressDialog = null;
    public ArrayList<CityList> cities = new ArrayList<>();

    public HRAItem hraItem;
    public final Bundle addBundle = new Bundle();

    /**
     * Kept public and argument-free so the fragment manager can recreate the fragment. Data
     * arrives through setArguments, not through constructor parameters.
     */
    public MyDtcHraAddFragment() {
        new ArrayList<DropdownList>();
        new DropdownList();
    }

    /**
     * Reads footerNotes straight from the given instance, so a null argument throws
     * NullPointerException.
     */
    public static String getFooterNotes(MyDtcHraAddFragment myDtcHraAddFragment) {
        return myDtcHraAddFragment.footerNotes;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getActivity().setTitle("Rent Paid Details");
        MySession session = new MySession(getActivity().getApplicationContext());
        View view = inflater.inflate(R.layout.fragment_mydtc_hra_add, container, false);

        try {
            // A null arguments bundle throws here, before anything is wired. A missing key gives a
            // null hraItem, which throws at getTitle() below after the buttons and fields are
            // bound. In both cases the empty catch swallows the exception and the view is still
            // returned.
            hraItem = (HRAItem) (getArguments().getSerializable("hraItem"));

            view.findViewById(R.id.btnSubmit).setOnClickListener(this);
            view.findViewById(R.id.btnCancel).setOnClickListener(this);
            spinnerMetro = (Spinner) view.findViewById(R.id.spinnerMetro);

            txtHeader = (TextView) view.findViewById(R.id.txtHeader);
            txtMetro = (TextView) view.findViewById(R.id.txtMetro);
            txtHRAPercentage = (TextView) view.findViewById(R.id.txtHRAPercentage);
            txtRent = (TextView) view.findViewById(R.id.txtRent);
            txtHRA = (TextView) view.findViewById(R.id.txtHRA);

            etHRAPercentage = (EditText) view.findViewById(R.id.etHRAPercentage);
            etRent = (EditText) view.findViewById(R.id.etRent);
            etHRA = (EditText) view.findViewById(R.id.etHRA);

            txtHeader.setText(hraItem.getTitle());

            session.getLoggedInUser();

            // Being offline only shows a message. Nothing returns early, so the form still
            // finishes binding.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
            }

            view.findViewById(R.id.imgHeader).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The info screen is added over android.R.id.content instead of replacing it,
                    // and it is put on the back stack, so Back removes it and shows this form
                    // unchanged.
                    Fragment fragment = new CategoryInfoFragment();

                    FragmentTransaction fragTrans = getActivity().getSupportFragmentManager().beginTransaction();

                    Bundle bundle = new Bundle();
                    bundle.putString("footerNotes", footerNotes);

                    fragment.setArguments(bundle);
                    fragTrans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    fragTrans.add(android.R.id.content, fragment).addToBackStack(null).commit();
                }
            });

        } catch (Exception e) {
        }

        // Makes the root fill its parent, replacing any layout params set during inflation.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * Checks run in order and stop at the first failure, so only one field is flagged per attempt.
     * selectedMetro "0" counts as no metro chosen. Every field is reset to grey first, so only
     * the failing field stays red.
     */
    private boolean validateFields() {
        boolean isValid = false;

        etHRAPercentage.setBackgroundResource(R.drawable.grey_border);
        etRent.setBackgroundResource(R.drawable.grey_border);
        etHRA.setBackgroundResource(R.drawable.grey_border);

        if (selectedMetro.equals("0")) {
            GeneralFunctions.showAlert(getActivity(), getString(R.string.please_select) + " metro");
        } else if (etHRAPercentage.getText().toString().trim().isEmpty()) {
            etHRAPercentage.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), getString(R.string.please_enter) + " HRA (40% or 50%)");
            etHRAPercentage.requestFocus();
        } else if (etRent.getText().toString().trim().isEmpty()) {
            etRent.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), getString(R.string.please_enter) + " rent");
            etRent.requestFocus();
            etHRAPercentage.setBackgroundResource(R.drawable.grey_border);
        } else if (etHRA.getText().toString().trim().isEmpty()) {
            etHRA.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), getString(R.string.please_enter) + " HRA");
            etHRA.requestFocus();
            etRent.setBackgroundResource(R.drawable.grey_border);
        } else {
            isValid = true;
        }

        return isValid;
    }

    @Override
    public void onClick(View v) {
        // Click event of the control
        try {
            switch (v.getId()) {

                case R.id.btnSubmit:

                    if (validateFields()) {
                        GeneralFunctions.hideKeyboard(getActivity());

                        AlertDialog.Builder builder;
                        // MyDialogTheme is applied only from API 21 up. Older devices get the
                        // default theme through the one-argument builder.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        } else {
                            builder = new AlertDialog.Builder(getActivity());
                        }
                        builder.setIcon(R.drawable.ic_checkbox_checked)
                                .setTitle(getString(R.string.confirmation))
                                .setMessage(getString(R.string.are_you_want_to_submit))
                                .setPositiveButton(getString(R.string.radio_yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Confirming does nothing yet
                                    }

                                })
                                .setNegativeButton(getString(R.string.radio_no), null)
                                .show();
                    }
                    break;

                case R.id.btnCancel:
                    GeneralFunctions.hideKeyboard(getActivity());
                    // Back pops the entry that opened this form. When the list pushed it under
                    // "dtchralist", that returns to the list.
                    getActivity().onBackPressed();
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
        }
    }
}
