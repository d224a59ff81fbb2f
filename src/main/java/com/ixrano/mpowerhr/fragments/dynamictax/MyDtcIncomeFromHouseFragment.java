/*
 * Shows a form for income from house property, with four editable amounts and five derived amounts
 * shown as disabled fields, and posts a query to a web service. onCreateView binds the views,
 * reads the "housingItem" argument and wires the buttons and the header icon, which opens an info
 * screen. On Submit, validateFields checks the four inputs, a confirmation dialog follows, and Yes
 * calls submitQuery. That method sends a Volley POST and shows a progress dialog; the callbacks
 * hide it and, on success, show the query list. The progress dialog is kept in a field so that
 * onDestroyView can dismiss it if the view goes away first.
 */
package com.ixrano.mpowerhr.fragments.dynamictax;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.fragments.epsf.CategoryInfoFragment;
import com.ixrano.mpowerhr.fragments.general.MyQueryFragment;
import com.ixrano.mpowerhr.objects.Housing;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * */
public class MyDtcIncomeFromHouseFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener {


    // Progress dialog
    private ProgressDialog progressDialog = null;

    /**
     * Label views paired with the input fields below; only txtHeader gets its text set in this
     * class.
     */
    private TextView txtHeader, txtIncomeFromSelfOccupied, txtAnnualLetable, txtLessMunicipalTaxes, txtNetAnnualValue, txtLessDeductions, txtStandardDeductions,txtInterestOnHousingLoan, txtIncomeLoss, txtTotalIncome;
    /**
     * The four editable amounts are the self-occupied income, annual letable value, municipal
     * taxes and housing-loan interest; the other five are disabled in onCreateView and act as
     * read-only outputs.
     */
    private EditText etIncomeFromSelfOccupied, etAnnualLetable, etLessMunicipalTaxes, etNetAnnualValue, etLessDeductions, etStandardDeductions,etInterestOnHousingLoan, etIncomeLoss, etTotalIncome;

    /**
     * Endpoint for the POST in submitQuery; it is static but not final, so it is shared by every
     * instance of this fragment.
     */
    private static String WEB_SERVICE_URL = "https://m.service.example/index.php/api/queryApp/add_query";
    private Housing housingItem;
    /**
     * Passed as the "footerNotes" argument to CategoryInfoFragment when the header icon is tapped;
     * it starts as an empty string.
     */
    private String footerNotes = "", itdfCategory;

    /**
     * One Bundle reused for every successful submit; putString overwrites "category" each time
     * instead of adding a new key.
     */
    private final Bundle addBundle = new Bundle();

    public MyDtcIncomeFromHouseFragment() {
        // Required empty public constructor
    }

    /**
     * Dismissing here stops a progress dialog from outliving the fragment's view when the user
     * leaves while a request is still pending.
     */
    @Override
    public void onDestroyView() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.etIncomeFromSelfOccupied:


                break;
            case R.id.etAnnualLetable:


                break;
            case R.id.etLessMunicipalTaxes:

                break;

            case R.id.etInterestOnHousingLoan:

                break;
        }
    }
    /**
     * Any exception inside the try block skips the rest of the setup without a message, but the
     * view is still returned. For example, missing arguments leave the later fields unbound and
     * the buttons without listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        getActivity().setTitle("Income from House");

        final MySession mySession = new MySession(getActivity().getApplicationContext());

        View view = inflater.inflate(R.layout.fragment_mydtc_income_house, container, false);

        try {

            // getArguments() must be non-null and hold a Housing under "housingItem"; otherwise
            // the cast or the call throws and the setup below is skipped.
            housingItem = (Housing) getArguments().getSerializable("housingItem");

            view.findViewById(R.id.btnSubmit).setOnClickListener(this);

            view.findViewById(R.id.btnCancel).setOnClickListener(this);

            txtHeader = (TextView) view.findViewById(R.id.txtHeader);

            txtIncomeFromSelfOccupied = (TextView) view.findViewById(R.id.txtIncomeFromSelfOccupied);
            txtAnnualLetable = (TextView) view.findViewById(R.id.txtAnnualLetable);
            txtLessMunicipalTaxes = (TextView) view.findViewById(R.id.txtLessMunicipalTaxes);
            txtNetAnnualValue = (TextView) view.findViewById(R.id.txtNetAnnualValue);

            txtLessDeductions = (TextView) view.findViewById(R.id.txtLessDeductions);
            txtStandardDeductions = (TextView) view.findViewById(R.id.txtStandardDeductions);
            txtInterestOnHousingLoan = (TextView) view.findViewById(R.id.txtInterestOnHousingLoan);

            txtIncomeLoss = (TextView) view.findViewById(R.id.txtIncomeLoss);

            txtTotalIncome = (TextView) view.findViewById(R.id.txtTotalIncome);

            etIncomeFromSelfOccupied = (EditText) view.findViewById(R.id.etIncomeFromSelfOccupied);

            etAnnualLetable = (EditText) view.findViewById(R.id.etAnnualLetable);

            etLessMunicipalTaxes = (EditText) view.findViewById(R.id.etLessMunicipalTaxes);

            etNetAnnualValue = (EditText) view.findViewById(R.id.etNetAnnualValue);

            etLessDeductions = (EditText) view.findViewById(R.id.etLessDeductions);

            etStandardDeductions = (EditText) view.findViewById(R.id.etStandardDeductions);

            etInterestOnHousingLoan = (EditText) view.findViewById(R.id.etInterestOnHousingLoan);

            etIncomeLoss = (EditText) view.findViewById(R.id.etIncomeLoss);

            etTotalIncome = (EditText) view.findViewById(R.id.etTotalIncome);

            // These five fields are disabled and lose their background so they read as plain
            // values; validateFields does not check them.
            etNetAnnualValue.setEnabled(false);
            etNetAnnualValue.setBackground(null);

            etLessDeductions.setEnabled(false);
            etLessDeductions.setBackground(null);

            etStandardDeductions.setEnabled(false);
            etStandardDeductions.setBackground(null);

            etIncomeLoss.setEnabled(false);
            etIncomeLoss.setBackground(null);

            etTotalIncome.setEnabled(false);
            etTotalIncome.setBackground(null);

            etIncomeFromSelfOccupied.setOnFocusChangeListener(this);
            etAnnualLetable.setOnFocusChangeListener(this);
            etLessMunicipalTaxes.setOnFocusChangeListener(this);
            etInterestOnHousingLoan.setOnFocusChangeListener(this);

            txtHeader.setText("Income From House");

            mySession.getLoggedInUser();

            // A missing network only produces a message; the setup continues, so the form can
            // still be filled and submitted.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
            }

            // The info screen is added over android.R.id.content rather than replacing this
            // fragment, and it goes on the back stack, so Back closes it and returns to the form.
            view.findViewById(R.id.imgHeader).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Fragment fragment = new CategoryInfoFragment();
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    Bundle args = new Bundle();
                    args.putString("footerNotes", footerNotes);
                    fragment.setArguments(args);

                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.add(android.R.id.content, fragment)
                            .addToBackStack(null).commit();
                }
            });
        } catch (Exception e) {
        }

        // Forces the root view to fill its parent whatever layout params the inflater gave it.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return view;
    }

    /**
     * Checks the four input fields in screen order and stops at the first one that is empty after
     * trimming; values are not checked as numbers. The failing field gets a red border. All
     * fields are reset to grey first, so a field filled since the last check loses its red border.
     */
    private boolean validateFields() {
        boolean isValidate = false;
        etIncomeFromSelfOccupied.setBackgroundResource(R.drawable.grey_border);
        etAnnualLetable.setBackgroundResource(R.drawable.grey_border);
        etLessMunicipalTaxes.setBackgroundResource(R.drawable.grey_border);
        etInterestOnHousingLoan.setBackgroundResource(R.drawable.grey_border);

        if (etIncomeFromSelfOccupied.getText().toString().trim().isEmpty()) {
            etIncomeFromSelfOccupied.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), getString(R.string.please_enter) + " income from self-occupied property");
            etIncomeFromSelfOccupied.requestFocus();

        } else if (etAnnualLetable.getText().toString().trim().isEmpty()) {
            etAnnualLetable.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), getString(R.string.please_enter) + " Annual Letable Value");
            etAnnualLetable.requestFocus();
            etIncomeFromSelfOccupied.setBackgroundResource(R.drawable.grey_border);

        }  else if (etLessMunicipalTaxes.getText().toString().trim().isEmpty()) {
            etLessMunicipalTaxes.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), getString(R.string.please_enter) + " Municipal Taxes Paid During the Year");
            etLessMunicipalTaxes.requestFocus();
            etAnnualLetable.setBackgroundResource(R.drawable.grey_border);

        } else if (etInterestOnHousingLoan.getText().toString().trim().isEmpty()) {
            etInterestOnHousingLoan.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), getString(R.string.please_enter) + " interest on Housing Loan");
            etInterestOnHousingLoan.requestFocus();
            etLessMunicipalTaxes.setBackgroundResource(R.drawable.grey_border);

        } else {
            isValidate = true;
        }

        return isValidate;
    }

    /**
     * Both cases swallow exceptions, so a failure here leaves the screen unchanged with no
     * feedback.
     */
    @Override
    public void onClick(final View view) {
        try {
            switch (view.getId()) {
                case R.id.btnCancel:
                    GeneralFunctions.hideKeyboard(getActivity());
                    // Cancel delegates to the activity's back handling, which pops this fragment
                    // if it was added to the back stack.
                    getActivity().onBackPressed();
                    break;
                case R.id.btnSubmit:
                    // Nothing is sent until validation passes and the user confirms; No closes the
                    // dialog without calling submitQuery.
                    if (validateFields()) {
                        GeneralFunctions.hideKeyboard(getActivity());

                        AlertDialog.Builder builder;
                        // The themed dialog is used only on API 21 and above; older devices get
                        // the default theme.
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
                                        // The tapped Submit button is passed on and used later as
                                        // the anchor view for the loader and error messages.
                                        submitQuery(view);
                                    }
                                })
                                .setNegativeButton(getString(R.string.radio_no), null)
                                .show();
                    }
                    break;


            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds and queues the POST, then shows the loader. Volley delivers its callbacks on the main
     * thread after this method returns, so hideLoader in either listener runs after showLoader.
     */
    private void submitQuery(final View view) {
        try {

            // The dialog is stored in the field so that the callbacks and onDestroyView all act on
            // the same instance.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
            } else {
                progressDialog = new ProgressDialog(getActivity());
            }


            // Initialize a new StringRequest
            StringRequest stringRequest = new StringRequest(
                    Request.Method.POST,
                    WEB_SERVICE_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                GeneralFunctions.hideLoader(progressDialog);
                                // The status from isAuthenticated is lowercased so that the case
                                // labels match regardless of the server's casing; a status not
                                // listed here shows nothing beyond hiding the loader.
                                switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                                    case "success":
                                        // For an authenticated response the JSON "message" must be
                                        // the string "success". Any other text shows the retry
                                        // message, and a non-string value throws, which is caught
                                        // with no message shown.
                                        JSONObject jsonObjectSubmit = new JSONObject(response);
                                        String message = (String) jsonObjectSubmit.get("message");
                                        if (message.equalsIgnoreCase("success")) {
                                            // The transaction is begun before the top back-stack
                                            // entry is popped. The query list then replaces
                                            // R.id.container and is recorded as back-stack entry
                                            // "myquery".
                                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                            FragmentTransaction ft = fragmentManager.beginTransaction();
                                            fragmentManager.popBackStack();


                                            MyQueryFragment myAdvanceRequestFragment = new MyQueryFragment();
                                            // An empty category is passed to MyQueryFragment,
                                            // overwriting any value left in the shared bundle.
                                            addBundle.putString("category", "");
                                            myAdvanceRequestFragment.setArguments(addBundle);

                                            ft.replace(R.id.container, myAdvanceRequestFragment);
                                            ft.addToBackStack("myquery");
                                            ft.commit();

                                            GeneralFunctions.showSnackbar("Record saved successfully.", getView());

                                        } else {
                                            GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                                        }
                                        break;
                                    case "failed":
                                        GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                                        break;
                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                        break;

                                }
                            } catch (Exception e) {
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                GeneralFunctions.hideLoader(progressDialog);
                                // A null networkResponse means no HTTP reply arrived, for example
                                // on a timeout or a lost connection, so there is no body to
                                // inspect and a generic retry message is shown.
                                if (error.networkResponse == null) {
                                    GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                                    return;
                                }
                                // Despite its name, this holds the whole error response body
                                // decoded as UTF-8, not a numeric status code.
                                String statusCode = new String(error.networkResponse.data, "utf-8");


                                // A "failed" auth status in the error body is treated as an
                                // invalid user. The body is then not passed on to the status check
                                // below, so only that message appears.
                                if (GeneralFunctions.isAuthenticated(statusCode).equalsIgnoreCase("failed")) {
                                    GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                    return;
                                }
                                // Only statuses listed in Config.EXCEPTTIONS produce a message,
                                // shown in upper case; any other status ends with just the loader
                                // hidden.
                                String errorMessage = GeneralFunctions.getResponseStatus(statusCode);


                                if (Config.EXCEPTTIONS.contains(errorMessage)) {
                                    GeneralFunctions.showException(view, errorMessage.toUpperCase(), getActivity());
                                }
                            } catch (final Exception e) {
                            }
                        }
                    }

            ) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();

                    MySession mySession = new MySession(getActivity().getApplicationContext());
                    // userid is sent in its stored form, while the key is a SHA-2 hash of that
                    // same id after AES decryption, so both values come from one session field.
                    String auth_key = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(mySession.getUniqueId()));
                    params.put("userid", mySession.getUniqueId());
                    params.put("username", mySession.getUserName());
                    params.put("passwd", mySession.getPassword());
                    params.put("paramN", auth_key);
                    // A fixed version value is sent with every request from this screen.
                    params.put("version", "5");

                    return params;
                }
            };


            // no retries, so the request is sent only once
            int socketTimeout = 30000;//30 seconds
            // Each attempt gets a 30,000 ms timeout; with a retry count of 0, the backoff
            // multiplier never applies.
            DefaultRetryPolicy policy = new
                    DefaultRetryPolicy(socketTimeout,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            stringRequest.setRetryPolicy(policy);

            // The shared queue comes from VolleySingleton, so this request runs on the same queue
            // as the app's other Volley calls.
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
            GeneralFunctions.showLoader(view, progressDialog, getActivity());
        } catch (Exception e) {

        }
    }

}
