/*
 * Holds one directory entry for an employee and parses entries from JSON, singly or from an array
 * whose elements each go to the single-object parser. Only ecode, name, phone and department are
 * read from JSON. designation and imageUrl have no parsing step and stay null unless assigned
 * directly through their public fields.
 */
package com.ixrano.mpowerhr.objects;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Directory {
    /**
     * Filled from the "employee_name" key rather than a key called name.
     */
    public String name;              // Name
    public String designation;
    public String department;
    public String imageUrl;
    public String ecode;
    /**
     * Filled from the "mobile" key.
     */
    public String phone;

    public Directory() {
    }

    public String getDepartment() {
        return department;
    }

    public String getDesigntaion() {
        return designation;
    }

    public String getEcode() {
        return ecode;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Each of the four keys is read only when present. On a JSONException the stack trace is
     * printed before the method returns null.
     */
    public static Directory fromJson(JSONObject jsonObject) {
        Directory directory = new Directory();

        // Deserialize json into object fields
        try {

            if (jsonObject.has("ecode")) {
                directory.ecode = jsonObject.getString("ecode");
            }

            if (jsonObject.has("employee_name")) {
                directory.name = jsonObject.getString("employee_name");
            }

            if (jsonObject.has("mobile")) {
                directory.phone = jsonObject.getString("mobile");
            }

            if (jsonObject.has("department")) {
                directory.department = jsonObject.getString("department");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            directory = null;
        }
        return directory;
    }

    /**
     * jsonObjects must be non-null. A failure fetching an element prints a stack trace and skips
     * that element, and null parses are also left out.
     */
    public static ArrayList<Directory> fromJson(JSONArray jsonObjects) {
        ArrayList<Directory> directories = new ArrayList<Directory>(jsonObjects.length());
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject jsonObject = null;
            try {
                jsonObject = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            Directory directory = Directory.fromJson(jsonObject);
            if (directory != null) {
                directories.add(directory);
            }
        }
        return directories;
    }
}
