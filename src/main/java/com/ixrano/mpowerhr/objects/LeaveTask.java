/*
 * Holds one leave application as text fields and builds such objects from JSON. The single-object
 * fromJson copies each known key into its field, leaving absent keys null. If any read throws
 * JSONException, it returns null instead of a partial object. The array fromJson walks the array
 * in order, passes each element that is a JSON object to the single-object version, and keeps the
 * non-null results. The fields are public and also have getters and setters, and both routes reach
 * the same storage.
 */
package com.ixrano.mpowerhr.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All of its state is String fields, so a parsed task can be serialized and restored with every
 * value exactly as it was read from JSON.
 */
public class LeaveTask implements Serializable {

    /**
     * Filled from the JSON key leave_register_id. The other camelCase fields take the snake_case
     * form of their name, for example noOfDays from no_of_days.
     */
    public String registerId;
    public String applicationStatus;
    public String leaveReason;
    public String employeeName;
    public String ecode;
    /**
     * Kept as the JSON text rather than a number, so a value such as "1.5" passes through
     * unchanged and any arithmetic is left to callers.
     */
    public String noOfDays;
    public String leaveDescription;
    public String leaveFrom;
    public String leaveTo;
    public String gender;
    /**
     * Stays null when the JSON has no profile_image key, just as every other field does for its
     * own key, so readers must check before use.
     */
    public String profileImage = null;
    public String applicationDate;
    public String child_restriction_days;
    public String child_dob;
    public String relationship;
    public String delivery_date;
    public String email_to;
    public String delivery_date_status;
    public String relationship_name;


    public String getRelationship() {
        return relationship;
    }

    public String getDelivery_date_status() {
        return delivery_date_status;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public void setDelivery_date_status(String delivery_date_status) {
        this.delivery_date_status = delivery_date_status;
    }


    public String getRegisterId() {
        return registerId;
    }

    public void setRegisterId(String registerId) {
        this.registerId = registerId;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }


    public String getLeaveDescription() {
        return leaveDescription;
    }

    public void setLeaveDescription(String leaveDescription) {
        this.leaveDescription = leaveDescription;
    }

    public String getLeaveFrom() {
        return leaveFrom;
    }

    /**
     * Writes leaveFrom even though it uses the underscore spelling; the matching getter is
     * getLeaveFrom, so the two accessors do not share one property name.
     */
    public void setLeave_from(String leaveFrom) {
        this.leaveFrom = leaveFrom;
    }

    public String getLeaveTo() {
        return leaveTo;
    }

    public void setLeaveTo(String leaveTo) {
        this.leaveTo = leaveTo;
    }

    public String getLeaveReason() {
        return leaveReason;
    }

    public void setLeaveReason(String leaveReason) {
        this.leaveReason = leaveReason;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    /**
     * Writes employeeName, which getEmployeeName reads back.
     */
    public void setEmployee_name(String employeeName) {
        this.employeeName = employeeName;
    }

    public String getApplicationStatus() {
        return applicationStatus;
    }

    public void setApplicationStatus(String applicationStatus) {
        this.applicationStatus = applicationStatus;
    }


    public String getEcode() {
        return ecode;
    }

    public void setEcode(String ecode) {
        this.ecode = ecode;
    }

    public String getNoOfDays() {
        return noOfDays;
    }

    public void setNoOfDays(String noOfDays) {
        this.noOfDays = noOfDays;
    }

    public String getApplicationDate() {
        return applicationDate;
    }

    public void setApplicationDate(String applicationDate) {
        this.applicationDate = applicationDate;
    }

    public String getChild_restriction_days() {
        return child_restriction_days;
    }

    public void setChild_restriction_days(String child_restriction_days) {
        this.child_restriction_days = child_restriction_days;
    }


    public String getChild_dob() {
        return child_dob;
    }

    public void setChild_dob(String child_dob) {
        this.child_dob = child_dob;
    }

    public String getDelivery_date() {
        return delivery_date;
    }

    public void setDelivery_date(String delivery_date) {
        this.delivery_date = delivery_date;
    }

    public String getEmail_to() {
        return email_to;
    }

    public void setEmail_to(String email_to) {
        this.email_to = email_to;
    }

    public String getRelationship_name() {
        return relationship_name;
    }

    public void setRelationship_name(String relationship_name) {
        this.relationship_name = relationship_name;
    }

    /**
     * Keys are read one at a time in a fixed order, and each read is guarded by has so that a
     * missing key only leaves its field null. A JSONException from any getString abandons the
     * partly filled object, so callers get either every present key copied or null.
     */
    public static LeaveTask fromJson(JSONObject jsonObject) {

        LeaveTask s = new LeaveTask();

        try {
            if (jsonObject.has("leave_register_id")) {
                s.registerId = jsonObject.getString("leave_register_id");
            }
            if (jsonObject.has("ecode"))
                s.ecode = jsonObject.getString("ecode");
            if (jsonObject.has("application_status"))
                s.applicationStatus = jsonObject.getString("application_status");
            if (jsonObject.has("leave_reason"))
                s.leaveReason = jsonObject.getString("leave_reason");
            if (jsonObject.has("employee_name"))
                s.employeeName = jsonObject.getString("employee_name");
            if (jsonObject.has("no_of_days")) {
                s.noOfDays = jsonObject.getString("no_of_days");
            }
            if (jsonObject.has("leave_description")) {
                s.leaveDescription = jsonObject.getString("leave_description");
            }
            if (jsonObject.has("leave_from")) {
                s.leaveFrom = jsonObject.getString("leave_from");
            }
            if (jsonObject.has("leave_to")) {
                s.leaveTo = jsonObject.getString("leave_to");
            }
            if (jsonObject.has("gender")) {
                s.gender = jsonObject.getString("gender");
            }
            if (jsonObject.has("application_date")) {
                s.applicationDate = jsonObject.getString("application_date");
            }
            if (jsonObject.has("profile_image")) {
                s.profileImage = jsonObject.getString("profile_image");
            }
            if (jsonObject.has("child_restriction_days")) {
                s.child_restriction_days = jsonObject.getString("child_restriction_days");
            }

            if (jsonObject.has("child_dob")) {
                s.child_dob = jsonObject.getString("child_dob");
            }

            if (jsonObject.has("relationship")) {
                s.relationship = jsonObject.getString("relationship");
            }
            if (jsonObject.has("relationship_name")) {
                s.relationship_name = jsonObject.getString("relationship_name");
            }

            if (jsonObject.has("delivery_date_status")) {
                s.delivery_date_status = jsonObject.getString("delivery_date_status");
            }

            if (jsonObject.has("delivery_date")) {
                s.delivery_date = jsonObject.getString("delivery_date");
            }

            if (jsonObject.has("email_to")) {
                s.email_to = jsonObject.getString("email_to");
            }

        } catch (JSONException e) {
            // Returning null rather than the partial object is what lets the array version drop
            // this element.
            return null;
        }

        return s;
    }

    /**
     * Returns the tasks in array order with unreadable elements dropped. For example, [task, 5,
     * task] yields two LeaveTask objects, because getJSONObject fails on 5. A null array throws
     * NullPointerException at length().
     */
    public static ArrayList<LeaveTask> fromJson(JSONArray jsonObjects) {
        // The capacity is the array length, which is the most the list can hold, because elements
        // are only ever skipped and never added twice.
        ArrayList<LeaveTask> tasks = new ArrayList<LeaveTask>(jsonObjects.length());
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject taskJson = null;
            try {
                taskJson = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                // Any exception from getJSONObject, such as one for an element that is not an
                // object, skips only that index, and the loop goes on.
                continue;
            }

            LeaveTask task = LeaveTask.fromJson(taskJson);
            // Null here means fromJson hit a JSONException, and that element is left out instead
            // of being added as a null entry.
            if (task != null) {
                tasks.add(task);
            }
        }
        return tasks;
    }

}
