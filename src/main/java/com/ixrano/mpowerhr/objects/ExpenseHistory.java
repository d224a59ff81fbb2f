/*
 * Holds one expense register summary parsed from JSON: register code and name, application count,
 * whether a new application is allowed, status, applied and approved amounts, and expense type
 * data. fromJson reads eight keys when present and returns null on a JSONException, and the array
 * overload collects the non-null results in element order. Accessor names follow the JSON key
 * style, such as getApplied_amount, while the fields use camel case, so accessor and field names
 * differ.
 */
package com.ixrano.mpowerhr.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpenseHistory implements Serializable{
    public String registerCode;
    public String registerName;
    /**
     * Counts and amounts are kept as the strings read from JSON; no numeric parsing happens here,
     * so arithmetic needs a conversion first.
     */
    public String noOfApplication;
    public String newApplicationAllowed;
    public String status;
    public String appliedAmount;
    public String approvedAmount;
    public String expenseTypeId;
    /**
     * fromJson does not read expenseType or templateTypeId; they are set only through their
     * setters or the full constructor.
     */
    public String expenseType;
    public String templateTypeId;

    public ExpenseHistory() {
    }
    /**
     * Each key is tested with has() before it is read, so only a read that throws makes the method
     * return null, dropping any fields already filled.
     */
    public static ExpenseHistory fromJson(JSONObject jsonObject)
    {
        ExpenseHistory b = new ExpenseHistory();
        try {
            // The register code and name keys carry a business_expense_ prefix in the JSON that
            // the field names leave out.
            if (jsonObject.has("business_expense_register_code"))
                b.registerCode = jsonObject.getString("business_expense_register_code");
            if (jsonObject.has("business_expense_register_name"))
                b.registerName = jsonObject.getString("business_expense_register_name");
            if (jsonObject.has("applied_amount"))
                b.appliedAmount = jsonObject.getString("applied_amount");
            if (jsonObject.has("no_of_application"))
                b.noOfApplication = jsonObject.getString("no_of_application");
            if (jsonObject.has("approved_amount"))
                b.approvedAmount = jsonObject.getString("approved_amount");
            if (jsonObject.has("new_application_allowed"))
                b.newApplicationAllowed = jsonObject.getString("new_application_allowed");
            if (jsonObject.has("status"))
                b.status = jsonObject.getString("status");
            if (jsonObject.has("expense_type_id"))
                b.expenseTypeId = jsonObject.getString("expense_type_id");
        } catch (JSONException e) {
            return null;
        }

        return b;
    }

    public String getApplied_amount() {
        return appliedAmount;
    }

    public String getApproved_amount() {
        return approvedAmount;
    }

    public String getBusiness_expense_register_code() {
        return registerCode;
    }

    public String getBusiness_expense_register_name() {
        return registerName;
    }

    public String getExpenseType() {
        return expenseType;
    }

    public String getExpenseTypeId() {
        return expenseTypeId;
    }

    public String getNewApplicationAllowed() {
        return newApplicationAllowed;
    }

    public String getNo_of_application() {
        return noOfApplication;
    }

    public String getStatus() {
        return status;
    }

    public String getTemplateTypeId() {
        return templateTypeId;
    }

    public void setApplied_amount(String applied_amount) {
        this.appliedAmount = applied_amount;
    }

    public void setApproved_amount(String approved_amount) {
        this.approvedAmount = approved_amount;
    }

    public void setBusiness_expense_register_code(String business_expense_register_code) {
        this.registerCode = business_expense_register_code;
    }

    public void setBusiness_expense_register_name(String business_expense_register_name) {
        this.registerName = business_expense_register_name;
    }

    public void setExpenseType(String expenseType) {
        this.expenseType = expenseType;
    }

    public void setExpenseTypeId(String expenseTypeId) {
        this.expenseTypeId = expenseTypeId;
    }

    public void setNewApplicationAllowed(String newApplicationAllowed) {
        this.newApplicationAllowed = newApplicationAllowed;
    }

    public void setNo_of_application(String no_of_application) {
        this.noOfApplication = no_of_application;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTemplateTypeId(String templateTypeId) {
        this.templateTypeId = templateTypeId;
    }

    /**
     * Parameter order matches the field declaration order, so positional calls line up with the
     * fields listed above.
     */
    public ExpenseHistory(String business_expense_register_code, String business_expense_register_name, String no_of_application, String newApplicationAllowed, String status, String applied_amount, String approved_amount, String expenseTypeId, String expenseType, String templateTypeId) {
        this.registerCode = business_expense_register_code;
        this.registerName = business_expense_register_name;
        this.noOfApplication = no_of_application;
        this.newApplicationAllowed = newApplicationAllowed;
        this.status = status;
        this.appliedAmount = applied_amount;
        this.approvedAmount = approved_amount;
        this.expenseTypeId = expenseTypeId;
        this.expenseType = expenseType;
        this.templateTypeId = templateTypeId;
    }

    /**
     * Converts each element in turn. Non-object elements are skipped and failed conversions
     * dropped, so the list length is at most jsonObjects.length(). For example, an array holding
     * two objects and a number gives a list of two.
     */
    public static ArrayList<ExpenseHistory> fromJson(JSONArray jsonObjects) {
        ArrayList<ExpenseHistory> users = new ArrayList<ExpenseHistory>(jsonObjects.length());
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject userJson = null;
            try {
                userJson = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                continue;
            }
            ExpenseHistory user = ExpenseHistory.fromJson(userJson);
            if (user != null) {
                users.add(user);
            }
        }
        return users;
    }

}
