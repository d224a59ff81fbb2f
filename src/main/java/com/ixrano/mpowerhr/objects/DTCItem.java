/*
 * Holds one item with a title, summary, code and editable flag, all as Strings, and parses it from
 * JSON one object at a time or from an array. The array overload delegates each element to
 * fromJson(JSONObject) and keeps only the non-null results. A malformed element is dropped without
 * affecting the others.
 */
package com.ixrano.mpowerhr.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DTCItem implements Serializable {

    public String summary;
    public String title;
    public String code;
    /**
     * Filled from the "editable" key and kept as the string the JSON gives; it is not converted to
     * a boolean.
     */
    public String isEditable;

    public DTCItem() {
    }

    public String getCode() {
        return code;
    }

    public String getIsEditable() {
        return isEditable;
    }

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setIsEditable(String isEditable) {
        this.isEditable = isEditable;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public DTCItem(String title, String summary, String code, String isEditable) {
        this.title = title;
        this.summary = summary;
        this.code = code;
        this.isEditable = isEditable;
    }

    /**
     * Keys are read only when present. A JSONException on any read returns null rather than a
     * partly filled item.
     */
    public static DTCItem fromJson(JSONObject jsonObject) {
        DTCItem dtcItem = new DTCItem();

        // Deserialize json into object fields
        try {

            if (jsonObject.has("title")) {
                dtcItem.title = jsonObject.getString("title");
            }
            if (jsonObject.has("summary")) {
                dtcItem.summary = jsonObject.getString("summary");
            }
            if (jsonObject.has("code")) {
                dtcItem.code = jsonObject.getString("code");
            }
            if (jsonObject.has("editable")) {
                dtcItem.isEditable = jsonObject.getString("editable");
            }
        } catch (JSONException e) {
            dtcItem = null;
        }
        return dtcItem;
    }

    /**
     * jsonObjects must be non-null. Non-object elements are skipped, so an array holding one
     * string and one object yields at most one item.
     */
    public static ArrayList<DTCItem> fromJson(JSONArray jsonObjects) {
        ArrayList<DTCItem> dtcItems = new ArrayList<DTCItem>(jsonObjects.length());
        for (int i = 0; i < jsonObjects.length(); i++) {
            JSONObject jsonObject = null;
            try {
                jsonObject = jsonObjects.getJSONObject(i);
            } catch (Exception e) {
                continue;
            }
            DTCItem dtcItem = DTCItem.fromJson(jsonObject);
            if (dtcItem != null) {
                dtcItems.add(dtcItem);
            }
        }
        return dtcItems;
    }
}
