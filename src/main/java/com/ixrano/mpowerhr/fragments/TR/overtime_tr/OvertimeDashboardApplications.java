/*
 * Holds one overtime application entry as plain string fields, with getters and setters. It is
 * Serializable so it can travel in a Bundle, as the applications fragment does. The JSONArray
 * overload of fromJson calls the JSONObject overload for each element and keeps only the entries
 * that read successfully. Keys that are absent from the JSON leave their fields null.
 */
package com.ixrano.mpowerhr.fragments.TR.overtime_tr;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OvertimeDashboardApplications implements Serializable {
    /**
     * Every field stays null unless the matching JSON key is present or a setter assigns it.
     */
    public String ecode,ot_date,ot_hours,ot_applied_reason,status,remarks,employee_name,employee_id;

    public OvertimeDashboardApplications() {
    }

    /*
     * Method to parse the json object to return an object of
    * {@link OvertimeDashboardApplications} class.
    *
    * @param JSONObject user - json object containing the overtime application details
    *
    * @return an instance of {@link OvertimeDashboardApplications}, or null on a parse error
    * */
    public static OvertimeDashboardApplications fromJson(JSONObject user) {
        // Each key is read only when it is present, so a missing key leaves the field null and
        // throws nothing.
        OvertimeDashboardApplications overtimeApplications = new OvertimeDashboardApplications();
        try {
            if(user.has("ecode")) {
                overtimeApplications.ecode = user.getString("ecode");
            }
            if(user.has("ot_date")) {
                overtimeApplications.ot_date = user.getString("ot_date");
            }
            if(user.has("ot_hours")) {
                overtimeApplications.ot_hours = user.getString("ot_hours");
            }
            if(user.has("ot_applied_reason")) {
                overtimeApplications.ot_applied_reason = user.getString("ot_applied_reason");
            }
            if(user.has("status")) {
                overtimeApplications.status = user.getString("status");
            }
            if(user.has("remarks")) {
                overtimeApplications.remarks = user.getString("remarks");
            }
            if(user.has("employee_name")) {
                overtimeApplications.employee_name = user.getString("employee_name");
            }
            if(user.has("employee_id")) {
                overtimeApplications.employee_id = user.getString("employee_id");
            }
        } catch (JSONException e) {
            // Any failed read drops the whole entry, even if earlier fields were filled; the array
            // overload then filters out the null.
            return null;
        }

        return overtimeApplications;
    }

    public String getEcode() {
        return ecode;
    }

    public String getEmployee_id() {
        return employee_id;
    }

    public String getEmployee_name() {
        return employee_name;
    }

    public String getOt_applied_reason() {
        return ot_applied_reason;
    }

    public String getOt_date() {
        return ot_date;
    }

    public String getOt_hours() {
        return ot_hours;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getStatus() {
        return status;
    }

    public void setEcode(String ecode) {
        this.ecode = ecode;
    }

    public void setEmployee_id(String employee_id) {
        this.employee_id = employee_id;
    }

    public void setEmployee_name(String employee_name) {
        this.employee_name = employee_name;
    }

    public void setOt_applied_reason(String ot_applied_reason) {
        this.ot_applied_reason = ot_applied_reason;
    }

    public void setOt_date(String ot_date) {
        this.ot_date = ot_date;
    }

    public void setOt_hours(String ot_hours) {
        this.ot_hours = ot_hours;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Function to parse the json array to
     * return the array list of {@link OvertimeDashboardApplications} objects.
     * Entries that cannot be read are skipped.
     *
     * @param  jsonObjects - Json array of overtime applications
     * @return the ArrayList of the OvertimeDashboardApplications objects
     */
    public static ArrayList<OvertimeDashboardApplications> fromJson(JSONArray jsonObjects) {
        // The capacity matches the array length, but the result can be shorter. For example, with
        // three elements where the second is a plain string, getJSONObject(1) throws, that element
        // is skipped, and two entries are returned.
        ArrayList<OvertimeDashboardApplications> users = new ArrayList<OvertimeDashboardApplications>(jsonObjects.length());
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject userJson = null;
            try {
                userJson = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                // An element that is not a JSON object is skipped rather than ending the loop.
                continue;
            }

            OvertimeDashboardApplications user = OvertimeDashboardApplications.fromJson(userJson);
            // This drops entries that the object parser rejected.
            if (user != null) {
                users.add(user);
            }
        }

        return users;
    }


}
