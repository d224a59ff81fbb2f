/*
 * Lets the user fill in one expense and post it to Config.BASE_URL plus Config.EXPENSE_APPLY.
 * onCreateView reads the ExpenseTypeBalance argument into expenseType and binds the five text
 * fields. When the type already names a group, it fixes the group name. onClick sends the date
 * field to a date picker and Cancel to the back press, and it sends Submit through validateFields
 * and a Yes/No confirmation to submitApplication. That method posts the session credentials, the
 * type's ids and the trimmed field texts with Volley; its listeners hide the shared progressDialog
 * before acting on the reply, and onDestroyView dismisses it if it is still showing.
 */
package com.ixrano.mpowerhr.fragments.expense;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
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
import com.ixrano.mpowerhr.objects.ExpenseTypeBalance;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Form for one expense of the type passed as "expenseType". Opened from a type it starts a new
 * group, named by the user; opened from a group (its code in parentId, its name in groupName) it
 * adds the expense to that group. After a save the dashboard shows the new balance and history.
 */
public class MyExpenseGroupApplication extends Fragment implements View.OnClickListener {

    /**
     * Set from the "expenseType" argument in onCreateView. getParams reads it again for the type,
     * template and parent ids, so it must still be set when the request body is built.
     */
    public ExpenseTypeBalance expenseType = null;
    public EditText etGroupName, etExpenseName, etExpenseDate, etAmount, etDescription;
    /**
     * A new dialog is made for each submit. It is kept as a field so onDestroyView can dismiss it
     * if the screen goes away while a request is still running.
     */
    public ProgressDialog progressDialog = null;

    public MyExpenseGroupApplication() {
    }

    @Override
    public void onDestroyView() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(getResources().getString(R.string.strExpense));
        View v = inflater.inflate(R.layout.fragment_expense_group_application, container, false);
        try {
            etGroupName = (EditText) v.findViewById(R.id.etGroupName);
            etExpenseName = (EditText) v.findViewById(R.id.etExpenseName);
            etExpenseDate = (EditText) v.findViewById(R.id.etExpenseDate);
            etAmount = (EditText) v.findViewById(R.id.etAmount);
            etDescription = (EditText) v.findViewById(R.id.etDescription);

            // The arguments must hold a serializable ExpenseTypeBalance under "expenseType". If it
            // is missing, the cast or the getName call throws, the catch swallows it, and the
            // click listeners further down are never set.
            expenseType = (ExpenseTypeBalance) getArguments().getSerializable("expenseType");
            // A type opened from the dashboard carries its name; one built by a group carries it
            // as expenseType.
            String typeName = expenseType.getName() != null ? expenseType.getName() : expenseType.getExpenseType();
            ((TextView) v.findViewById(R.id.txtExpenseType)).setText("Type: " + typeName);
            // A non-null group name means the form was opened from a group. The field then shows
            // that name and is disabled, but its text is still validated and still sent as
            // group_name.
            if (expenseType.getGroupName() != null) {
                etGroupName.setText(expenseType.getGroupName());
                etGroupName.setEnabled(false);
            }

            // This fragment is the one click listener for the date field and both buttons; onClick
            // tells them apart by view id.
            etExpenseDate.setOnClickListener(this);
            v.findViewById(R.id.btnSubmit).setOnClickListener(this);
            v.findViewById(R.id.btnCancel).setOnClickListener(this);
        } catch (Exception e) {
        }
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return v;
    }

    /**
     * Every branch runs inside one try, so a failure in any of them is dropped and the screen
     * stays as it was.
     */
    @Override
    public void onClick(final View view) {
        try {
            switch (view.getId()) {
                case R.id.etExpenseDate:
                    Calendar calendar = Calendar.getInstance();
                    DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                            // DatePicker months count from 0, so the month is shifted by one and
                            // written unpadded as day/month/year. Month index 0 with day 5 becomes
                            // "5/1/" followed by the year.
                            etExpenseDate.setText(day + "/" + (month + 1) + "/" + year);
                        }
                    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    // Today is the last day that can be picked, so an expense cannot be dated in
                    // the future.
                    datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                    datePickerDialog.show();
                    break;
                case R.id.btnSubmit:
                    if (validateFields()) {
                        AlertDialog.Builder builder;
                        // From API 21 the dialog uses MyDialogTheme; older versions get the
                        // default theme.
                        if (Build.VERSION.SDK_INT >= 21) {
                            builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        } else {
                            builder = new AlertDialog.Builder(getActivity());
                        }
                        builder.setIcon(R.drawable.ic_checkbox_checked)
                                .setTitle("Confirmation")
                                .setMessage("Are you sure you want to submit?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The clicked Submit button is passed on, so the loader
                                        // and the error displays can anchor to it.
                                        submitApplication(view);
                                    }
                                })
                                .setNegativeButton("No", null)
                                .show();
                    }
                    break;
                case R.id.btnCancel:
                    getActivity().onBackPressed();
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Checks the fields top to bottom and reports only the first empty one.
     */
    private boolean validateFields() {
        // Description is not in this list, so it may be left empty. The messages are matched to
        // the fields by index, so both arrays must keep the same order and length.
        EditText[] fields = {etGroupName, etExpenseName, etExpenseDate, etAmount};
        String[] messages = {"Please enter the group name", "Please enter the expense", "Please select the date",
                "Please enter the amount"};
        for (int i = 0; i < fields.length; i++) {
            // Example: if the group and expense are filled and the date is empty, the group and
            // expense fields turn grey and the date turns red with its alert. The amount keeps its
            // old border because the loop has already returned.
            if (fields[i].getText().toString().trim().isEmpty()) {
                fields[i].setBackgroundResource(R.drawable.red_border);
                GeneralFunctions.showAlert(getActivity(), messages[i]);
                return false;
            }
            fields[i].setBackgroundResource(R.drawable.grey_border);
        }
        return true;
    }

    private void submitApplication(final View view) {
        if (Build.VERSION.SDK_INT >= 21) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }
        try {
            StringRequest request = new StringRequest(Request.Method.POST, Config.BASE_URL + Config.EXPENSE_APPLY,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // The loader is hidden before any branch runs, so it goes away
                                // whatever status comes back.
                                GeneralFunctions.hideLoader(progressDialog);
                                // The status word is compared in lower case. Any word other than
                                // success, failed or unauthorized matches no case and shows
                                // nothing.
                                switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                                    case "success":
                                        // Even with status success, the record counts as saved
                                        // only if the JSON "message" equals "success", ignoring
                                        // case. A missing message throws, and the catch swallows
                                        // it.
                                        String message = (String) new JSONObject(response).get("message");
                                        if (message.equalsIgnoreCase("success")) {
                                            GeneralFunctions.showSnackbar("Record saved successfully.", getView());
                                            // The form leaves for the dashboard, which loads the
                                            // lowered balance and the history afresh.
                                            FragmentManager fm = getActivity().getSupportFragmentManager();
                                            FragmentTransaction ft = fm.beginTransaction();
                                            fm.popBackStack();
                                            ft.replace(R.id.container, new MyExpenseDashboard());
                                            ft.addToBackStack("myexpense");
                                            ft.commit();
                                        } else {
                                            GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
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
                        // With no network response at all, only the no-internet message is shown.
                        if (error.networkResponse == null) {
                            GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
                            return;
                        }
                        String responseBody = new String(error.networkResponse.data, "utf-8");
                        // A "failed" status in the error body is shown as an invalid user. The
                        // success listener instead shows the server's status text for failed.
                        if (GeneralFunctions.isAuthenticated(responseBody).equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            return;
                        }
                        String status = GeneralFunctions.getResponseStatus(responseBody);
                        // Only statuses listed in Config.EXCEPTTIONS are shown; any other error
                        // body leaves the screen without a message.
                        if (Config.EXCEPTTIONS.contains(status)) {
                            GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                        }
                    } catch (Exception e) {
                    }
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    MySession session = new MySession(getActivity().getApplicationContext());
                    params.put("userid", session.getUniqueId());
                    params.put("username", session.getUserName());
                    params.put("passwd", session.getPassword());
                    params.put("expirydate", session.getPasswordExpiryDate());
                    // paramN is made from the session's unique id, passed through aes_decrypt and
                    // then getSha2Hash.
                    params.put("paramN", GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId())));
                    params.put("version", "5");
                    params.put("expense_type_id", expenseType.getExpenseTypeId());
                    // If templateId is null, templateTypeId is sent as template_id instead.
                    params.put("template_id", expenseType.getTemplateId() != null ? expenseType.getTemplateId() : expenseType.getTemplateTypeId());
                    params.put("parent_id", expenseType.getParentId());
                    params.put("group_name", etGroupName.getText().toString().trim());
                    params.put("expense_name", etExpenseName.getText().toString().trim());
                    // getDbDate converts the picker's day/month/year text before it is sent.
                    params.put("expense_date", GeneralFunctions.getDbDate(etExpenseDate.getText().toString().trim()));
                    params.put("amount", etAmount.getText().toString().trim());
                    params.put("description", etDescription.getText().toString().trim());
                    return params;
                }
            };
            // The timeout is 30 000 ms with zero retries, so a slow server gives one error
            // callback and the post is never sent twice.
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(request);
            // The loader appears only after the request is queued. If building or queuing the
            // request throws, the catch drops it and no loader shows.
            GeneralFunctions.showLoader(view, progressDialog, getActivity());
        } catch (Exception e) {
        }
    }
}
