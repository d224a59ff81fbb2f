/*
 * Represents one reimbursement category with its group, code, template and eligibility, plus the
 * amounts applied, approved, paid, rejected and remaining, all kept as strings. Instances come
 * from fromJson(JSONObject), which copies the keys present, from fromJson(JSONArray), which
 * decodes a list through it, or from the twelve-argument constructor. Accessor names differ from
 * field names in two places: group is read and written as ReimburseGroupTitle, and canApply as
 * CanApplyStatus.
 */
package com.ixrano.mpowerhr.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReimburseCategory  implements Serializable {
    /**
     * Amounts such as applied and balance are stored as received and never converted to numbers,
     * so any arithmetic on them must parse them first.
     */
    public String group, description, code, summary, template, canApply, eligibility,
            applied, approved, paid, rejected, balance;

    public ReimburseCategory(){

    }

    /**
     * Returns null when a getString call throws JSONException; an absent key leaves its field
     * null.
     */
    public static ReimburseCategory fromJson(JSONObject object) {
        ReimburseCategory obj = new ReimburseCategory();
        try {
            if (object.has("group")) obj.group = object.getString("group");
            if (object.has("description")) obj.description = object.getString("description");
            if (object.has("code")) obj.code = object.getString("code");
            if (object.has("summary")) obj.summary = object.getString("summary");
            if (object.has("template")) obj.template = object.getString("template");
            // The snake_case key "can_apply" feeds canApply, which is exposed through
            // getCanApplyStatus and setCanApplyStatus.
            if (object.has("can_apply")) obj.canApply = object.getString("can_apply");
            if (object.has("eligibility")) obj.eligibility = object.getString("eligibility");
            if (object.has("applied")) obj.applied= object.getString("applied");
            if (object.has("approved")) obj.approved= object.getString("approved");
            if (object.has("paid")) obj.paid= object.getString("paid");
            if (object.has("rejected")) obj.rejected= object.getString("rejected");
            if (object.has("balance")) obj.balance= object.getString("balance");
        } catch (JSONException e) {
            return null;
        }
        return obj;
    }

    public String getApplied() {
        return applied;
    }

    public String getApproved() {
        return approved;
    }

    public String getBalance() {
        return balance;
    }

    public String getCanApplyStatus() {
        return canApply;
    }

    /**
     * code has no setter, so it changes only through fromJson, the constructor or the public
     * field.
     */
    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getEligibility() {
        return eligibility;
    }

    public String getPaid() {
        return paid;
    }

    public String getReimburseGroupTitle() {
        return group;
    }

    public String getRejected() {
        return rejected;
    }

    public String getSummary() {
        return summary;
    }

    public String getTemplate() {
        return template;
    }

    public void setApplied(String applied) {
        this.applied = applied;
    }

    public void setApproved(String approved) {
        this.approved = approved;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setCanApplyStatus(String canApplyStatus) {
        this.canApply = canApplyStatus;
    }

    public void setDescription(String s) {
        this.description = s;
    }

    public void setEligibility(String eligibility) {
        this.eligibility = eligibility;
    }

    public void setPaid(String paid) {
        this.paid = paid;
    }

    public void setReimburseGroupTitle(String reimburseGroupTitle) {
        this.group = reimburseGroupTitle;
    }

    public void setRejected(String rejected) {
        this.rejected = rejected;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTemplate(String template) {
        this.template = template;
    }


    /**
     * Argument order matters, because all twelve parameters are Strings and the compiler can't
     * catch a swap. reimbursementTitle is stored in group, and canApplyStatus in canApply.
     */
    public ReimburseCategory(String reimbursementTitle, String description, String code, String summary, String template, String canApplyStatus, String eligibility, String applied, String approved, String paid, String rejected, String balance) {
        this.group = reimbursementTitle;
        this.description = description;
        this.code = code;
        this.summary = summary;
        this.template = template;
        this.canApply = canApplyStatus;
        this.eligibility = eligibility;
        this.applied = applied;
        this.approved = approved;
        this.paid = paid;
        this.rejected = rejected;
        this.balance = balance;
    }


    /**
     * Decodes each array element in order. Non-object elements and elements whose decode fails are
     * skipped, so the result is never null but may be shorter than jsonArray.
     */
    public static ArrayList<ReimburseCategory> fromJson(JSONArray jsonArray) {
        JSONObject queryJson;
        ArrayList<ReimburseCategory> categories = new ArrayList<ReimburseCategory>(jsonArray.length());
        // Process each result in json array, decode and convert to category object
        for (int i=0; i < jsonArray.length(); i++) {
            try {
                queryJson = jsonArray.getJSONObject(i);
            } catch (Exception e) {
                continue;
            }

            ReimburseCategory query = ReimburseCategory.fromJson(queryJson);
            if (query != null) {
                categories.add(query);
            }
        }

        return categories;
    }
}
