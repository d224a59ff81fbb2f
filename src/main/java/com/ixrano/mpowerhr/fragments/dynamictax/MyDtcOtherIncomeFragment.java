/*
 * Collects two income amounts on a form, checks that both are filled in, asks for confirmation,
 * then uses Volley to POST a form-encoded request built from the stored session to the query
 * service. onCreateView wires the submit, cancel and header-image clicks, and onClick runs
 * validateFields. Only a Yes in the confirm dialog reaches submitQuery. submitQuery creates
 * progressDialog before queueing the request, and both response callbacks hide it through
 * getProgressDialog; onDestroyView dismisses it if it is still showing. On a success reply the
 * fragment pops the back stack and shows MyQueryFragment, with the shared addBundle as its
 * arguments.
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
 * Acts as its own click listener, so onClick must branch on the view id to tell the submit and
 * cancel buttons apart.
 */
public class MyDtcOtherIncomeFragment extends Fragment implements View.OnClickListener  {
    public TextView txtHeader,  txtInterestOnSavings, txtIncomeFromOtherSources;
    public EditText etInterestOnSavings, etIncomeFromOtherSources;
    public String itdfCategory;
    /**
     * Endpoint that every submission from this screen posts to; submitQuery reads it when it
     * builds the StringRequest.
     */
    public static String WEB_SERVICE_URL = "https://api.hrportal.example/index.php/api/queryApp/add_query";
    /**
     * Stays null until the first submitQuery call, and each submission replaces it; the null check
     * in onDestroyView covers the case where nothing was submitted.
     */
    public ProgressDialog progressDialog = null;
    /**
     * Passed as the "footerNotes" argument to CategoryInfoFragment when the header image is
     * tapped, with whatever value the field holds at that moment.
     */
    public String footerNotes = "";
    /**
     * A single instance is reused as MyQueryFragment's arguments after each successful save, so a
     * later save overwrites the same "category" key rather than starting a fresh bundle.
     */
    public final Bundle addBundle = new Bundle();
    public Housing housingItem;

    @Override
    public void onDestroyView() {
        // Dismissing here means a request still in flight when the view is torn down does not
        // leave the loader on screen; the callbacks would otherwise hide it only when the server
        // answers.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("Income from Other Sources");
        MySession session = new MySession(getActivity().getApplicationContext());
        View v = inflater.inflate(R.layout.fragment_mydtc_other_income, container, false);

        try {
            getArguments();
            v.findViewById(R.id.btnSubmit).setOnClickListener(this);
            v.findViewById(R.id.btnCancel).setOnClickListener(this);
            txtHeader = (TextView) v.findViewById(R.id.txtHeader);
            txtInterestOnSavings =  (TextView)v.findViewById(R.id.txtInterestOnSavings);
            txtIncomeFromOtherSources = (TextView)v.findViewById(R.id.txtIncomeFromOtherSources);

            etInterestOnSavings = (EditText)v.findViewById(R.id.etInterestOnSavings);
            etIncomeFromOtherSources = (EditText)v.findViewById(R.id.etIncomeFromOtherSources);
            txtHeader.setText("Income from Other Sources");

            session.getLoggedInUser();

            // The missing-network case only shows a message; the buttons are still wired below, so
            // a submit can still be attempted offline and would end in the error listener.
            boolean isNetworkAvailable = GeneralFunctions.isNetworkAvailable(getActivity());

            if (!isNetworkAvailable) {
                GeneralFunctions.showException(v, getString(R.string.no_internet), getActivity());
            }

            // The header image opens CategoryInfoFragment on top of the whole activity content
            // (android.R.id.content) and adds it to the back stack, so Back returns to this form
            // with its entries intact.
            v.findViewById(R.id.imgHeader).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Fragment detailFragment = new CategoryInfoFragment();
                            FragmentManager fm = getActivity().getSupportFragmentManager();
                            FragmentTransaction ft = fm.beginTransaction();
                            Bundle args = new Bundle();
                            args.putString("footerNotes", getFooterNotes(MyDtcOtherIncomeFragment.this));
                            detailFragment.setArguments(args);
                            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                            ft.add(android.R.id.content, detailFragment).addToBackStack(null).commit();
                        }
                    }
            );
        }
        catch (Exception ex) {

        }
        // Runs even when the try block above throws, so the inflated view is always returned
        // full-size, though its listeners may be only partly wired.
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return v;

    }

    /**
     * Static accessors that take the fragment explicitly; the anonymous Volley and click callbacks
     * reach the fragment's state through these, passing MyDtcOtherIncomeFragment.this.
     */
    public static String getFooterNotes(MyDtcOtherIncomeFragment fragment) {
        return fragment.footerNotes;
    }

    public static ProgressDialog getProgressDialog(MyDtcOtherIncomeFragment fragment) {
        return fragment.progressDialog;
    }

    public static Bundle getAddBundle(MyDtcOtherIncomeFragment fragment) {
        return fragment.addBundle;
    }

    private void submitQuery(View view) {
        try {
            // Devices at Lollipop or later get the app's dialog theme; older ones fall back to the
            // default ProgressDialog style.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
            else
                progressDialog = new ProgressDialog(getActivity());

            // The clicked view is kept so both callbacks can anchor showException to it after
            // submitQuery has returned.
            final View v = view;

            StringRequest request = new StringRequest(Request.Method.POST, WEB_SERVICE_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                GeneralFunctions.hideLoader(getProgressDialog(MyDtcOtherIncomeFragment.this));
                                // The status from GeneralFunctions.isAuthenticated is lower-cased,
                                // so the case labels match whatever casing the server uses.
                                switch(GeneralFunctions.isAuthenticated(response).toLowerCase()){
                                    case "success":
                                        JSONObject dataJsonObj = new JSONObject(response);
                                        String message= (String) dataJsonObj.get("message");
                                        // A "success" status alone is not enough; the JSON
                                        // "message" field must also equal "success", ignoring
                                        // case, before the screen navigates away.
                                        if(message.equalsIgnoreCase("success")) {
                                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                            // Pops this form off the back stack before replacing
                                            // the container, so Back from MyQueryFragment does not
                                            // return to the submitted form.
                                            fragmentManager.popBackStack();

                                            Fragment myQueryFragment = new MyQueryFragment();
                                            // "category" is set to an empty string before the
                                            // bundle is handed over, so MyQueryFragment receives
                                            // no category from this screen.
                                            getAddBundle(MyDtcOtherIncomeFragment.this).putString("category", "");
                                            myQueryFragment.setArguments(getAddBundle(MyDtcOtherIncomeFragment.this));
                                            fragmentTransaction.replace(R.id.container, myQueryFragment);
                                            fragmentTransaction.addToBackStack("myquery");
                                            fragmentTransaction.commit();
                                            GeneralFunctions.showSnackbar("Record saved successfully.", getView());
                                        }
                                        else {
                                            GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                                        }
                                        break;
                                    // "failed" shows a retry snackbar; unknown statuses end with the
                                    // loader hidden and no message.
                                    case "failed":
                                        GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                                        break;
                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(getProgressDialog(MyDtcOtherIncomeFragment.this));
                                        GeneralFunctions.showException(v, "INVALID_USER", getActivity());
                                        break;
                                    default:
                                        break;

                                }
                            } catch (Exception ex) {

                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                GeneralFunctions.hideLoader(getProgressDialog(MyDtcOtherIncomeFragment.this));
                                // Reads the error body as UTF-8; when the error has no network
                                // response a retry snackbar is shown instead.
                                if (error.networkResponse == null) {
                                    GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                                    return;
                                }
                                String data = new String(error.networkResponse.data, "utf-8");

                                // A "failed" authentication status in the error body is treated as
                                // an invalid user, and the method returns before any further
                                // status parsing.
                                if (GeneralFunctions.isAuthenticated(data).equalsIgnoreCase("failed")) {
                                    GeneralFunctions.showException(v, "INVALID_USER", getActivity());
                                    return;
                                }

                                data = GeneralFunctions.getResponseStatus(data);

                                // After the body is reduced to its status by getResponseStatus,
                                // only statuses listed in Config.EXCEPTTIONS produce a message;
                                // any other error status ends silently with the loader hidden.
                                if (Config.EXCEPTTIONS.contains(data))
                                    GeneralFunctions.showException(v, data.toUpperCase(), getActivity());
                            }
                            catch (Exception ex) {

                            }
                        }
                    })
            {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    MySession session = new MySession(getActivity().getApplicationContext());
                    // paramN is the GeneralFunctions SHA-2 hash of the AES-decrypted unique id,
                    // while userid carries the stored unique id unchanged.
                    String sha2Password=GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));
                    params.put("userid", session.getUniqueId());
                    params.put("username", session.getUserName());
                    params.put("passwd", session.getPassword());
                    params.put("paramN", sha2Password);
                    params.put("version", "5");
                    return params;
                }
            };
            // A 30000 ms timeout with 0 retries means exactly one attempt; a timeout goes straight
            // to onErrorResponse, where networkResponse is null and the retry snackbar appears.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            ));

            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(request);
            // The loader is shown after the request is queued, and it uses the dialog created at
            // the top of this method.
            GeneralFunctions.showLoader(view, getProgressDialog(this), getActivity());
        }
        catch (Exception ex) {
            
        }
    }

    private boolean validateFields() {
        boolean result = false;
        // Both borders are reset to grey first, so a red border left by an earlier failed attempt
        // clears once that field is filled.
        etInterestOnSavings.setBackgroundResource(R.drawable.grey_border);
        etIncomeFromOtherSources.setBackgroundResource(R.drawable.grey_border);

        // Input is trimmed before the check, so a value of only spaces counts as empty. The fields
        // are checked in order and only the first empty one is flagged: with both blank, only
        // interest on savings turns red and gets the alert.
        if (etInterestOnSavings.getText().toString().trim().isEmpty()) {
            etInterestOnSavings.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), getString(R.string.please_enter) + " interest on savings");
            etInterestOnSavings.requestFocus();
        }
        else if (etIncomeFromOtherSources.getText().toString().trim().isEmpty()) {
            etIncomeFromOtherSources.setBackgroundResource(R.drawable.red_border);
            etInterestOnSavings.setBackgroundResource(R.drawable.grey_border);
            GeneralFunctions.showAlert(getActivity(), getString(R.string.please_enter) + " income from other sources");
            etIncomeFromOtherSources.requestFocus();
            etInterestOnSavings.setBackgroundResource(R.drawable.grey_border);
        }
        else {
            result =  true;
        }

    return result;
}

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.btnSubmit:
                    // The confirm dialog is built only when both fields pass, and the request is
                    // sent only from its positive button, so a No leaves the form untouched.
                    if (validateFields()) {
                        GeneralFunctions.hideKeyboard(getActivity());
                        AlertDialog alrtDialog;

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            alrtDialog = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme).create();
                        else
                            alrtDialog = new AlertDialog.Builder(getActivity()).create();

                        alrtDialog.setIcon(R.drawable.ic_checkbox_checked);
                        alrtDialog.setTitle(getString(R.string.confirmation));
                        alrtDialog.setMessage(getString(R.string.are_you_want_to_submit));
                        alrtDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.radio_yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The original button view is forwarded so submitQuery can anchor
                                // the loader and any later exception message to it.
                                submitQuery(view);
                            }
                        });
                        alrtDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.radio_no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // close dialog
                            }
                        });
                        alrtDialog.show();
                    }
                    break;
                case R.id.btnCancel:
                    GeneralFunctions.hideKeyboard(getActivity());
                    // Cancel leaves through the activity's normal Back handling, so the previous
                    // back-stack entry is restored without sending anything.
                    getActivity().onBackPressed();
                    break;
            }
        }
        catch (Exception ex) {

        }
    }

}
