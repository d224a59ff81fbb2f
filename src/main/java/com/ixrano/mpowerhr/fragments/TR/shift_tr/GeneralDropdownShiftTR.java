package com.ixrano.mpowerhr.fragments.TR.shift_tr;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable, so an instance can be put into a Bundle with putSerializable and passed between
 * fragments.
 */
public class GeneralDropdownShiftTR implements Serializable {
    public String shift_id;
    public String shift_name;
    public String shift_code;
    public String shift_start_time;
    public String shift_end_time;
    public String backdated_date;
    public String forward_date;
    public String employee_id;
    public String employee_name;
    public String id;
    public String value;

    /**
     * Used by fromJson. Every field starts as null and stays null unless the JSON supplies it.
     */
    public GeneralDropdownShiftTR(){

    }


    /**
     * Each field is copied only if its key is present, so missing keys leave the field null rather
     * than failing. If any getString throws, the whole item is dropped and null is returned, never
     * a partly filled object.
     */
    public static GeneralDropdownShiftTR fromJson(JSONObject jsonObject) {
        GeneralDropdownShiftTR item = new GeneralDropdownShiftTR();
        // Deserialize json into object fields
        try {
            if(jsonObject.has("shift_id")) {
                item.shift_id = jsonObject.getString("shift_id");
            }
            if(jsonObject.has("shift_name")) {
                item.shift_name = jsonObject.getString("shift_name");
            }
            if(jsonObject.has("shift_code")) {
                item.shift_code = jsonObject.getString("shift_code");
            }
            if(jsonObject.has("shift_start_time")) {
                item.shift_start_time = jsonObject.getString("shift_start_time");
            }
            if(jsonObject.has("shift_end_time")) {
                item.shift_end_time = jsonObject.getString("shift_end_time");
            }
            if(jsonObject.has("backdated_date")) {
                item.backdated_date = jsonObject.getString("backdated_date");
            }
            if(jsonObject.has("forward_date")) {
                item.forward_date = jsonObject.getString("forward_date");
            }
            if(jsonObject.has("employee_id")) {
                item.employee_id = jsonObject.getString("employee_id");
            }
            if(jsonObject.has("employee_name")) {
                item.employee_name = jsonObject.getString("employee_name");
            }
            if(jsonObject.has("id")) {
                item.id = jsonObject.getString("id");
            }
            if(jsonObject.has("value")) {
                item.value = jsonObject.getString("value");
            }

        } catch (JSONException e) {
            // Callers must handle null. The array overload below skips such items.
            return null;
        }
        // Return new object
        return item;
    }

    /**
     * @return the backdated_date
     */
    public String getBackdated_date() {
        return backdated_date;
    }

    /**
     * @return the employee_id
     */
    public String getEmployee_id() {
        return employee_id;
    }

    /**
     * @return the employee_name
     */
    public String getEmployee_name() {
        return employee_name;
    }

    /**
     * @return the forward_date
     */
    public String getForward_date() {
        return forward_date;
    }

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @return the shift_code
     */
    public String getShift_code() {
        return shift_code;
    }

    /**
     * @return the shift_end_time
     */
    public String getShift_end_time() {
        return shift_end_time;
    }

    /**
     * @return the shift_id
     */
    public String getShift_id() {
        return shift_id;
    }

    /**
     * @return the shift_name
     */
    public String getShift_name() {
        return shift_name;
    }

    /**
     * @return the shift_start_time
     */
    public String getShift_start_time() {
        return shift_start_time;
    }

    /**
     * @return the value
     */
    public String getValue() {
        return value;
    }

    /**
     * @param backdated_date the backdated_date to set
     */
    public void setBackdated_date(String backdated_date) {
        this.backdated_date = backdated_date;
    }

    /**
     * @param employee_id the employee_id to set
     */
    public void setEmployee_id(String employee_id) {
        this.employee_id = employee_id;
    }

    /**
     * @param employee_name the employee_name to set
     */
    public void setEmployee_name(String employee_name) {
        this.employee_name = employee_name;
    }

    /**
     * @param forward_date the forward_date to set
     */
    public void setForward_date(String forward_date) {
        this.forward_date = forward_date;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @param shift_code the shift_code to set
     */
    public void setShift_code(String shift_code) {
        this.shift_code = shift_code;
    }

    /**
     * @param shift_end_time the shift_end_time to set
     */
    public void setShift_end_time(String shift_end_time) {
        this.shift_end_time = shift_end_time;
    }

    /**
     * @param shift_id the shift_id to set
     */
    public void setShift_id(String shift_id) {
        this.shift_id = shift_id;
    }

    /**
     * @param shift_name the shift_name to set
     */
    public void setShift_name(String shift_name) {
        this.shift_name = shift_name;
    }

    /**
     * @param shift_start_time the shift_start_time to set
     */
    public void setShift_start_time(String shift_start_time) {
        this.shift_start_time = shift_start_time;
    }

    /**
     * @param value the value to set
     */
    public void setValue(String value) {
        this.value = value;
    }

    // Factory method to convert an array of JSON objects into a list of objects
    public static ArrayList<GeneralDropdownShiftTR> fromJson(JSONArray jsonObjects) {
        ArrayList<GeneralDropdownShiftTR> users = new ArrayList<GeneralDropdownShiftTR>(jsonObjects.length());
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject userJson = null;
            try {
                userJson = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                continue;
            }
            GeneralDropdownShiftTR user = GeneralDropdownShiftTR.fromJson(userJson);
            if (user != null) {
                users.add(user);
            }
        }
        return users;
    }

    /**
     * Sets only the id and name. Every other field stays null.
     */
    public GeneralDropdownShiftTR(String shift_id, String shift_name) {
        this.shift_id = shift_id;
        this.shift_name = shift_name;
    }
}
