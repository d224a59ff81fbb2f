/*
 * Carries one on-duty record as strings and fills it from JSON objects whose keys mostly differ
 * from the field names. The array form calls the single-object form on each element and collects
 * the non-null results in array order. Fields stay null unless their key is present. Nothing is
 * checked or converted beyond reading each value as a string.
 */
package com.ixrano.mpowerhr.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Onduty implements Serializable {
    public String name;
    public String ecode;
    public String client;
    public String start_date;
    public String end_date;
    public String in_time;
    public String out_time;
    public String purpose;
    public String worked_hours;
    /**
     * Filled from the "img" key; otherwise it stays null like the other fields.
     */
    public String profileImage = null;
    public String reason;
    public String status;
    public String show_to;
    /**
     * Read from the JSON key "id".
     */
    public String applicationId;

    public Onduty(){

    }
    public String getName() {
        return name;
    }
    public String getEcode() {
        return ecode;
    }
    public String getClient() {
        return client;
    }
    public String getStartDate() {
        return start_date;
    }
    public String getEndDate() {
        return end_date;
    }
    public String getInTime() {
        return in_time;
    }
    public String getOutTime() {
        return out_time;
    }
    public String getPurpose() {
        return purpose;
    }
    public String getWorkedHours() {
        return worked_hours;
    }
    public String getProfileImage() {
        return profileImage;
    }
    public String getReason() {
        return reason;
    }
    public String getStatus() {
        return status;
    }
    public String getShowTo() {
        return show_to;
    }
    public String getApplicationId() { return applicationId; }

    public void setName(String name) {
        this.name = name;
    }
    public void setEcode(String ecode) {
        this.ecode = ecode;
    }
    public void setClient(String client) {
        this.client = client;
    }
    public void setStartDate(String start_date) { this.start_date = start_date;    }
    public void setEndDate(String end_date) { this.end_date = end_date; }
    public void setInTime(String in_time) { this.in_time = in_time;    }
    public void setOutTime(String out_time) { this.out_time = out_time; }
    public void setPurpose(String purpose) { this.purpose = purpose; }
    public void setWorkedHours(String worked_hours) { this.worked_hours = worked_hours; }
    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }
    public void setReason(String reason){
        this.reason = reason;
    }
    public void setStatus(String status){
        this.status = status;
    }
    public void setShowTo(String show_to){
        this.show_to = show_to;
    }
    public void setApplicationId(String applicationId){ this.applicationId = applicationId; }

    /**
     * Key mapping: client; from to start_date; to to end_date; in to in_time; out to out_time;
     * purpose; hours or worked_hours to worked_hours; reason; img to profileImage; status;
     * show_to; name; ecode; id to applicationId. A missing key leaves its field null, and any
     * JSONException makes the whole result null.
     */
    public static Onduty fromJson(JSONObject jsonObject)  {
        Onduty leaveApproval = new Onduty();
        try {
            if(jsonObject.has("client"))
                leaveApproval.client = jsonObject.getString("client");
            if(jsonObject.has("from"))
                leaveApproval.start_date = jsonObject.getString("from");
            if(jsonObject.has("to"))
                leaveApproval.end_date = jsonObject.getString("to");
            if(jsonObject.has("in"))
                leaveApproval.in_time = jsonObject.getString("in");
            if(jsonObject.has("out"))
                leaveApproval.out_time = jsonObject.getString("out");
            if(jsonObject.has("purpose"))
                leaveApproval.purpose = jsonObject.getString("purpose");
            // Both keys feed worked_hours, and worked_hours is read second. So
            // {"hours":"4","worked_hours":"5"} stores "5", and with only hours present it stores
            // "4".
            if(jsonObject.has("hours"))
                leaveApproval.worked_hours = jsonObject.getString("hours");
            if(jsonObject.has("worked_hours"))
                leaveApproval.worked_hours = jsonObject.getString("worked_hours");
            if(jsonObject.has("reason"))
                leaveApproval.reason = jsonObject.getString("reason");
            if(jsonObject.has("img"))
                leaveApproval.profileImage = jsonObject.getString("img");
            if(jsonObject.has("status"))
                leaveApproval.status = jsonObject.getString("status");
            if(jsonObject.has("show_to"))
                leaveApproval.show_to = jsonObject.getString("show_to");
            if(jsonObject.has("name"))
                leaveApproval.name = jsonObject.getString("name");
            if(jsonObject.has("ecode"))
                leaveApproval.ecode = jsonObject.getString("ecode");
            if(jsonObject.has("id"))
                leaveApproval.applicationId = jsonObject.getString("id");
        } catch (JSONException e) {
            return null;
        }
        return leaveApproval;
    }
    /**
     * Skips non-object elements and objects whose parse returns null. The list keeps the order of
     * the rest and is empty for an empty array.
     */
    public static ArrayList<Onduty> fromJson(JSONArray jsonObjects) {
        ArrayList<Onduty> leaveApprovals = new ArrayList<Onduty>(jsonObjects.length());
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject jsonObject = null;
            try {
                jsonObject = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                continue;
            }

            Onduty leaveApproval = Onduty.fromJson(jsonObject);
            if (leaveApproval != null) {
                leaveApprovals.add(leaveApproval);
            }
        }
        return leaveApprovals;
    }

}
