/*
 * Shows the "Roger" virtual HR assistant chat screen: onCreateView inflates the chat layout and,
 * when the network is up and a logged-in user is stored, calls sendMessage. sendMessage reads
 * credentials and device details from the session, POSTs them to the chat webhook through the
 * shared Volley queue, and shows a progress dialog. On a successful reply, the JSON "result" array
 * becomes ChatItems that are bound to the RecyclerView. The progressDialog field is shared by the
 * request, both callbacks and onDestroyView: each callback path hides it, and onDestroyView
 * dismisses it if it is still up.
 */
package com.ixrano.mpowerhr.fragments.roger;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.adapter.CustomChatListAdapter;
import com.ixrano.mpowerhr.adapter.DividerItemDecoration;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.objects.ChatItem;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyRoger extends Fragment {
    /**
     * Both fields are set together in onAttach and only when the host context is an Activity;
     * otherwise they stay null.
     */
    public Context mContext, context = null;
    /**
     * A new dialog is created on each sendMessage call; this field always holds the latest one,
     * which the callbacks and onDestroyView close.
     */
    public ProgressDialog progressDialog = null;
    public FragmentActivity myContext;
    /**
     * Replaced wholesale, not appended to, each time a successful response is parsed.
     */
    public ArrayList<ChatItem> chatItems = new ArrayList<ChatItem>();
    public RecyclerView recyclerView;
    public CustomChatListAdapter mAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Dismissed before the view is torn down so a dialog still showing from an unfinished
        // request does not outlive the screen.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            mContext = context;
            this.context = context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_roger, container, false);
        getActivity().setTitle("Roger, virtual HR assistant");

            // The request is only sent when a network is available and getLoggedInUser returns
            // non-null. Any exception from the session or the network check is swallowed, so the
            // inflated view is still returned.
            String userName = "";
            try {
                MySession session = new MySession(getActivity().getApplicationContext());
                userName = session.getLoggedInUser();
                if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                    GeneralFunctions.showException(view, "NO_INTERNET", getActivity());
                } else if (userName != null) {
                    sendMessage(view);
                }
            } catch (Exception ex) {

            }
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * Reads every request value up front into locals that the anonymous getParams captures. The
     * response arrives asynchronously on the main thread, after the loader at the end of this
     * method is shown.
     */
    private void sendMessage(final View view) {

        MySession session = new MySession(getActivity().getApplicationContext());
        String userName = session.getUserName();
        String uniqueId = session.getUniqueId();
        String password = session.getPassword();
        String pwdExpiryDate = session.getPasswordExpiryDate();
        String ipaddress = GeneralFunctions.getDeviceIpAddress(getActivity());
        String deviceID = GeneralFunctions.getDeviceId(getActivity());
        // The same value is sent under both "param3" and "version".
        String appVersion = "5";
        // Built by passing the session unique id through GeneralFunctions.aes_decrypt and then
        // hashing the result with getSha2Hash.
        String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));

        Bundle b = new Bundle();
        // From API 21 the dialog uses MyDialogTheme; older versions get the default dialog style.
        if (Build.VERSION.SDK_INT >= 21) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }
        String url = "https://chatbot.example/webhooks/rest/webhook";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONArray jsonResArray = null;
                        try {
                            // Dispatches on the lowercased authentication status. Every branch,
                            // including the catch, hides the loader. Only "unauthorized" and
                            // "failed1" also show INVALID_USER.
                            String authenticationStatus = GeneralFunctions.isAuthenticated(response);
                            switch (authenticationStatus.toLowerCase()) {
                                case "success":
                                    GeneralFunctions.hideLoader(progressDialog);
                                    String status = GeneralFunctions.getResponseStatus(response);
                                    // A status listed in Config.EXCEPTTIONS is shown to the user
                                    // in uppercase, and the body is not parsed as chat data.
                                    if (Config.EXCEPTTIONS.contains(status)) {
                                        GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                                    } else {
                                        // The body must be a JSON object with a "result" array; a
                                        // missing key or malformed JSON throws into the catch
                                        // below, which only hides the loader.
                                        JSONObject rootObj = new JSONObject(response);
                                        jsonResArray = rootObj.getJSONArray("result");
                                        chatItems = ChatItem.fromJson(jsonResArray);

                                        // The layout manager, divider, animator and a new adapter
                                        // are attached to the RecyclerView each time a successful
                                        // reply arrives.
                                        recyclerView = (RecyclerView) view.findViewById(R.id.reycler_chat);

                                            mAdapter = new CustomChatListAdapter(chatItems);
                                            recyclerView.setHasFixedSize(true);
                                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(recyclerView.getContext());
                                            recyclerView.setLayoutManager(linearLayoutManager);
                                            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                                            recyclerView.setItemAnimator(new DefaultItemAnimator());
                                            recyclerView.setAdapter(mAdapter);
                                    }
                                    mAdapter.notifyDataSetChanged();
                                    break;
                                case "failed":
                                    GeneralFunctions.hideLoader(progressDialog);
                                    break;
                                case "unauthorized":
                                case "failed1":
                                    GeneralFunctions.hideLoader(progressDialog);
                                    GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                    break;
                                default:
                                    GeneralFunctions.hideLoader(progressDialog);
                                    break;
                            }
                        } catch (Exception ex) {
                            GeneralFunctions.hideLoader(progressDialog);
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            GeneralFunctions.hideLoader(progressDialog);
                            // A null networkResponse means no HTTP reply came back, for example a
                            // timeout or no connection, so the generic no-internet message is
                            // shown.
                            if (error.networkResponse == null) {
                                GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                                return;
                            }
                            // The error body is decoded as UTF-8 and checked the same way as a
                            // success body: "failed" authentication shows INVALID_USER, otherwise
                            // a listed status is shown.
                            String responseString = new String(error.networkResponse.data, "utf-8");
                            String authenticationStatus = GeneralFunctions.isAuthenticated(responseString);
                            if (authenticationStatus.equalsIgnoreCase("failed")) {
                                GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                return;
                            }
                            String status = GeneralFunctions.getResponseStatus(responseString);
                            if (Config.EXCEPTTIONS.contains(status)) {
                                GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                            }

                        } catch (Exception e) {
                        }
                    }
                }
        ) {
            // Volley sends these pairs as the form-encoded POST body.
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", uniqueId);
                params.put("username", userName);
                params.put("passwd", password);
                params.put("expirydate", pwdExpiryDate);
                params.put("param1", ipaddress);
                params.put("param2", deviceID);
                params.put("param3", appVersion);
                params.put("paramN", paramN);
                params.put("version", appVersion);
                return params;
            }
        };
        // 30000 ms timeout with 0 retries, so the request is sent once.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(postRequest);
        // Shown after enqueueing; the callbacks are delivered later on the main thread, so they
        // hide it only after it is shown.
        GeneralFunctions.showLoader(view, progressDialog, getActivity());
    }
}
