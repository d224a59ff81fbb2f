/*
 * Holds one employee's id, name and ecode, and builds these models from JSON: the JSONArray
 * overload turns each object entry into a model through the JSONObject overload and collects the
 * results in a list.
 */
package com.ixrano.mpowerhr.fragments.TR.Oncall_tr;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnCallEmployeeListModel implements Serializable{

    public String employee_id;
    public String employee_name;
    public String ecode;

    public OnCallEmployeeListModel(){

    }

    public String getEmployee_id() {
        return employee_id;
    }

    public String getEmployee_name() {
        return employee_name;
    }

    public String getEcode() {
        return ecode;
    }

    public void setEmployee_id(String employee_id) {
        this.employee_id = employee_id;
    }

    public void setEmployee_name(String employee_name) {
        this.employee_name = employee_name;
    }

    public void setEcode(String ecode) {
        this.ecode = ecode;
    }

    // Static method to convert a JSONObject to OnCallEmployeeListModel.
    public static OnCallEmployeeListModel fromJson(JSONObject jsonObject) {
        // Each field is set only when its key is present, so an absent key leaves it null. An
        // exception from getString stops the remaining keys from being read, and the partly filled
        // model is still returned.
        OnCallEmployeeListModel employeeListModel = new OnCallEmployeeListModel();

        try {
            if (jsonObject.has("employee_id")) {
                employeeListModel.employee_id = jsonObject.getString("employee_id");
            }

            if (jsonObject.has("employee_name")) {
                employeeListModel.employee_name = jsonObject.getString("employee_name");
            }

            if (jsonObject.has("ecode")) {
                employeeListModel.ecode = jsonObject.getString("ecode");
            }
        } catch (Exception ex) {

        }

        return employeeListModel;
    }

    // Decodes a json array into a list of employee model objects
    public static ArrayList<OnCallEmployeeListModel> fromJson(JSONArray jsonObject) {
        // The list is sized to the array length up front, but entries that fail to read drop out,
        // so it can end up shorter.
        ArrayList<OnCallEmployeeListModel> employees = new ArrayList<OnCallEmployeeListModel>(jsonObject.length());

        // Process each result in json array, decode and convert to an employee object.
        for (int i = 0; i < jsonObject.length(); i++) {
            JSONObject employeeObject = null;

            try {
                // getJSONObject throws for an entry that is not an object, and that entry is
                // skipped: [{...}, 5, {...}] yields two models.
                employeeObject = jsonObject.getJSONObject(i);
            } catch (Exception e) {
                continue;
            }

            OnCallEmployeeListModel employee = OnCallEmployeeListModel.fromJson(employeeObject);

            if (employee != null) {
                employees.add(employee);
            }
        }

        return employees;
    }
}
