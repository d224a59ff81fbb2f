/*
 * Shows one query's header and conversation and sends the user's actions on it to the server.
 * onCreateView binds the views, reads the arguments, decides which action buttons show and loads
 * the conversation. Every server call goes through post, which sends a Volley POST built from
 * sessionParams plus any extra fields. post handles the authentication and exception outcomes and
 * hands only a successful answer to the caller's listener. Close and reopen pass through confirm
 * and then postAction, which leaves the screen on success. Attachments are fetched when tapped; an
 * image replaces the conversation panel until the cancel button brings the conversation back.
 */
package com.ixrano.mpowerhr.fragments.TR.query_tr;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.adapter.DividerItemDecoration;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.objects.Query;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Shows one TR query (the "query" and "categoryCode" arguments) with its conversation. From here
 * the user views an attachment, closes the query, reopens an answered one with a reason and a
 * contact number, or rates the answer to a payroll query.
 */
public class MyQueryTRDetailFragment extends Fragment implements View.OnClickListener {

    /**
     * Read from the "query" argument in onCreateView; sessionParams puts its id into every
     * request, so it must be set before any call is made.
     */
    public Query query = null;
    /**
     * Sent as "category" with every request; the value "PR" is what allows the rate button to
     * show.
     */
    public String categoryCode = "";
    /**
     * Replaced with the parsed conversation by each successful loadQueryDetails; the adapter is
     * built on this list.
     */
    public ArrayList<Query> queryDetails = new ArrayList<>();
    public RecyclerView recyclerView;
    public TRQueryDetailsAdapter mAdapter;
    /**
     * Replaced by every post call. The callbacks and onDestroyView read the field when they run,
     * so they act on the most recently created dialog.
     */
    public ProgressDialog progressDialog = null;

    /**
     * layoutQueryDetail and layoutViewAttachment take turns: one is shown while the other is
     * hidden. layoutReopenQuery holds the reopen form.
     */
    public LinearLayout layoutQueryDetail, layoutReopenQuery, layoutViewAttachment;
    public EditText etReopenReason, etReopenMobile;
    public TextView txtDisplayNote;
    public ImageView ivViewAttachment;
    public Button btnCloseQuery, btnReopenQuery, btnRateQuery;

    public MyQueryTRDetailFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getActivity().setTitle("Query Details");
        View rootView = inflater.inflate(R.layout.tr_fragment_query_detail, container, false);
        try {
            layoutQueryDetail = (LinearLayout) rootView.findViewById(R.id.layoutQueryDetail);
            layoutReopenQuery = (LinearLayout) rootView.findViewById(R.id.layoutReopenQuery);
            layoutViewAttachment = (LinearLayout) rootView.findViewById(R.id.layoutViewAttachment);
            etReopenReason = (EditText) rootView.findViewById(R.id.etReopenReason);
            etReopenMobile = (EditText) rootView.findViewById(R.id.etReopenMobile);
            txtDisplayNote = (TextView) rootView.findViewById(R.id.txtDisplayNote);
            ivViewAttachment = (ImageView) rootView.findViewById(R.id.ivViewAttachment);
            btnCloseQuery = (Button) rootView.findViewById(R.id.btnCloseQuery);
            btnReopenQuery = (Button) rootView.findViewById(R.id.btnReopenQuery);
            btnRateQuery = (Button) rootView.findViewById(R.id.btnRateQuery);

            // A missing bundle or "query" argument throws here. The catch then skips the buttons
            // and the load, and the bare layout is returned.
            Bundle bundle = getArguments();
            query = (Query) bundle.getSerializable("query");
            categoryCode = bundle.getString("categoryCode");

            ((TextView) rootView.findViewById(R.id.txtQueryCode)).setText(query.getQueryCode());
            ((TextView) rootView.findViewById(R.id.txtSubject)).setText(query.getSubject());
            ((TextView) rootView.findViewById(R.id.txtQueryStatus)).setText(query.getStatus());

            // A closed query can only be reopened; an answered one can be reopened; a payroll
            // answer not yet rated can be rated.
            btnCloseQuery.setVisibility("Closed".equalsIgnoreCase(query.getStatus()) ? View.GONE : View.VISIBLE);
            // Reopen is offered only when response_allowed is "Y", in any letter case.
            btnReopenQuery.setVisibility("Y".equalsIgnoreCase(query.getResponse_allowed()) ? View.VISIBLE : View.GONE);
            // Both conditions must hold: category "PR" with pr_rating_required "Y" shows the
            // button, while "PR" with "N", or any other category, hides it.
            btnRateQuery.setVisibility("PR".equalsIgnoreCase(categoryCode) && "Y".equalsIgnoreCase(query.getPr_rating_required())
                    ? View.VISIBLE : View.GONE);

            btnCloseQuery.setOnClickListener(this);
            btnReopenQuery.setOnClickListener(this);
            btnRateQuery.setOnClickListener(this);
            // The attachment panel's cancel button goes through the same onClick switch as the
            // three action buttons.
            rootView.findViewById(R.id.ibViewAttachmentCancel).setOnClickListener(this);

            // With no network the conversation is not requested, and only the header fields set
            // above are shown.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(rootView, getString(R.string.no_internet), getActivity());
            } else {
                loadQueryDetails(rootView);
            }
        } catch (Exception e) {
        }

        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The dialog is dismissed so one still showing does not outlive the view it was shown
        // over.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onClick(final View view) {
        try {
            switch (view.getId()) {
                // Closing needs a Yes in the confirmation dialog before TR_QUERY_CLOSE is posted.
                case R.id.btnCloseQuery:
                    confirm("Are you sure you want to close this query?", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            postAction(view, Config.TR_QUERY_CLOSE);
                        }
                    });
                    break;
                case R.id.btnReopenQuery:
                    // The first tap asks for the reason and the number to be called on; the next
                    // one reopens the query.
                    etReopenReason.setBackgroundResource(R.drawable.grey_border);
                    etReopenMobile.setBackgroundResource(R.drawable.grey_border);
                    if (layoutReopenQuery.getVisibility() != View.VISIBLE) {
                        layoutReopenQuery.setVisibility(View.VISIBLE);
                        // While the form is open the close button is hidden, leaving reopen as the
                        // only action. loadEmployeeMobile prefills the number from the server.
                        btnCloseQuery.setVisibility(View.GONE);
                        loadEmployeeMobile(view);
                    } else if (etReopenReason.getText().toString().trim().isEmpty()) {
                        etReopenReason.setBackgroundResource(R.drawable.red_border);
                        GeneralFunctions.showAlert(getActivity(), "Please enter the reason");
                    } else if (etReopenMobile.getText().toString().trim().length() < 10) {
                        etReopenMobile.setBackgroundResource(R.drawable.red_border);
                        GeneralFunctions.showAlert(getActivity(), "Please enter 10 digits mobile number");
                    } else {
                        confirm("Are you sure you want to reopen this query?", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                postAction(view, Config.TR_QUERY_REOPEN);
                            }
                        });
                    }
                    break;
                case R.id.btnRateQuery:
                    // Rating moves to the feedback screen with the category, response id and query
                    // id; the back stack entry lets Back return here.
                    Fragment feedbackFragment = new TRMyQueryAskPayrollFeedbackFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("categoryCode", categoryCode);
                    bundle.putString("responseId", query.getResponse_id());
                    bundle.putString("queryId", query.getQueryId());
                    feedbackFragment.setArguments(bundle);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.container, feedbackFragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                    break;
                // Cancel hides the image panel and shows the conversation again; the bitmap stays
                // set on the ImageView.
                case R.id.ibViewAttachmentCancel:
                    layoutViewAttachment.setVisibility(View.GONE);
                    layoutQueryDetail.setVisibility(View.VISIBLE);
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * onYes runs only when Yes is pressed; No has a null listener, so it just closes the dialog.
     */
    private void confirm(String message, DialogInterface.OnClickListener onYes) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        } else {
            builder = new AlertDialog.Builder(getActivity());
        }
        builder.setIcon(R.drawable.ic_checkbox_checked)
                .setTitle(getString(R.string.confirmation))
                .setMessage(message)
                .setPositiveButton(getString(R.string.radio_yes), onYes)
                .setNegativeButton(getString(R.string.radio_no), null)
                .show();
    }

    /**
     * The credentials every request of this screen sends, with the query and its category.
     */
    private Map<String, String> sessionParams() {
        // A new map is built on each call, so a caller can add its own keys without affecting
        // other requests.
        Map<String, String> params = new HashMap<>();
        MySession session = new MySession(getActivity().getApplicationContext());
        params.put("userid", session.getUniqueId());
        params.put("username", session.getUserName());
        params.put("passwd", session.getPassword());
        params.put("expirydate", session.getPasswordExpiryDate());
        // paramN is the decrypted unique id hashed with GeneralFunctions.getSha2Hash.
        params.put("paramN", GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId())));
        params.put("version", "5");
        params.put("platform", "ANDROID");
        params.put("query_id", query.getQueryId());
        params.put("category", categoryCode);
        return params;
    }

    /**
     * Posts to the service and hands a "success" answer that carries no exception code to the
     * listener; "failed" shows the server's message.
     */
    private void post(final View view, String method, final Map<String, String> params, final Response.Listener<String> onSuccess) {
        // Each call creates its own dialog and stores it in the shared field before the request is
        // queued.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }
        StringRequest request = new StringRequest(Request.Method.POST, Config.BASE_URL + method,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The loader is hidden before the switch, so every answer clears it,
                            // including a word that matches no case.
                            GeneralFunctions.hideLoader(progressDialog);
                            switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                                case "success":
                                    String status = GeneralFunctions.getResponseStatus(response);
                                    // Statuses listed in Config.EXCEPTTIONS are shown in the view
                                    // and do not reach onSuccess.
                                    if (Config.EXCEPTTIONS.contains(status)) {
                                        GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                                    } else {
                                        // onSuccess receives the raw response string on the main
                                        // thread and does its own parsing.
                                        onSuccess.onResponse(response);
                                    }
                                    break;
                                case "failed":
                                    GeneralFunctions.showAlert(getActivity(), GeneralFunctions.getResponseStatus(response));
                                    break;
                                case "unauthorized":
                                    GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                    break;
                            }
                        } catch (Exception e) {
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    GeneralFunctions.hideLoader(progressDialog);
                    // A null networkResponse means no HTTP reply came back, and it is reported as
                    // no internet.
                    if (error.networkResponse == null) {
                        GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                        return;
                    }
                    String responseBody = new String(error.networkResponse.data, "utf-8");
                    // On this error path a "failed" authentication is reported as INVALID_USER,
                    // not as the server's message.
                    if (GeneralFunctions.isAuthenticated(responseBody).equalsIgnoreCase("failed")) {
                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                        return;
                    }
                    String status = GeneralFunctions.getResponseStatus(responseBody);
                    // Error statuses outside Config.EXCEPTTIONS produce no message; only the
                    // loader is hidden.
                    if (Config.EXCEPTTIONS.contains(status)) {
                        GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                    }
                } catch (Exception e) {
                }
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                // Returns the map the caller passed in, so keys a caller added, such as
                // attachment_id or reason, are sent with it.
                return params;
            }
        };
        // The timeout is 30 seconds with zero retries, so each action is posted once; a timeout
        // reaches onErrorResponse.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(request);
        // The loader is shown after queueing. Volley delivers its callbacks on the main thread, so
        // the hide in a callback runs after this show.
        GeneralFunctions.showLoader(view, progressDialog, getActivity());
    }

    /**
     * Loads the conversation: the query first, then each answer or reopening.
     */
    private void loadQueryDetails(final View view) {
        post(view, Config.TR_QUERY_DATA, sessionParams(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The conversation is parsed from the "result" array; if it is missing, the
                    // exception stops the list from being built.
                    queryDetails = Query.fromJson(new JSONObject(response).getJSONArray("result"));
                    recyclerView = (RecyclerView) view.findViewById(R.id.query_recycler);
                    // The adapter reports attachment taps through this callback, which sends them
                    // to viewAttachment with the same root view.
                    mAdapter = new TRQueryDetailsAdapter(queryDetails, getActivity(), new TRQueryDetailsAdapter.ViewAttachmentInterface() {
                        @Override
                        public void viewAttachmentMethod(String attachmentId) {
                            viewAttachment(view, attachmentId);
                        }
                    });
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
                    recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    recyclerView.setAdapter(mAdapter);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Shows an image attachment over the conversation, or opens a PDF in a viewer.
     */
    private void viewAttachment(final View view, String attachmentId) {
        // The attachment request is the usual session parameters plus the id the adapter reported.
        Map<String, String> params = sessionParams();
        params.put("attachment_id", attachmentId);
        post(view, Config.TR_QUERY_VIEW_ATTACHMENT, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject document = new JSONObject(response).getJSONObject("result");
                    // The "attachment" field holds Base64 text and is decoded to the file bytes.
                    byte[] data = Base64.decode(document.getString("attachment"), Base64.DEFAULT);
                    // The branch is chosen by file_extension: "pdf" in any case is saved and
                    // opened in a viewer, and anything else is tried as an image.
                    if (document.getString("file_extension").equalsIgnoreCase("pdf")) {
                        String fileName = document.getString("file_name");
                        // The PDF is written under the server's file_name, and that same name and
                        // file are passed to openPdfFileNew.
                        File file = GeneralFunctions.savePdfFileNew(new ByteArrayInputStream(data), fileName, getActivity(), getActivity(), view);
                        GeneralFunctions.openPdfFileNew(fileName, getActivity(), getActivity(), view, file);
                    } else {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        // decodeByteArray returns null when the bytes are not an image it can
                        // read, and the screen is then left unchanged.
                        if (bitmap != null) {
                            ivViewAttachment.setImageBitmap(bitmap);
                            // The conversation is hidden while the image shows;
                            // ibViewAttachmentCancel in onClick swaps them back.
                            layoutQueryDetail.setVisibility(View.GONE);
                            layoutViewAttachment.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Fills the contact number with the one on record, with the notes that go with it.
     */
    private void loadEmployeeMobile(View view) {
        post(view, Config.TR_QUERY_ESCALATED_EMP_MOBILE, sessionParams(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject result = new JSONObject(response).getJSONObject("result");
                    // The number on record is only a prefill; the user may edit it before the
                    // reopen check runs.
                    etReopenMobile.setText(result.getString("mobile_number"));
                    // The server's display_note is shown after the note label.
                    txtDisplayNote.setText(getString(R.string.note) + " " + result.getString("display_note"));
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Closes or reopens the query; on success the server's message is shown and the list is back.
     */
    private void postAction(View view, String method) {
        Map<String, String> params = sessionParams();
        // Only a reopen adds the reason and mobile number. They are read trimmed when Yes is
        // pressed, the same text that passed the checks in onClick.
        if (method.equals(Config.TR_QUERY_REOPEN)) {
            params.put("reason", etReopenReason.getText().toString().trim());
            params.put("mobile_no", etReopenMobile.getText().toString().trim());
        }
        post(view, method, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // On success the server's status text is shown briefly as a toast.
                Toast.makeText(getActivity(), GeneralFunctions.getResponseStatus(response), Toast.LENGTH_SHORT).show();
                // onBackPressed leaves this screen for the previous entry on the back stack.
                getActivity().onBackPressed();
            }
        });
    }
}
