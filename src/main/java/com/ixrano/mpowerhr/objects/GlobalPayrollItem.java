/*
 * Holds three strings, title, type and navigate, read from a server JSON object or passed to the
 * constructor. The object factory copies each key only if it is present and returns null on a
 * JSONException. The array factory converts a JSONArray into a list in order, skipping elements
 * that are not objects and entries that fail to parse.
 */
package com.ixrano.mpowerhr.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalPayrollItem implements Serializable {


    public String title;
    public String type;
    public String navigate;

    public GlobalPayrollItem() {

    }

    public String getNavigate() {
        return navigate;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setNavigate(String navigate) {
        this.navigate = navigate;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Parameters follow the field order title, type, navigate; because all three are Strings,
     * swapping them still compiles.
     */
    public GlobalPayrollItem(String title, String type, String navigate) {
        this.title = title;
        this.type = type;
        this.navigate = navigate;
    }

    /**
     * Keys absent from the object leave their fields null, and no value is checked for format or
     * content.
     */
    public static GlobalPayrollItem fromJson(JSONObject jsonObject) {
        GlobalPayrollItem b = new GlobalPayrollItem();
        // Deserialize json into object fields
        try {
            if (jsonObject.has("title"))
                b.title = jsonObject.getString("title");

            if (jsonObject.has("type"))
                b.type = jsonObject.getString("type");

            if (jsonObject.has("navigate"))
                b.navigate = jsonObject.getString("navigate");

        } catch (JSONException e) {
            return null;
        }
        // Return new object
        return b;
    }

    // Factory method to convert an array of JSON objects into a list of objects
    public static ArrayList<GlobalPayrollItem> fromJson(JSONArray jsonObjects) {
        ArrayList<GlobalPayrollItem> users = new ArrayList<>(jsonObjects.length());
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject userJson = null;
            try {
                userJson = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                continue;
            }
            GlobalPayrollItem user = GlobalPayrollItem.fromJson(userJson);
            // Entries that failed to parse are left out, so the list can be shorter than the
            // array.
            if (user != null) {
                users.add(user);
            }
        }
        return users;
    }

}
