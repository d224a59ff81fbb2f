/*
 * Copies the fourteen string values of a JSON record into a bean of public string fields, one key
 * per field with matching names. It builds a list from a JSON array by parsing each element in
 * turn. A record with a value that cannot be read as a string yields null and is left out of the
 * list, as is any array element that is not an object. The holiday name can be reached through two
 * getter and setter pairs that share one field.
 */
package com.ixrano.mpowerhr.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is null until its key appears in the parsed JSON or a setter runs.
 */
public class Holiday implements Serializable {
    public String action;
    public String compensation;
    public String date;
    public String ecode;
    public String employee_name;
    public String employee_worked_holiday_id;
    /**
     * Read from the key "holiday" and kept apart from holiday_name; the two are never synced.
     */
    public String holiday;
    public String holiday_id;
    public String holiday_name;
    public String in_time;
    public String name;
    public String remarks;
    public String status;
    public String worked_hours;

    public Holiday() {
    }


    /**
     * Missing keys are skipped, so a record holding only "holiday_name" and "date" gives the same
     * field values as the two-argument constructor.
     */
    public static Holiday fromJson(JSONObject jsonObject) {
        Holiday item = new Holiday();
        // A JSONException from any read returns null and drops the values already copied.
        try {
            // Deserialize json into object fields
            if (jsonObject.has("holiday_name"))
                item.holiday_name = jsonObject.getString("holiday_name");
            if (jsonObject.has("date"))
               item.date = jsonObject.getString("date");
            if (jsonObject.has("name"))
                item.name = jsonObject.getString("name");
            if (jsonObject.has("worked_hours"))
                item.worked_hours = jsonObject.getString("worked_hours");
            if (jsonObject.has("holiday_id"))
                item.holiday_id = jsonObject.getString("holiday_id");
            if (jsonObject.has("remarks"))
                item.remarks = jsonObject.getString("remarks");
            if (jsonObject.has("compensation"))
                item.compensation = jsonObject.getString("compensation");
            if (jsonObject.has("status"))
                item.status = jsonObject.getString("status");
            if (jsonObject.has("action"))
                item.action = jsonObject.getString("action");
            if (jsonObject.has("employee_worked_holiday_id"))
                item.employee_worked_holiday_id = jsonObject.getString("employee_worked_holiday_id");
            if (jsonObject.has("ecode"))
                item.ecode = jsonObject.getString("ecode");
            if (jsonObject.has("employee_name"))
                item.employee_name = jsonObject.getString("employee_name");
            if (jsonObject.has("holiday"))
                item.holiday = jsonObject.getString("holiday");
            if (jsonObject.has("in_time"))
                item.in_time = jsonObject.getString("in_time");
        } catch (JSONException e) {
            return null;
        }
        // Return new object
        return item;
    }

    public String getAction() {
        return action;
    }

    public String getCompensation() {
        return compensation;
    }

    public String getDate() {
        return date;
    }

    public String getEcode() {
        return ecode;
    }

    public String getEmployee_name() {
        return employee_name;
    }

    public String getEmployee_worked_holiday_id() {
        return employee_worked_holiday_id;
    }

    public String getHoliday() {
        return holiday;
    }

    /**
     * Returns the same field as getHoliday_name, so the two always agree.
     */
    public String getHolidayName() {
        return holiday_name;
    }

    public String getHoliday_id() {
        return holiday_id;
    }

    public String getHoliday_name() {
        return holiday_name;
    }

    public String getIn_time() {
        return in_time;
    }

    public String getName() {
        return name;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getStatus() {
        return status;
    }

    public String getWorked_hours() {
        return worked_hours;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setCompensation(String compensation) {
        this.compensation = compensation;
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

    public void setEmployee_worked_holiday_id(String employee_worked_holiday_id) {
        this.employee_worked_holiday_id = employee_worked_holiday_id;
    }

    public void setHoliday(String holiday) {
        this.holiday = holiday;
    }

    /**
     * Writes the same field as setHoliday_name, so whichever of the two is called later wins.
     */
    public void setHolidayName(String holiday_name) {
        this.holiday_name = holiday_name;
    }

    public void setHoliday_id(String holiday_id) {
        this.holiday_id = holiday_id;
    }

    public void setHoliday_name(String holiday_name) {
        this.holiday_name = holiday_name;
    }

    public void setIn_time(String in_time) {
        this.in_time = in_time;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setWorked_hours(String worked_hours) {
        this.worked_hours = worked_hours;
    }

    /**
     * Leaves the twelve other fields null.
     */
    public Holiday(String holiday_name, String date) {
        this.holiday_name = holiday_name;
        this.date = date;
    }

    // Factory method to convert an array of JSON objects into a list of objects
    public static ArrayList<Holiday> fromJson(JSONArray jsonObjects) {
        // The list is sized to the array length only as a hint and is never null; an empty array
        // returns an empty list.
        ArrayList<Holiday> users = new ArrayList<Holiday>(jsonObjects.length());
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject userJson = null;
            try {
                userJson = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                // An element that is not a JSON object is skipped, and the loop goes on with the
                // next index.
                continue;
            }

            Holiday user = Holiday.fromJson(userJson);
            // Records that failed to parse are dropped. For an array of four where the third holds
            // an unreadable value, the list has three holidays in array order.
            if (user != null) {
                users.add(user);
            }
        }

        return users;
    }
}
