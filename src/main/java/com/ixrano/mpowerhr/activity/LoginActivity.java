/*
 * Shows the login form and signs the user in against a remote API. onCreate binds the views and
 * builds the progress dialog, and it opens MainActivity at once when the session already holds a
 * logged-in user. btnLoginClick validates the three fields and the network state, shows the loader
 * and calls authenticateUser. authenticateUser posts the encrypted credentials through a Volley
 * queue. The response callbacks use the activity's progressDialog, progressBar and cLayout to
 * report the outcome, and on success they fill MySession with the user and the menu before
 * replacing this screen with MainActivity.
 */
package com.ixrano.mpowerhr.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.objects.AppMenu;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.objects.User;
import com.ixrano.mpowerhr.utils.GeneralFunctions;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    public EditText txtUsername;
    public EditText txtPassword;
    public EditText txtUniqueId;

    public TextView txtPowered;

    /**
     * Starts null and is set from the layout in onCreate. The callbacks hide it on the rejection
     * paths.
     */
    public ProgressBar progressBar = null;
    public ScrollView mainContainer;

    public String loggedInUser = null;
    /**
     * Only a false value lets onCreate forward an already logged-in user to MainActivity.
     */
    public Boolean exit = false;


    public CoordinatorLayout cLayout;


    /**
     * Replaced with the parsed menu_details entries on each successful login.
     */
    public ArrayList<AppMenu> menuList = new ArrayList<AppMenu>();

    /**
     * Created in onCreate, so the loader calls in btnLoginClick and in the response callbacks
     * depend on onCreate having run.
     */
    public ProgressDialog progressDialog = null;

    /**
     * The first login attempt creates the queue, and later attempts reuse it, so repeated taps
     * share one queue.
     */
    private RequestQueue requestQueue;


    /**
     * Builds and queues the login request. It assumes the fields passed validateFields and that
     * the loader is already showing.
     */
    private void authenticateUser(View view) {
        MySession mySession = new MySession(getApplicationContext());
        final Context applicationContext = getApplicationContext();
        // Each credential is trimmed before encryption, so leading or trailing spaces typed by the
        // user are not sent.
        final String username = GeneralFunctions.aes_encrypt(txtUsername.getText().toString().trim());
        final String password = GeneralFunctions.aes_encrypt(txtPassword.getText().toString().trim());
        final String uniqueId = GeneralFunctions.aes_encrypt(txtUniqueId.getText().toString().trim());
        // paramN is a SHA-2 hash of the plain trimmed unique id and is sent alongside its
        // encrypted form.
        final String paramN = GeneralFunctions.getSha2Hash(txtUniqueId.getText().toString().trim());

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        RequestQueue queue = requestQueue;

        String url1 = "https://m.portal.example/index.php/api/smartApp/user_login";
        // Volley delivers both listeners on the main thread, which the view and dialog updates
        // inside them rely on.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url1, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The first status decides the branch, compared in lowercase. Only "failed",
                    // "success" and "unauthorized" are handled; any other value only hides the loader.
                    switch ((GeneralFunctions.isAuthenticated(response).toLowerCase())) {
                        case "failed":
                            GeneralFunctions.hideLoader(progressDialog);
                            String message = GeneralFunctions.getResponseStatus(response);
                            GeneralFunctions.showAlert(LoginActivity.this, message);
                            break;
                        case "success":
                            // A success result can still carry INVALIDUSER as its status message.
                            // That case is treated as a rejected login and leaves the session
                            // untouched.
                            if (GeneralFunctions.getResponseStatus(response).equalsIgnoreCase("INVALIDUSER")) {
                                GeneralFunctions.hideLoader(progressDialog);
                                GeneralFunctions.showSnackbar(getResources().getString(R.string.invalidLogin), cLayout);
                                Log.e("INVALIDUSER","INVALIDUSER");
                            }else{
                                GeneralFunctions.hideLoader(progressDialog);
                                // User.fromJson parses the same response body that menu_details is
                                // read from below.
                                User user = User.fromJson(response, applicationContext);

                                // A missing "menu_details" array throws here. It lands in the
                                // catch below before any session field is written.
                                JSONObject o = new JSONObject(response);
                                JSONArray returnedMenu = o.getJSONArray("menu_details");
                                menuList = AppMenu.fromJson(returnedMenu);

                                // The session receives the encrypted username, unique id and
                                // password computed above, not the text the user typed.
                                mySession.setUserName(username);
                                mySession.setUniqueId(uniqueId);
                                mySession.setPassword(password);
                                mySession.setLoggedInUser(user.getEmployeeName());
                                mySession.setDesignation(user.getDesignation());
                                mySession.setCompany(user.getCompany());
                                mySession.setEmployeeId(user.getEmployeeId());
                                mySession.setProfileImage(user.getProfileImage());
                                mySession.setPasswordExpiryDate(user.getPasswordExpiryDate());

                                /* Client logo and whether location access is allowed */
                                mySession.setClient_logo(user.getClient_logo());
                                mySession.setAllow_location_access(user.getAllow_location_access());

                                //Convert to JSON for storing in session
                                List<AppMenu> menuModelList = new ArrayList<AppMenu>();
                                // Each menu entry is rebuilt from its name and code alone before
                                // Gson turns the list into the JSON string stored in the session.
                                for (int i = 0; i < menuList.size(); i++) {
                                    menuModelList.add(new AppMenu(menuList.get(i).getMenuName(),
                                            menuList.get(i).getMenuCode()));
                                }

                                // With an empty menu, setMenu is not called, so whatever menu the
                                // session held before stays as it was.
                                if (menuModelList.size() > 0) {
                                    Gson gson = new Gson();
                                    String json = gson.toJson(menuModelList);
                                    mySession.setMenu(json);
                                }
                                GeneralFunctions.hideKeyboard(LoginActivity.this);
                                // finish removes the login screen, so pressing Back from
                                // MainActivity does not return here.
                                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            }
                            break;
                        case "unauthorized":
                            GeneralFunctions.hideLoader(progressDialog);
                            String statusMsg = GeneralFunctions.getResponseStatus(response);
                            // A missing status text gives no specific reason, so the generic
                            // invalid-login message is shown.
                            if (statusMsg.equals("")) {
                                progressBar.setVisibility(View.INVISIBLE);
                                GeneralFunctions.showSnackbar(getResources().getString(R.string.invalidLogin), cLayout);
                            } else {
                                GeneralFunctions.hideLoader(progressDialog);
                                // Status codes are matched in upper case, so a lowercase blocked
                                // still reaches BLOCKED. An unknown code falls to default and
                                // shows the invalid-login message.
                                switch (statusMsg.toUpperCase()) {
                                    case "FORCEUPDATE":
                                        progressBar.setVisibility(View.INVISIBLE);
                                        GeneralFunctions.showSnackbar(getResources().getString(R.string.forcedUpdate), cLayout);
                                        break;
                                    case "BLOCKED":
                                        progressBar.setVisibility(View.INVISIBLE);
                                        GeneralFunctions.showSnackbar(getResources().getString(R.string.blockedLogin), cLayout);
                                        break;
                                    case "PASSWDEXPIRED":
                                        progressBar.setVisibility(View.INVISIBLE);
                                        GeneralFunctions.showSnackbar(getResources().getString(R.string.blockedPassword), cLayout);
                                        break;
                                    case "INACTIVEEMP":
                                        progressBar.setVisibility(View.INVISIBLE);
                                        GeneralFunctions.showSnackbar(getResources().getString(R.string.invalidLogin), cLayout);
                                        break;
                                    case "FORCELOGOUT":
                                        progressBar.setVisibility(View.INVISIBLE);
                                        GeneralFunctions.showSnackbar(getResources().getString(R.string.forcedLogout), cLayout);
                                        break;
                                    default:
                                        progressBar.setVisibility(View.INVISIBLE);
                                        GeneralFunctions.showSnackbar(getResources().getString(R.string.invalidLogin), cLayout);
                                        break;
                                }
                            }
                            break;
                        default:
                            GeneralFunctions.hideLoader(progressDialog);
                            break;
                    }
                } catch (Exception ex) {
                    // Parse and UI errors in the success path are logged, and the user sees the
                    // invalid-login message.
                    GeneralFunctions.hideLoader(progressDialog);
                    GeneralFunctions.showSnackbar(getResources().getString(R.string.invalidLogin), cLayout);
                    Log.e("ExceptionMain", String.valueOf(ex.getMessage()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Every error hides the loader first, before the body is inspected.
                GeneralFunctions.hideLoader(progressDialog);

                // Only an error body whose status is "failed" shows a message, and a missing
                // network response shows the no-internet message. Other bodies, and any failure
                // reading the body, only hide the loader.
                if (error.networkResponse == null) {
                    progressBar.setVisibility(View.INVISIBLE);
                    GeneralFunctions.showSnackbar(getResources().getString(R.string.noInternet), cLayout);
                    return;
                }
                try {
                    // The raw error body is decoded as UTF-8, and its status is then read the same
                    // way as for a normal response.
                    String body = new String(error.networkResponse.data, "utf-8");
                    if (GeneralFunctions.isAuthenticated(body).equalsIgnoreCase("failed")) {

                        progressBar.setVisibility(View.INVISIBLE);
                        GeneralFunctions.showSnackbar(getResources().getString(R.string.invalidLogin), cLayout);
                    }

                } catch (Exception ex) {
                    Log.e("ExceptionError", String.valueOf(ex.getMessage()));
                }
            }

        }) {
            @Override
            public Map<String, String> getParams() {
                // Volley sends these as form fields in the POST body. platform and version are
                // constants sent with every attempt.
                Map<String, String>  params = new HashMap<String, String>();
                params.put("userid", uniqueId);
                params.put("username", username);
                params.put("passwd", password);
                params.put("paramN", paramN);
                params.put("platform", "ANDROID");
                params.put("version", "5") ;
                return params;
            }
        };
        // The request runs asynchronously, so authenticateUser returns before any listener fires,
        // and the loader stays up until one of them hides it.
        queue.add(stringRequest);
    }

    /**
     * Does nothing when no view has focus, since the window token comes from the focused view.
     */
    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Fields are checked in the order unique id, username, password, and only the first empty one
     * gets an error. With unique id and password both empty, only the unique id field is marked.
     */
    private boolean validateFields() {
        boolean status = false;
        if (txtUniqueId.getText().length() == 0) {
            txtUniqueId.setError("Enter the Unique id");
        } else if (txtUsername.getText().length() == 0) {
            txtUsername.setError("Enter the Username");
        } else if (txtPassword.getText().length() == 0) {
            txtPassword.setError("Enter the Password");
        } else {
            status = true;
        }

        return status;
    }

    /**
     * The network check runs before the loader, so with no connection the user only sees a
     * snackbar and no request is made.
     */
    public void btnLoginClick(View view) {
        hideKeyboard();
        if (validateFields()) {
            if (!GeneralFunctions.isNetworkAvailable(LoginActivity.this)) {
                GeneralFunctions.showSnackbar(getResources().getString(R.string.noInternet), cLayout);
            } else {
                GeneralFunctions.showLoader(view, progressDialog, this);
                authenticateUser(view);
            }
        }
    }

    /**
     * Hides the keyboard when a touch ends outside the EditText that had focus as the touch began.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View view = getCurrentFocus();
        // The focused view is read before dispatch, and the event is always passed on, so the
        // return value is whatever normal dispatch produced.
        boolean ret = super.dispatchTouchEvent(ev);
        if (view instanceof EditText) {
            View w = getCurrentFocus();
            int screenCoords[] = new int[2];
            w.getLocationOnScreen(screenCoords);
            // Converts the raw screen position into the coordinates of the field's parent so it
            // can be compared with getLeft and getRight. For example, a field with left 40 drawn
            // at screen x 100 and a touch at raw x 90 give 90 + 40 - 100 = 30, which is left of
            // 40, so the keyboard hides.
            float x = ev.getRawX() + w.getLeft() - screenCoords[0];
            float y = ev.getRawY() + w.getTop() - screenCoords[1];
            if (ev.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);

            }
        }
        return ret;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Intent intent = getIntent();
        intent.getAction();
        intent.getData();

        txtUsername = (EditText) findViewById(R.id.txtUsername);
        txtPassword = (EditText) findViewById(R.id.txtPassword);
        txtUniqueId = (EditText) findViewById(R.id.txtUniqueId);
        txtPowered = (TextView) findViewById(R.id.txtPowered);
        // LinkMovementMethod makes links in txtPowered respond to taps.
        txtPowered.setMovementMethod(LinkMovementMethod.getInstance());
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        cLayout = (CoordinatorLayout) findViewById(R.id.snackbarlocation);

        mainContainer = (ScrollView) findViewById(R.id.mainContainer);
        // Touches are not consumed, so the scroll view still scrolls, and the soft keyboard is
        // toggled once per gesture, on ACTION_UP.
        mainContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                // Each tap on the scroll area toggles the keyboard, so a tap opens it when hidden
                // and closes it when shown.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                }

                return false;
            }
        });

        // Lollipop and later get the themed dialog, and older versions use the default style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(this, R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(this);
        }

        MySession mySession = new MySession(getApplicationContext());
        try {
            loggedInUser = mySession.getLoggedInUser();

            // MainActivity is started but this activity is not finished, so it stays underneath in
            // the back stack.
            if (loggedInUser != null) {
                if (!exit) {
                    Intent intent1 = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent1);
                }
            }

            // This startup snackbar is only a notice: the form stays usable, and btnLoginClick
            // checks the network again.
            if (!GeneralFunctions.isNetworkAvailable(LoginActivity.this)) {
                GeneralFunctions.showSnackbar(getResources().getString(R.string.noInternet), cLayout);
            }
        } catch (Exception e) {
            // Startup checks are best effort; failures are ignored.
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
