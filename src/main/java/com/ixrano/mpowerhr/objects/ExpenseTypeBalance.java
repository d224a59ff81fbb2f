/*
 * Holds one expense type's entitlement figures as strings, built either from a server JSON object
 * or by the long constructor, and read back through plain getters and setters. The object-level
 * fromJson copies each known key only when it is present, so absent keys leave their fields null.
 * The array-level fromJson walks a JSONArray in order, skips elements that are not objects and
 * collects whatever the object-level parser returns. Amounts arrive in two forms, a display text
 * and a separate "_number" text, and both are stored as received without numeric conversion.
 */
package com.ixrano.mpowerhr.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpenseTypeBalance implements Serializable {

    //  {"expense_type_id":"1","name":"one","parent_id":"0","eligibility_amount":"0.00","used_amount":"0.00","approved_amount":"0.00","balance_amount":"0.00"}

    public String count;
    public String expenseTypeId;
    public String name;
    public String parentId;
    public String parentName;
    public String templateId;
    /**
     * Amount fields come in pairs: the plain field holds the value under the base key and the
     * ...Number field the value under the matching "_number" key; neither is parsed or checked
     * against the other.
     */
    public String eligibilityAmount;
    public String eligibilityAmountNumber;
    public String usedAmount;
    public String usedAmountNumber;
    public String approvedAmount;
    public String approvedAmountNumber;
    public String balanceAmount;
    public String balanceAmountNumber;
    /**
     * This field and the next three are never read by fromJson; only the constructor or the
     * setters fill them.
     */
    public String applicationAllowed;
    public String templateTypeId;
    public String groupName;
    public String expenseType;

    public ExpenseTypeBalance() {

    }

    /**
     * Each key is read only if has() finds it, so missing keys leave fields null. If any getString
     * throws JSONException, the partly filled object is dropped and null is returned.
     */
    public static ExpenseTypeBalance fromJson(JSONObject jsonObject) {
        ExpenseTypeBalance b = new ExpenseTypeBalance();
        // Deserialize json into object fields
        try {

            if (jsonObject.has("expense_type_id"))
                b.expenseTypeId = jsonObject.getString("expense_type_id");

            if (jsonObject.has("name"))
                b.name = jsonObject.getString("name");

            if (jsonObject.has("parent_id"))
                b.parentId = jsonObject.getString("parent_id");

            if (jsonObject.has("form_template_number"))
                b.templateId = jsonObject.getString("form_template_number");

            // When an object carries both form_template_number and template_id, template_id is
            // read second and overwrites the earlier value.
            if (jsonObject.has("template_id"))
                b.templateId = jsonObject.getString("template_id");

            if (jsonObject.has("eligibility_amount"))
                b.eligibilityAmount = jsonObject.getString("eligibility_amount");

            if (jsonObject.has("eligibility_amount_number"))
                b.eligibilityAmountNumber = jsonObject.getString("eligibility_amount_number");

            if (jsonObject.has("used_amount"))
                b.usedAmount = jsonObject.getString("used_amount");

            if (jsonObject.has("used_amount_number"))
                b.usedAmountNumber = jsonObject.getString("used_amount_number");

            if (jsonObject.has("approved_amount"))
                b.approvedAmount = jsonObject.getString("approved_amount");

            if (jsonObject.has("approved_amount_number"))
                b.approvedAmountNumber = jsonObject.getString("approved_amount_number");

            if (jsonObject.has("balance_amount")) {
                b.balanceAmount = jsonObject.getString("balance_amount");
                // count is the balance text with every "K" removed, e.g. "12.5K" becomes "12.5"
                // and "0.00" stays "0.00". It is set whenever balance_amount exists, whether or
                // not balance_amount_number is present.
                b.count = jsonObject.getString("balance_amount").replace("K", "");
            }

            if (jsonObject.has("balance_amount_number")) {
                b.balanceAmountNumber = jsonObject.getString("balance_amount_number");
                // Reads count from balance_amount again, giving the same text as above when both
                // keys exist.
                if (jsonObject.has("balance_amount"))
                    b.count = jsonObject.getString("balance_amount").replace("K", "");
            }

        } catch (JSONException e) {
            return null;
        }
        // Return new object
        return b;
    }

    public String getApplicationAllowed() {
        return applicationAllowed;
    }

    public String getApprovedAmount() {
        return approvedAmount;
    }

    public String getApprovedAmountNumber() {
        return approvedAmountNumber;
    }

    public String getBalanceAmount() {
        return balanceAmount;
    }

    public String getBalanceAmountNumber() {
        return balanceAmountNumber;
    }

    public String getCount() {
        return count;
    }

    public String getEligibilityAmount() {
        return eligibilityAmount;
    }

    public String getEligibilityAmountNumber() {
        return eligibilityAmountNumber;
    }

    public String getExpenseType() {
        return expenseType;
    }

    public String getExpenseTypeId() {
        return expenseTypeId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getName() {
        return name;
    }

    public String getParentId() {
        return parentId;
    }

    public String getParentName() {
        return parentName;
    }

    public String getTemplateId() {
        return templateId;
    }

    public String getTemplateTypeId() {
        return templateTypeId;
    }

    public String getUsedAmount() {
        return usedAmount;
    }

    public String getUsedAmountNumber() {
        return usedAmountNumber;
    }

    public void setApplicationAllowed(String applicationAllowed) {
        this.applicationAllowed = applicationAllowed;
    }

    public void setApprovedAmount(String approvedAmount) {
        this.approvedAmount = approvedAmount;
    }

    public void setApprovedAmountNumber(String approvedAmountNumber) {
        this.approvedAmountNumber = approvedAmountNumber;
    }

    public void setBalanceAmount(String balanceAmount) {
        this.balanceAmount = balanceAmount;
    }

    public void setBalanceAmountNumber(String balanceAmountNumber) {
        this.balanceAmountNumber = balanceAmountNumber;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setEligibilityAmount(String eligibilityAmount) {
        this.eligibilityAmount = eligibilityAmount;
    }

    public void setEligibilityAmountNumber(String eligibilityAmountNumber) {
        this.eligibilityAmountNumber = eligibilityAmountNumber;
    }

    public void setExpenseType(String expenseType) {
        this.expenseType = expenseType;
    }

    public void setExpenseTypeId(String expenseTypeId) {
        this.expenseTypeId = expenseTypeId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public void setTemplateTypeId(String templateTypeId) {
        this.templateTypeId = templateTypeId;
    }

    public void setUsedAmount(String usedAmount) {
        this.usedAmount = usedAmount;
    }

    public void setUsedAmountNumber(String usedAmountNumber) {
        this.usedAmountNumber = usedAmountNumber;
    }

    /**
     * Arguments are taken in the listed order, with count second, right after expenseTypeId.
     * Because all of them are Strings, swapping two arguments still compiles and silently stores
     * values in the wrong fields.
     */
    public ExpenseTypeBalance(String expenseTypeId, String count, String parentId, String parentName,
                              String templateId, String eligibilityAmount, String eligibilityAmountNumber,
                              String usedAmount, String usedAmountNumber, String approvedAmount,
                              String approvedAmountNumber, String balanceAmount, String balanceAmountNumber,
                              String applicationAllowed, String templateTypeId, String groupName,
                              String expenseType) {
        this.expenseTypeId = expenseTypeId;
        this.count = count;
        this.parentId = parentId;
        this.parentName = parentName;
        this.templateId = templateId;
        this.eligibilityAmount = eligibilityAmount;
        this.eligibilityAmountNumber = eligibilityAmountNumber;
        this.usedAmount = usedAmount;
        this.usedAmountNumber = usedAmountNumber;
        this.approvedAmount = approvedAmount;
        this.approvedAmountNumber = approvedAmountNumber;
        this.balanceAmount = balanceAmount;
        this.balanceAmountNumber = balanceAmountNumber;
        this.applicationAllowed = applicationAllowed;
        this.templateTypeId = templateTypeId;
        this.groupName = groupName;
        this.expenseType = expenseType;
        this.name = name;

    }

    // Factory method to convert an array of JSON objects into a list of objects
    public static ArrayList<ExpenseTypeBalance> fromJson(JSONArray jsonObjects) {
        // Only the capacity is preset to the array length; the list holds one entry per element
        // that was a JSON object.
        ArrayList<ExpenseTypeBalance> users = new ArrayList<ExpenseTypeBalance>(jsonObjects.length());
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject userJson = null;
            try {
                userJson = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                // getJSONObject throws when an element is not a JSON object, and that element is
                // skipped instead of failing the whole list.
                continue;
            }
            ExpenseTypeBalance user = ExpenseTypeBalance.fromJson(userJson);
            // The result is added without a null check, so an object whose fields failed to parse
            // appears as a null entry and callers of this overload must handle nulls.
            users.add(user);
        }
        return users;
    }

}
