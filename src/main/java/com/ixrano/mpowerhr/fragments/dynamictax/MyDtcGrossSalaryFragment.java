/*
 * Shows a one-field gross salary form and sends a request after the user confirms. onCreateView
 * wires Submit and Cancel to onClick, and wires the header image to open CategoryInfoFragment with
 * footerNotes. Submit runs validateFields; a Yes in the confirmation dialog then calls
 * submitQuery, which queues a Volley POST and shows the loader. On a reported success, the
 * listener pops this screen and puts MyQueryFragment in the container; otherwise it shows a
 * snackbar or an error message. progressDialog is made per submission, and onDestroyView dismisses
 * it if it is still showing.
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
import com.android.volley.RetryPolicy;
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

public class MyDtcGrossSalaryFragment extends Fragment implements View.OnClickListener {
    public ProgressDialog progressDialog = null;
    public static String WEB_SERVICE_URL = "https://m.portal.example/index.php/api/queryApp/add_query";
    public TextView txtHeader, txtGrossSalary;
    public EditText etGrossSalary;
    public String itdfCategory;
    public Housing housingItem;
    public String footerNotes = "";

    public MyDtcGrossSalaryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onDestroyView() {
        // This closes a loader still showing when the form is left before the reply arrives.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getActivity().setTitle("Gross Salary");
        MySession mySession = new MySession(getActivity().getApplicationContext());
        View view = inflater.inflate(R.layout.fragment_mydtc_gross_salary, container, false);

        try {

            this.getArguments();

            view.findViewById(R.id.btnSubmit).setOnClickListener(this);
            view.findViewById(R.id.btnCancel).setOnClickListener(this);

            txtHeader = (TextView) view.findViewById(R.id.txtHeader);
            txtGrossSalary = (TextView) view.findViewById(R.id.txtGrossSalary);
            etGrossSalary = (EditText) view.findViewById(R.id.etGrossSalary);
            txtHeader.setText("Gross Salary");

            mySession.getLoggedInUser();
            // Without a network only a message is shown; the form stays usable, and a later submit
            // reaches the error listener, which reports no internet.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {

                GeneralFunctions.showException((View) view, getString(R.string.no_internet), getActivity());

            }
            view.findViewById(R.id.imgHeader).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The info screen is added over android.R.id.content with a back-stack entry,
                    // so Back returns to this form with its view, and anything typed, still in
                    // place.
                    Fragment categoryInfoFragment = new CategoryInfoFragment();
                    android.support.v4.app.FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    Bundle categoryInfoBundle = new Bundle();
                    categoryInfoBundle.putString("footerNotes", footerNotes);
                    categoryInfoFragment.setArguments(categoryInfoBundle);
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    ft.add(android.R.id.content, categoryInfoFragment).addToBackStack(null).commit();
                }
            });


        } catch (Exception me) {

        }
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }


    @Override
    public void onClick(View view) {

        try {
            switch (view.getId()) {
                case R.id.btnCancel:
                    GeneralFunctions.hideKeyboard(getActivity());
                    // Cancel leaves through the Activity's back handling, which pops the
                    // back-stack entry this form was opened with.
                    getActivity().onBackPressed();
                    break;
                case R.id.btnSubmit:
                    // The confirmation dialog is built only when validation passes; on failure
                    // validateFields has already shown its own alert.
                    if (validateFields()) {
                        GeneralFunctions.hideKeyboard(getActivity());
                        AlertDialog.Builder alertDialog;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            alertDialog = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        } else {
                            alertDialog = new AlertDialog.Builder(getActivity());
                        }
                        // Setting Dialog Title
                        alertDialog.setIcon(R.drawable.ic_checkbox_checked);
                        alertDialog.setTitle(getString(R.string.confirmation));
                        // Setting Dialog Message
                        alertDialog.setMessage(getString(R.string.are_you_want_to_submit));
                        // Setting Positive "Yes" Button
                        alertDialog.setPositiveButton(getString(R.string.radio_yes), new DialogInterface.OnClickListener() {
                            // submitQuery receives the tapped Submit button as its view, which
                            // anchors the loader and the error messages.
                            public void onClick(DialogInterface dialog, int which) {
                                submitQuery(view);
                            }
                        });
                        // Setting Negative "NO" Button
                        alertDialog.setNegativeButton(getString(R.string.radio_no), null);
                        alertDialog.show();

                    }
                    break;
            }
        } catch (Exception ee) {

        }
    }

    /**
     * Only emptiness after trimming is checked: "   " fails, while any non-blank text, numeric or
     * not, passes.
     */
    private boolean validateFields() {
        boolean retVal = true;
        etGrossSalary.setBackgroundResource(R.drawable.grey_border);
        if (etGrossSalary.getText().toString().trim().isEmpty()) {
            retVal = false;
            // The red border is set here and cleared at the next check once the field is filled.
            etGrossSalary.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), getString(R.string.please_enter)+" gross salary");
            etGrossSalary.requestFocus();
        }
        return retVal;
    }

    /**
     * This Bundle lives on the fragment and is reused for each successful submission, with its
     * "category" key reset to an empty string every time.
     */
    public final Bundle addBundle = new Bundle();

    private void submitQuery(final View view) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
            } else {
                progressDialog = new ProgressDialog(getActivity());
            }
            //Creating a Volley Post Request
            StringRequest postRequest = new StringRequest(Request.Method.POST, WEB_SERVICE_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // The loader is hidden before branching, so every reply, including
                                // one that matches no case, removes it.
                                GeneralFunctions.hideLoader(progressDialog);
                                String resp = GeneralFunctions.isAuthenticated(response);
                                switch (resp.toLowerCase()) {
                                    case "success":
                                        // Authentication alone is not enough: the body's own
                                        // "message" must also equal "success", ignoring case,
                                        // before the screen changes.
                                        String message = (String) new JSONObject(response).get("message");
                                        if (message.equalsIgnoreCase("success")) {
                                            FragmentManager fm = getActivity().getSupportFragmentManager();
                                            android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
                                            // The pop removes this form's entry before
                                            // MyQueryFragment replaces the container under
                                            // "myquery", so Back from the query list does not
                                            // return to this form.
                                            fm.popBackStack();
                                            Fragment mQueryFragment = new MyQueryFragment();
                                            addBundle.putString("category", "");
                                            mQueryFragment.setArguments(addBundle);
                                            ft.replace(R.id.container, mQueryFragment);
                                            ft.addToBackStack("myquery");
                                            ft.commit();
                                            GeneralFunctions.showSnackbar("Record saved successfully.", getView());
                                        } else {
                                            GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                                        }
                                        break;
                                    // "failed" from the authentication check is treated as a save
                                    // failure here, while the error listener treats the same value
                                    // as INVALID_USER.
                                    case "failed":
                                        GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                                        break;
                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                        break;
                                }
                            } catch (final Exception e) {

                            }
                        }

                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                String responseBody = null;
                                GeneralFunctions.hideLoader(progressDialog);
                                // A null networkResponse means no HTTP reply came back, so it is
                                // shown as no internet rather than parsed.
                                if (error.networkResponse == null) {
                                    GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                                    return;
                                }
                                responseBody = new String(error.networkResponse.data, "utf-8");
                                String resp = GeneralFunctions.isAuthenticated(responseBody);
                                // After an auth failure the status check is skipped, so no second
                                // message can follow.
                                if (resp.equalsIgnoreCase("failed")) {
                                    GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                    return;
                                }
                                // A status outside Config.EXCEPTTIONS falls through and no message
                                // is shown.
                                String mResult = GeneralFunctions.getResponseStatus(responseBody);
                                if (Config.EXCEPTTIONS.contains(mResult)) {
                                    GeneralFunctions.showException(view, (String.valueOf(mResult).toUpperCase()), getActivity());
                                    return;
                                }
                            } catch (final Exception ex) {

                            }
                        }
                    }
            ) {

                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // Session values are read when Volley builds the body, not when submitQuery
                    // runs, unlike the list screen, which captures them before queueing.
                    MySession session = new MySession(getActivity().getApplicationContext());
                    final String keyToDecrypt = GeneralFunctions.aes_decrypt(session.getUniqueId());
                    // paramN is the SHA-2 hash of the decrypted unique id and is sent with the raw
                    // unique id as userid, matching the list request.
                    final String checkSum = GeneralFunctions.getSha2Hash(keyToDecrypt);
                    params.put("userid", session.getUniqueId());
                    params.put("username", session.getUserName());
                    params.put("passwd", session.getPassword());
                    params.put("paramN", checkSum);
                    params.put("version", "5");
                    return params;
                }
            };

            int socketTimeout = 30000;//30 seconds
            // With zero retries, a reply slower than 30 seconds fails once into the error listener
            // and the POST is not sent a second time.
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            postRequest.setRetryPolicy(policy);
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(postRequest);
            // The loader is shown only after queueing; since Volley replies on the main thread,
            // hideLoader in a callback always runs after this call.
            GeneralFunctions.showLoader(view, progressDialog, getActivity());
        } catch (Exception ex) {

        }
    }
}
