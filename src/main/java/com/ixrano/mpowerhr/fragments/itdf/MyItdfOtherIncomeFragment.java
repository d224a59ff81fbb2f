/*
 * Shows one income amount from a Housing item passed in the fragment arguments, lets the user edit
 * it, and posts it to a remote service after a confirmation dialog. onCreateView copies the item's
 * description, amount, section id, field name and help text into the views and fields. The submit
 * path then reads those fields: onClick runs validateFields, asks for confirmation, and
 * saveItdfOtherIncome queues a Volley POST whose getParams uses the stored field name as the key
 * for the amount. The progress dialog is created for each save, shown after queueing, hidden in
 * both callbacks, and dismissed in onDestroyView if still showing.
 */
package com.ixrano.mpowerhr.fragments.itdf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.fragments.epsf.CategoryInfoFragment;
import com.ixrano.mpowerhr.objects.Housing;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.HashMap;
import java.util.Map;

public class MyItdfOtherIncomeFragment extends Fragment implements View.OnClickListener {
    public TextView txtHeader, txtBankInterest;
    public EditText etBankInterest;
    public ProgressDialog progressDialog = null;
    /**
     * Endpoint for the single POST built in saveItdfOtherIncome; the amount is sent under the
     * section and field keys below.
     */
    public static String SAVE_OTHER_INCOME_DETAILS_SERVICE_URL = "https://m.service.example/index.php/api/ItdfApp/save_section_details";
    /**
     * Empty until onCreateView reads the Housing item, then sent as "selected_section".
     */
    public String sectionId = "";
    /**
     * Set from the item's field name and used as the POST parameter name for the entered amount,
     * so the server key comes from the data rather than from this class.
     */
    public String keyBankInterest = "";
    /**
     * Help text passed to CategoryInfoFragment when the header image is tapped.
     */
    public String categoryNotes = "";
    public Housing housingItem;

    /**
     * Kept public and argument-free because the framework re-creates fragments with this
     * constructor and passes data only through getArguments.
     */
    public MyItdfOtherIncomeFragment() {
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the framework calls onPrepareOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myitdf_other_income, container, false);
        txtHeader = (TextView) view.findViewById(R.id.txtHeader);
        txtBankInterest = (TextView) view.findViewById(R.id.txtBankInterest);
        etBankInterest = (EditText) view.findViewById(R.id.etBankInterest);
        try {
            // With no arguments, the fields keep their empty defaults and the amount box stays
            // blank.
            Bundle bundle = this.getArguments();
            if (bundle != null) {
                housingItem = (Housing) bundle.getSerializable("housingItem");
                // The same description fills the activity title, the header and the field label.
                getActivity().setTitle(housingItem.getCol_description());
                txtHeader.setText(housingItem.getCol_description());
                sectionId = housingItem.getSection_id();
                txtBankInterest.setText(housingItem.getCol_description());
                etBankInterest.setText(housingItem.getAmount());
                keyBankInterest = housingItem.getField_name();
                categoryNotes = housingItem.getHelptext();
            }
            // These listeners are attached inside the same try as the argument reading, so they
            // are set only if every step above completes.
            view.findViewById(R.id.btnSubmit).setOnClickListener(this);
            view.findViewById(R.id.btnCancel).setOnClickListener(this);
            // Tapping the header image opens the help screen with this item's notes.
            view.findViewById(R.id.imgHeader).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Fragment fragment = new CategoryInfoFragment();
                    FragmentTransaction fragmentTran = getActivity().getSupportFragmentManager().beginTransaction();
                    Bundle args = new Bundle();
                    args.putString("categoryNotes", categoryNotes);
                    fragment.setArguments(args);
                    fragmentTran.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    // Added over android.R.id.content and put on the back stack, so Back removes
                    // the help overlay and returns here.
                    fragmentTran.add(android.R.id.content, fragment).addToBackStack(null).commit();
                }
            });
        } catch (Exception ex) {
            ;
        }
        // Makes the root fill its container whatever params the inflater left on it.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void onDestroyView() {
        // Dismissing here keeps a loader that is still showing from outliving the view it was
        // shown for.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // All three lookups are hidden on this screen, so only the remaining activity menu items
        // show.
        MenuItem mnuDashboard = menu.findItem(R.id.mnuDashboard);
        MenuItem mnuHelpEpsf = menu.findItem(R.id.mnuHelp);
        MenuItem mnuHelpItdf = menu.findItem(R.id.mnuHelp_itdf);

        mnuDashboard.setVisible(false);
        mnuHelpEpsf.setVisible(false);
        mnuHelpItdf.setVisible(false);

        super.onPrepareOptionsMenu(menu);
    }


    @Override
    public void onClick(final View v) {
        try {
            switch (v.getId()) {
                case R.id.btnSubmit:
                    // Invalid input stops here; validateFields has already marked the field and
                    // shown the alert.
                    if (validateFields()) {
                        GeneralFunctions.hideKeyboard(getActivity());
                        AlertDialog.Builder submitRequest;
                        // The themed constructor is used from Lollipop on, the plain one before.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            submitRequest = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        } else {
                            submitRequest = new AlertDialog.Builder(getActivity());
                        }
                        (submitRequest).setIcon(R.drawable.ic_checkbox_checked).setTitle(getString(R.string.confirmation))
                                .setMessage(getString(R.string.are_you_want_to_submit))
                                .setPositiveButton(getString(R.string.radio_yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The save runs only on Yes; No passes a null listener, so
                                        // it just closes the dialog.
                                        saveItdfOtherIncome(v);
                                    }
                                }).setNegativeButton(getString(R.string.radio_no), null).show();
                    }
                    break;
                case R.id.btnCancel:
                    GeneralFunctions.hideKeyboard(getActivity());
                    // Cancel discards the edit by going back without sending anything.
                    getActivity().onBackPressed(); //go to previous page when cancel clicked
                    break;
            }
        } catch (Exception ex) {
            ;
        }

    }

    private void saveItdfOtherIncome(final View view) {
        // A new dialog is made on each save and replaces the field, which the callbacks and
        // onDestroyView then use.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }
        try {
            StringRequest postRequest = new StringRequest(Request.Method.POST, SAVE_OTHER_INCOME_DETAILS_SERVICE_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                GeneralFunctions.hideLoader(progressDialog);
                                // The lowercased status picks one of three branches; any other
                                // value leaves only the loader hidden at the start of this method.
                                switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                                    case "success":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        String message = GeneralFunctions.getResponseStatus(response);
                                        // Messages listed in Config.EXCEPTTIONS are shown
                                        // uppercased as an exception and the screen stays; any
                                        // other message is toasted and the fragment goes back.
                                        if (Config.EXCEPTTIONS.contains(message)) {
                                            GeneralFunctions.showException(view, message.toUpperCase(), getActivity());
                                        } else {
                                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                            getActivity().onBackPressed();
                                        }
                                        break;
                                    // An unauthorized status always shows the invalid-user
                                    // message, whatever the body says.
                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                        break;
                                    // On failed, the server's status text is shown as an alert and
                                    // the user stays on the form.
                                    case "failed":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        String responseStatus = GeneralFunctions.getResponseStatus(response);
                                        GeneralFunctions.showAlert(getActivity(), responseStatus);
                                        break;
                                }
                            } catch (Exception ex) {
                                ;
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        // This reads the server body from the failed response. With no response
                        // the no-internet message is shown instead, after the loader is hidden.
                        GeneralFunctions.hideLoader(progressDialog);
                        if (error.networkResponse == null) {
                            GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                            return;
                        }
                        // The error body is decoded as UTF-8 before the same status helpers read
                        // it.
                        String responseBody = new String(error.networkResponse.data, "utf-8");
                        String authenticated = GeneralFunctions.isAuthenticated(responseBody);
                        // A "failed" status in the error body shows the invalid-user message. The
                        // status message check below then does not run.
                        if (authenticated.equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            return;
                        }
                        String message = GeneralFunctions.getResponseStatus(responseBody);
                        // Messages not in the list produce no output beyond the hidden loader.
                        if (Config.EXCEPTTIONS.contains(message)) {
                            GeneralFunctions.showException(view, message.toUpperCase(), getActivity());
                        }
                    } catch (Exception ex) {
                        ;
                    }
                }
            }) {

                @Override
                public Map<String, String> getParams() {
                    // Built when Volley sends the request, so the amount is read from the box at
                    // send time.
                    Map<String, String> params = new HashMap<String, String>();
                    MySession mySession = new MySession(getActivity().getApplicationContext());
                    // paramN is the SHA-2 hash of the decrypted unique id, while userid carries
                    // the stored value unchanged.
                    String passwd = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(mySession.getUniqueId()));
                    params.put("userid", mySession.getUniqueId());
                    params.put("username", mySession.getUserName());
                    params.put("passwd", mySession.getPassword());
                    params.put("paramN", passwd);
                    params.put("version", "5");
                    params.put("selected_section", sectionId);
                    // The trimmed amount goes under the item's field name, for example key
                    // keyBankInterest with value "1200" for input " 1200 ".
                    params.put(keyBankInterest, etBankInterest.getText().toString().trim());
                    return params;
                }

            };
            // A 30000 ms timeout with 0 retries means the save is sent once and a timeout goes to
            // the error listener.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(postRequest);
            // The loader is shown after queueing; Volley delivers callbacks on the main thread, so
            // hideLoader always runs after this show.
            GeneralFunctions.showLoader(view, progressDialog, getActivity());
        } catch (Exception ex) {
            ;
        }
    }


    /**
     * Whitespace-only input counts as empty. The field is reset to the normal border first, so a
     * red border from an earlier attempt clears once it is filled.
     */
    private boolean validateFields() {
        // Only the amount field is checked; it returns true unless that field is blank.
        boolean result = true;
        etBankInterest.setBackgroundResource(R.drawable.edittext_border);
        if (etBankInterest.getText().toString().trim().isEmpty()) {
            etBankInterest.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter bank interest");
            result = false;
        }
        return result;
    }
}
