/*
 * Holds one row of an expense list parsed from JSON. A row has the group and expense names,
 * register id, applied date, applied, approved and rejected amounts, approval status and currency
 * code, plus the strings read from send_button, delete_link, template_id and expense_type_id.
 * fromJson reads each present key into its field and returns null if any read throws a
 * JSONException, and the array overload applies it per element and collects the non-null results.
 * Getters and setters pass values through unchanged.
 */
package com.ixrano.mpowerhr.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpenseListItem implements Serializable {
    /**
     * sendButton and deleteLink hold the raw strings read from send_button and delete_link;
     * nothing in this class interprets them.
     */
    public String sendButton;
    public String expenseGroupName;
    public String registerId;
    public String businessExpenseName;
    public String appliedDate;
    /**
     * Amounts stay strings, so formatting or sums need a conversion outside this class; the
     * currency is held separately in currencyCode.
     */
    public String appliedAmount;
    public String approvedAmount;
    public String rejectedAmount;
    public String approvalStatus;
    public String currencyCode;
    public String deleteLink;
    public String templateId;
    public String expenseTypeId;

    public ExpenseListItem() {
    }

    /**
     * Every read is guarded by has(), so a missing key leaves its field null. Only a JSONException
     * from getString makes the method return null, discarding the fields already filled.
     */
    public static ExpenseListItem fromJson(JSONObject jsonObject)
    {
        ExpenseListItem b = new ExpenseListItem();
        try {
            if (jsonObject.has("send_button"))
                b.sendButton = jsonObject.getString("send_button");
            if (jsonObject.has("expense_group_name"))
                b.expenseGroupName = jsonObject.getString("expense_group_name");
            if (jsonObject.has("applied_amount"))
                b.appliedAmount = jsonObject.getString("applied_amount");
            if (jsonObject.has("register_id"))
                b.registerId = jsonObject.getString("register_id");

            if (jsonObject.has("approved_amount"))
                b.approvedAmount = jsonObject.getString("approved_amount");

            if (jsonObject.has("business_expense_name"))
                b.businessExpenseName = jsonObject.getString("business_expense_name");

            if (jsonObject.has("expense_group_name"))
                b.expenseGroupName = jsonObject.getString("expense_group_name");
            if (jsonObject.has("template_id"))
                b.templateId = jsonObject.getString("template_id");

            if (jsonObject.has("approval_status"))
                b.approvalStatus = jsonObject.getString("approval_status");

            if (jsonObject.has("approved_amount"))
                b.approvedAmount = jsonObject.getString("approved_amount");

            if (jsonObject.has("applied_date"))
                b.appliedDate = jsonObject.getString("applied_date");

            if (jsonObject.has("rejected_amount"))
                b.rejectedAmount = jsonObject.getString("rejected_amount");

            if (jsonObject.has("approval_status"))
                b.approvalStatus = jsonObject.getString("approval_status");

            if (jsonObject.has("currency_code"))
                b.currencyCode = jsonObject.getString("currency_code");

            if (jsonObject.has("delete_link"))
                b.deleteLink = jsonObject.getString("delete_link");
            // The value read from expense_type_id is stored in expenseTypeId but is reached
            // through getExpenseTypeTd and setExpenseTypeTd, whose names differ from the field.
            if (jsonObject.has("expense_type_id"))
                b.expenseTypeId = jsonObject.getString("expense_type_id");
        } catch (JSONException e) {
            return null;
        }

        return b;
    }

    public String getAppliedAmount() {
        return appliedAmount;
    }

    public String getAppliedDate() {
        return appliedDate;
    }

    public String getApprovalStatus() {
        return approvalStatus;
    }

    public String getApprovedAmount() {
        return approvedAmount;
    }

    public String getBusinessExpenseName() {
        return businessExpenseName;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getDeleteLink() {
        return deleteLink;
    }

    public String getExpenseGroupName() {
        return expenseGroupName;
    }

    /**
     * Returns expenseTypeId, the value read from the expense_type_id key.
     */
    public String getExpenseTypeTd() {
        return expenseTypeId;
    }

    public String getRegisterId() {
        return registerId;
    }

    public String getRejectedAmount() {
        return rejectedAmount;
    }

    public String getSendButton() {
        return sendButton;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setAppliedAmount(String appliedAmount) {
        this.appliedAmount = appliedAmount;
    }

    public void setAppliedDate(String appliedDate) {
        this.appliedDate = appliedDate;
    }

    public void setApprovalStatus(String approvalStatus) {
        this.approvalStatus = approvalStatus;
    }

    public void setApprovedAmount(String approvedAmount) {
        this.approvedAmount = approvedAmount;
    }

    public void setBusinessExpenseName(String businessExpenseName) {
        this.businessExpenseName = businessExpenseName;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setDeleteLink(String deleteLink) {
        this.deleteLink = deleteLink;
    }

    public void setExpenseGroupName(String expenseGroupName) {
        this.expenseGroupName = expenseGroupName;
    }

    public void setExpenseTypeTd(String expenseTypeTd) {
        this.expenseTypeId = expenseTypeTd;
    }

    public void setRegisterId(String registerId) {
        this.registerId = registerId;
    }

    public void setRejectedAmount(String rejectedAmount) {
        this.rejectedAmount = rejectedAmount;
    }

    public void setSendButton(String sendButton) {
        this.sendButton = sendButton;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    /**
     * The first two parameters are expenseTypeTd and templateId; the rest follow the field order,
     * and expenseTypeTd is stored in expenseTypeId. Both leading parameters are Strings, so
     * swapping them in a positional call compiles and silently exchanges the type and template
     * ids.
     */
    public ExpenseListItem(String expenseTypeTd, String templateId, String sendButton, String expenseGroupName, String registerId, String businessExpenseName, String appliedAmount, String appliedDate, String approvedAmount, String rejectedAmount, String approvalStatus, String currencyCode, String deleteLink) {
        this.sendButton = sendButton;
        this.expenseGroupName = expenseGroupName;
        this.registerId = registerId;
        this.businessExpenseName = businessExpenseName;
        this.appliedDate = appliedDate;
        this.appliedAmount = appliedAmount;
        this.approvedAmount = approvedAmount;
        this.rejectedAmount = rejectedAmount;
        this.approvalStatus = approvalStatus;
        this.currencyCode = currencyCode;
        this.deleteLink = deleteLink;
        this.templateId = templateId;
        this.expenseTypeId = expenseTypeTd;
    }

    /**
     * Returns a list, in array order, with one item for each element that is a JSON object and
     * parses; other elements are skipped. For example, an array of an object, the number 5 and
     * another object gives two items, and an empty array gives an empty list.
     */
    public static ArrayList<ExpenseListItem> fromJson(JSONArray jsonObjects) {
        ArrayList<ExpenseListItem> users = new ArrayList<>(jsonObjects.length());
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject userJson = null;
            try {
                userJson = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                continue;
            }
            ExpenseListItem user = ExpenseListItem.fromJson(userJson);
            if (user != null) {
                users.add(user);
            }
        }
        return users;
    }
}
