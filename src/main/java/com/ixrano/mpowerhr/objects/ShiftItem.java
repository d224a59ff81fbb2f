/*
 * Holds one shift entry as text fields, built either from four values through the constructor or
 * from JSON. fromJson(JSONObject) copies each expected key into the matching field when present,
 * and returns null if any read throws JSONException. fromJson(JSONArray) applies it to each array
 * element and keeps only the successful results, in array order.
 */
package com.ixrano.mpowerhr.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShiftItem implements Serializable {

    public String shift_name;
    public String date;
    public String start_time;
    public String end_time;

    public String getDate() {
        return date;
    }

    public String getEcode() {
        return ecode;
    }

    public String getEmployee_name() {
        return employee_name;
    }

    public String getEnd_date() {
        return end_date;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getPowertime_shift_employee_register_id() {
        return powertime_shift_employee_register_id;
    }

    public String getReason() {
        return reason;
    }

    public String getShift_name() {
        return shift_name;
    }

    public String getStart_date() {
        return start_date;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setEcode(String ecode) {
        this.ecode = ecode;
    }

    public void setEmployee_name(String employee_name) {
        this.employee_name = employee_name;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setPowertime_shift_employee_register_id(String powertime_shift_employee_register_id) {
        this.powertime_shift_employee_register_id = powertime_shift_employee_register_id;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setShift_name(String shift_name) {
        this.shift_name = shift_name;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    /**
     * These six fields are filled only by fromJson or the setters, and the four-argument
     * constructor leaves them null.
     */
    public String powertime_shift_employee_register_id;
    public String ecode;
    public String employee_name;
    public String start_date;
    public String end_date;
    public String reason;

    /**
     * fromJson uses this constructor, starting with every field null and filling only those whose
     * keys are present.
     */
    public ShiftItem() {

    }

    /**
     * Returns null rather than a partial object when any getString throws JSONException, while an
     * absent key just leaves its field null. A null jsonObject throws NullPointerException out of
     * this method, as only JSONException is caught.
     */
    public static ShiftItem fromJson(JSONObject jsonObject) {
        ShiftItem b = new ShiftItem();
        // Deserialize json into object fields
        try {

            if(jsonObject.has("shift_name"))
                b.shift_name = jsonObject.getString("shift_name");
            if(jsonObject.has("date"))
                b.date = jsonObject.getString("date");
            if(jsonObject.has("start_time"))
                b.start_time = jsonObject.getString("start_time");
            if(jsonObject.has("end_time"))
                b.end_time = jsonObject.getString("end_time");
            if(jsonObject.has("powertime_shift_employee_register_id"))
                b.powertime_shift_employee_register_id = jsonObject.getString("powertime_shift_employee_register_id");
            if(jsonObject.has("ecode"))
                b.ecode = jsonObject.getString("ecode");
            if(jsonObject.has("employee_name"))
                b.employee_name = jsonObject.getString("employee_name");
            if(jsonObject.has("start_date"))
                b.start_date = jsonObject.getString("start_date");
            if(jsonObject.has("end_date"))
                b.end_date = jsonObject.getString("end_date");
            if(jsonObject.has("reason"))
                b.reason = jsonObject.getString("reason");


        } catch (JSONException e) {
            return null;
        }
        return b;
    }

        /**
         * Sets only shift_name, date, start_time and end_time, and the other six fields stay null.
         */
        public ShiftItem(String shift_name, String date, String start_time, String end_time)
    {
        this.shift_name = shift_name;
        this.date = date;
        this.start_time = start_time;
        this.end_time = end_time;
    }


    /**
     * Skips elements that are not JSON objects and entries whose parse returned null, so the list
     * can be shorter than the array. A null array throws NullPointerException from length.
     */
    public static ArrayList<ShiftItem> fromJson(JSONArray jsonObjects) {
        ArrayList<ShiftItem> users = new ArrayList<ShiftItem>(jsonObjects.length());
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject userJson = null;
            try {
                userJson = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                // The catch takes any Exception, so a failure fetching element i only skips that
                // index.
                continue;
            }
            ShiftItem user = ShiftItem.fromJson(userJson);
            // Drops elements whose fromJson returned null after a JSONException and keeps the rest
            // in their original order.
            if (user != null) {
                users.add(user);
            }
        }

        return users;

    }
}
