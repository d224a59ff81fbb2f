/*
 * Models one reimbursement application with its title, summary, code, application date, status,
 * template, regId and apply permission, all as strings. fromJson(JSONObject) and
 * fromJson(JSONArray) decode list entries. fromJsonString parses a full response text and reads a
 * smaller set of keys from its "result" object. The two single-item decoders fail differently:
 * fromJson returns null on a JSON error, while fromJsonString returns a partly filled item.
 */
package com.ixrano.mpowerhr.objects;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReimbursementItem implements Serializable {
    public String title, summary, code, applicationDate, status, template,
            regId, canApplyStatus;
    public ReimbursementItem() {

    }

    public static ReimbursementItem fromJson(JSONObject object) {
        ReimbursementItem obj = new ReimbursementItem();
        try {
            if (object.has("title")) obj.title = object.getString("title");
            if (object.has("summary")) obj.summary = object.getString("summary");
            if (object.has("code")) obj.code = object.getString("code");
            if (object.has("can_apply"))
                obj.canApplyStatus = object.getString("can_apply");
            // The JSON key is "applied_date", and its value is stored in applicationDate.
            if (object.has("applied_date"))
                obj.applicationDate = object.getString("applied_date");
            if (object.has("status")) obj.status = object.getString("status");
            if (object.has("template")) obj.template = object.getString("template");
            if (object.has("reg_id")) obj.regId = object.getString("reg_id");
        } catch (JSONException e) {
            return null;
        }
        return obj;
    }

    /**
     * Expects the string to be a JSON object with a "result" object inside. Only code, template,
     * reg_id and can_apply are read from it, so title, summary, applicationDate and status stay
     * null. It never returns null: on malformed text, or a missing or non-object "result", it
     * returns the item as filled so far, for example an item with every field null.
     */
    public static ReimbursementItem fromJsonString(String jsonString, Context context) {
        ReimbursementItem reim = new ReimbursementItem();
        JSONObject jObject  = null;
        try {
            jObject = new JSONObject(jsonString);
            // Replaces the outer object with its "result" child, so the keys below are looked up
            // there and not at the top level.
            jObject = jObject.getJSONObject("result");
            if (jObject.has("code")) {
                reim.setCode(jObject.getString("code"));
            }
            if (jObject.has("template")) {
                reim.setTemplate(jObject.getString("template"));
            }
            if (jObject.has("reg_id")) {
                reim.setRegId(jObject.getString("reg_id"));
            }
            if (jObject.has("can_apply")) {
                reim.setCanApplyStatus(jObject.getString("can_apply"));
            }
        } catch (JSONException e) {
            // Both paths return the same object, so a caller can't tell from the return value
            // whether parsing stopped early and must check the fields for null.
            return reim;
        }
        return reim;
    }
    public String getApplicationDate() {
        return applicationDate;
    }
    public String getCanApplyStatus() {
        return canApplyStatus;
    }
    public String getCode() {
        return code;
    }
    public String getRegId() {
        return regId;
    }
    public String getStatus() {
        return status;
    }
    public String getSummary() {
        return summary;
    }
    public String getTemplate() {
        return template;
    }
    public String getTitle() {
        return title;
    }
    public void setApplicationDate(String applicationDate) {
        this.applicationDate = applicationDate;
    }
    public void setCanApplyStatus(String canApplyStatus) {
        this.canApplyStatus = canApplyStatus;
    }
    public void setCode(String code) {
        this.code = code;
    }
    public void setRegId(String regId) {
        this.regId = regId;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public void setSummary(String summary) {
        this.summary = summary;
    }
    public void setTemplate(String template) {
        this.template = template;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public ReimbursementItem(String title, String summary, String code, String applicationDate, String status, String template, String regId, String canApplyStatus) {
        this.title = title;
        this.summary = summary;
        this.code = code;
        this.applicationDate = applicationDate;
        this.status = status;
        this.template = template;
        this.regId = regId;
        this.canApplyStatus = canApplyStatus;
    }


    /**
     * Follows the same pattern as the other list decoders: the list is pre-sized to the array
     * length, order is kept, and entries that are not objects or can't be decoded are skipped.
     */
    public static ArrayList<ReimbursementItem> fromJson(JSONArray jsonArray) {
        JSONObject queryJson;
        ArrayList<ReimbursementItem> reimbursementItems = new ArrayList<ReimbursementItem>(jsonArray.length());
        // Process each result in json array, decode and convert to reimbursement item object
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                queryJson = jsonArray.getJSONObject(i);
            } catch (Exception e) {
                continue;
            }

            ReimbursementItem query = ReimbursementItem.fromJson(queryJson);
            if (query != null) {
                reimbursementItems.add(query);
            }
        }

        return reimbursementItems;
    }
}
