/*
 * Carries one attendance regularization entry (dates, in and out times, employee details, remarks
 * and approval status) as raw strings decoded from server JSON. fromJson(JSONObject) fills the
 * fields from whichever keys are present. fromJson(JSONArray) applies it to each array element and
 * keeps only the successful results. The class declares no constructor, so instances come from the
 * implicit no-argument one with every field null.
 */
package com.ixrano.mpowerhr.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Regularization implements Serializable {
    /**
     * The =null initializer applies only to profileImage and matches the default that every other
     * String field already has. employee_id is not among the keys fromJson reads, so it stays null
     * unless setEmployee_id or direct field access sets it.
     */
    public String attendance_date, in_time, out_time, ecode, employee_id, first_name,register_id, in_date,out_date,gender,remarks,approval_status,application_date,profileImage=null;
    /**
     * Returns null if getString throws JSONException for any present key, which also loses the
     * fields read before it.
     */
    public static Regularization fromJson(JSONObject object) {
        Regularization obj = new Regularization();
        try {
            if (object.has("attendance_date")) obj.attendance_date = object.getString("attendance_date");
            if (object.has("in_time")) obj.in_time = object.getString("in_time");
            if (object.has("out_time")) obj.out_time = object.getString("out_time");
            if (object.has("ecode")) obj.ecode = object.getString("ecode");
            if (object.has("first_name")) obj.first_name = object.getString("first_name");
            // Read after "first_name", so "employee_name" wins when both keys appear; either way
            // the value lands in first_name.
            if (object.has("employee_name")) obj.first_name = object.getString("employee_name");
            if (object.has("in_date")) obj.in_date = object.getString("in_date");
            if (object.has("out_date")) obj.out_date= object.getString("out_date");
            if (object.has("gender")) obj.gender= object.getString("gender");
            if (object.has("register_id")) obj.register_id= object.getString("register_id");
            if (object.has("application_date")) obj.application_date= object.getString("application_date");
            // The JSON key is "profile_image", while the field is camelCase profileImage, unlike
            // the snake_case fields beside it.
            if (object.has("profile_image")) obj.profileImage= object.getString("profile_image");
            if (object.has("remarks")) obj.remarks= object.getString("remarks");
            if (object.has("approval_status")) obj.approval_status= object.getString("approval_status");
        } catch (JSONException e) {
            return null;
        }
        return obj;
    }

    public String getApplication_date() {
        return application_date;
    }

    public String getApproval_status() {
        return approval_status;
    }

    public String getAttendance_date() {
        return attendance_date;
    }
    public String getEcode() {
        return ecode;
    }
    public String getEmployee_id() {
        return employee_id;
    }
    public String getFirst_name() {
        return first_name;
    }
    public String getGender() {
        return gender;
    }
    public String getIn_date() {
        return in_date;
    }
    public String getIn_time() {
        return in_time;
    }
    public String getOut_date() {
        return out_date;
    }
    public String getOut_time() {
        return out_time;
    }
    public String getProfileImage() {
        return profileImage;
    }
    public String getRegister_id() {
        return register_id;
    }
    public String getRemarks() {
        return remarks;
    }
    public void setApplication_date(String application_date) {
        this.application_date = application_date;
    }
    public void setApproval_status(String approval_status) {
        this.approval_status = approval_status;
    }
    public void setAttendance_date(String attendance_date) {
        this.attendance_date = attendance_date;
    }
    public void setEcode(String ecode) {
        this.ecode = ecode;
    }
    public void setEmployee_id(String employee_id) {
        this.employee_id = employee_id;
    }
    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }
    public void setGender(String gender) {
        this.gender = gender;
    }
    public void setIn_date(String in_date) {
        this.in_date = in_date;
    }
    public void setIn_time(String in_time) {
        this.in_time = in_time;
    }
    public void setOut_date(String out_date) {
        this.out_date = out_date;
    }
    public void setOut_time(String out_time) {
        this.out_time = out_time;
    }
    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }
    public void setRegister_id(String register_id) {
        this.register_id = register_id;
    }
    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    /**
     * Builds the list in array order, skipping entries that are not JSON objects or that fail to
     * decode; an empty array yields an empty list.
     */
    public static ArrayList<Regularization> fromJson(JSONArray jsonArray) {
        JSONObject regularizJson;
        ArrayList<Regularization> regularizationsList = new ArrayList<Regularization>(jsonArray.length());
        // Process each result in json array, decode and convert to regularization object
        for (int i=0; i < jsonArray.length(); i++) {
            try {
                // getJSONObject throws for an element that is not an object. Catching the broad
                // Exception here means such an element is skipped instead of aborting the whole
                // list.
                regularizJson = jsonArray.getJSONObject(i);
            } catch (Exception e) {
                continue;
            }

            Regularization regularization = Regularization.fromJson(regularizJson);
            if (regularization != null) {
                regularizationsList.add(regularization);
            }
        }

        return regularizationsList;
    }

}
