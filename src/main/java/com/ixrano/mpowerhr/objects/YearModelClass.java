/*
 * Parses year entries from JSON into id and name pairs. The array form passes each element through
 * the single-object form and collects what parses.
 */
package com.ixrano.mpowerhr.objects;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A year entry of "c_year_array": the id sent back and the name shown.
 */
public class YearModelClass {
    public String id, name;

    public YearModelClass() {
    }

    public static YearModelClass fromJson(JSONObject object) {
        YearModelClass obj = new YearModelClass();
        try {
            // Either key may be missing, which leaves that field null. An entry with neither key
            // still yields an object with both fields null.
            if (object.has("id")) obj.id = object.getString("id");
            if (object.has("name")) obj.name = object.getString("name");
        } catch (JSONException e) {
            // Null here tells the array form to leave this entry out.
            return null;
        }
        return obj;
    }

    /**
     * Skips non-object elements and null results and keeps source order.
     */
    public static ArrayList<YearModelClass> fromJson(JSONArray jsonArray) {
        ArrayList<YearModelClass> list = new ArrayList<YearModelClass>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json;
            try {
                json = jsonArray.getJSONObject(i);
            } catch (Exception e) {
                continue;
            }
            YearModelClass item = YearModelClass.fromJson(json);
            // An empty array, or one with no object elements, yields an empty list, never null.
            if (item != null) {
                list.add(item);
            }
        }
        return list;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
