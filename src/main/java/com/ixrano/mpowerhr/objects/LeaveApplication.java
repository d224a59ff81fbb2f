/*
 * Holds one leave request as nine strings and builds requests from org.json data. The JSONArray
 * overload of fromJson hands each object element to the JSONObject overload, which maps snake_case
 * keys onto camelCase fields, for example num_of_days onto numDays. Elements that are not objects,
 * or that raise JSONException, are skipped. Getters and setters only read and write the matching
 * public field, so the object carries no checks or derived state.
 */
package com.ixrano.mpowerhr.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaveApplication implements Serializable {

    /**
     * Dates, day counts and statuses are all stored as the text received, with no parsing or range
     * checks. Each is null until it is set.
     */
    public String applicationNumber, leaveTypeCode, leaveTypeDesc, leaveFrom, leaveTo,
            leaveReason, applicationStatus, numDays, leaveTypeId;

    public LeaveApplication() {
    }

    public String getApplicationNumber() {
        return applicationNumber;
    }

    public String getLeaveTypeCode() {
        return leaveTypeCode;
    }

    public String getLeaveTypeDesc() {
        return leaveTypeDesc;
    }

    public String getLeaveFrom() {
        return leaveFrom;
    }

    public String getLeaveTo() {
        return leaveTo;
    }

    public String getLeaveReason() {
        return leaveReason;
    }

    public String getApplicationStatus() {
        return applicationStatus;
    }

    public String getNumDays() {
        return numDays;
    }

    public String getLeaveTypeId() {
        return leaveTypeId;
    }

    public void setApplicationNumber(String applicationNumber) {
        this.applicationNumber = applicationNumber;
    }

    public void setLeaveTypeCode(String leaveTypeCode) {
        this.leaveTypeCode = leaveTypeCode;
    }

    public void setLeaveTypeDesc(String leaveTypeDesc) {
        this.leaveTypeDesc = leaveTypeDesc;
    }

    public void setLeaveFrom(String leaveFrom) {
        this.leaveFrom = leaveFrom;
    }

    public void setLeaveTo(String leaveTo) {
        this.leaveTo = leaveTo;
    }

    public void setLeaveReason(String leaveReason) {
        this.leaveReason = leaveReason;
    }

    public void setApplicationStatus(String applicationStatus) {
        this.applicationStatus = applicationStatus;
    }

    /**
     * The parameter takes its name from the JSON key num_of_days, but it writes numDays.
     */
    public void setNumDays(String num_of_days) {
        this.numDays = num_of_days;
    }

    public void setLeaveTypeId(String leaveTypeId) {
        this.leaveTypeId = leaveTypeId;
    }

    /**
     * Each argument goes into the field of the same name without any check, so a null or empty
     * string is stored as is.
     */
    public LeaveApplication(String applicationNumber, String leaveTypeCode, String leaveTypeDesc,
                            String leaveFrom, String leaveTo, String leaveReason,
                            String applicationStatus, String numDays, String leaveTypeId) {
        this.applicationNumber = applicationNumber;
        this.leaveTypeCode = leaveTypeCode;
        this.leaveTypeDesc = leaveTypeDesc;
        this.leaveFrom = leaveFrom;
        this.leaveTo = leaveTo;
        this.leaveReason = leaveReason;
        this.applicationStatus = applicationStatus;
        this.numDays = numDays;
        this.leaveTypeId = leaveTypeId;
    }

    /**
     * Any of the eight keys read here that is absent leaves its field null. If a getString throws
     * JSONException, the method returns null rather than a partly filled object. jsonObject must
     * be non-null.
     */
    public static LeaveApplication fromJson(JSONObject jsonObject) {

        LeaveApplication l = new LeaveApplication();

        try {
            // Deserialize json into object fields
            if (jsonObject.has("application_number"))
                l.applicationNumber = jsonObject.getString("application_number");
            if (jsonObject.has("leave_type_code"))
                l.leaveTypeCode = jsonObject.getString("leave_type_code");
            if (jsonObject.has("leave_type_desc"))
                l.leaveTypeDesc = jsonObject.getString("leave_type_desc");
            if (jsonObject.has("leave_from"))
                l.leaveFrom = jsonObject.getString("leave_from");
            if (jsonObject.has("leave_to"))
                l.leaveTo = jsonObject.getString("leave_to");
            if (jsonObject.has("leave_reason"))
                l.leaveReason = jsonObject.getString("leave_reason");
            if (jsonObject.has("application_status"))
                l.applicationStatus = jsonObject.getString("application_status");
            if (jsonObject.has("num_of_days"))
                l.numDays = jsonObject.getString("num_of_days");
        } catch (JSONException e) {
            return null;
        }

        // Return new object
        return l;
    }

    /**
     * The result keeps array order and can be shorter than the array. An empty array gives an
     * empty list.
     */
    public static ArrayList<LeaveApplication> fromJson(JSONArray jsonObjects) {
        ArrayList<LeaveApplication> users = new ArrayList<LeaveApplication>(jsonObjects.length());
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject employeeJson = null;
            try {
                employeeJson = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                // A non-object element makes getJSONObject throw; it is skipped and the loop moves
                // on to the next index.
                continue;
            }
            LeaveApplication l = LeaveApplication.fromJson(employeeJson);
            if (l != null) {
                // Only non-null results are added, so a record that raised JSONException leaves no
                // gap or placeholder in the list.
                users.add(l);
            }
        }

        return users;
    }

}
