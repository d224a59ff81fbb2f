/*
 * Holds one life insurance record as ten public String fields and builds records from org.json
 * data. The JSONArray overload walks the array and hands each element that is a JSONObject to the
 * JSONObject overload. It keeps only non-null results, so a malformed entry drops out instead of
 * failing the whole list. The JSONObject overload copies each key whose name matches a field and
 * leaves absent keys as null. The getters and setters only read and write the fields, which are
 * also public.
 */
package com.ixrano.mpowerhr.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LifeInsurance implements Serializable
{

    /**
     * Kept as a single String exactly as read from the "dependent_list" key; nothing here splits
     * it into separate dependents.
     */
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
     * Each key is checked with has() before it is read, so a missing key leaves its field null
     * rather than throwing. A present key whose value getString rejects throws JSONException, and
     * that discards the whole object.
     */
    public static LifeInsurance fromJson(JSONObject jsonObject) {
        LifeInsurance u = new LifeInsurance();
        // Deserialize json into object fields
        try {
            // Keys are read in this order; if a later one fails, the fields already assigned are
            // lost along with the discarded object.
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

        }
        catch (JSONException e) {
            // Null marks a failed record. The array overload filters these out, but a direct
            // caller must check for null itself.
            return null;
        }
        // Return new object
        return u;
    }
    public String getAmount() {
        return amount;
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
    public void setAmount(String amount) {
        this.amount = amount;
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

    // Factory method to convert an array of JSON objects into a list of objects
    public static ArrayList<LifeInsurance> fromJson(JSONArray jsonObjects) {
        // The capacity is the array length, which is only an upper bound on the size. Skipped
        // elements make the list shorter: an array of three whose middle entry is a plain string
        // gives two records.
        ArrayList<LifeInsurance> users = new ArrayList<LifeInsurance>(jsonObjects.length());

        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject userJson;
            LifeInsurance user;
            try {
                // getJSONObject throws when the element is not a JSON object, and the catch skips
                // that index.
                userJson = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                continue;
            }

            user = LifeInsurance.fromJson(userJson);
            if (user != null) {
                users.add(user);
            }

        }

        return users;
    }
}
