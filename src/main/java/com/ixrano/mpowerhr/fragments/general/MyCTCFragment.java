/*
 * Shows the logged-in user's CTC pay breakdown in a list, gated by device authentication. On view
 * creation it reads the session's security flag and either opens a fingerprint/password dialog or
 * fetches at once. A fingerprint success, or a confirmed device PIN/pattern returned through
 * onActivityResult, runs the same fetch. The fetch posts session credentials and device
 * identifiers with Volley. Its callback parses the result array into MyCTC items and binds them to
 * the RecyclerView set up in onCreateView. Cancelling the dialog or an authentication error
 * returns to the dashboard.
 */
package com.ixrano.mpowerhr.fragments.general;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.adapter.CustomMyCTCAdapter;
import com.ixrano.mpowerhr.adapter.DividerItemDecoration;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.objects.MyCTC;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.FingerAuthDialog;
import com.ixrano.mpowerhr.utils.FingerAuthentication;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implement pay info display
 */
public class MyCTCFragment extends Fragment implements View.OnClickListener {
    /**
     * Created anew by each fetch and shared with both Volley callbacks, which hide it;
     * onDestroyView dismisses it if still showing.
     */
    public ProgressDialog progressDialog = null;
    public ArrayList<MyCTC> payData = null;
    public Activity activity;

    public RecyclerView recyclerView;
    public RecyclerView.LayoutManager layoutManager;
	public CustomMyCTCAdapter mAdapter;
    /**
     * Replaced wholesale by each successful response rather than appended to, so the list shows
     * only the latest result.
     */
    public ArrayList<MyCTC> myCTCList = new ArrayList<MyCTC>();

	// request code for authentication verification
	public static int CODE_AUTHENTICATION_VERIFICATION = 241;
	/**
	 * Set in onActivityCreated; the other methods build their own local MySession instead of
	 * reading this field.
	 */
	public MySession mySession;
	public FingerprintManager fingerprintManager;
	public KeyguardManager keyguardManager;
	public FingerAuthDialog fingerAuthDialog = null;

    /**
     * Kept so onActivityResult, which receives no view, can pass the same root to the fetch and
     * error display.
     */
    public View rootView = null;
    /**
     * Filled from the session in onCreateView; each fetch path checks it is non-null before
     * requesting data.
     */
    public String userName = "";

	/**
	 * Pops the back stack up to and including the "dashboard" entry, then pushes a fresh
	 * DashboardFragment under that same name. This keeps a single dashboard entry instead of
	 * stacking one per return.
	 */
	private void backToDashboard() {
		try {
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			fragmentManager.popBackStack("dashboard", FragmentManager.POP_BACK_STACK_INCLUSIVE);
			ft.replace(R.id.container, new DashboardFragment());
			ft.addToBackStack("dashboard");
			ft.commit();

		} catch (Exception ex) {
		}

	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Only an Activity context is kept, because the warning dialog in onCreateView needs the
		// activity rather than a plain context.
		if (context instanceof Activity) {
			this.activity = (Activity) context;
		}
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mySession = new MySession(this.getActivity().getApplicationContext());
    }

	@Override
	public void onDestroyView() {
		// Dismissing here keeps the loader window from outliving the fragment's view when the user
		// leaves mid-request.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		super.onDestroyView();
	}

	@Override
	public void onClick(View view) {
		// Detaching and re-attaching the fragment destroys and recreates its view, so onCreateView
		// runs again and repeats the whole authentication and fetch sequence.
		if (view.getId() == R.id.btnRetry) {
			final android.support.v4.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.detach(this).attach(this).commit();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActivity().setTitle("My CTC");
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.fragment_myctc, container, false);
		try {
			MySession mySession = new MySession(this.getActivity().getApplicationContext());
			userName = mySession.getLoggedInUser();

			Button btnRetry = (Button) rootView.findViewById(R.id.btnRetry);
			if (btnRetry != null) {
				btnRetry.setOnClickListener(this);
			}

			//FINGERPRINT SECURITY START
			// check for fingerprint support
			boolean hasFingerprintSupport = FingerAuthentication.hasFingerprintSupport(getActivity());
			String securityFlag = mySession.getSecurityFlag();
			// A missing flag is treated as "N", so the unsecured branches below run instead of a
			// null dereference.
			if(securityFlag == null){
				securityFlag = "N";
			}
			// Four cases: with sensor support and flag Y, the dialog offers fingerprint. With
			// support and no flag, it checks the network, warns and fetches. Without support and
			// flag Y, the dialog offers only the password route. Without support and no flag, it
			// fetches directly with no network check.
			if (hasFingerprintSupport) {
				if (securityFlag.equals("Y")) {
					showFingerprintDialog(userName, rootView, true);
				} else {
					if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
						GeneralFunctions.showException(rootView, "NO_INTERNET", getActivity());
					} else {
						// The user is nudged to turn on security, but the data is still loaded
						// without authentication.
						GeneralFunctions.showWarning(this.activity, "Please enable fingerprint/password security.");
						if (userName != null) {
							preparePayinfoDetails(rootView, "", "");
						}
					}
				}
			} else {
				if (securityFlag.equals("Y")) {
					showFingerprintDialog(userName, rootView, false);
				} else {
					if (userName != null) {
						preparePayinfoDetails(rootView, "", "");
					}
				}
			}

			//FINGERPRINT SECURITY END
			recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
			// The adapter is attached later in the Volley response callback, so configuring the
			// RecyclerView after starting the fetch still works.
			recyclerView.setHasFixedSize(true);
			layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
			recyclerView.setLayoutManager(layoutManager);
			recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
			recyclerView.setItemAnimator(new DefaultItemAnimator());
		}
		catch (Exception ex) {
		}
		return rootView;
	}

	/**
	 * The dialog is non-cancelable, so the user leaves it only through a button or a fingerprint
	 * callback. The boolean tells the dialog whether fingerprint input is available.
	 */
	private void showFingerprintDialog(String userName, final View view, final Boolean bHasFingerSupport) {
		try {
			/*
			 * Create a new object of FingerAuthDialog & put values for
			 * Title, Positive Button, Negative Button, Dialog
			 * cancel-ability
			 */
			fingerAuthDialog = new FingerAuthDialog(getActivity(), bHasFingerSupport).setTitle("Sign in").setCancelable(false).setPositiveButton("Use password", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					KeyguardManager keyGuardManager = (KeyguardManager) getActivity().getSystemService(Context.KEYGUARD_SERVICE);
					// The credential screen is launched only when the device has a secure lock.
					// Otherwise the button does nothing and the dialog stays.
					if (keyGuardManager.isKeyguardSecure()) {
						Intent authIntent = keyGuardManager.createConfirmDeviceCredentialIntent("Authentication required", "Confirm your Pin/Pattern to continue");
						// The outcome arrives in onActivityResult under the same request code,
						// which then fetches or returns to the dashboard.
						startActivityForResult(authIntent, getAuthenticationVerificationCode());
					}
				}
			}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					backToDashboard();
				}
			}).setOnFingerAuthListener(new FingerAuthentication.OnFingerAuthListener() {
				@Override
				public void onSuccess() {
					// A verified fingerprint still needs connectivity; without it an error is
					// shown and no request is made.
					if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
						GeneralFunctions.showException(view, "NO_INTERNET", getActivity());
					} else {
						if (userName != null) {
							preparePayinfoDetails(view, "", "");
						}
					}
				}

				// A rejected fingerprint takes no action here, so the user can try again or pick
				// another button.
				@Override
				public void onFailure() {

				}

				@Override
				public void onError() {
					// An unrecoverable sensor error is handled like Cancel and leaves the screen.
					backToDashboard();
				}
			});

			//Start the dialog
			fingerAuthDialog.show();

		} catch (Exception ex) {
		}

	}

    /**
     * Year and Month are sent as request parameters; every caller shown passes empty strings for
     * both. The dialog is created before the request so both callbacks can hide the same instance.
     */
    private void preparePayinfoDetails(final View view, final String Year, final String Month) {
        final MySession mySession = new MySession(getActivity().getApplicationContext());
		final Context appContext = getActivity().getApplicationContext();
        final LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.ltMainContainer);
        int SDK_INT = Build.VERSION.SDK_INT;
        // API 21 and later get the custom dialog theme; older versions use the default style.
        if (SDK_INT >= 21) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }

        String strUniqueId = "";
        String strUserName = "";
        String strPwd = "";
        String strDeviceIPAddress = "";
        String strDeviceId = "";
		String strExpiryDate = "";

		String strUniqueHashId = "";

		try {
            strUserName = mySession.getUserName();
            strUniqueId = mySession.getUniqueId();
            strPwd = mySession.getPassword();
			strExpiryDate = mySession.getPasswordExpiryDate();
            strDeviceIPAddress = GeneralFunctions.getDeviceIpAddress(getActivity());
            strDeviceId = GeneralFunctions.getDeviceId(getActivity());

			// The unique id stored in the session is passed through GeneralFunctions.aes_decrypt,
			// then hashed with getSha2Hash, and sent alongside the raw stored id.
			strUniqueHashId = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(mySession.getUniqueId()));


			// An anonymous StringRequest subclass is used so the POST parameters can be stored in
			// fields by init() and returned later from getParams(), which Volley calls when it
			// sends the request.
			StringRequest postReq = new StringRequest(Request.Method.POST, "https://api.payroll.example/index.php/api/smartApp/my_current_ctc", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        final String strResponseStatus = GeneralFunctions.isAuthenticated(response);
                        // The status is lower-cased before matching, so "Success" and "SUCCESS"
                        // both take the success branch.
                        switch (strResponseStatus.toLowerCase()) {
                            case "success":
                                GeneralFunctions.hideLoader(progressDialog);
								String strMessageStatus = GeneralFunctions.getResponseStatus(response);
								// A success reply can still carry an application-level code; codes
								// listed in Config.EXCEPTTIONS are shown as errors instead of
								// parsing data.
								if(Config.EXCEPTTIONS.contains(strMessageStatus)) {
									GeneralFunctions.showException(view, strMessageStatus.toUpperCase(), getActivity());
								}
								else {
                                    JSONObject obj = new JSONObject(response);
                                    JSONArray arrResult = obj.getJSONArray("result");
									// Only the "result" array of the reply is parsed; a reply
									// without it throws, and the exception is swallowed.
									myCTCList = MyCTC.fromJson(arrResult);
                                	if(myCTCList != null){
										Context appContext = getActivity().getApplicationContext();
										// A new adapter is built per response instead of updating
										// the old one's data.
										mAdapter = new CustomMyCTCAdapter(appContext, myCTCList);
										recyclerView.setAdapter(mAdapter);
										mAdapter.notifyDataSetChanged();
										recyclerView.invalidate();
										view.findViewById(R.id.ltMainContainer).setVisibility(View.VISIBLE);
									}
									else{
										// A null parse result hides the main container, so the
										// screen does not show an empty list frame.
										view.findViewById(R.id.ltMainContainer).setVisibility(View.GONE);
								    }
								}
                                break;
                            // A "failed" status only removes the loader and shows no message.
                            case "failed":
                                GeneralFunctions.hideLoader(progressDialog);
                                break;
                            case "unauthorized":
                                GeneralFunctions.hideLoader(progressDialog);
                                GeneralFunctions.showSnackbar("Invalid credentials, please try again.", view);
                                break;
                        }
                    } catch (Exception ex) {
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        GeneralFunctions.hideLoader(progressDialog);
                        // Without a network response (timeout, no connection), the error is
                        // reported as no internet.
                        if (error.networkResponse == null) {
                            GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                            return;
                        }
                        // The error body is decoded as UTF-8 so it can go through the same status
                        // checks as a normal reply.
                        String response = new String(error.networkResponse.data, "utf-8");
                        String isAuthenticated = GeneralFunctions.isAuthenticated(response);
                        // An authentication failure in the error body takes precedence over any
                        // message code.
                        if (isAuthenticated.equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            return;
                        }

						String strMessageStatus = GeneralFunctions.getResponseStatus(response);
						if(Config.EXCEPTTIONS.contains(strMessageStatus)) {
							GeneralFunctions.showException(view, strMessageStatus.toUpperCase(), getActivity());
						}
                    } catch (Exception ex) {
                    }
                }
            }) {

                // Volley calls this when it encodes the POST body, after init() has filled the
                // fields.
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("userid", mUniqueId);
                    params.put("username", mUserName);
                    params.put("passwd", mPassword);
					params.put("expirydate", mExpiryDate);
					params.put("year", mYear);
					params.put("month", mMonth);
					params.put("param1", mDeviceIpAddress);
					params.put("param2", mDeviceId);
					params.put("param3", "5");
					params.put("paramN", mUniqueHashId);
					params.put("version", "5");
                    return params;
                }

                // These fields hold copies of the locals passed to init(), so getParams() does not
                // depend on them later.
                private String mUniqueId,mUserName, mPassword, mDeviceIpAddress, mDeviceId, mYear, mMonth, mExpiryDate,mUniqueHashId;

                // stores the values sent as POST parameters
                public StringRequest init(String inUserName, String inPassword, String inDeviceIpAddress, String inDeviceId, String uniqueId,String Year, String Month, String expiryDate, String strUniqueHashId) {
                    // init() returns this so it can be chained straight onto the anonymous
                    // constructor, giving a ready request in one expression.
                    mUserName = inUserName;
                    mPassword = inPassword;
                    mDeviceIpAddress = inDeviceIpAddress;
                    mDeviceId = inDeviceId;
                    mUniqueId = uniqueId;
					mYear=Year;
					mMonth=Month;
					mExpiryDate=expiryDate;
					mUniqueHashId=strUniqueHashId;
                    return this;
                }
            }.init(strUserName, strPwd, strDeviceIPAddress, strDeviceId, strUniqueId, Year,Month,strExpiryDate, strUniqueHashId);

            int socketTimeout = 30000; //30 seconds
            // A 30-second timeout with zero retries means a slow POST is reported as an error
            // instead of being sent again.
            DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            postReq.setRetryPolicy(policy);
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(postReq);
			// The loader is shown only after the request is queued. An exception before this line
			// means no loader and no request.
			GeneralFunctions.showLoader(view, progressDialog, getActivity());

        } catch (Exception ex) {

        }
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A confirmed PIN/pattern (RESULT_OK with code 241) triggers the fetch. The same code with
		// any other result returns to the dashboard, and other request codes are ignored.
		if (resultCode == Activity.RESULT_OK && requestCode == CODE_AUTHENTICATION_VERIFICATION) {
			if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
				GeneralFunctions.showException(rootView, "NO_INTERNET", getActivity());
			} else if (userName != null) {
				preparePayinfoDetails(rootView, "", "");
			}
		} else if (requestCode == CODE_AUTHENTICATION_VERIFICATION) {
			backToDashboard();
		}
	}

	/**
	 * Used by the password button so the launched intent and the result check share one request
	 * code.
	 */
	public static int getAuthenticationVerificationCode() {
		return CODE_AUTHENTICATION_VERIFICATION;
	}

}
