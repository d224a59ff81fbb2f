/*
 * Shows a form for raising a query: a query type dropdown, an optional sub-type dropdown, a
 * subject and a message. onCreateView reads the "category" argument and wires the views, then
 * populateQueryType fills the main spinner from the server. onItemSelected keeps selectedQueryType
 * current and, when the chosen type's code reports children, calls populateSubQueryType and
 * reveals the sub-type row. On submit, validateFields runs, a confirmation dialog appears, and
 * submitQuery posts the form; on success, and also on cancel, the screen is replaced by
 * MyQueryFragment for the same category. Every request carries credentials read from MySession and
 * a paramN hash derived from the session unique id.
 */
package com.ixrano.mpowerhr.fragments.general;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.objects.DropdownList;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.objects.QueryType;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered as the click listener for both buttons and the item listener for both spinners, so
 * each callback branches on the view id.
 */
public class MyQueryAddFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Endpoint used by submitQuery; the two type lists are fetched from a separate endpoint
     * written inline in the populate methods.
     */
    public static String WEB_SERVICE_URL = "https://hr-portal.example/index.php/api/queryApp/add_query";
    public Spinner spinner = null, spinnerSubQuery = null;
    /**
     * selectedQueryType is "0" while nothing is chosen, and validateFields blocks submission on
     * that value. Otherwise it holds a parent type id, or a sub-type id once the sub spinner
     * fires. queryCategory comes from the fragment arguments and is sent as "category" with both
     * list requests.
     */
    public String selectedQueryType = "0", queryCategory;
    public ProgressDialog progressDialog = null;
    /**
     * Overwritten by each list response, including the sub-type response, so it only reflects the
     * most recent fetch.
     */
    public ArrayList<QueryType> queryTypes = new ArrayList<>();
    public EditText txtRemarks, txtSubject;
    public LinearLayout ltsubQueryType;
    public View subQueryTypeLine;
    /**
     * Option list backing the main spinner; entry 0 is always the "Please select" placeholder with
     * code "0".
     */
    public List<DropdownList> queryTypeOptions = new ArrayList<DropdownList>();
    /**
     * Scratch values reassigned for each option built in the response loops; they carry no state
     * between requests.
     */
    public DropdownList queryTypeOption = new DropdownList(), subQueryTypeOption = new DropdownList();
    public List<DropdownList> subQueryTypeOptions = new ArrayList<DropdownList>();
    /**
     * One Bundle reused as the arguments of every MyQueryFragment this screen opens; each use
     * overwrites its "category" key.
     */
    public final Bundle addBundle = new Bundle();

    /**
     * Inflates the form and connects listeners, then starts the query-type fetch only when a
     * network is reported and the session has a logged-in user. If anything in the try block
     * throws, the catch drops it, and the layout is still returned with whatever wiring had
     * already been done.
     */
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        getActivity().setTitle( R.string.strQueryAdd );
        MySession session = new MySession( getActivity().getApplicationContext());

        View rootView = inflater.inflate( R.layout.fragment_query_add, container, false );

        try {
            Bundle bundle = getArguments();
            // The caller must supply a "category" argument; it is reused for both list requests
            // and for the return navigation.
            queryCategory = bundle.getString("category");

            rootView.findViewById(R.id.btnSubmit).setOnClickListener(this);
            rootView.findViewById(R.id.btnCancel).setOnClickListener(this);

            txtRemarks = (EditText) rootView.findViewById(R.id.txtRemarks);
            txtSubject = (EditText) rootView.findViewById(R.id.txtSubject);
            spinner = (Spinner) rootView.findViewById(R.id.ddlQueryType);
            subQueryTypeLine = rootView.findViewById(R.id.subQueryTypeLine);
            ltsubQueryType = (LinearLayout) rootView.findViewById(R.id.ltsubQueryType);
            // Both spinners share this fragment as listener; onItemSelected tells them apart by
            // parent.getId().
            spinner.setOnItemSelectedListener(this);

            spinnerSubQuery = (Spinner) rootView.findViewById(R.id.ddlSubQueryType);
            spinnerSubQuery.setOnItemSelectedListener(this);

            String userName = session.getLoggedInUser();

            // Without a network, only the NO_INTERNET message is shown and the spinner keeps no
            // adapter, so the query type stays "0".
            if( !GeneralFunctions.isNetworkAvailable(getActivity()) ) {
                GeneralFunctions.showException( rootView, "NO_INTERNET", getActivity() );
            } else {
                if( userName != null ) {
                    populateQueryType( rootView );
                }
            }
        } catch (Exception e) {
        }

        // Forces the root to fill its parent regardless of the layout params the inflater
        // attached.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }

    /**
     * Stores the chosen code in selectedQueryType, so whichever spinner fired last decides what
     * submitQuery sends.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try{
            switch (parent.getId()) {
                case R.id.ddlQueryType:
                    // The spinner items are the DropdownList objects built in populateQueryType,
                    // so the cast matches the adapter's contents.
                    DropdownList dropdownList = (DropdownList) spinner.getSelectedItem();
                    selectedQueryType = dropdownList.code;
                    // Code format is "<id>#<child count>"
                    String categories[] = selectedQueryType.split("#");
                    // The placeholder code "0" splits into one part, so this block is skipped:
                    // selectedQueryType stays "0" and the sub-type row keeps its current
                    // visibility. For "12#3", the parts are "12" and "3".
                    if( categories.length == 2 ) {
                        selectedQueryType = categories[0];
                        // parseInt throws on a non-numeric count, and the outer catch then leaves
                        // selectedQueryType already cut down to the id.
                        Integer childCount = Integer.valueOf(Integer.parseInt(categories[1]));
                        // For "12#3", the count of 3 triggers a fetch of sub-types for parent
                        // "12". For "12#0", the sub-type row is hidden and "12" itself is what
                        // gets submitted.
                        if (childCount > 0) {
                            populateSubQueryType(getView(), selectedQueryType);

                            // The row is shown at once, before the sub-type request returns; until
                            // its adapter is set, the sub spinner holds no items.
                            ltsubQueryType.setVisibility(View.VISIBLE);
                            subQueryTypeLine.setVisibility(View.VISIBLE);
                        } else {
                            ltsubQueryType.setVisibility(View.GONE);
                            subQueryTypeLine.setVisibility(View.GONE);
                        }
                    }
                    break;
                // Sub-type codes are plain ids without "#", so the code is stored as is. Choosing
                // the sub placeholder sets "0" again, and validation then fails.
                case R.id.ddlSubQueryType:
                    DropdownList subDropdownList = (DropdownList) spinnerSubQuery.getSelectedItem();
                    selectedQueryType = subDropdownList.code;
                    break;
            }
        } catch (Exception e){}
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) { }

    /**
     * Submit is gated by validateFields and a Yes/No dialog; Cancel rebuilds the query list for
     * the same category. Exceptions from either path are dropped.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.btnSubmit:
                    // validateFields has already shown its own alert and highlighted the field, so
                    // this simply returns.
                    if( !validateFields() ) {
                        return;
                    } else {
                        android.app.AlertDialog.Builder builder;
                        // The custom dialog theme is applied only on API 21 and above; older
                        // versions use the default builder.
                        if (Build.VERSION.SDK_INT >= 21) {
                            builder = new android.app.AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        } else {
                            builder = new android.app.AlertDialog.Builder(getActivity());
                        }

                        builder.setIcon(R.drawable.ic_checkbox_checked)
                                .setTitle("Confirmation")
                                .setMessage("Are you sure you want to submit?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Runs only when the user confirms. The form is read at
                                        // that moment, so edits made while the dialog was open are
                                        // included.
                                        submitQuery( v );
                                    }

                                })
                                .setNegativeButton("No", null)
                                .show();
                    }
                    break;
                // Leaves the form without sending anything and opens a fresh MyQueryFragment with
                // the same category under the "myquery" back-stack name.
                case R.id.btnCancel:
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // Removes the top back-stack entry before the replace below, so this form's
                    // entry is not kept under the new list.
                    fragmentManager.popBackStack();

                    Fragment fragment = new MyQueryFragment();
                    // Passes the category back so the list opens on the same category this form
                    // was opened for.
                    addBundle.putString("category", queryCategory);
                    fragment.setArguments(addBundle);
                    fragmentTransaction.replace( R.id.container, fragment);
                    fragmentTransaction.addToBackStack( "myquery" );
                    fragmentTransaction.commit();
                    break;
            }
        } catch(Exception e) {}
    }

    /*
     * Populates query types dropdown from web service
     */
    private void populateQueryType( final View view ) {
        // Each call starts a new option list, so a repeated fetch does not duplicate entries. Only
        // a "success" authentication result fills the spinner: "failed" and "unauthorized" show
        // INVALID_USER, and any other result leaves the spinner without an adapter.
        try {
            MySession session = new MySession( getActivity().getApplicationContext());
            final String loggedInUser = session.getUserName();
            final String uniqueID = session.getUniqueId();
            final String password = session.getPassword();
            final String passwordExpiryDate = session.getPasswordExpiryDate();

            // paramN is the SHA-2 hash of the value GeneralFunctions.aes_decrypt returns for the
            // session unique id; it is computed once here and captured by getParams.
            String strQueryType = GeneralFunctions.aes_decrypt(session.getUniqueId());
            final String paramN = GeneralFunctions.getSha2Hash(strQueryType);

            queryTypeOptions = new ArrayList<DropdownList>();
            // Position 0 holds code "0", the value validateFields treats as no selection.
            queryTypeOption = new DropdownList(0, "Please select", "0");
            queryTypeOptions.add(queryTypeOption);

            Context context = getActivity();

            String url = "https://hr-portal.example/index.php/api/queryApp/query_types";

            // POSTs form parameters; both listeners run on the main thread, which lets them touch
            // the spinner and show dialogs directly.
            StringRequest stringRequest = new StringRequest(
                    Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse( String response ) {
                            try {
                                // isAuthenticated reduces the raw body to a status word, and
                                // lowercasing it makes the switch match regardless of the case the
                                // server sends.
                                String message = GeneralFunctions.isAuthenticated(response).toLowerCase();

                                switch( message ) {
                                    case "success":
                                        JSONObject jsonResponse = new JSONObject( response );
                                        // Expects a "result" array; a missing key throws, and the
                                        // catch then leaves the spinner as it was.
                                        JSONArray data = jsonResponse.getJSONArray("result");
                                        queryTypes = QueryType.fromJson(data);
                                        // Numbering starts after the placeholder, so the server's
                                        // first type gets index 1.
                                        Integer index = 0;

                                        for (int i = 0; i < queryTypes.size(); i++) {
                                            index++;
                                            QueryType queryType = queryTypes.get(i);
                                            // Packs the child count into the code, e.g. id "12"
                                            // with 3 children becomes "12#3", which onItemSelected
                                            // later splits.
                                            String id = queryType.getId()+"#"+queryType.getChildren();
                                            String name = queryType.getName();
                                            queryTypeOption = new DropdownList(index, name, id);
                                            queryTypeOptions.add(queryTypeOption);
                                        }

                                        // Setting a new adapter replaces any earlier list and
                                        // returns the spinner to position 0.
                                        ArrayAdapter<DropdownList> queryTypeAdapter = new ArrayAdapter<DropdownList>(getActivity().getBaseContext(), R.layout.dropdown_item, queryTypeOptions);
                                        queryTypeAdapter.setDropDownViewResource(R.layout.dropdown_item);
                                        getSpinner().setAdapter(queryTypeAdapter);
                                        break;
                                    // Both statuses map to the same invalid-user message; unknown
                                    // statuses match no case and show nothing.
                                    case "failed":
                                    case "unauthorized":
                                        GeneralFunctions.showException( view, "INVALID_USER", getActivity() );
                                        break;
                                }
                            } catch ( Exception e) {
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse( VolleyError error ) {
                            try {
                                // Volley leaves networkResponse null when no response arrived, for
                                // example on a timeout or no connection. The no-internet message
                                // is then shown and nothing else runs.
                                if (error.networkResponse == null) {
                                    GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                                    return;
                                }
                                // Error bodies are decoded as UTF-8 so the same status helpers
                                // used on success can read them.
                                String strError = new String(error.networkResponse.data, "utf-8");

                                // A "failed" result is checked without case and ends handling with
                                // the invalid-user message before any status lookup.
                                String message = GeneralFunctions.isAuthenticated(strError);
                                if( message.equalsIgnoreCase("failed")) {
                                    GeneralFunctions.showException( view, "INVALID_USER", getActivity() );
                                    return;
                                }

                                // Only statuses listed in Config.EXCEPTTIONS produce a message,
                                // shown in upper case; any other error status is silently ignored.
                                String status = GeneralFunctions.getResponseStatus(strError);
                                if (Config.EXCEPTTIONS.contains(status)) {
                                    GeneralFunctions.showException( view, status.toUpperCase(), getActivity() );
                                }

                            } catch( Exception e ) {
                            }
                        }
                    }) {

                /*
                 * Request parameters
                 * */
                @Override
                public Map<String, String> getParams() {
                    // Volley calls getParams when the request is sent, so the values captured at
                    // call time are what go out.
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put( "userid", uniqueID );
                    params.put( "username", loggedInUser );
                    params.put( "passwd", password );
                    params.put( "expirydate", passwordExpiryDate );
                    // Read through the getter at send time, so it reflects the category the
                    // fragment currently holds.
                    params.put( "category", getQueryCategory());
                    params.put( "paramN", paramN );
                    params.put( "version", "5" );

                    return params;
                }
            };

            // A 30,000 ms timeout with 0 retries: a slow server ends in the error listener after
            // one attempt, with networkResponse null, instead of repeating the POST.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Queued on the shared Volley queue; the call returns at once and the listeners fire
            // later.
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);

        } catch( Exception e ) {}
    }

    /*
     * Populates sub query types dropdown from web service
     */
    private void populateSubQueryType( final View view, final String parent ) {
        // Mirrors populateQueryType against the same endpoint, but sends a "parent" id so the
        // server answers with the children of that type. The results go into the sub spinner with
        // plain ids as codes.
        try {
            MySession session = new MySession( getActivity().getApplicationContext() );
            final String loggedInUser = session.getUserName();
            final String uniqueID = session.getUniqueId();
            final String password = session.getPassword();
            final String passwordExpiryDate = session.getPasswordExpiryDate();

            String strQueryType = GeneralFunctions.aes_decrypt(session.getUniqueId());
            final String paramN = GeneralFunctions.getSha2Hash(strQueryType);

            // The list is reset on every parent change, so sub-types from a previously chosen
            // parent do not linger.
            subQueryTypeOptions = new ArrayList<DropdownList>();
            subQueryTypeOption = new DropdownList(0, "Please select", "0");
            subQueryTypeOptions.add(subQueryTypeOption);

            Context context = getActivity();

            // Same endpoint as the main list; only the extra "parent" parameter tells the two
            // requests apart.
            String url = "https://hr-portal.example/index.php/api/queryApp/query_types";

            StringRequest stringRequest = new StringRequest(
                    Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse( String response ) {

                            try {
                                String message = GeneralFunctions.isAuthenticated(response).toLowerCase();

                                switch( message ) {
                                    case "success":
                                        JSONObject jsonResponse = new JSONObject( response );
                                        JSONArray data = jsonResponse.getJSONArray("result");
                                        // Replaces the shared queryTypes list with the sub-types.
                                        queryTypes = QueryType.fromJson(data);
                                        Integer index = 0;

                                        for (int i = 0; i < queryTypes.size(); i++) {
                                            index++;
                                            QueryType queryType = queryTypes.get(i);
                                            // No child count is appended here, so a sub-type code
                                            // needs no splitting and can be sent as query_type_id
                                            // directly.
                                            String id = queryType.getId();
                                            String name = queryType.getName();
                                            subQueryTypeOption = new DropdownList(index, name, id);
                                            subQueryTypeOptions.add(subQueryTypeOption);
                                        }

                                        ArrayAdapter<DropdownList> queryTypeAdapter = new ArrayAdapter<DropdownList>(getActivity().getBaseContext(), R.layout.dropdown_item, subQueryTypeOptions);
                                        queryTypeAdapter.setDropDownViewResource(R.layout.dropdown_item);
                                        // Attaching the adapter selects the placeholder at
                                        // position 0.
                                        getSpinnerSubQuery().setAdapter(queryTypeAdapter);
                                        break;
                                    case "failed":
                                    case "unauthorized":
                                        GeneralFunctions.showException( view, "INVALID_USER", getActivity() );
                                        break;
                                }
                            } catch ( Exception e) {
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse( VolleyError error ) {
                            try {
                                if (error.networkResponse == null) {
                                    GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                                    return;
                                }
                                String strError = new String(error.networkResponse.data, "utf-8");

                                String message = GeneralFunctions.isAuthenticated(strError);
                                if( message.equalsIgnoreCase("failed")) {
                                    GeneralFunctions.showException( view, "INVALID_USER", getActivity() );
                                    return;
                                }

                                String status = GeneralFunctions.getResponseStatus(strError);
                                if (Config.EXCEPTTIONS.contains(status)) {
                                    GeneralFunctions.showException( view, status.toUpperCase(), getActivity() );
                                }
                            } catch( Exception e ) {
                            }
                        }
                    }) {

                /*
                 * Request parameters
                 * */
                @Override
                public Map<String, String> getParams() {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put( "userid", uniqueID );
                    params.put( "username", loggedInUser );
                    params.put( "passwd", password );
                    params.put( "expirydate", passwordExpiryDate );
                    params.put( "category", getQueryCategory());
                    // The parent id is already stripped of its "#count" suffix by onItemSelected,
                    // e.g. "12", not "12#3".
                    params.put( "parent", parent );
                    params.put( "paramN", paramN );
                    params.put( "version", "5" );

                    return params;
                }
            };

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);

        } catch( Exception e ) {}
    }

    /**
     * eType "error" selects the platform delete icon; any other value selects the checked icon.
     * The OK button only closes the dialog.
     */
    private void showStatusMessage( String cMessage, String eType )
    {
        Integer ePic = eType.equals( "error") ? android.R.drawable.ic_delete : R.drawable.ic_checkbox_checked;
        android.app.AlertDialog.Builder builder;

        if (Build.VERSION.SDK_INT >= 21) {
            builder = new android.app.AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        } else {
            builder = new android.app.AlertDialog.Builder(getActivity());
        }

        builder
                .setIcon(ePic)
                .setTitle("Status")
                .setMessage( cMessage )
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    // An empty handler: tapping OK just dismisses the dialog.
                    public void onClick(DialogInterface dialog, int which) { }
                })
                .show();
    }


    /*
     * Submits the query details to the server
     */
    private void submitQuery( final View view ) {
        // Sends the type, subject and message with the session credentials. Only an authenticated
        // response whose JSON "message" equals "success", ignoring case, counts as saved; every
        // other outcome leaves the form in place.
        try {
            // Read from the fragment's current view rather than the txtRemarks and txtSubject
            // fields; both lookups resolve to the same views in the inflated layout.
            final String Remarks = ((EditText) getView().findViewById(R.id.txtRemarks)).getText().toString();
            final String Subject = ((EditText) getView().findViewById(R.id.txtSubject)).getText().toString();

            Context context = getActivity();

            StringRequest stringRequest = new StringRequest(
                    Request.Method.POST, WEB_SERVICE_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                GeneralFunctions.hideLoader(getProgressDialog());
                                // The loader is hidden before the body is inspected, so it is
                                // dismissed on every status path of this listener.
                                String message = GeneralFunctions.isAuthenticated(response).toLowerCase();

                                switch (message) {
                                    case "success":

                                        JSONObject jsonResponse = new JSONObject(response);
                                        // A second check beyond isAuthenticated: an authenticated
                                        // response can still report a save failure in its
                                        // "message" field.
                                        String status = (String) jsonResponse.get("message");

                                        // On success, the form is replaced by the query list for
                                        // the same category and a confirmation snackbar is shown.
                                        if (status.equalsIgnoreCase("success")) {
                                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                            // Drops the form's back-stack entry so that going back
                                            // from the list does not return to a submitted form.
                                            fragmentManager.popBackStack();

                                            Fragment fragment = new MyQueryFragment();

                                            // Uses the getters because this code runs inside an
                                            // anonymous listener.
                                            getAddBundle().putString("category", getQueryCategory());
                                            fragment.setArguments(getAddBundle());
                                            fragmentTransaction.replace(R.id.container, fragment);
                                            fragmentTransaction.addToBackStack( "myquery" );
                                            fragmentTransaction.commit();

                                            GeneralFunctions.showSnackbar("Record saved successfully.", getView() );
                                        } else {
                                            // The form is left filled in, so the user can retry
                                            // without retyping.
                                            GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView() );
                                        }
                                        break;
                                    case "failed":
                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(getProgressDialog());
                                        GeneralFunctions.showException( view, "INVALID_USER", getActivity() );
                                        break;
                                }
                            } catch ( Exception e) {
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                // Hidden before the networkResponse check, so a timeout also
                                // clears the loader.
                                GeneralFunctions.hideLoader(getProgressDialog());
                                // With zero retries, a timeout arrives here once, and the user
                                // sees the no-internet message.
                                if (error.networkResponse == null) {
                                    GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                                    return;
                                }
                                String strError = new String(error.networkResponse.data, "utf-8");
                                String message = GeneralFunctions.isAuthenticated(strError);

                                if( message.equalsIgnoreCase("failed")) {
                                    GeneralFunctions.showException( view, "INVALID_USER", getActivity() );
                                    return;
                                }

                                String status = GeneralFunctions.getResponseStatus(strError);
                                if (Config.EXCEPTTIONS.contains(status)) {
                                    GeneralFunctions.showException( view, status.toUpperCase(), getActivity() );
                                }
                            } catch( Exception e ){
                            }
                        }
                    }) {

                @Override
                public Map<String, String> getParams() {
                    // Unlike the list requests, the credentials and paramN are read from MySession
                    // here, at send time, rather than captured when the request is built.
                    Map<String, String> params = new HashMap<String, String>();

                    MySession session = new MySession( getActivity().getApplicationContext() );
                    String userName = session.getUniqueId();
                    String loggedInUser = session.getUserName();
                    String pwd = session.getPassword();
                    String passwordExpiryDate =  session.getPasswordExpiryDate();

                    // Same paramN derivation as in the list requests: the SHA-2 hash of the
                    // aes_decrypt result for the session unique id.
                    String strQueryType = GeneralFunctions.aes_decrypt(session.getUniqueId());
                    String paramN = GeneralFunctions.getSha2Hash(strQueryType);

                    params.put( "userid", userName );
                    params.put( "username", loggedInUser );
                    params.put( "passwd", pwd );
                    params.put( "expirydate", passwordExpiryDate );
                    // Read at send time through the getter, so it is whatever the most recent
                    // spinner selection stored: a parent id when the type has no children, or a
                    // sub-type id otherwise.
                    params.put("query_type_id", getSelectedQueryType());
                    params.put("subject", Subject);
                    params.put("message", Remarks);
                    params.put( "paramN", paramN );
                    params.put( "version", "5" );

                    return params;
                }
            };

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);

        } catch( Exception e ){}
    }

    /*
     * Shows the validation messages if fields were missed
     */
    private boolean validateFields() {
        // Checks the type, then the subject, then the message. Only the first failure is reported,
        // with an alert and, for the text fields, a red border.
        boolean isOK = false;

        // Both borders are reset to grey on every call, so a highlight from an earlier failed
        // attempt is cleared once that field is filled in.
        this.txtSubject.setBackgroundResource( R.drawable.grey_border );
        this.txtRemarks.setBackgroundResource( R.drawable.grey_border );

        // "0" covers both the main placeholder and the sub-type placeholder, so a type with
        // children needs a real sub-type chosen before submitting.
        if( this.selectedQueryType.equals("0") ) {
            GeneralFunctions.showAlert(getActivity(), "Please a query type");
        } else if (this.txtSubject.getText().length() == 0) {
            this.txtSubject.setBackgroundResource( R.drawable.red_border );
            GeneralFunctions.showAlert(getActivity(), "Please enter the subject");
        } else if (this.txtRemarks.getText().length() == 0) {
            // An empty message with a filled subject marks only the message field red.
            this.txtSubject.setBackgroundResource( R.drawable.grey_border );
            this.txtRemarks.setBackgroundResource( R.drawable.red_border );
            GeneralFunctions.showAlert(getActivity(), "Please enter the query");
        } else {
            // Reached only when a type id is set and both text fields are non-empty.
            isOK = true;
        }

        return isOK;
    }


    /**
     * These getters give the anonymous Volley listeners and getParams bodies access to the
     * fragment's current state at the time they run.
     */
    private String getSelectedQueryType() {
        return this.selectedQueryType;
    }

    private Spinner getSpinner() { return this.spinner; }

    private Spinner getSpinnerSubQuery() { return this.spinnerSubQuery; }

    private String getQueryCategory() {
        return this.queryCategory;
    }

    private Bundle getAddBundle() {
        return this.addBundle;
    }

    private ProgressDialog getProgressDialog() {
        return this.progressDialog;
    }
}
