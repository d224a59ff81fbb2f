/*
 * Turns JSON employee records into serializable models for a manager's employee list.
 * fromJsonArray walks the array, skips entries that are not JSON objects, hands each object to
 * fromJSon, and keeps only non-null results. Keys absent from a record leave the matching field
 * null, and the getters and setters expose the four fields as plain strings.
 */
package com.ixrano.mpowerhr.fragments.TR.overtime_tr;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeListForManagerModel implements Serializable{
    public String employee_id,employee_code,employee_name,doj;

    /**
     * Copies each of the four keys only when it is present, so a record such as
     * {"employee_id":"7"} yields a model whose code, name and doj stay null. Any JSONException
     * while reading discards the whole record by returning null rather than a half-filled object.
     */
    public static EmployeeListForManagerModel fromJSon(JSONObject jsonObject){

        EmployeeListForManagerModel employeeListModel = new EmployeeListForManagerModel();

        try {
            if(jsonObject.has("employee_id")) {
                employeeListModel.employee_id = jsonObject.getString("employee_id");
            }

            if(jsonObject.has("employee_code")) {
                employeeListModel.employee_code = jsonObject.getString("employee_code");
            }

            if(jsonObject.has("employee_name")){
                employeeListModel.employee_name = jsonObject.getString("employee_name");
            }

            if(jsonObject.has("doj")) {
                employeeListModel.doj = jsonObject.getString("doj");
            }

        }catch (JSONException ex){
            return null;
        }

        return employeeListModel;
    }

    /**
     * Never returns null: an empty array, or one with no usable entries, gives an empty list. The
     * array itself must not be null, since length() is called on it.
     */
    public static ArrayList<EmployeeListForManagerModel> fromJsonArray(JSONArray jsonArray) {
        ArrayList<EmployeeListForManagerModel> employeeList = new ArrayList<EmployeeListForManagerModel>();
        JSONObject userJson = null;
        EmployeeListForManagerModel employeeListFormManager = null;

        for (int i = 0; i < jsonArray.length(); i++) {

            try {
                // getJSONObject throws when the element is not an object, so for
                // [{"employee_id":"5"}, "x"] the second entry is skipped and the list holds one
                // model.
                userJson = jsonArray.getJSONObject(i);
            } catch (Exception e) {
                continue;
            }

            employeeListFormManager = EmployeeListForManagerModel.fromJSon(userJson);

            // fromJSon signals a record it could not read by returning null, and such records are
            // left out.
            if (employeeListFormManager != null) {

                // Add employee to the list
                employeeList.add(employeeListFormManager);
            }
        }

        return employeeList;
    }

    public String getDoj() { return doj; }

    public String getEmployee_code() { return employee_code; }

    public String getEmployee_id() { return employee_id; }

    public String getEmployee_name() { return employee_name; }

    public void setDoj(String doj) { this.doj = doj; }

    public void setEmployee_code(String employee_code) { this.employee_code = employee_code; }

    public void setEmployee_id(String employee_id) { this.employee_id = employee_id; }

    public void setEmployee_name(String employee_name) { this.employee_name = employee_name; }
}
