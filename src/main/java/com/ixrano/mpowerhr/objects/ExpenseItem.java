/*
 * Describes one named field of an expense entry, with its type, name, display label and value
 * strings, parsed from JSON. fromJson fills each field whose key is present and returns null on a
 * JSONException, and the array overload collects the non-null results in order.
 */
package com.ixrano.mpowerhr.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpenseItem implements Serializable{
    public String type;
    public String name;
    /**
     * Read from the field_display_name key, the only field whose key differs from its name.
     */
    public String displayName;
    public String value;

    public ExpenseItem() {
    }
    /**
     * A missing key leaves its field null; only a read that throws discards the whole item.
     */
    public static ExpenseItem fromJson(JSONObject jsonObject)
    {
        ExpenseItem b = new ExpenseItem();
        try {
            if (jsonObject.has("type"))
                b.type = jsonObject.getString("type");
            if (jsonObject.has("name"))
                b.name = jsonObject.getString("name");
            if (jsonObject.has("field_display_name"))
                b.displayName = jsonObject.getString("field_display_name");
            if (jsonObject.has("value"))
                b.value = jsonObject.getString("value");
        } catch (JSONException e) {
            return null;
        }

        return b;
    }
    /**
     * Non-object elements and failed conversions are left out, so an array of three where one
     * element is a string yields two items.
     */
    public static ArrayList<ExpenseItem> fromJson(JSONArray jsonObjects) {
        ArrayList<ExpenseItem> users = new ArrayList<ExpenseItem>(jsonObjects.length());
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject userJson = null;
            try {
                userJson = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                continue;
            }
            ExpenseItem user = ExpenseItem.fromJson(userJson);
            if (user != null) {
                users.add(user);
            }
        }
        return users;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Parameters are stored as given, in declaration order: type, name, displayName, value.
     */
    public ExpenseItem(String type, String name, String displayName, String value) {
        this.type = type;
        this.name = name;
        this.displayName = displayName;
        this.value = value;
    }
}
