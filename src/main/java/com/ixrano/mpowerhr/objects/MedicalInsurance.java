/*
 * Holds one medical insurance record as thirteen public String fields and converts org.json data
 * into it. These are the ten fields used by LifeInsurance plus col_description, colu_desc and
 * value. The JSONArray overload passes each object element to the JSONObject overload and collects
 * the results, skipping elements that are not JSON objects. Unlike the sibling classes, the
 * single-object parser never returns null, so every object element yields a record, possibly only
 * partly filled.
 */
package com.ixrano.mpowerhr.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MedicalInsurance implements Serializable
{

    public String dependent_list;


    public String data_group;
    public String id;

    public String policy_num;
    public String pholder;
    public String premi_type;
    public String relationship;
    public String due_date;
    public String amount;
    public String number_documents;
    /**
     * col_description and colu_desc are separate fields filled from separate keys with those exact
     * names; neither is derived from the other.
     */
    public String col_description;
    public String colu_desc;
    public String value;

    public String getAmount() {
        return amount;
    }

    public String getCol_description() {
        return col_description;
    }
    public String getColu_desc() {
        return colu_desc;
    }



    public String getData_group() {
        return data_group;
    }

    public String getDependent_list() {
        return dependent_list;
    }

    public String getDue_date() {
        return due_date;
    }

    public String getId() {
        return id;
    }

    public String getNumber_documents() {
        return number_documents;
    }

    public String getPholder() {
        return pholder;
    }

    public String getPolicy_num() {
        return policy_num;
    }

    public String getPremi_type() {
        return premi_type;
    }

    public String getRelationship() {
        return relationship;
    }

    public String getValue() {
        return value;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCol_description(String col_description) {
        this.col_description = col_description;
    }

    public void setColu_desc(String colu_desc) {
        this.colu_desc = colu_desc;
    }

    public void setData_group(String data_group) {
        this.data_group = data_group;
    }

    public void setDependent_list(String dependent_list) {
        this.dependent_list = dependent_list;
    }

    public void setDue_date(String due_date) {
        this.due_date = due_date;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNumber_documents(String number_documents) {
        this.number_documents = number_documents;
    }

    public void setPholder(String pholder) {
        this.pholder = pholder;
    }

    public void setPolicy_num(String policy_num) {
        this.policy_num = policy_num;
    }

    public void setPremi_type(String premi_type) {
        this.premi_type = premi_type;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public void setValue(String value) {
        this.value = value;
    }

    // Factory method to convert an array of JSON objects into a list of objects
    public static ArrayList<MedicalInsurance> fromJson(JSONArray jsonObjects) {
        // No initial capacity is given, so the list grows as records are added. Its final size
        // equals the number of array elements that are JSON objects.
        ArrayList<MedicalInsurance> users = new ArrayList<MedicalInsurance>();

        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject userJson;
            MedicalInsurance user;
            try {
                // A non-object element, such as a number or a string, makes getJSONObject throw,
                // and that index is skipped.
                userJson = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                continue;
            }

            user = MedicalInsurance.fromJson(userJson);
            // This test is never false with the parser below, because that parser returns a record
            // on every path.
            if (user != null) {
                users.add(user);
            }

        }

        return users;
    }
    /**
     * Copies each present key into the field of the same name, in the order shown; absent keys
     * leave their fields null.
     */
    public static MedicalInsurance fromJson(JSONObject jsonObject) {
        MedicalInsurance u = new MedicalInsurance();
        // Deserialize json into object fields
        try {
            if (jsonObject.has("id")) {
                u.id = jsonObject.getString("id");
            }
            if (jsonObject.has("policy_num")) {
                u.policy_num = jsonObject.getString("policy_num");
            }
            if (jsonObject.has("pholder")) {
                u.pholder = jsonObject.getString("pholder");
            }
            if (jsonObject.has("premi_type")) {
                u.premi_type = jsonObject.getString("premi_type");
            }
            if (jsonObject.has("relationship")) {
                u.relationship = jsonObject.getString("relationship");
            }
            if (jsonObject.has("due_date")) {
                u.due_date = jsonObject.getString("due_date");
            }
            if (jsonObject.has("number_documents")) {
                u.number_documents = jsonObject.getString("number_documents");
            }
            if (jsonObject.has("amount")) {
                u.amount = jsonObject.getString("amount");
            }
            if (jsonObject.has("dependent_list")) {
                u.dependent_list = jsonObject.getString("dependent_list");
            }
            if (jsonObject.has("data_group")) {
                u.data_group = jsonObject.getString("data_group");
            }
            if (jsonObject.has("col_description")) {
                u.col_description = jsonObject.getString("col_description");
            }
            if (jsonObject.has("colu_desc")) {
                u.colu_desc = jsonObject.getString("colu_desc");
            }
            if (jsonObject.has("value")) {
                u.value = jsonObject.getString("value");
            }

        }
        catch (Exception e) {
            // Any exception, not just JSONException, returns the record built so far. For example,
            // if reading "pholder" threw, id and policy_num would be set while pholder and every
            // later field stayed null. The caller cannot tell such a record apart from one whose
            // JSON simply lacked those keys.
            return u;
        }
        // Return new object
        return u;
    }


}
