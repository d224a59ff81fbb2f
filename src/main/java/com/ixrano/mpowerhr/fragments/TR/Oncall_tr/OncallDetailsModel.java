/*
 * Holds one on-call application's dates, times, day counts, amount and remarks as strings, filled
 * from JSON by its two static fromJson methods. The array form calls the object form once for each
 * element that is a JSON object and collects the results. Keys missing from the JSON leave the
 * matching fields null, and the getters and setters simply read and write those fields.
 */
package com.ixrano.mpowerhr.fragments.TR.Oncall_tr;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements Serializable so instances can travel in a Bundle or Intent as one value; every field
 * is a String.
 */
public class OncallDetailsModel implements Serializable {


    public String on_call_application_id, from_date, to_date, from_time, to_time, no_of_days, working_days, non_working_days, amount, remarks;

    /**
     * Copies each known key with getString only when has() finds it, so absent keys stay null
     * instead of throwing. An exception part-way through, for example from a null jsonObject, is
     * swallowed, and the object is returned with the fields read so far. This method never returns
     * null.
     */
    public static OncallDetailsModel fromJson(JSONObject jsonObject) {
        OncallDetailsModel details = new OncallDetailsModel();
        // Deserialize json into object fields
        try {

            if (jsonObject.has("on_call_application_id")){
                details.on_call_application_id = jsonObject.getString("on_call_application_id");
            }
            if (jsonObject.has("from_date")){
                details.from_date = jsonObject.getString("from_date");
            }
            if (jsonObject.has("to_date")){
                details.to_date = jsonObject.getString("to_date");
            }
            if (jsonObject.has("from_time")){
                details.from_time = jsonObject.getString("from_time");
            }
            if (jsonObject.has("to_time")){
                details.to_time = jsonObject.getString("to_time");
            }
            if (jsonObject.has("no_of_days")){
                details.no_of_days = jsonObject.getString("no_of_days");
            }


            // working_days and non_working_days are kept as the strings sent; nothing here checks
            // that they add up to no_of_days.
            if (jsonObject.has("working_days")){
                details.working_days = jsonObject.getString("working_days");
            }
            if (jsonObject.has("non_working_days")){
                details.non_working_days = jsonObject.getString("non_working_days");
            }
            if (jsonObject.has("amount")){
                details.amount = jsonObject.getString("amount");
            }
            if (jsonObject.has("remarks")){
                details.remarks = jsonObject.getString("remarks");
            }


        } catch (Exception e) {


        }

        return details;
    }

    public String getAmount() {
        return amount;
    }

    public String getFrom_date() {
        return from_date;
    }

    public String getFrom_time() {
        return from_time;
    }

    public String getNo_of_days() {
        return no_of_days;
    }

    public String getNon_working_days() {
        return non_working_days;
    }

    public String getOn_call_application_id() {
        return on_call_application_id;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getTo_date() {
        return to_date;
    }

    public String getTo_time() {
        return to_time;
    }

    public String getWorking_days() {
        return working_days;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setFrom_date(String from_date) {
        this.from_date = from_date;
    }

    public void setFrom_time(String from_time) {
        this.from_time = from_time;
    }

    public void setNo_of_days(String no_of_days) {
        this.no_of_days = no_of_days;
    }

    public void setNon_working_days(String non_working_days) {
        this.non_working_days = non_working_days;
    }

    public void setOn_call_application_id(String on_call_application_id) {
        this.on_call_application_id = on_call_application_id;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setTo_date(String to_date) {
        this.to_date = to_date;
    }

    public void setTo_time(String to_time) {
        this.to_time = to_time;
    }

    public void setWorking_days(String working_days) {
        this.working_days = working_days;
    }

    /**
     * Builds one model per element that is a JSON object, keeping array order. An element that
     * getJSONObject rejects is skipped through the continue, so [{...}, "x", {...}] gives a list
     * of 2. An empty array gives an empty list, never null. The list is pre-sized to the array
     * length, which is only a capacity hint when elements are skipped.
     */
    public static  ArrayList<OncallDetailsModel> fromJson(JSONArray jsonObjects) {

        ArrayList<OncallDetailsModel> users = new ArrayList<OncallDetailsModel>(jsonObjects.length());
        // Process each result in json array, decode and convert to business
        // object
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject jsonItem = null;
            try {
                jsonItem = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                continue;
            }

            OncallDetailsModel o = OncallDetailsModel.fromJson(jsonItem);

            if (o != null) {
                users.add(o);
            }
        }

        return users;
    }

}
