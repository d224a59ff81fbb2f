/*
 * Serves as one generic option row for many different server lists, as the sample payloads above
 * show, with a field for every key that any of those lists uses. fromJson(JSONObject) copies only
 * the keys that are present, so each row fills just the subset its list carries and the other
 * fields stay null. fromJson(JSONArray) maps a whole array to rows in order, dropping elements
 * that are not objects and rows that fail to parse. The two-argument constructor builds an id/name
 * row directly without JSON. Unlike the other classes here, it does not implement Serializable.
 */
package com.ixrano.mpowerhr.objects;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneralList {
    /*
    [{"dependent_dob":null,"id":"1","name":"Annual"},
    {"dependent_dob":"","id":"2","name":"Casual"},
    {"dependent_dob":"","id":"11","name":"Maternity"},
    {"dependent_dob":"","id":"24","name":"paternity"},
    {"dependent_dob":"","id":"25","name":"RRRREW"},
    {"dependent_dob":"","id":"26","name":"rtetyry"},
    {"dependent_dob":"","id":"21","name":"sadsad"},
    {"dependent_dob":"","id":"5","name":"Sick"}]
    */
  /*
  [{"enable_dependent_dropdown":"YES","value":"son","name":"son"},
  {"enable_dependent_dropdown":"NO","value":"parent","name":"parent"},
  {"enable_dependent_dropdown":"NO","value":"other","name":"other"},
  {"enable_dependent_dropdown":"NO","value":"spouse","name":"spouse"}]
  */
    /*
      [{"upload_id":"1","id":"1","name":"Casual Leave","relationship":"1","description":"5","dependent_dob":null}]
      */
    /*
    [{"id":"Education","name":"Education"},{"id":"Sports","name":"Sports"},{"id":"Technology","name":"Technology"},{"id":"Other","name":"Other"},{"id":"Others","name":"Others"}]
     */
    /*
    [{"value":"Employees unable to decide in clear-cut decisions in simple situations","name":"Employees unable to decide in clear-cut decisions in simple situations","reason_id":"30"},{"value":"Ineffective and improper meetings","name":"Ineffective and improper meetings","reason_id":"31"},{"value":"Decisions are made and changed frequently","name":"Decisions are made and changed frequently","reason_id":"32"},{"value":"Other","name":"Other","reason_id":"33"}]
    */
    /*
    [{"upload_id":"0","id":"2","name":"Technical","relationship":null,"description":null,"dependent_dob":null},{"upload_id":"0","id":"3","name":"Non-Technical","relationship":null,"description":null,"dependent_dob":null},{"upload_id":"0","id":"5","name":"Sports","relationship":null,"description":null,"dependent_dob":null},{"upload_id":"0","id":"4","name":"Others","relationship":null,"description":null,"dependent_dob":null}]
    */
   /*
   [{"upload_id":"1","id":"5","name":"Casual Leave","relationship":null,"description":" Extra","dependent_dob":null},{"upload_id":"1","id":"6","name":"Paid Leave","relationship":null,"description":" 5","dependent_dob":null},{"upload_id":"1","id":"7","name":"Sick Leave","relationship":null,"description":" 6","dependent_dob":null},{"upload_id":"1","id":"8","name":"Restricted Holiday","relationship":null,"description":" 7","dependent_dob":null},{"upload_id":"1","id":"9","name":"Maternity Leave","relationship":null,"description":" 8","dependent_dob":null},{"upload_id":"1","id":"10","name":"Paternity Leave","relationship":null,"description":" 9","dependent_dob":null},{"upload_id":"1","id":"11","name":"Marriage Leave","relationship":null,"description":" 10","dependent_dob":null},{"upload_id":"1","id":"12","name":"Leave Without Pay","relationship":null,"description":" 11","dependent_dob":null},{"upload_id":"1","id":"13","name":"Bereavement Leave","relationship":null,"description":" 12","dependent_dob":null}]
   */


    // [{"dependent_dob":"17\/11\/2018","id":"4","name":"sonnnnn"},{"dependent_dob":"","id":"1","name":"son"},{"dependent_dob":"","id":"2","name":"parent"},{"dependent_dob":"03\/04\/2018","id":"3","name":"other"}]

    public String value;
    public String upload_id;
    public String id;
    public String name;
    public String relationship;
    public String description;
    /**
     * Stays null when the JSON value is null, while an empty string "" is kept as "".
     */
    public String dependent_dob;
    public String reason_id;
    /**
     * Kept as the raw text, such as "YES" or "NO" in the samples; no boolean conversion happens
     * here.
     */
    public String enable_dependent_dropdown;

    public GeneralList() {
    }

    public String getDependent_dob() {
        return dependent_dob;
    }

    public String getDescription() {
        return description;
    }

    public String getEnable_dependent_dropdown() {
        return enable_dependent_dropdown;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getReason_id() {
        return reason_id;
    }

    public String getRelationship() {
        return relationship;
    }

    public String getUpload_id() {
        return upload_id;
    }

    public String getValue() {
        return value;
    }

    public void setDependent_dob(String dependent_dob) {
        this.dependent_dob = dependent_dob;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEnable_dependent_dropdown(String enable_dependent_dropdown) {
        this.enable_dependent_dropdown = enable_dependent_dropdown;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReason_id(String reason_id) {
        this.reason_id = reason_id;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public void setUpload_id(String upload_id) {
        this.upload_id = upload_id;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Builds a row with only id and name; every other field stays null.
     */
    public GeneralList(String id, String name) {
        this.id = id;
        this.name = name;
    }

    // Factory method to convert an array of JSON objects into a list of objects
    public static ArrayList<GeneralList> fromJson(JSONArray jsonObjects) {
        // Only the capacity is preset to the array length; the final size counts just the rows
        // that parsed.
        ArrayList<GeneralList> users = new ArrayList<>(jsonObjects.length());
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject userJson = null;
            try {
                userJson = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                continue;
            }
            GeneralList user = GeneralList.fromJson(userJson);
            // Rows that failed to parse are dropped, so indexes in the result can differ from
            // indexes in the array.
            if (user != null) {
                users.add(user);
            }
        }
        return users;
    }

    /**
     * Every key is optional. A JSONException from any read discards the row and returns null.
     */
    public static GeneralList fromJson(JSONObject jsonObject) {
        GeneralList b = new GeneralList();
        // Deserialize json into object fields
        try {

            if (jsonObject.has("id"))
                b.id = jsonObject.getString("id");

            if (jsonObject.has("name"))
                b.name = jsonObject.getString("name");

            if (jsonObject.has("relationship"))
                b.relationship = jsonObject.getString("relationship");

            if (jsonObject.has("enable_dependent_dropdown"))
                b.enable_dependent_dropdown = jsonObject.getString("enable_dependent_dropdown");

            // isNull is checked so that a JSON null leaves dependent_dob as Java null without
            // reading it through getString, e.g. {"dependent_dob":null} gives null while
            // {"dependent_dob":""} gives "".
            if (jsonObject.has("dependent_dob") && !jsonObject.isNull("dependent_dob"))
                b.dependent_dob = jsonObject.getString("dependent_dob");

            if (jsonObject.has("value"))
                b.value = jsonObject.getString("value");

            if (jsonObject.has("upload_id"))
                b.upload_id = jsonObject.getString("upload_id");

            if (jsonObject.has("reason_id"))
                b.reason_id = jsonObject.getString("reason_id");

            // Text is stored untrimmed, so a value such as " 5" keeps its leading space.
            if (jsonObject.has("description"))
                b.description = jsonObject.getString("description");

        } catch (JSONException e) {
            return null;
        }
        // Return new object
        return b;
    }
}
